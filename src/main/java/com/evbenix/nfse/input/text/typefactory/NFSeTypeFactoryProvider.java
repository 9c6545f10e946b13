package com.evbenix.nfse.input.text.typefactory;

import com.evbenix.sped.input.typefactory.TypeFactory;
import com.evbenix.sped.input.typefactory.TypeFactoryProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NFSeTypeFactoryProvider extends TypeFactoryProvider.DefaultTypeFactoryProvider {

	private static final Logger LOGGER = Logger.getLogger(NFSeTypeFactoryProvider.class);
	
	/**
	 * Finders are tried in insertion order, and the first non-null result wins.
	 */
	private static List<TypeFactoryFinder> classes = new ArrayList<TypeFactoryFinder>();
	
	static {
		
		try {
			List<Class<?>> commands = new ArrayList<Class<?>>(0); 
			// Only NDD is optional; a missing class is logged at info level and skipped.
			try {
				commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.NDDCommand"));
			} catch(Exception e) {
				LOGGER.info("Layout NDD não encontrado no sistema!");
			}
			// A missing class from here on ends the whole block before any instance is created,
			// leaving the list empty.
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.PrefeituraModernaCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.GovDigitalCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.NF_EletronicaCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.SigIssCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.IsIssCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.GovernaCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.ConsistCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.JoinvilleCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.BarueriCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.AbrasfCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.FiorilliCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.SilTecnologiaCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.SigIssWebCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.GLCCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.IndaiatubaCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.ECaucaiaCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.ActconCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.PPublicoCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.GeisWebCommand"));
			commands.add(Class.forName("com.evbenix.nfse.input.text.cancelamento.command.LayoutCancelamentoNFSeCommand"));
			commands.add(Class.forName("com.evbenix.nfse.floripa.commands.NFSeFloripaCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.elotech.commands.NFSeElotechCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.PresconCommand"));
			commands.add(Class.forName("br.com.g2ka.layout.unico.command.LayoutUnicoCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.SaoLuisCommand"));
			commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.NfEletronica2Command"));
			
			for (Class<?> command : commands) {
				// Each class needs an accessible no-arg constructor; a failure stops the loop, and
				// only earlier instances stay registered.
				if (!command.isInterface()) {
					((List) classes).add(command.newInstance());
				}
			}
			
		} catch(Exception e) { 
			LOGGER.error(e.getMessage(), e);
		}
		
	}
	
	@Override
	public TypeFactory getTypeFactory(String fileName, String content) throws Exception {
		TypeFactory tf = null;
		for (TypeFactoryFinder command : classes) {
			// An exception from one finder is logged, and the next finder is still tried.
			try {
				if ((tf = command.getTypeFactory(fileName, content)) != null) {
					return tf;
				}
			} catch(Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		// Falls back to the default provider when no finder recognises the file.
		return super.getTypeFactory(fileName, content);
	}
	
}
