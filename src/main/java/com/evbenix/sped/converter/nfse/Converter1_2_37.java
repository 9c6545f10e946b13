/*
 * Reports version 1.2.37; convert runs every ancestor step in order, then reloads the application
 * properties again.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;

public class Converter1_2_37 extends Converter1_2_36_1 {

	@Override
	protected String getVersao() {
		return "1.2.37";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		super.convert(baseVersion);
		
		Main.reloadProperties();
	}
}
