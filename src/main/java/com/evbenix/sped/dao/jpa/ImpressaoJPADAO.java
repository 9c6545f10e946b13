package com.evbenix.sped.dao.jpa;

/**
 * Base of the products' print DAOs.
 */
public abstract class ImpressaoJPADAO {
}
