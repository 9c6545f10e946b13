/*
 * Parses each supplier's XML configuration bytes into a FornecedorXsdConfig once per supplier id,
 * caches it statically, and writes configs back out as indented XML. One JAXB context, marshaller
 * and unmarshaller are built at class load and shared by all callers. getConfig fills the cache on
 * first request, and clear drops an entry so the next getConfig parses again.
 */
package com.telnolia.nfse.impl.xml;

import com.evbenix.sped.model.FornecedorXsd;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

/**
 * Fabrica para armazenar a configuração de fornecedor XSD.
 *
 */
public final class FornecedorXsdConfigFactory {

	private static final Logger LOG = Logger.getLogger(FornecedorXsdConfigFactory.class);

	private static JAXBContext fornecedorXsdContext;
	private static Marshaller fornecedorXsdConfigMarshaller;
	private static Unmarshaller fornecedorXsdConfigUnmarshaller;
	/**
	 * Keyed by supplier id; a missing key means the config is not yet parsed or its last parse
	 * failed.
	 */
	private static final ConcurrentMap<Integer, FornecedorXsdConfig> CONFIG_CACHE = new ConcurrentHashMap<Integer, FornecedorXsdConfig>();

	static {
		// On JAXBException the error is only logged and the three fields stay null.
		try {
			fornecedorXsdContext = JAXBContext.newInstance(FornecedorXsdConfig.class);
			fornecedorXsdConfigMarshaller = fornecedorXsdContext.createMarshaller();
			fornecedorXsdConfigUnmarshaller = fornecedorXsdContext.createUnmarshaller();
		} catch (final JAXBException e) {
			LOG.error(e.getMessage(), e);
		}
	}

	private FornecedorXsdConfigFactory() {
	}

	public static void clear(final Integer fornecedorId) {
		CONFIG_CACHE.remove(fornecedorId);
	}

	/**
	 * Obtém a configuração de acordo com FornecedorXsd
	 * 
	 * @return FornecedorXsdConfig
	 */
	@SuppressWarnings("boxing")
	public static FornecedorXsdConfig getConfig(final FornecedorXsd fornecedorXsd) {
		final Integer fornecedorId = fornecedorXsd.getId();

		// The lock makes the check and the unmarshal one step, so each id is parsed once and the
		// shared unmarshaller serves one thread at a time here.
		synchronized (CONFIG_CACHE) {
			if (!CONFIG_CACHE.containsKey(fornecedorId)) {
				LOG.info("Config do fornecedor XSD nao encontrado no cache:".concat(fornecedorXsd.getDescricao()));
				try {
					CONFIG_CACHE.putIfAbsent(
							fornecedorId,
							(FornecedorXsdConfig) fornecedorXsdConfigUnmarshaller
									.unmarshal(new ByteArrayInputStream(fornecedorXsd.getXslmap())));
				} catch (final JAXBException e) {
					// Nothing is cached on failure, so this call returns null and the next call
					// parses again.
					LOG.error(e.getMessage(), e);
				}
			}
		}

		return CONFIG_CACHE.get(fornecedorId);
	}

	/**
	 * Synchronized, as the one shared marshaller is not thread-safe.
	 */
	public static synchronized void marshall(final FornecedorXsdConfig fornecedorXsdConfig, final OutputStream outputStream) {
		try {
			fornecedorXsdConfigMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			fornecedorXsdConfigMarshaller.marshal(fornecedorXsdConfig, outputStream);
		} catch (final JAXBException e) {
			LOG.error(e.getMessage(), e);
		}
	}
}
