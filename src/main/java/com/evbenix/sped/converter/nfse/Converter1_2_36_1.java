package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;

public class Converter1_2_36_1 extends Converter1_2_36 {

	@Override
	protected String getVersao() {
		return "1.2.36.1";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		// Runs the 1.2.36 persistence update among the inherited steps first.
		super.convert(baseVersion);
		
		Main.reloadProperties();
	}
}
