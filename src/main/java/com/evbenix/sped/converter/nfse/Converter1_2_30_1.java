package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;

public class Converter1_2_30_1 extends Converter1_2_30 {

	@Override
	protected String getVersao() {
		return "1.2.30.1";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		super.convert(baseVersion);
		
		// Each ancestor level already reloaded; this reload follows the final step.
		Main.reloadProperties();
	}
}
