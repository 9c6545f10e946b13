package com.telnolia.base.xml.xslpool;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

/**
 * 
 * Objetos desta classe compilam os arquivos XSL em Templates e os mantem em
 * uma fila de objetos em memoria. Criar estes objetos compilados, ou templates,
 * eh uma operacao que consome tempo significativo, e com isto ela se torna
 * cara para ser feita a cada vez que for necessario realizar uma 
 * transformacao. Colocando estes templates numa fila e possivel evitar esta 
 * operacao, tendo em vista que o mesmo arquivo e utilizado muitas vezes durante 
 * a execucao de um programa.
 * 
 */
public class TemplateQueue {
	/**
	 * Logger
	 */
	public static final Logger logger = Logger.getLogger(TemplateQueue.class);

	/**
	 * Instancia compartilhada da fila de templates
	 */
	public static TemplateQueue mercadorTemplateQueue = null;
	
	/**
	 * Variavel contendo a lista de templates
	 */
	private Map templateQueue = null;

	/**
	 * Construtor.
	 * 
	 * @param size Tamanho inicial da fila em numero de arquivos XSL.  
	 */
	public TemplateQueue(int size) {
		// Unbounded HashMap wrapped for thread safety; size is only the initial capacity, and a
		// negative value throws IllegalArgumentException.
		this.templateQueue = Collections.synchronizedMap(new HashMap(size));
	}
	
	/** 
	 * Retorna a fila de templates 
	 * @return fila de templates
	 */
	public Map getQueue(){
		return this.templateQueue;
	}
	
	/**
	 * Fecha todos os objetos e deixa a fila pronta para ser removida 
	 *
	 */
	public void close(){
		try {
			if (this.templateQueue != null){
				templateQueue.clear();
			}
		} catch (Exception e) {
			logger.error("Problemas ao fechar TemplateQueue", e);
		} finally {
			// The reference is nulled even if clear fails, so this instance cannot be used again
			// after close.
			this.templateQueue = null;
		}
		
	}

	/**
	 * Este metodo verifica se o template correspondente ao arquivo XSL especificado existe
	 * na fila. Caso exista, ele e verificado em relacao a sua validade. Se o arquivo foi 
	 * modificado desde que o template foi colocado pela ultima vez na fila, o metodo o recarrega.
	 * 
	 * @param xslFileName Caminho para o arquivo XSL a ser recuperado.
	 * @return
	 * @throws Exception
	 */
	public Transformer getTransformer( String xslFileName ) throws Exception{
		// These checks run before the cache lookup, so a deleted file fails here even if its
		// template is still cached.
		File f = new File(xslFileName);
		if(!f.exists()) {
			throw new FileNotFoundException("O arquivo " +
					f.getCanonicalPath()+ " não existe.");
		}
		if(!f.isFile()) {
			throw new IllegalArgumentException("O caminho " +
					f.getCanonicalPath()+ " não aponta para um arquivo.");
		}
		// Entries are keyed by the path string as given, so two spellings of the same file are
		// compiled and cached separately.
		TemplateWrapper templateWrapper = (TemplateWrapper)this.templateQueue.get(xslFileName);
		//Se o XSL nao existe na fila ou se for invalido entao recompile-o
		if ((templateWrapper == null) || templateWrapper.isStale()) {
			if (logger.isDebugEnabled()){
				logger.debug("XSL: '"+xslFileName+"' nao encontrado na fila ou invalido. Recompilando...");
			}
			TransformerFactory factory = TransformerFactory.newInstance();
	        Templates template = factory.newTemplates(new StreamSource(xslFileName));
	        templateWrapper = new TemplateWrapper(template, xslFileName);
	        templateQueue.put(xslFileName, templateWrapper);			
		} else {
			if (logger.isDebugEnabled()){
				logger.debug("Nao recompilou. Template: " +templateWrapper);
			}
		}
        // The cached Templates is shared across calls, but a Transformer must not be shared
        // between threads, so a new one is created on every call.
        return templateWrapper.getTemplate().newTransformer();
	}
}
