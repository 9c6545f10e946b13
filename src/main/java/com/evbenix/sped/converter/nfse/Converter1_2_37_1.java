package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;

public class Converter1_2_37_1 extends Converter1_2_37 {

	@Override
	protected String getVersao() {
		// Dynamic dispatch: inherited steps calling getVersao receive this string.
		return "1.2.37.1";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		super.convert(baseVersion);
		
		Main.reloadProperties();
	}
}
