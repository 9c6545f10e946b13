/*
 * Gives NFS-e code typed access to the shared DAO factory.
 */
package com.evbenix.nfse.dao;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.dao.AbstractDAOFactory;

public abstract class AbstractNFSeDAOFactory extends AbstractDAOFactory<NFSe> {

    /**
     * @return DAOFactory
     */
    public static NFSeDAOFactory getFactory() {
        // The base factory is cast to NFSeDAOFactory, so a differently typed configured factory
        // fails with ClassCastException.
        return (NFSeDAOFactory) AbstractDAOFactory.getFactory();
    }
}
