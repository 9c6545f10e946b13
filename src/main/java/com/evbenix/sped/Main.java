/*
 * Starts the NFS-e server. It configures log4j from its file, brings the installation up to the
 * current version, loads the configuration cache, builds the Spring context and starts the input
 * and output queue scanners. A file monitor reapplies the log4j file while the server runs. A
 * shutdown hook stops the monitor, both scanners and then the context, in that order.
 */
package com.evbenix.sped;

import com.evbenix.cache.ConfigCache;
import com.evbenix.nfse.monitor.fila.InputQueueScanner;
import com.evbenix.nfse.monitor.fila.OutputQueueScanner;
import com.evbenix.nfse.util.Log4jFileListener;
import com.evbenix.sped.util.VersionManager;
import com.telnolia.nfse.impl.config.SpringConfiguration;

import org.apache.commons.vfs.VFS;
import org.apache.commons.vfs.impl.DefaultFileMonitor;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The NFS-e server: run from the installation folder, which holds META-INF/persistence.xml,
 * config/ and schema/.
 */
public class Main {

	private static final Logger LOGGER = Logger.getLogger(Main.class);

	public static void main(String[] args) throws Exception {
		PropertyConfigurator.configure(Log4jFileListener.LOG4J_FILE);
		LOGGER.info("Iniciando o servidor NFS-e");
		// The version update and the configuration reload both run before the Spring context and
		// the scanners are created.
		VersionManager.atualizarVersao();
		reloadProperties();

		final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SpringConfiguration.class);
		final InputQueueScanner inputQueueScanner = new InputQueueScanner();
		inputQueueScanner.start();
		final OutputQueueScanner outputQueueScanner = new OutputQueueScanner();
		outputQueueScanner.start();

		// Changes to config/log4j.properties apply while the server runs.
		final DefaultFileMonitor log4jMonitor = new DefaultFileMonitor(new Log4jFileListener());
		log4jMonitor.addFile(VFS.getManager().resolveFile(Log4jFileListener.LOG4J_FILE));
		log4jMonitor.start();

		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			LOGGER.info("Finalizando o servidor NFS-e");
			log4jMonitor.stop();
			inputQueueScanner.stop();
			outputQueueScanner.stop();
			context.close();
		}, "shutdown"));
	}

	/**
	 * Reads the configuration values again.
	 */
	public static void reloadProperties() {
		ConfigCache.INSTANCE.reload();
	}
}
