/*
 * Builds a pipe-delimited text return for a cancellation and stores it as a database record for
 * the ERP to read. The configuration flag UTILIZA_RETORNO_UNIFICADO picks the layout. The unified
 * layout writes one NAME|value line per field, and the legacy one writes four fields. The record
 * is looked up by the cancellation key and the CANCELAMENTO type. An existing record is updated in
 * place, otherwise a new one is inserted. Either way it is marked NAO_LIDO.
 */
package com.evbenix.nfse.retorno;

import com.evbenix.cache.ConfigCache;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.nfse.model.to.RetornoDocumentoNFSeDBTO;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.intf.RetornoDocumentoDAO;
import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.RetornoDocumentoDB;
import com.evbenix.sped.model.TipoDocumentoIntegracao;
import com.evbenix.sped.model.status.DocumentoIntegracaoStatus;
import com.evbenix.sped.retorno.RetornoCancelamento;
import com.evbenix.sped.retorno.RetornoTextoUtil;
import com.evbenix.sped.util.ERPUtil;

public class RetornoCancelamentoTextoDBNFSe extends RetornoCancelamento<IDocumento>{

	/**
	 * Construtor padrão
	 * @param cancelamento
	 */
	public RetornoCancelamentoTextoDBNFSe(Cancelamento<IDocumento> cancelamento) {
		super(cancelamento);
	}

	@Override
	public void retornar() {
		Cancelamento<?> cancelamento = getCancelamento();

		StringBuilder fileContents = new StringBuilder();
		
		//iterando no objeto e populando os dados com novas linhas	
		String utilizaRetornoUnificado = ConfigCache.INSTANCE.getString("UTILIZA_RETORNO_UNIFICADO");
		// Boolean.valueOf accepts only "true" in any letter case; any other value or a missing key
		// gives the legacy layout.
		if(utilizaRetornoUnificado != null && Boolean.valueOf(utilizaRetornoUnificado)){
			
			fileContents.append("NUMERORPS|");
			// StringBuilder.append writes a null value as the text "null", while the guarded
			// fields further down leave the value empty instead.
			fileContents.append(cancelamento.getDocumento().getNumeroDocumento());
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("SERIERPS|");
			fileContents.append(getSerie(cancelamento.getDocumento()));
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("CHAVERPS|");
			fileContents.append(cancelamento.getDocumento().getChave());
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("NUMERONFSE|");
			// The NFSe casts require the document to be an NFSe, otherwise ClassCastException is
			// thrown before anything is stored.
			fileContents.append(((NFSe)cancelamento.getDocumento()).getNumeroNFSe());
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("CHAVENFSE|");
			fileContents.append(((NFSe)cancelamento.getDocumento()).getChaveNFSe());
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("CNPJ|");
			if (cancelamento.getEmitente() != null){
				//cnpj
				String cnpj = cancelamento.getEmitente().getCnpj().toString();
				//completando cnpj com zeros caso numero cnpj tenha menos de 14 digitos
				// Left-pads to 14 digits, e.g. 12 digits get "00". With an 11-zero pad, fewer than
				// 3 or more than 14 digits throw StringIndexOutOfBoundsException.
				cnpj = "00000000000".substring(0,14 - cnpj.length()) + cnpj; 
				fileContents.append(cnpj);
			}
			// The line break is written even when the CNPJ value was skipped, so the CNPJ line
			// stays in place with an empty value.
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("INSCRICAOMUNICIPAL|");
			fileContents.append(cancelamento.getEmitente().getInscricaoEstadual());
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("CODIGOMUNICIPIOIBGE|");
			if (cancelamento.getEmitente().getCodigoMunicipio() != null){
				fileContents.append(cancelamento.getEmitente().getCodigoMunicipio());
			}
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("CODIGOSTATUSPREFEITURA|");
			if (cancelamento.getStatusSefaz() != null){
				fileContents.append(cancelamento.getStatusSefaz());
			}
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("CODIGOSTATUS|");
			if (cancelamento.getDocumento() != null && cancelamento.getDocumento().getStatus() != null){
				fileContents.append(cancelamento.getDocumento().getStatus().getCode());
			}
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("DESCRICAOSTATUS|");
			if (cancelamento.getDocumento() != null && cancelamento.getDocumento().getStatus() != null && cancelamento.getDocumento().getStatus().name() != null){
				fileContents.append(cancelamento.getDocumento().getStatus().name());
			}
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("MOTIVO|");
			if (cancelamento.getMotivo() != null){
				fileContents.append(cancelamento.getMotivo());
			}
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("TIPOAMBIENTE|");
			fileContents.append(cancelamento.getTipoAmbiente());
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("AMBIENTE|");
			// A tipoAmbiente of 1 is written as PRODUCAO, and every other value as HOMOLOGACAO.
			fileContents.append((cancelamento.getTipoAmbiente() == 1 ? "PRODUCAO" : "HOMOLOGACAO"));
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("DATAHORACANCELAMENTO|");
			if (cancelamento.getDataRecebimento() != null){
				fileContents.append(ERPUtil.formatDate(cancelamento.getDataRecebimento()));
			}
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("PROTOCOLOCANCELAMENTO|");
			// PROTOCOLOCANCELAMENTO is the last unified field and gets no trailing line break,
			// whereas the legacy layout ends with one.
			if (cancelamento.getProtocolo() != null){
				fileContents.append(cancelamento.getProtocolo());
			}
		}
		else{
			fileContents.append("CHAVERPS|");
			// Legacy fields are unguarded, so a null reason or status is stored as the text
			// "null".
			fileContents.append(cancelamento.getDocumento().getChave());
			RetornoTextoUtil.novaLinha(fileContents);		
			fileContents.append("MOTIVO|");
			fileContents.append(cancelamento.getMotivo());
			RetornoTextoUtil.novaLinha(fileContents);		
			fileContents.append("STATUS|");
			fileContents.append(cancelamento.getStatusSefaz());
			RetornoTextoUtil.novaLinha(fileContents);		
			fileContents.append("CNPJ|");
			fileContents.append(cancelamento.getEmitente().getCnpj());
			RetornoTextoUtil.novaLinha(fileContents);
		}

		//persistindo retorno na base de dados
		RetornoDocumentoDAO retornoDAO = AbstractDAOFactory.getFactory().getRetornoDAO();
		// The lookup uses the cancellation's own key, not the document's key, together with the
		// CANCELAMENTO type. A second cancellation return for the same key therefore overwrites
		// the first.
		RetornoDocumentoDB retDoc = retornoDAO.getRetornoByChave(cancelamento.getChave(), TipoDocumentoIntegracao.CANCELAMENTO);
		boolean inserir = false;
		if (retDoc == null){
			inserir = true;
			// Only records created here are RetornoDocumentoNFSeDBTO instances; a found record
			// keeps whatever type the DAO returned.
			retDoc = new RetornoDocumentoNFSeDBTO();
		}

		retDoc.setChNFe(cancelamento.getChave());
		retDoc.setNfeInicial(cancelamento.getDocumento().getNumeroDocumento());
		// The initial and final numbers are both set to the same document number, describing a
		// one-document range.
		retDoc.setNfeFinal(cancelamento.getDocumento().getNumeroDocumento());
		retDoc.setRetorno(fileContents.toString());
		retDoc.setSerie(cancelamento.getDocumento().getSerie());
		// The CNPJ is taken from the document's emitter, while the text body takes it from the
		// cancellation's emitter.
		retDoc.setCnpj(cancelamento.getDocumento().getEmitente().getCnpj());
		// The status is reset to NAO_LIDO on every call, so an update makes a record that was
		// already read unread again.
		retDoc.setStatus(DocumentoIntegracaoStatus.NAO_LIDO);
		retDoc.setTipoDocumentoIntegracao(TipoDocumentoIntegracao.CANCELAMENTO);
		
		// Insert versus update follows only the lookup result above; the fields set in between are
		// identical in both cases.
		if (inserir){
			retornoDAO.persistir(retDoc);
		}
		else{
			retornoDAO.atualizar(retDoc);
		}
	}
}
