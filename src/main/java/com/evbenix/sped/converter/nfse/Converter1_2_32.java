/*
 * Reports version 1.2.32; convert runs every ancestor step in order, then reloads the application
 * properties again.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;

public class Converter1_2_32 extends Converter1_2_31_3 {

	@Override
	protected String getVersao() {
		return "1.2.32";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		super.convert(baseVersion);
		
		Main.reloadProperties();
	}
}
