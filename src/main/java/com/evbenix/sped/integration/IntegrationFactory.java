/*
 * Writes return files for the ERP. Both public methods build a file name and hand off to gravar,
 * which resolves the queue's return folder, writes the content as UTF-8 and logs the result. One
 * shared instance is exposed through getFactory.
 */
package com.evbenix.sped.integration;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.ParametroEmitente;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Hands the returns to the ERP as files in the return folder of the queue (Fila) that the document
 * came through, named by the RPS number and series: numero_serie for a document,
 * numero_serie_canc for a cancellation, plus the extension. A failed write is logged.
 */
public class IntegrationFactory {

	public static final String EXTENSAO_XML = ".xml";
	public static final String EXTENSAO_TEXTO = ".txt";

	private static final Logger LOGGER = Logger.getLogger(IntegrationFactory.class);
	private static final IntegrationFactory FACTORY = new IntegrationFactory();

	public static IntegrationFactory getFactory() {
		return FACTORY;
	}

	/**
	 * Writes the return of the NFS-e in the return folder of its queue.
	 */
	public void sendDocumentoReturnNFSe(String conteudo, IDocumento documento, String extensao) {
		// Leading zeros are stripped and a null series becomes empty, so number 15 with series
		// "001" and .xml gives 15_1.xml.
		String serie = StringUtils.defaultString(StringUtils.stripStart(documento.getSerie(), "0"));
		// The cast requires an NFSe; any other IDocumento throws ClassCastException here.
		gravar(conteudo, ((NFSe) documento).getFila(), documento.getChave(), documento.getNumeroDocumento() + "_" + serie + extensao);
	}

	/**
	 * Writes the return of the cancellation of the document with the number and series (without
	 * leading zeros) in the return folder of the cancellation's queue.
	 */
	public void sendCancelamentoReturnNFSe(String conteudo, ParametroEmitente parametro, String chave, String numero, String serie,
			String extensao, Fila fila) {
		// The series is used as given here, so number 15, series 1 and .txt give 15_1_canc.txt.
		gravar(conteudo, fila, chave, numero + "_" + serie + "_canc" + extensao);
	}

	private void gravar(String conteudo, Fila fila, String chave, String nomeArquivo) {
		// With no queue or a blank folder, this stops with an error log. Nothing is thrown, so
		// callers are not told.
		if (fila == null || StringUtils.isBlank(fila.getPastaRetorno())) {
			LOGGER.error("Retorno do documento " + chave + " nao gravado: sua fila nao tem pasta de retorno");
			return;
		}
		File arquivo = new File(fila.getPastaRetorno(), nomeArquivo);
		try {
			// Commons IO creates missing parent folders and replaces an existing file of the same
			// name.
			FileUtils.writeStringToFile(arquivo, conteudo, StandardCharsets.UTF_8);
			LOGGER.info("Retorno do documento " + chave + " gravado em " + arquivo);
		} catch (IOException e) {
			// Write errors are logged, not rethrown.
			LOGGER.error("Erro ao gravar o retorno do documento " + chave + " em " + arquivo, e);
		}
	}
}
