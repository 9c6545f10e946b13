/*
 * Builds an ERP notification command from a per-emitter template and sends it with the emitter's
 * parameters. The success template is used when the cancellation is authorized, and the error
 * template otherwise. Placeholders are then filled from the cancellation, its document and its
 * emitter. The configuration flag UTILIZA_RETORNO_UNIFICADO picks between the unified placeholder
 * set and the legacy one. The filled script goes to ERPUtil.connect, and any exception from that
 * call is logged rather than thrown.
 */
package com.evbenix.nfse.retorno;

import com.evbenix.cache.ConfigCache;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.ParametroEmitente;
import com.evbenix.sped.model.status.CancelamentoStatus;
import com.evbenix.sped.retorno.RetornoCancelamento;
import com.evbenix.sped.util.ERPUtil;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public class RetornoCancelamentoScriptNFSe extends RetornoCancelamento<IDocumento>{

	/*
	 * Logger
	 */
	private static Logger logger = Logger.getLogger(RetornoCancelamentoScriptNFSe.class);
	
	/**
	 * Construtor padrão
	 * @param cancelamento
	 */
	public RetornoCancelamentoScriptNFSe(Cancelamento<IDocumento> cancelamento) {
		super(cancelamento);
	}

	@Override
	public void retornar() {

		Cancelamento<?> cancelamento = getCancelamento();
		ParametroEmitente parametro = cancelamento.getEmitente().getParametro();
		
		String script = parametro.getScriptRetornoCancelada();
		// Any status other than CANCELAMENTO_AUTORIZADO, not only an explicit error status,
		// switches to the error template.
		if (cancelamento.getStatus() != CancelamentoStatus.CANCELAMENTO_AUTORIZADO){ //Se houve falha no cancelamento
			script = parametro.getScriptErroGeracaoArquivoCancelamento();
		}
		// Only null stops the notification; an empty template still goes through substitution and
		// is sent to ERPUtil.connect.
		if (script == null) { // Sem script de retorno para este resultado
			return;
		}
		//gerando script unificado na maneira de retorno RPS,NFSE
		String utilizaRetornoUnificado = ConfigCache.INSTANCE.getString("UTILIZA_RETORNO_UNIFICADO");
		// Boolean.valueOf is true only for "true" in any letter case, so a missing key or any
		// other text selects the legacy placeholders.
		if(utilizaRetornoUnificado != null && Boolean.valueOf(utilizaRetornoUnificado)){
			// Placeholders are case-sensitive and named differently per format ({numeroRPs} here,
			// {numeroRps} in the legacy branch). replaceAll reads '$' and '\' in values as group
			// references or escapes, so the free-text reason is quoted.
			script = script.replaceAll("\\{numeroRPs\\}", String.valueOf(cancelamento.getDocumento().getNumeroDocumento()));
			// The series comes from the getSerie helper declared outside this class, applied to
			// the document rather than to the cancellation.
			script = script.replaceAll("\\{serieRPs\\}", getSerie(cancelamento.getDocumento()));
			script = script.replaceAll("\\{chaveRPs\\}", cancelamento.getDocumento().getChave()!=null ? cancelamento.getDocumento().getChave() : "");
			// Both NFSe placeholders cast the document, so a document that is not an NFSe throws
			// ClassCastException here; null values become empty text.
			script = script.replaceAll("\\{numeroNFSe\\}", ((NFSe)cancelamento.getDocumento()).getNumeroNFSe()!=null ? ((NFSe)cancelamento.getDocumento()).getNumeroNFSe().toString() : "");
			script = script.replaceAll("\\{chaveNFSe\\}", ((NFSe)cancelamento.getDocumento()).getChaveNFSe()!=null ? ((NFSe)cancelamento.getDocumento()).getChaveNFSe() : "");
			//cnpj
			if(cancelamento.getEmitente() != null) {
				String cnpj = cancelamento.getEmitente().getCnpj().toString();
				//completando cnpj com zeros caso numero cnpj tenha menos de 14 digitos
				// Left-pads to 14 digits, e.g. a 12-digit CNPJ gets "00" prepended. The pad holds
				// 11 zeros, so only 3 to 14 digits fit; other lengths throw
				// StringIndexOutOfBoundsException.
				cnpj = "00000000000".substring(0,14 - cnpj.length()) + cnpj; 
				script = script.replaceAll("\\{cnpj\\}", cnpj);
			}
			else {
				script = script.replaceAll("\\{cnpj\\}", "");
			}
			// The municipal registration placeholder is filled from the emitter's
			// getInscricaoEstadual value, or empty when there is no emitter.
			script = script.replaceAll("\\{inscricaoMunicipal\\}", cancelamento.getEmitente()!=null ? cancelamento.getEmitente().getInscricaoEstadual() : "");
			script = script.replaceAll("\\{codigoMunicipioIBGE\\}", cancelamento.getEmitente()!=null && cancelamento.getEmitente().getCodigoMunicipio()!=null ? cancelamento.getEmitente().getCodigoMunicipio().toString() : "");
			script = script.replaceAll("\\{codigoStatusPrefeitura\\}", cancelamento.getStatusSefaz()!=null ? cancelamento.getStatusSefaz() : "");
			script = script.replaceAll("\\{codigoStatus\\}", cancelamento.getDocumento()!=null ? (cancelamento.getDocumento().getStatus()!=null ? Integer.toString (cancelamento.getDocumento().getStatus().getCode()) : "") : "");
			script = script.replaceAll("\\{descricaoStatus\\}", cancelamento.getDocumento()!=null ? (cancelamento.getDocumento().getStatus()!=null ? (cancelamento.getDocumento().getStatus().name()!=null ? cancelamento.getDocumento().getStatus().name() : "") : "") : "");
			script = script.replaceAll("\\{motivo\\}", cancelamento.getMotivo()!=null ? Matcher.quoteReplacement(cancelamento.getMotivo()) : "");
			// Holds the raw numeric environment, while the next line maps it: 1 gives PRODUCAO and
			// any other value, such as 2, gives HOMOLOGACAO.
			script = script.replaceAll("\\{tipoAmbiente\\}", Integer.toString(cancelamento.getTipoAmbiente()));
			script = script.replaceAll("\\{ambiente\\}", cancelamento.getTipoAmbiente()==1 ? "PRODUCAO" : "HOMOLOGACAO");
			// With no receipt date this stays empty, unlike the legacy branch, which falls back to
			// the current time.
			script = script.replaceAll("\\{dataHoraCancelamento\\}", cancelamento.getDataRecebimento()!=null ? ERPUtil.formatDate(cancelamento.getDataRecebimento()) : "");
			script = script.replaceAll("\\{protocoloCancelamento\\}", cancelamento.getProtocolo() != null ? cancelamento.getProtocolo() : "");
		}
		else {
			// The legacy branch reads the emitter and its CNPJ without a null check and writes the
			// CNPJ unpadded.
			script = script.replaceAll("\\{cnpj\\}", String.valueOf(cancelamento.getEmitente().getCnpj()));
			script = script.replaceAll("\\{chaveRPs\\}", cancelamento.getChave() != null ? cancelamento.getChave() : "");

			Long numeroNota = null;
			// Keys longer than 26 characters carry the RPS number after position 26. A
			// 35-character key yields its last 9 characters, and Long.parseLong drops leading
			// zeros. Non-digit text throws NumberFormatException, which is raised before the try
			// block and so is not caught there.
			if(cancelamento.getChave() != null && cancelamento.getChave().length() > 26){
				numeroNota = Long.parseLong(cancelamento.getChave().substring(26));
			}	
			script = script.replaceAll("\\{numeroRps\\}", numeroNota != null ? String.valueOf(numeroNota) : "");
			script = script.replaceAll("\\{motivo\\}", cancelamento.getMotivo() != null ? Matcher.quoteReplacement(cancelamento.getMotivo()) : "");
			script = script.replaceAll("\\{serie\\}", cancelamento.getSerie() != null ? cancelamento.getSerie() : "");
			// String.valueOf turns a null SEFAZ status into the text "null" instead of an empty
			// value.
			script = script.replaceAll("\\{status\\}", String.valueOf(cancelamento.getStatusSefaz()));
			script = script.replaceAll("\\{numeroProtocolo\\}", cancelamento.getProtocolo() != null ? cancelamento.getProtocolo() : "");
			// Missing receipt dates are replaced by the current time, so the placeholder is never
			// empty in this format.
			String dataRecebimento = cancelamento.getDataRecebimento() != null ? ERPUtil.formatDate(cancelamento.getDataRecebimento()) : ERPUtil.formatDate(new Date(System.currentTimeMillis()));
			script = script.replaceAll("\\{dataRecebimento\\}", dataRecebimento);
		}
		// An IOException is logged with a fixed message and any other exception with its own
		// message; neither reaches the caller.
		try {
			ERPUtil.connect(parametro, script);
		} catch (IOException e) {
			logger.error("Impossível notificar retorno do cancelamento para ERP", e);
		} catch (Exception e){
			logger.error(e.getMessage(), e);
		}
	}
}
