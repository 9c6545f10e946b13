/*
 * Reports version 1.2.29; convert runs the whole 1.2.28 conversion first, then reloads the
 * properties again.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;

public class Converter1_2_29 extends Converter1_2_28 {

	@Override
	protected String getVersao() {
		return "1.2.29";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		super.convert(baseVersion);


		Main.reloadProperties();
	}
}
