/*
 * Reports version 1.2.35; convert runs the 1.2.34 chain first, then reloads the application
 * properties again.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;

public class Converter1_2_35 extends Converter1_2_34 {

	@Override
	protected String getVersao() {
		return "1.2.35";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		super.convert(baseVersion);
		
		Main.reloadProperties();
	}
}
