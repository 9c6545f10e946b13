/*
 * Reports version 1.2.38; convert runs all inherited steps first, then triggers another reload of
 * the properties.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;

public class Converter1_2_38 extends Converter1_2_37_1 {

	@Override
	protected String getVersao() {
		return "1.2.38";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		super.convert(baseVersion);
		
		Main.reloadProperties();
	}
}
