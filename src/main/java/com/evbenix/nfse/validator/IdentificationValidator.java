/*
 * Normalizes an identification value against a ValidationMask: all-digit input is kept,
 * left-padded with zeros or rejected by length, and other input is rebuilt through a Swing
 * MaskFormatter and accepted only when the result fills the mask exactly.
 */
package com.evbenix.nfse.validator;

import java.text.ParseException;

import javax.swing.text.MaskFormatter;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class IdentificationValidator {

	private static Logger LOGGER = Logger.getLogger(IdentificationValidator.class);
	
	public static String validate(String value, ValidationMask mask)
			throws IdentificationValidatorException {

		String identificationMask = mask.getMask();
		String identificationValue = getValueWithMask(
				value, identificationMask);

		if (StringUtils.isNumeric(value)
				&& (identificationMask.length() == (value.length()))) {
			return value;
		} else if (StringUtils.isNumeric(value)
				&& (value.length() < identificationMask.length())) {
			// Pads with zeros up to the mask length, e.g. "123" against a 14-character mask
			// becomes eleven zeros followed by "123".
			return StringUtils.leftPad(value, mask.getMask().length(), '0');
		} else if (StringUtils.isNumeric(value)
				&& (value.length() > identificationMask.length())) {
			throw new IdentificationValidatorException("Identificador invalido: "
					+ value);
		}

		else if (!StringUtils.isNumeric(value)
				&& (identificationMask.length() == (value.length()))) {
			throw new IdentificationValidatorException("Identificador invalido: "
					+ value);
		} else if (!StringUtils.isNumeric(value)
				&& (identificationValue.length() == identificationMask
						.length())) {
			return identificationValue;
		} else if (!StringUtils.isNumeric(value)
				&& !(identificationValue.length() == identificationMask
						.length())) {
			throw new IdentificationValidatorException("Identificador invalido: "
					+ value);
		}
		return value;
	}

	public static String getValueWithMask(String value, String mask) {
		try {
			MaskFormatter maskFormatter = new MaskFormatter(mask);
			String s = value.replace(".", "");
			s = s.replace("/", "");
			s = s.replace(" ", "");
			s = s.replace("-", "");

			// With ".", "/", " " and "-" already stripped, marking literals as absent makes the
			// formatter insert the mask's own literals, e.g. mask "##.##" turns "12-34" into
			// "12.34".
			maskFormatter.setValueContainsLiteralCharacters(false);
			value = maskFormatter.valueToString(s);
		} catch (ParseException e) {
			// On a ParseException the original, unstripped value is kept and returned trimmed.
			LOGGER.error("Nao foi possivel aplicar a mascara: " + mask
					+ ", no valor: " + value, e);
		}
		return value.trim();
	}
}
