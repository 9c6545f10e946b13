package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;

public class Converter1_2_31_2 extends Converter1_2_31_1 {

	@Override
	protected String getVersao() {
		// Overrides the parent's literal; without this override it would report 1.2.31.1.
		return "1.2.31.2";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		super.convert(baseVersion);
		
		Main.reloadProperties();
	}
}
