/*
 * Chooses the TypeFactory for an input file by asking a fixed, ordered list of optional layout
 * commands in turn. A static initializer loads each command class by name, skips names not found
 * on the classpath, and keeps one instance of each non-interface class in a list shared by all
 * provider instances. getTypeFactory returns the first non-null answer and falls back to the
 * inherited default provider when no command matches.
 */
package com.evbenix.nfse.input.text.typefactory;

import com.evbenix.sped.input.typefactory.TypeFactory;
import com.evbenix.sped.input.typefactory.TypeFactoryProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NFSeTypeFactoryProvider extends TypeFactoryProvider.DefaultTypeFactoryProvider {

	private static final Logger LOGGER = Logger.getLogger(NFSeTypeFactoryProvider.class);
	
	/**
	 * Filled once by the static block and only read afterwards; its order is the lookup priority.
	 */
	private static List<TypeFactoryFinder> classes = new ArrayList<TypeFactoryFinder>();
	
	static {
		
		try {
			List<Class<?>> commands = new ArrayList<Class<?>>(0); 
			// NDD is optional; a missing class is logged at info level and skipped.
			try {
				adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.NDDCommand");
			} catch(Exception e) {
				LOGGER.info("Layout NDD não encontrado no sistema!");
			}
			// The layouts below are optional too: each missing class is logged and skipped.
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.PrefeituraModernaCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.GovDigitalCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.NF_EletronicaCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.SigIssCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.IsIssCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.GovernaCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.ConsistCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.JoinvilleCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.BarueriCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.AbrasfCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.FiorilliCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.SilTecnologiaCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.SigIssWebCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.GLCCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.IndaiatubaCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.ECaucaiaCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.ActconCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.PPublicoCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.GeisWebCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.input.text.cancelamento.command.LayoutCancelamentoNFSeCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.floripa.commands.NFSeFloripaCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.elotech.commands.NFSeElotechCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.PresconCommand");
			adicionarSeExistir(commands, "br.com.g2ka.layout.unico.command.LayoutUnicoCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.SaoLuisCommand");
			adicionarSeExistir(commands, "com.evbenix.nfse.offline.typefactory.commands.NfEletronica2Command");
			
			// Each class is instantiated through its no-argument constructor and added through a
			// raw List cast, so the element type is not checked when added; an exception from
			// newInstance jumps to the outer catch, and classes later in the list are not
			// instantiated.
			for (Class<?> command : commands) {
				if (!command.isInterface()) {
					((List) classes).add(command.newInstance());
				}
			}
			
		} catch(Exception e) { 
			LOGGER.error(e.getMessage(), e);
		}
		
	}
	
	/**
	 * Class.forName also initializes the class; only ClassNotFoundException is caught and logged
	 * at info level, and other throwables reach the caller.
	 */
	private static void adicionarSeExistir(List<Class<?>> commands, String nome) {
		try {
			commands.add(Class.forName(nome));
		} catch (ClassNotFoundException e) {
			LOGGER.info("Layout " + nome + " não encontrado no sistema!");
		}
	}

	@Override
	public TypeFactory getTypeFactory(String fileName, String content) throws Exception {
		TypeFactory tf = null;
		// Commands are asked in load order; an exception from one is logged and the next is tried,
		// so a failing layout does not stop the search.
		for (TypeFactoryFinder command : classes) {
			try {
				if ((tf = command.getTypeFactory(fileName, content)) != null) {
					return tf;
				}
			} catch(Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		// Reached only when no command returned a non-null factory.
		return super.getTypeFactory(fileName, content);
	}
	
}
