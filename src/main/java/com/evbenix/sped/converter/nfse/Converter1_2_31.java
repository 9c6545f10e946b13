/*
 * Reports version 1.2.31; convert runs its parent's conversion chain first, then triggers another
 * properties reload.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;

public class Converter1_2_31 extends Converter1_2_30 {

	@Override
	protected String getVersao() {
		return "1.2.31";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		super.convert(baseVersion);
		
		Main.reloadProperties();
	}
}
