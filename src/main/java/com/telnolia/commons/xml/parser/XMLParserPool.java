/*
 * One static keyed pool hands out DocumentBuilder and Transformer instances, keyed by the three
 * constants. Callers borrow through getPool and hand builders back through the return methods. An
 * object must come back under the key it was borrowed with. Otherwise a namespace-aware builder
 * lands among the plain ones, since idle objects are kept per key.
 */
package com.telnolia.commons.xml.parser;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;
import org.apache.commons.pool.KeyedObjectPool;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Pool of DOM parsers and transformers, by kind: plain parser, namespace-aware parser, transformer.
 */
public class XMLParserPool {

	public static final String DOC_BUILDER_PARSER = "DOC_BUILDER_PARSER";
	public static final String DOC_BUILDER_NS_PARSER = "DOC_BUILDER_NS_PARSER";
	public static final String TRANSFORMER = "TRANSFORMER";

	/**
	 * DEFAULT_MAX_ACTIVE caps the objects out per key. WHEN_EXHAUSTED_GROW creates a new object
	 * past that cap instead of waiting, so the wait of 0 never blocks.
	 */
	private static final KeyedObjectPool pool = new GenericKeyedObjectPool(new BaseKeyedPoolableObjectFactory() {

		public Object makeObject(Object key) throws Exception {
			// Any key other than TRANSFORMER yields a DocumentBuilder. An unknown key therefore
			// gives a plain, non-namespace-aware parser.
			if (TRANSFORMER.equals(key)) {
				return TransformerFactory.newInstance().newTransformer();
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(DOC_BUILDER_NS_PARSER.equals(key));
			return factory.newDocumentBuilder();
		}

		// Reset on return restores the state each object had when created. Handlers, resolvers,
		// parameters or output properties set by one borrower do not leak to the next.
		public void passivateObject(Object key, Object obj) {
			if (obj instanceof DocumentBuilder) {
				((DocumentBuilder) obj).reset();
			} else {
				((Transformer) obj).reset();
			}
		}
	}, GenericKeyedObjectPool.DEFAULT_MAX_ACTIVE, GenericKeyedObjectPool.WHEN_EXHAUSTED_GROW, 0);

	public static KeyedObjectPool getPool() {
		return pool;
	}

	public static void returnDocBuilder(DocumentBuilder docBuilder) {
		returnObject(DOC_BUILDER_PARSER, docBuilder);
	}

	public static void returnDocBuilderNS(DocumentBuilder docBuilder) {
		returnObject(DOC_BUILDER_NS_PARSER, docBuilder);
	}

	private static void returnObject(String key, Object obj) {
		try {
			// Errors from the pool itself are rethrown unchecked.
			pool.returnObject(key, obj);
		} catch (Exception e) {
			throw new XMLParserException(e);
		}
	}
}
