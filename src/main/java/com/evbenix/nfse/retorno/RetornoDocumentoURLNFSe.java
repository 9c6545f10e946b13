/*
 * Notifies an ERP over HTTP about an NFSe document's outcome by filling in a URL template.
 * retornar picks the emitter's template for the document's current status and replaces {token}
 * markers with values from the document and its emitter. It then calls ERPUtil.connect with the
 * emitter's configured HTTP method and logs the reply. The UTILIZA_RETORNO_UNIFICADO setting
 * chooses between two token sets. The unified set zero-pads the CNPJ and adds status, environment
 * and date fields, while the other set is shorter. Failures of the request itself are logged, not
 * thrown.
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
import java.net.MalformedURLException;
import java.util.Date;

import org.apache.log4j.Logger;

public class RetornoDocumentoURLNFSe extends RetornoDocumento {

	public RetornoDocumentoURLNFSe(final IDocumento documento, final boolean sendEmail) {
		super(documento, EnNFSeDocumentType.ALL, sendEmail);
	}

    /**
     * Shared by all instances; it logs the ERP's reply and any request failure.
     */
    private static Logger logger = Logger.getLogger(RetornoDocumentoURLNFSe.class);
    
	/**
	 * Only the statuses listed below pick a template; for any other status, or when the emitter
	 * has no URL for the status, no request is made.
	 */
	public void retornar() {
		final IDocumento documento = this.getDocumento();
		// The emitter is dereferenced here before any null check, so the document must carry an
		// emitter with parameters for retornar to get further.
		final ParametroEmitente parametro = documento.getEmitente().getParametro();
		// Stays null for any status that none of the branches below match, which ends the call at
		// the null check.
		String path = null;

		final DocumentoStatus status = documento.getStatus();

		// Both authorized statuses share one template.
		if (status == DocumentoStatus.AUTORIZADA || status == DocumentoStatus.AUTORIZADA_OFF_LINE) {
			path = parametro.getUrlRetornoAutorizada();
		} else if (status == DocumentoStatus.REJEITADA) {
			path = parametro.getUrlRetornoRejeitada();
		} else if (status == DocumentoStatus.DENEGADA) {
			path = parametro.getUrlRetornoDenegada();
		} else if (status == DocumentoStatus.ERRO_GERACAO) {
			path = parametro.getUrlErroGeracaoArquivoEnvio();
		}else if (status == DocumentoStatus.CANCELADO || status == DocumentoStatus.RECEBIDA_OFF_LINE) {
			return;
		}
		if (path == null) {
			return;
		}
		
		// Read on every call, so a change to the cached setting applies to the next notification.
		// Boolean.valueOf is true only for "true" in any letter case, so "TRUE" selects the
		// unified set while "1" or "yes" select the legacy set.
		final String utilizaRetornoUnificado = ConfigCache.INSTANCE.getString("UTILIZA_RETORNO_UNIFICADO");
		
		if(utilizaRetornoUnificado!=null && Boolean.valueOf(utilizaRetornoUnificado)){
			// Each replaceAll works on the previous result, so a substituted value that itself
			// contains a later token such as {cnpj} would be replaced too.
			path = path.replaceAll("\\{numeroRPs\\}", String.valueOf(documento.getNumeroDocumento()));
			path = path.replaceAll("\\{serieRPs\\}", this.getSerie(documento));
			path = path.replaceAll("\\{chaveRPs\\}", documento.getChave()!=null ? documento.getChave() :"");
			// The casts to NFSe assume the document is one; they sit outside the try below, so a
			// failed cast leaves retornar with an exception.
			path = path.replaceAll("\\{numeroNFSe\\}",((NFSe)documento).getNumeroNFSe()!=null ? String.valueOf(((NFSe)documento).getNumeroNFSe()) :"");
			path = path.replaceAll("\\{chaveNFSe\\}",((NFSe)documento).getChaveNFSe()!=null ? ((NFSe)documento).getChaveNFSe():"");
			
			if(documento.getEmitente()!=null){
				String cnpj = documento.getEmitente().getCnpj().toString();
				// Left-pads the CNPJ to 14 characters: a 13-digit value gets one "0" (substring(0,
				// 1)) and a 14-digit value gets nothing.
				cnpj = "00000000000".substring(0, 14 - cnpj.length()) + cnpj;
				path = path.replaceAll("\\{cnpj\\}", cnpj);
			}else{
				path = path.replaceAll("\\{cnpj\\}", "");
			}
			
			// The {inscricaoMunicipal} token is filled from the emitter's getInscricaoEstadual
			// value.
			path = path.replaceAll("\\{inscricaoMunicipal\\}", documento.getEmitente() != null ? documento.getEmitente().getInscricaoEstadual() : "");
			
			path = path.replaceAll("\\{codigoMunicipioIBGE\\}", documento.getEmitente() != null && documento.getEmitente().getCodigoMunicipio() != null ? documento.getEmitente().getCodigoMunicipio().toString() : "");
			
			path = path.replaceAll("\\{codigoStatusPrefeitura\\}",documento.getStatusSefaz() != null ? documento.getStatusSefaz() : "");
			
			path = path.replaceAll("\\{codigoStatus\\}", documento.getStatus() != null ? Integer.toString(documento.getStatus().getCode()) : "");
			
			path = path.replaceAll("\\{descricaoStatus\\}", documento.getStatus() != null ?documento.getStatus().name():"");
			
			// Only the reason is URL-encoded (UTF-8, spaces as %20), because free text may hold '&'
			// or '#', which would break the query, or '$' or '\', which replaceAll would otherwise
			// read as group references.
			path = path.replaceAll("\\{motivo\\}", ERPUtil.encode(documento.getMotivo()));
			
			path = path.replaceAll("\\{tipoAmbiente\\}", documento.getAmbiente()!=null ? documento.getAmbiente().toString() : "");
			
			// Only an ambiente of exactly 1 gives PRODUCAO. Any other value, null included, gives
			// HOMOLOGACAO, whereas {tipoAmbiente} above becomes empty for null.
			path = path.replaceAll("\\{ambiente\\}", documento.getAmbiente()!=null && documento.getAmbiente()==1?"PRODUCAO" : "HOMOLOGACAO");
			
			path = path.replaceAll("\\{dataHoraEnvio\\}", documento.getDataEmissao() != null ? ERPUtil.formatDate(documento.getDataEmissao()) : "");
		
			path = path.replaceAll("\\{protocoloEnvio\\}" ,documento.getProtocoloEnvio() != null ? documento.getProtocoloEnvio(): "");
		
			path = path.replaceAll("\\{dataHoraRecebimento\\}", documento.getDataRecebimento() != null ?ERPUtil.formatDate(documento.getDataRecebimento()) : "");
			
			path = path.replaceAll("\\{protocoloRecebimento\\}", documento.getProtocoloRecebimento()!=null ? documento.getProtocoloRecebimento() : "");
			
			final String urlImp = ((NFSe)documento).getUrlImp();
			path = path.replaceAll("\\{urlImpressao\\}", urlImp!=null ? urlImp:"");
			
		}else{
			// In the legacy set the CNPJ goes in as it is, without the zero padding of the unified
			// branch.
			path = path.replaceAll("\\{cnpj\\}", String.valueOf(documento.getEmitente().getCnpj()));
			path = path.replaceAll("\\{chaveRPs\\}", documento.getChave()!=null ? documento.getChave() : "");
			path = path.replaceAll("\\{chaveNFSe\\}",((NFSe)documento).getChaveNFSe()!=null ? ((NFSe)documento).getChaveNFSe() : "");
			path = path.replaceAll("\\{numeroNFSe\\}",((NFSe)documento).getNumeroNFSe()!=null ? String.valueOf(((NFSe)documento).getNumeroNFSe()) : "");
			path = path.replaceAll("\\{serieRPs\\}", this.getSerie(documento));
			path = path.replaceAll("\\{numeroRPs\\}", String.valueOf(documento.getNumeroDocumento()));
			path = path.replaceAll("\\{motivo\\}", ERPUtil.encode(documento.getMotivo()));
			// String.valueOf turns a null prefeitura status into the text "null" rather than an
			// empty string.
			path = path.replaceAll("\\{status\\}", String.valueOf(documento.getStatusSefaz()));
			path = path.replaceAll("\\{numeroProtocolo\\}", documento.getProtocoloRecebimento() != null ? documento.getProtocoloRecebimento() : "");
			// Falls back to the send type when no print type is set; if both are null, the token
			// becomes empty.
			Character tipoImpressao = (documento.getTipoImpressao() != null ? documento.getTipoImpressao() : documento.getTipoEnvio());
			path = path.replaceAll("\\{tipoImpressao\\}", tipoImpressao != null ? String.valueOf(tipoImpressao) : "");
			// Without a receipt date the current time is used, so this token is never left empty.
			String dataRecebimento = documento.getDataRecebimento() != null ? ERPUtil.formatDate(documento.getDataRecebimento()) : ERPUtil.formatDate(new Date(System.currentTimeMillis()));
			path = path.replaceAll("\\{dataRecebimento\\}",dataRecebimento);
		}
		
			// Runs for both branches with the fully substituted URL.
			try {
				final String retorno = ERPUtil.connect(path, parametro.getMetodoRequisicaoHttp());
				logger.info("Retorno do ERP: " + retorno);
			} catch (MalformedURLException e) {
				logger.error("URL mau formatada", e);
			} catch (IOException e) {
				logger.error("Impossível notificar retorno do documento para ERP", e);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			} 
	}

}
