/*
 * Notifies the ERP of a cancellation result by filling a configured URL template and calling it
 * through ERPUtil.connect. retornar picks the success or error URL from the cancellation status
 * and returns quietly when that URL is unset. It then substitutes placeholders in one of two
 * naming schemes, chosen by the UTILIZA_RETORNO_UNIFICADO setting read from ConfigCache. The
 * request's outcome is only logged, so a failed notification never reaches the caller.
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
import java.net.MalformedURLException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Works on the Cancelamento held by RetornoCancelamento; in the unified scheme its document must
 * be an NFSe, since it is cast without a check.
 */
public class RetornoCancelamentoURLNFSe extends RetornoCancelamento<IDocumento>{
	
	private static Logger logger = Logger.getLogger(RetornoCancelamentoURLNFSe.class);

	public RetornoCancelamentoURLNFSe(Cancelamento<IDocumento> cancelamento) {
		super(cancelamento);
	}

	/**
	 * Builds the URL by running one replaceAll per placeholder, so placeholders missing from the
	 * template are skipped and unknown ones stay as literal text. The emitente and its parametro
	 * are read before any null check, so both must be present.
	 */
	public void retornar() {
		
		Cancelamento<?> cancelamento = this.getCancelamento();
		ParametroEmitente parametro = cancelamento.getEmitente().getParametro();
		
		String path = parametro.getUrlRetornoCancelada();

		// Any status other than CANCELAMENTO_AUTORIZADO, null included, switches to the error URL.
		if (cancelamento.getStatus() != CancelamentoStatus.CANCELAMENTO_AUTORIZADO)
			path = parametro.getUrlErroGeracaoArquivoCancelamento();

		if (path == null) // Sem URL de retorno para este resultado
			return;

		String utilizaRetornoUnificado = ConfigCache.INSTANCE
				.getString("UTILIZA_RETORNO_UNIFICADO");

		// Boolean.valueOf is true only for "true" in any letter case; any other value, or a
		// missing key, uses the legacy placeholder names below.
		if (utilizaRetornoUnificado != null
				&& Boolean.valueOf(utilizaRetornoUnificado)) {

			path = path.replaceAll("\\{numeroRPs\\}",
					String.valueOf(cancelamento.getDocumento().getNumeroDocumento()));
			
			path = path.replaceAll("\\{serieRPs\\}",
					this.getSerie(cancelamento.getDocumento()));

			path = path
					.replaceAll(
							"\\{chaveRPs\\}",
							cancelamento.getDocumento().getChave() != null ? cancelamento
									.getDocumento().getChave() : "");

			path = path.replaceAll(
					"\\{numeroNFSe\\}",
					((NFSe) cancelamento.getDocumento()).getNumeroNFSe() != null ? String
							.valueOf(((NFSe) cancelamento.getDocumento())
									.getNumeroNFSe()) : "");

			path = path.replaceAll(
					"\\{chaveNFSe\\}",
					((NFSe) cancelamento.getDocumento()).getChaveNFSe() != null ? ((NFSe) cancelamento
							.getDocumento()).getChaveNFSe() : "");

			if (cancelamento.getEmitente() != null) {
				// getCnpj() becomes text without leading zeros, and the slice of the zero string
				// restores a 14-digit width; for example, a 12-digit value gets "00". Only values
				// of 3 to 14 digits fit the slice.
				String cnpj = cancelamento.getEmitente().getCnpj().toString();
				cnpj = "00000000000".substring(0, 14 - cnpj.length()) + cnpj;
				path = path.replaceAll("\\{cnpj\\}", cnpj);
			} else {
				path = path.replaceAll("\\{cnpj\\}", "");
			}

			path = path
					.replaceAll(
							"\\{inscricaoMunicipal\\}",
							cancelamento.getEmitente() != null ? cancelamento
									.getEmitente().getInscricaoEstadual() : "");
			
			path = path.replaceAll(
					"\\{codigoMunicipioIBGE\\}",
					cancelamento.getEmitente() != null && cancelamento.getEmitente().getCodigoMunicipio() != null ? cancelamento
							.getEmitente().getCodigoMunicipio().toString() : "");
			
			path = path.replaceAll("\\{codigoStatusPrefeitura\\}",
					cancelamento.getStatusSefaz() != null ? cancelamento.getStatusSefaz() : "");

			path = path.replaceAll(
					"\\{codigoStatus\\}",
					cancelamento.getDocumento() != null ? (cancelamento
							.getDocumento().getStatus() != null ? String
							.valueOf(cancelamento.getDocumento().getStatus()
									.getCode()) : "") : "");

			path = path
					.replaceAll(
							"\\{descricaoStatus\\}",
							cancelamento.getDocumento() != null ? (cancelamento
									.getDocumento().getStatus() != null ? (cancelamento
									.getDocumento().getStatus().name() != null ? cancelamento
									.getDocumento().getStatus().name() : "")
									: "")
									: "");

			// The free-text reason goes URL-encoded (UTF-8, spaces as %20), so '&', '#', '$' or '\'
			// in it reach the ERP as written.
			path = path.replaceAll("\\{motivo\\}",
					ERPUtil.encode(cancelamento.getMotivo()));

			path = path.replaceAll("\\{tipoAmbiente\\}",
					Integer.toString(cancelamento.getTipoAmbiente()));

			// Only tipoAmbiente 1 maps to PRODUCAO; any other value, such as 2, yields
			// HOMOLOGACAO.
			path = path.replaceAll("\\{ambiente\\}", cancelamento.getTipoAmbiente() == 1 ? "PRODUCAO" : "HOMOLOGACAO");

			path = path.replaceAll(
					"\\{dataHoraCancelamento\\}",
					cancelamento.getDataRecebimento() != null ? ERPUtil.formatDate(cancelamento.getDataRecebimento()) : "");

			path = path.replaceAll("\\{protocoloCancelamento\\}",
					cancelamento.getProtocolo() != null ? cancelamento.getProtocolo() : "");

		} else {

			// Preenche os dados do parâmetro
			path = path.replaceAll("\\{cnpj\\}",
					String.valueOf(cancelamento.getEmitente().getCnpj()));
			path = path.replaceAll("\\{chaveRPs\\}", cancelamento.getChave() != null ? cancelamento.getChave() : "");

			// The RPS number is the part of the key after its first 26 characters, parsed as a
			// long; for example, a tail of "0042" gives 42, with leading zeros dropped. Keys of 26
			// characters or fewer leave the placeholder empty.
			Long numeroNota = cancelamento.getChave() != null && cancelamento.getChave().length() > 26 ? Long.parseLong(cancelamento.getChave().substring(26)) : null;
			// The legacy placeholder is {numeroRps}, which differs in case from the unified
			// {numeroRPs}, and replaceAll matches case-sensitively.
			path = path.replaceAll("\\{numeroRps\\}", numeroNota != null ? String.valueOf(numeroNota) : "");
			path = path.replaceAll("\\{motivo\\}",
					ERPUtil.encode(cancelamento.getMotivo()));
			// String.valueOf writes a missing prefeitura status as the text null.
			path = path.replaceAll("\\{status\\}",
					String.valueOf(cancelamento.getStatusSefaz()));
			path = path.replaceAll("\\{numeroProtocolo\\}",
					cancelamento.getProtocolo() != null ? cancelamento.getProtocolo() : "");
			
			// With no receipt date the current time is sent instead, so {dataRecebimento} is never
			// empty.
			String dataRecebimento = cancelamento.getDataRecebimento() != null ? ERPUtil.formatDate(cancelamento.getDataRecebimento())
					: ERPUtil.formatDate(new Date(System.currentTimeMillis()));
					
			path = path.replaceAll("\\{dataRecebimento\\}",
					dataRecebimento);
		}

		// Chama o ERP
		try {
			// Sends the filled URL with the HTTP method set on the emitter parameters; the ERP's
			// answer is only logged.
			String retorno = ERPUtil.connect(path, parametro.getMetodoRequisicaoHttp());
			logger.info("Retorno do ERP: " + retorno);
		} catch (MalformedURLException e) {
			// MalformedURLException is caught before IOException because it is a subclass of it.
			logger.error("URL mau formatada", e);
		} catch (IOException e) {
			logger.error("Impossível notificar retorno do cancelamento para ERP", e);
		} catch(Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
}
