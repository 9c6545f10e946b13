/*
 * Reports version 1.2.30; convert runs every ancestor step in order, then reloads the properties
 * once more.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;

public class Converter1_2_30 extends Converter1_2_29 {

	@Override
	protected String getVersao() {
		return "1.2.30";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		super.convert(baseVersion);
		
		Main.reloadProperties();
	}
}
