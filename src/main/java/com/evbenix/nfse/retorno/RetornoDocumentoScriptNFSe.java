/*
 * Notifies the ERP about an NFSe's processing result by filling a script template from the emitter
 * parameters and passing it to ERPUtil.connect. retornar chooses the template by document status
 * and stops when the status has no template or the template is unset. It then replaces
 * placeholders in the unified or legacy naming scheme, chosen by UTILIZA_RETORNO_UNIFICADO in
 * ConfigCache. Failures of the call are only logged.
 */
package com.evbenix.nfse.retorno;

import com.evbenix.cache.ConfigCache;
import com.evbenix.nfse.input.text.EnNFSeDocumentType;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.ParametroEmitente;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.retorno.RetornoDocumento;
import com.evbenix.sped.util.ERPUtil;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public class RetornoDocumentoScriptNFSe extends RetornoDocumento {

	/**
	 * Hands the document, EnNFSeDocumentType.ALL and the sendEmail flag to RetornoDocumento; no
	 * code in this class reads sendEmail.
	 */
	public RetornoDocumentoScriptNFSe(IDocumento documento, boolean sendEmail) {
		super(documento, EnNFSeDocumentType.ALL, sendEmail);
	}

	private static final Logger LOGGER = Logger.getLogger(RetornoDocumentoScriptNFSe.class); 
	
	/**
	 * Requires an NFSe document with an emitente that has a parametro, since the casts and the
	 * first getEmitente call are unguarded.
	 */
	public void retornar() {
		
		IDocumento documento = this.getDocumento();
		ParametroEmitente parametro = documento.getEmitente().getParametro();
		
		String script = null;
		DocumentoStatus status = documento.getStatus();
		// Online and off-line authorizations share the authorized template; any other status, null
		// included, sends nothing.
		if ((status == DocumentoStatus.AUTORIZADA) || (status == DocumentoStatus.AUTORIZADA_OFF_LINE)) {
			 script = parametro.getScriptRetornoAutorizada();
		} else if ((status == DocumentoStatus.REJEITADA)) {
			script = parametro.getScriptRetornoRejeitada();
		} else if ((status == DocumentoStatus.DENEGADA)) {
			script = parametro.getScriptRetornoDenegada();
		} else if ((status == DocumentoStatus.ERRO_GERACAO) ) {
			script = parametro.getScriptErroGeracaoArquivoEnvio();
		}else {
			// Não faz retorno
			return;
		}
		if (script == null) {
			// Não faz retorno
			return;
		}
		
		String utilizaRetornoUnificado = ConfigCache.INSTANCE.getString("UTILIZA_RETORNO_UNIFICADO");

		if (utilizaRetornoUnificado != null
				&& Boolean.valueOf(utilizaRetornoUnificado)) {
			
			script = script.replaceAll("\\{numeroRPs\\}", String.valueOf(documento.getNumeroDocumento()));
			script = script.replaceAll("\\{serieRPs\\}", getSerie(documento));
			script = script.replaceAll("\\{chaveRPs\\}", documento.getChave() == null ? "" : documento.getChave());
			
			script = script.replaceAll("\\{numeroNFSe\\}", ((NFSe)documento).getNumeroNFSe() != null ? String.valueOf(((NFSe)documento).getNumeroNFSe()) : "");
			script = script.replaceAll("\\{chaveNFSe\\}", ((NFSe)documento).getChaveNFSe() != null ? ((NFSe)documento).getChaveNFSe()  : "");
			
			if(documento.getEmitente() == null) {
				script = script.replaceAll("\\{cnpj\\}", "");
			} else {
				String cnpj = documento.getEmitente().getCnpj().toString();
				// Restores the leading zeros lost by toString, padding to 14 digits; for example,
				// a 12-digit value gets "00". Only values of 3 to 14 digits fit the slice.
				cnpj = "00000000000".substring(0, 14 - cnpj.length()) + cnpj;
				script = script.replaceAll("\\{cnpj\\}", cnpj);
			}
			
			script = script.replaceAll("\\{inscricaoMunicipal\\}", documento.getEmitente() != null ? documento.getEmitente().getInscricaoEstadual() : "");
			
			script = script.replaceAll("\\{codigoMunicipioIBGE\\}", documento.getEmitente() != null && documento.getEmitente().getCodigoMunicipio() != null ? documento.getEmitente().getCodigoMunicipio().toString() : "");
			
			script = script.replaceAll("\\{codigoStatusPrefeitura\\}", documento.getStatusSefaz() != null ? documento.getStatusSefaz() : "");
			
			script = script.replaceAll("\\{codigoStatus\\}", documento.getStatus() != null ? Integer.toString(documento.getStatus().getCode()) : "");
			
			script = script.replaceAll("\\{descricaoStatus\\}", documento.getStatus() != null ? documento.getStatus().name() : "");
			
			// Matcher.quoteReplacement keeps '$' and '\' in the free-text reason literal instead
			// of letting replaceAll read them as group references.
			script = script.replaceAll("\\{motivo\\}", documento.getMotivo() == null ? "" : Matcher.quoteReplacement(documento.getMotivo()));
			
			// getAmbiente is an Integer, so null is checked both here and before the == 1 test
			// below, which unboxes it.
			script = script.replaceAll("\\{tipoAmbiente\\}", documento.getAmbiente() == null ? "" : documento.getAmbiente().toString());
			
			// Only 1 gives PRODUCAO; null or any other value gives HOMOLOGACAO.
			script = script.replaceAll("\\{ambiente\\}", 
							(documento.getAmbiente() != null && documento.getAmbiente() == 1) 
							? 
								"PRODUCAO" 
							: 
								"HOMOLOGACAO");
			
			script = script.replaceAll("\\{dataHoraEnvio\\}", documento.getDataEmissao() == null ? "" : ERPUtil.formatDate(documento.getDataEmissao()));
			
			script = script.replaceAll("\\{protocoloEnvio\\}", documento.getProtocoloEnvio() == null ? "" : documento.getProtocoloEnvio());
			
			script = script.replaceAll("\\{dataHoraRecebimento\\}", documento.getDataRecebimento() == null ? "" : ERPUtil.formatDate(documento.getDataRecebimento()));
			
			script = script.replaceAll("\\{protocoloRecebimento\\}", documento.getProtocoloRecebimento() == null ? "" : documento.getProtocoloRecebimento());
			
			// A missing print URL leaves {urlImpressao} empty.
			String urlImp = ((NFSe)documento).getUrlImp();
			script = script.replaceAll("\\{urlImpressao\\}", urlImp == null ? "" : urlImp);

		} else {
		
			// Preenche os dados do parâmetro
			script = script.replaceAll("\\{cnpj\\}", String.valueOf(documento.getEmitente().getCnpj()));
			script = script.replaceAll("\\{chaveRPs\\}", documento.getChave() == null ? "" : documento.getChave());
			
			script = script.replaceAll("\\{chaveNFSe\\}", ((NFSe)documento).getChaveNFSe() == null ? "" : ((NFSe)documento).getChaveNFSe());
			script = script.replaceAll("\\{numeroNFSe\\}", ((NFSe)documento).getNumeroNFSe() == null ? "" : String.valueOf(((NFSe)documento).getNumeroNFSe()));
			script = script.replaceAll("\\{serieRPs\\}", getSerie(documento));
			script = script.replaceAll("\\{numeroRPs\\}", String.valueOf(documento.getNumeroDocumento()));
			
			script = script.replaceAll("\\{motivo\\}", documento.getMotivo() == null ? "" : Matcher.quoteReplacement(documento.getMotivo()));
			// String.valueOf turns a missing prefeitura status into the text null.
			script = script.replaceAll("\\{status\\}", String.valueOf(documento.getStatusSefaz()));
			// {numeroProtocolo} carries the receipt protocol, not the sending one.
			script = script.replaceAll("\\{numeroProtocolo\\}", documento.getProtocoloRecebimento() == null ? "" : documento.getProtocoloRecebimento());
			
			// The print type falls back to the sending type when unset, and if both are missing
			// {tipoImpressao} is left empty.
			Character tipoImpressao = documento.getTipoImpressao() == null ? documento.getTipoEnvio() : documento.getTipoImpressao(); 
			
			script = script.replaceAll("\\{tipoImpressao\\}", tipoImpressao == null ? "" : String.valueOf(tipoImpressao));
			// Without a receipt date the current time is used, so {dataRecebimento} is never
			// empty.
			String dataRecebimento = documento.getDataRecebimento() == null ? ERPUtil.formatDate(new Date(System.currentTimeMillis()))
					: ERPUtil.formatDate(documento.getDataRecebimento());
			script = script.replaceAll("\\{dataRecebimento\\}",
					dataRecebimento);
		}
		
		// Chama o ERP
		try {
			// Passes the emitter parameters together with the filled script; any result of the
			// call is discarded, and IOException or any other exception is only logged.
			ERPUtil.connect(parametro, script);
		} catch (IOException e) {
			LOGGER.error("Impossível notificar retorno do documento para ERP", e);
		} catch(Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
}
