/*
 * Tests the output-queue scanner end to end. Each test inserts a record whose appName is a target
 * file path and whose document holds a small XML message. It then starts a real scanner and polls
 * the database until the record leaves the new state. A writable path must end processed, with a
 * file holding exactly the message bytes. A path below a regular file must end in error, with a
 * description.
 */
package com.evbenix.nfse.monitor.fila;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evbenix.nfse.BancoDeTesteNFSe;
import com.evbenix.sped.dao.jpa.JPAUtil;
import com.evbenix.sped.model.status.QueueStatus;
import com.evbenix.sped.model.to.OutputQueueDocTO;
import com.evbenix.sped.model.to.OutputQueueTO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Records of the output queue (OUTPUTQUEUE/OUTPUTQUEUEDOC) written out by the running scanner.
 */
public class OutputQueueScannerTest {

	private static final File PASTA = new File("saida");

	@BeforeClass
	public static void banco() throws Exception {
		// The shared database and an emptied saida folder are prepared once for the class;
		// deleting first keeps files from an earlier run from satisfying the content check.
		BancoDeTesteNFSe.preparar();
		FileUtils.deleteDirectory(PASTA);
		PASTA.mkdirs();
	}

	@Test
	public void registroViraArquivoNoCaminho() throws Exception {
		File arquivo = new File(PASTA, "edi/doc1.xml");
		// processar gets the absolute path while the assertion uses the relative one; mensagem
		// looks only at the file name, so both give the same bytes, "<retorno>doc1.xml</retorno>".
		OutputQueueTO registro = processar(arquivo.getAbsolutePath());

		assertEquals(QueueStatus.MSG_STATUS_PROCESSED.getCode(), registro.getStatus());
		assertArrayEquals(mensagem(arquivo.getPath()), Files.readAllBytes(arquivo.toPath()));
	}

	@Test
	public void caminhoSemEscritaTerminaEmErro() throws Exception {
		// A regular file used as a parent folder makes the write fail, because no folder can be
		// created under it.
		File arquivoComum = new File(PASTA, "arquivo-comum");
		FileUtils.writeStringToFile(arquivoComum, "x", StandardCharsets.UTF_8);
		OutputQueueTO registro = processar(new File(arquivoComum, "doc2.xml").getAbsolutePath());

		assertEquals(QueueStatus.MSG_STATUS_ERROR.getCode(), registro.getStatus());
		assertNotNull(registro.getErrorDescription());
	}

	/**
	 * Puts a new record for the path in the queue, runs the scanner until the record is done, and
	 * gives it as saved.
	 */
	private static OutputQueueTO processar(String caminho) throws Exception {
		OutputQueueDocTO documento = new OutputQueueDocTO();
		documento.setMessage(mensagem(caminho));
		OutputQueueTO registro = new OutputQueueTO();
		registro.setAppName(caminho);
		registro.setDocIdentifier("sem-documento");
		registro.setStatus(QueueStatus.MSG_STATUS_NEW.getCode());
		registro.setOutputQueueDoc(documento);
		JPAUtil.inserir(registro);

		OutputQueueScanner scanner = new OutputQueueScanner();
		scanner.start();
		try {
			for (int i = 0; i < 100; i++) {
				registro = JPAUtil.buscar(OutputQueueTO.class, registro.getId());
				// Any status code at or above the processed one ends the wait. Otherwise the loop
				// gives up after 100 reads 200 ms apart, about 20 seconds, and returns the record
				// as last read so the assertion shows where it stopped.
				if (registro.getStatus() >= QueueStatus.MSG_STATUS_PROCESSED.getCode()) {
					return registro;
				}
				Thread.sleep(200);
			}
			return registro;
		} finally {
			// Stopped in finally, so the scanner does not keep running into the next test even
			// when a read or sleep throws.
			scanner.stop();
		}
	}

	private static byte[] mensagem(String caminho) {
		// The content depends only on the file name, so the expected bytes can be rebuilt from the
		// path alone.
		return ("<retorno>" + new File(caminho).getName() + "</retorno>").getBytes(StandardCharsets.UTF_8);
	}
}
