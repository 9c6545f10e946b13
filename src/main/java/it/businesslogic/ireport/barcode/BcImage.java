/*
 * Turns a value into a barcode image with the Barbecue library. getBarcodeImage maps an integer
 * type code to a BarcodeFactory method, builds the barcode from the value's string form, sets
 * whether its text is drawn and renders it to a BufferedImage. The barcode built is kept in a
 * shared static field, so getBarcode returns the one from the most recent call.
 */
package it.businesslogic.ireport.barcode;

import java.awt.image.BufferedImage;

import net.sourceforge.barbecue.Barcode;
import net.sourceforge.barbecue.BarcodeFactory;
import net.sourceforge.barbecue.BarcodeImageHandler;

public class BcImage {
	
	/**
	 * Shared by all callers: it holds the last barcode built by any thread. getBarcodeImage is
	 * synchronized, so a call builds and draws its own barcode before another call sets it.
	 */
	private static Barcode bc = null;	
	
	/**
	 * Unsynchronized read: returns null until the first build, and after that the barcode from the
	 * latest call by any thread.
	 */
	public static Barcode getBarcode() {
		return bc;
	}

	/**
	 * Static and synchronized, so all callers share one class lock and images are built one at a
	 * time.
	 */
	public static synchronized BufferedImage getBarcodeImage(int barcodeType, Object code, boolean showCode, boolean generateChechDigit) {

		BufferedImage image = null;
		String barCodeText = "";
		// String concatenation turns a null code into the text "null" instead of failing.
		barCodeText = ""+code;

		try {
			// Each case picks a symbology by its number. generateChechDigit reaches only the Code
			// 39, 3 of 9, USD3, interleaved 2 of 5 and standard 2 of 5 factories.
			switch (barcodeType) {
				case 9:
					bc = BarcodeFactory.createCode39(barCodeText, generateChechDigit);
					
				break;
				
				case 5:
					bc = BarcodeFactory.createCode128(barCodeText);
				break;

				case 6:
					bc = BarcodeFactory.createCode128A(barCodeText);
				break;
				
				case 7:
					bc = BarcodeFactory.createCode128B(barCodeText);
				break;
				
				case 8:
					bc = BarcodeFactory.createCode128C(barCodeText);
				break;

				case 21:
					bc = BarcodeFactory.createUCC128("", barCodeText);
				break;
				
				case 10:
					bc = BarcodeFactory.createEAN128(barCodeText);
				break;

				case 11:
					bc = BarcodeFactory.createEAN13(barCodeText);
				break;
				
				case 22:
					bc = BarcodeFactory.createUPCA(barCodeText);
				break;
				
				case 16:
					bc = BarcodeFactory.createPDF417(barCodeText);
				break;
				
				case 15:
					bc = BarcodeFactory.createNW7(barCodeText);
				break;
				
				case 14:
					bc = BarcodeFactory.createMonarch(barCodeText);
				break;

				case 17:
					bc = BarcodeFactory.createSCC14ShippingCode(barCodeText);
				break;
				
				case 12:
					bc = BarcodeFactory.createGlobalTradeItemNumber(barCodeText);
				break;
				
				case 19:
					bc = BarcodeFactory.createSSCC18(barCodeText);
				break;
				
				case 18:
					bc = BarcodeFactory.createShipmentIdentificationNumber(barCodeText);
				break;
				
				case 23:
					bc = BarcodeFactory.createUSD3(barCodeText, generateChechDigit);
				break;
				
				case 1:
					bc = BarcodeFactory.create2of7(barCodeText);
				break;
				
				case 2:
					bc = BarcodeFactory.create3of9(barCodeText, generateChechDigit);
				break;
				
				case 4:
					bc = BarcodeFactory.createCodabar(barCodeText);
				break;
				
				case 24:
					bc = BarcodeFactory.createUSD4(barCodeText);
				break;
								
				case 25:
					bc = BarcodeFactory.createUSPS(barCodeText);
				break;
				
				case 3:
					bc = BarcodeFactory.createBookland(barCodeText);
				break;
				
				case 13:
					bc = BarcodeFactory.createInt2of5(barCodeText, generateChechDigit);
				break;
				
				case 20:
					bc = BarcodeFactory.createStd2of5(barCodeText, generateChechDigit);
				break;
			}//end switch
			bc.setDrawingText( showCode );
			image = BarcodeImageHandler.getImage( bc );
			
		} catch (Exception e) {
			// Any failure, from the factory or the renderer, leaves as an unchecked
			// RuntimeException that holds only the original message and not the cause.
			throw new RuntimeException( e.getMessage() );
		}
		return image;
	}
	
}
