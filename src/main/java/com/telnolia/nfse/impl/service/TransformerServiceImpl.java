/*
 * Renders a FreeMarker template over an XML source and returns the output as bytes, or parsed into
 * a Document. The data model holds the caller's entries plus the parsed source, the source text
 * without its XML declaration, and all system configs. Compiled templates are kept in a static map
 * keyed by the MD5 hex of the template text, shared by every instance. IO and template errors are
 * turned into an Erro/Mensagem XML document instead of being thrown, so transformToDocument parses
 * that error document as well.
 */
package com.telnolia.nfse.impl.service;

import com.evbenix.cache.ConfigCache;
import com.telnolia.fw.impl.exception.XmlException;
import com.telnolia.fw.impl.xml.XMLParser;
import com.telnolia.nfse.api.service.TransformerService;
import com.telnolia.nfse.impl.util.LogHelper;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.utility.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.PostConstruct;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;
import org.w3c.dom.Document;

@Component
public class TransformerServiceImpl implements TransformerService {
	
	private static final Logger LOG = Logger.getLogger(TransformerServiceImpl.class);
	private final Configuration freemarkerConfig;
	/**
	 * A cached Template keeps the configuration of the instance that compiled it.
	 */
	private static final ConcurrentMap<String, Template> TEMPLATE_CACHE;
	
	static {
		TEMPLATE_CACHE = new ConcurrentHashMap<String, Template>();
	}

	public TransformerServiceImpl() {
		freemarkerConfig = new Configuration(Configuration.VERSION_2_3_20);
	}

	@PostConstruct
	public void init() {
		// Templates here are compiled directly from strings in getTemplateFromCache, not fetched
		// through this loader.
		freemarkerConfig.setTemplateLoader(new StringTemplateLoader());
	}

	@Override
	public byte[] transformToByteArray(final byte[] source, final byte[] template, final Map<String, Object> dataModel) {
		byte[] result = null;
		ConcurrentMap<String, Object> fmDataModel = null;
		String templateAsString = null;

		try {
			// ConcurrentHashMap rejects null values, so a null value in dataModel makes putAll
			// throw NullPointerException, which the catches below do not handle.
			fmDataModel = new ConcurrentHashMap<>();
			if(dataModel != null) {
				fmDataModel.putAll(dataModel);
			}
			Document doc = XMLParser.parseByteArray(source);
			// The source, template and result all use the platform default charset, whatever
			// encoding the XML declares.
			String docAsString = new String(source, Charset.defaultCharset());
			fmDataModel.put("doc", doc);
			// Removes the XML declaration, so "<?xml version="1.0"?><a/>" becomes "<a/>".
			fmDataModel.put("docAsString", docAsString.replaceAll("\\<\\?xml(.+?)\\?\\>", ""));
			// These three keys are put after the caller's entries, so they replace any caller
			// values with the same names.
			fmDataModel.put("config", ConfigCache.INSTANCE.getAllSystemConfigs());

			LogHelper.debug(LOG, "Parametros do Freemarker:", fmDataModel.toString());

			templateAsString = new String(template, Charset.defaultCharset());
			LogHelper.debug(LOG, "Template do Freemarker:", templateAsString);
			
			// The same template text always gives the same MD5 key and reuses the compiled
			// template.
			Template freemarkerTemplate = getTemplateFromCache(DigestUtils.md5Hex(templateAsString), templateAsString);
			String resultAsString = FreeMarkerTemplateUtils.processTemplateIntoString(freemarkerTemplate, fmDataModel);
			
			LogHelper.debug(LOG, "Resultado do Freemarker:", resultAsString);

			result = resultAsString.getBytes(Charset.defaultCharset());
		} catch (IOException e) {
			// A template that does not compile ends here too, with the same error document.
			result = "<Erro><Mensagem>".concat(StringUtil.XMLEnc(e.getMessage())).concat("</Mensagem></Erro>").getBytes(Charset.defaultCharset());
			LOG.error(e.getMessage(), e);
		} catch (TemplateException e) {
			// The message is XML-escaped so the error document stays well formed.
			result = "<Erro><Mensagem>".concat(StringUtil.XMLEnc(e.getMessage())).concat("</Mensagem></Erro>").getBytes(Charset.defaultCharset());
			LOG.error(e.getMessage(), e);
		}

		return result;
	}
	
	private Template getTemplateFromCache(final String templateKey, final String template) throws IOException {
		// The lock keeps a template from being compiled twice for the same key. If compilation
		// fails nothing is cached, and the error goes to the caller.
		synchronized (TEMPLATE_CACHE) {
			if(!TEMPLATE_CACHE.containsKey(templateKey)) {
				try {
					// The String hashCode is only the template's name; lookups use the MD5 key.
					TEMPLATE_CACHE.putIfAbsent(templateKey, new Template(String.valueOf(template.hashCode()), new StringReader(template), freemarkerConfig));
				} catch (IOException e) {
					LOG.error(e.getMessage(), e);
					throw e;
				}
			}
		}
		// Read outside the lock; this class only adds entries, so the key found or added above is
		// still present.
		return TEMPLATE_CACHE.get(templateKey);
	}

	@Override
	public Document transformToDocument(final byte[] source, final byte[] template, final Map<String, Object> dataModel) throws XmlException {
		// An error document from transformToByteArray also parses, so the caller gets an Erro
		// document rather than an exception.
		return XMLParser.parse(new ByteArrayInputStream(transformToByteArray(source, template, dataModel)));
	}

}
