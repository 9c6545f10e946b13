package it.businesslogic.ireport.barcode;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class BcImageTest {

	@Test
	public void geraImagemCode128() {
		BufferedImage image = BcImage.getBarcodeImage(5, "35503081234", false, false);
		assertTrue(image.getWidth() > image.getHeight());
	}

	@Test(expected = RuntimeException.class)
	public void textoInvalidoParaEan13() {
		BcImage.getBarcodeImage(11, "ABC", false, false);
	}
}
