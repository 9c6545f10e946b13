/*
 * Declares the NFS-e DAO factory, adding typed access to the inutilizacao and document DAOs.
 */
package com.evbenix.nfse.dao;

import com.evbenix.nfse.dao.intf.NFSeDAO;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.dao.DAOFactory;
import com.evbenix.sped.dao.intf.InutilizacaoDAO;

public interface NFSeDAOFactory extends DAOFactory<NFSe> {

	InutilizacaoDAO<NFSe> getInutilizacaoDAO();
	
	NFSeDAO getDocumentoDAO();

}
