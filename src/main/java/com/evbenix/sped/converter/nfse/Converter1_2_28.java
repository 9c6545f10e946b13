/*
 * Supplies version 1.2.28 and runs the inherited Converter conversion, then reloads the
 * application properties from Main.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;
import com.evbenix.sped.converter.Converter;

public class Converter1_2_28 extends Converter {

	protected String getVersao() {
		return "1.2.28";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		super.convert(baseVersion);
		

		Main.reloadProperties();
	}
}
