/*
 * Reports version 1.3.0; convert runs the 1.2.39 chain, including its persistence updates, then
 * reloads the properties.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;

public class Converter1_3_0 extends Converter1_2_39 {

	@Override
	protected String getVersao() {
		return "1.3.0";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		super.convert(baseVersion);
		
		Main.reloadProperties();
	}
}
