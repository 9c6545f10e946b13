/*
 * Reports version 1.2.33; convert runs the 1.2.32 chain first, then reloads the application
 * properties once more.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;

public class Converter1_2_33 extends Converter1_2_32 {

	@Override
	protected String getVersao() {
		return "1.2.33";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		super.convert(baseVersion);
		
		Main.reloadProperties();
	}
}
