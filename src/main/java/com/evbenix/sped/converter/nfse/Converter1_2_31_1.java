package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;

public class Converter1_2_31_1 extends Converter1_2_31 {

	@Override
	protected String getVersao() {
		return "1.2.31.1";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		// Must stay first so ancestor steps complete before this level's reload.
		super.convert(baseVersion);
		
		Main.reloadProperties();
	}
}
