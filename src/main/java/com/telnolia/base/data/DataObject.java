/*
 * Empty serializable base type that adds no members of its own.
 */
package com.telnolia.base.data;

import java.io.Serializable;

public abstract class DataObject implements Serializable
{
}
