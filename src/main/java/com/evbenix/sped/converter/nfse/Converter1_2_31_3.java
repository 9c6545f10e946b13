package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;

public class Converter1_2_31_3 extends Converter1_2_31_2 {

	@Override
	protected String getVersao() {
		return "1.2.31.3";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		// Any exception from an ancestor step aborts convert before this reload.
		super.convert(baseVersion);
		
		Main.reloadProperties();
	}
}
