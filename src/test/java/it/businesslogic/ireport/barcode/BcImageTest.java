/*
 * Checks BcImage barcode drawing: a normal image, a rejected text, and that two threads drawing
 * different codes at once each get the width of their own code.
 */
package it.businesslogic.ireport.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class BcImageTest {

	@Test
	public void geraImagemCode128() {
		BufferedImage image = BcImage.getBarcodeImage(5, "35503081234", false, false);
		assertTrue(image.getWidth() > image.getHeight());
	}

	@Test
	public void cadaChamadaRecebeOSeuCodigo() throws Exception {
		// Reference widths are measured on one thread before any concurrency. The short and long
		// codes must differ in width for a mix-up to show.
		int curto = BcImage.getBarcodeImage(5, "1", false, false).getWidth();
		int longo = BcImage.getBarcodeImage(5, "35503081234567890123", false, false).getWidth();
		ExecutorService threads = Executors.newFixedThreadPool(2);
		try {
			Future<Integer> curtos = threads.submit(() -> erros("1", curto));
			Future<Integer> longos = threads.submit(() -> erros("35503081234567890123", longo));
			// Any call that returned the other code's width counts as an error, so the sum must be
			// zero.
			assertEquals(0, curtos.get() + longos.get());
		} finally {
			threads.shutdownNow();
		}
	}

	/** Draws the code 10000 times while the other thread draws its own; counts the wrong widths. */
	private static int erros(String codigo, int largura) {
		int erros = 0;
		for (int i = 0; i < 10000; i++) {
			if (BcImage.getBarcodeImage(5, codigo, false, false).getWidth() != largura) {
				erros++;
			}
		}
		return erros;
	}

	@Test(expected = RuntimeException.class)
	public void textoInvalidoParaEan13() {
		BcImage.getBarcodeImage(11, "ABC", false, false);
	}
}
