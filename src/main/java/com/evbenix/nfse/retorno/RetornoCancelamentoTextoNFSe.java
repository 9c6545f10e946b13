/*
 * Builds the same pipe-delimited cancellation return text as the database variant, choosing the
 * unified or legacy layout by UTILIZA_RETORNO_UNIFICADO. Instead of storing it, the text is handed
 * to IntegrationFactory as a text-extension file. The call also passes the emitter parameters, the
 * cancellation key, the document number, a series without leading zeros and the cancellation's
 * queue. Any exception raised while sending is logged and swallowed.
 */
package com.evbenix.nfse.retorno;

import com.evbenix.cache.ConfigCache;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.integration.IntegrationFactory;
import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.retorno.RetornoCancelamento;
import com.evbenix.sped.retorno.RetornoTextoUtil;
import com.evbenix.sped.util.ERPUtil;

import org.apache.log4j.Logger;

public class RetornoCancelamentoTextoNFSe extends RetornoCancelamento<IDocumento>{

	private static Logger log = Logger.getLogger(RetornoCancelamentoTextoNFSe.class);
	
	/**
	 * Construtor padrão
	 * @param cancelamento
	 */
	public RetornoCancelamentoTextoNFSe(Cancelamento<IDocumento> cancelamento) {
		super(cancelamento);
	}

	@Override
	public void retornar() {
		
		Cancelamento<?> cancelamento = getCancelamento();
		
		//Fazendo a gravação em arquivo texto das informações da nota
		//inicializando o StringBuilder que contem o arquivo final a ser gravado			
		StringBuilder fileContents = new StringBuilder();
		
		//iterando no objeto e populando os dados com novas linhas	
		String utilizaRetornoUnificado = ConfigCache.INSTANCE.getString("UTILIZA_RETORNO_UNIFICADO");
		// Boolean.valueOf is true only for "true" in any letter case; a missing key or other text
		// gives the four-field legacy layout.
		if(utilizaRetornoUnificado != null && Boolean.valueOf(utilizaRetornoUnificado)){
			
			fileContents.append("NUMERORPS|");
			// A null value here is written as the text "null"; guarded fields below leave the
			// value empty. The casts below require an NFSe document.
			fileContents.append(cancelamento.getDocumento().getNumeroDocumento());
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("SERIERPS|");
			fileContents.append(getSerie(cancelamento.getDocumento()));
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("CHAVERPS|");
			fileContents.append(cancelamento.getDocumento().getChave());
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("NUMERONFSE|");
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
				// Left-pads to 14 digits, e.g. "123456789012" becomes "00123456789012". Only 3 to
				// 14 digits fit the 11-zero pad; other lengths throw.
				cnpj = "00000000000".substring(0,14 - cnpj.length()) + cnpj; 
				fileContents.append(cnpj);
			}
			// The line break follows whether or not a CNPJ was written, so the field order is
			// preserved for readers of the file.
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("INSCRICAOMUNICIPAL|");
			// The registration line is filled from getInscricaoEstadual and dereferences the
			// emitter without the null check used for the CNPJ.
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
			// The environment is written twice, as the raw number and as a name: 1 gives PRODUCAO
			// and any other value gives HOMOLOGACAO.
			fileContents.append((cancelamento.getTipoAmbiente() == 1 ? "PRODUCAO" : "HOMOLOGACAO"));
			RetornoTextoUtil.novaLinha(fileContents);
			fileContents.append("DATAHORACANCELAMENTO|");
			if (cancelamento.getDataRecebimento() != null){
				fileContents.append(ERPUtil.formatDate(cancelamento.getDataRecebimento()));
			}
			RetornoTextoUtil.novaLinha(fileContents);
			// This is the last unified field, and no line break is added after it.
			fileContents.append("PROTOCOLOCANCELAMENTO|");
			if (cancelamento.getProtocolo() != null){
				fileContents.append(cancelamento.getProtocolo());
			}
		}
		else{
			// Legacy values are appended unguarded, so nulls appear as the text "null".
			fileContents.append("CHAVERPS|");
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
		try {
			// String.valueOf gives "null" for a missing document number, and that text is passed
			// on as the number.
			String numero = String.valueOf(cancelamento.getDocumento().getNumeroDocumento());
			String serie = cancelamento.getDocumento().getSerie();
			// Strips leading zeros: "001" becomes "1" and "000" becomes the empty string. A null
			// series stays null.
			while (serie != null && serie.startsWith("0")){
				serie = serie.substring(1);
			}		
			// The text is sent with the cancellation's own key and queue, using the series
			// stripped of its leading zeros.
			IntegrationFactory.getFactory().sendCancelamentoReturnNFSe(fileContents.toString(), 
					cancelamento.getEmitente().getParametro(), cancelamento.getChave(), 
					numero, serie, IntegrationFactory.EXTENSAO_TEXTO, cancelamento.getFila());
		}
		catch(Exception e) {
			log.error("Não foi possível efetuar retorno de solicitação de" +
					" cancelamento por arquivo, porque os dados informados" +
					" no cancelamento não permitem sua localização!", e);
		}
	}
}
