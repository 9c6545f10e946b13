/*
 * Picks the scanner for an incoming file by asking an ordered list of layout command objects in
 * turn and falling back to the default provider when none answers. The list is static and built
 * once, by reflection, when the class is initialised; getScanner only reads it afterwards.
 */
package com.evbenix.nfse.monitor.fila;

import com.evbenix.sped.model.Fila;
import com.evbenix.sped.monitor.fila.FilaScanner;
import com.evbenix.sped.monitor.fila.ScannerProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NFSeScannerProvider extends ScannerProvider.DefaultScannerProvider {

	private static final Logger LOGGER = Logger.getLogger(NFSeScannerProvider.class);
	/**
	 * Filled in registration order, which is also lookup order, so an earlier command wins over a
	 * later one for the same file.
	 */
	private static List<ScannerFinder> classes = new ArrayList<ScannerFinder>();
	
	
	static{
		// All lookups run before any instantiation, so if one required class below is missing the
		// outer catch logs it and the list stays empty, leaving getScanner to always use the
		// default provider.
		try{
			List<Class<?>> commands = new ArrayList<>(0);
			
			// The NDD layout is optional: a failed lookup is logged only at debug level and
			// loading continues.
			try{
				commands.add(Class.forName("com.evbenix.nfse.offline.typefactory.commands.NDDCommand"));
			}catch(Exception e){
				LOGGER.debug("Layout NDD não encontrado no sistema!");
			}
			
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
			// Each class must be a concrete ScannerFinder with a public no-argument constructor; a
			// failure while instantiating stops the loop but keeps the instances already added.
			for(Class<?> command : commands) {
				if(!command.isInterface()){
					((List) classes).add(command.newInstance());
					LOGGER.debug("Carregando classe: " + command.getName() + " para o cache de commands de busca de scanners");				
				}
			}		
			
		}catch(Exception e){
			LOGGER.error(e.getMessage(), e);
		}		
	}
	
	@Override
	public FilaScanner getScanner(String fileName, String content, Fila fila) {
		
		FilaScanner scanner = null;
		
		// The first non-null scanner ends the search; an exception from one finder is logged and
		// the next finder is tried.
		for(ScannerFinder scannerFinder : classes){
			try{			
				if((scanner = scannerFinder.getScanner(fileName, content, fila)) != null) {
					break;
				}
			}catch(Exception e){
				LOGGER.error(e.getMessage(), e);
			}
		}
		
		// Reached when no finder matched or the list is empty.
		if(scanner == null){
			scanner = super.getScanner(fileName, content, fila);
		}
		
		return scanner;
	}
	
}
