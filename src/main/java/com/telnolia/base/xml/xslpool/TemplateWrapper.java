package com.telnolia.base.xml.xslpool;

import java.io.File;
import java.util.Date;

import javax.xml.transform.Templates;

/**
 * Esta classe abstrai simplesmente as informacoes essenciais sobre os templates de
 * XSL. A data de modificacao e uma referencia para o arquivo sao mantidos
 * na classe.
 * 
 */
public class TemplateWrapper {

	private Templates template;
	private File xslFile;
	private long timestamp; 
	
	/**
	 * Construtor da classe.
	 * 
	 * @param template Template correspondente ao arquivo XSL
	 * @param xslFileName Caminho para se encontrar o arquivo XSL
	 */
	TemplateWrapper(Templates template, String xslFileName) {
		this.template = template;
		this.xslFile = new File(xslFileName);
		// lastModified is read after compilation and returns 0 when the file is missing or cannot
		// be read.
		this.timestamp = this.xslFile.lastModified();
	}
	
	/**
	 * Indica se este template mudou desde que foi compilado
	 * 
	 * @return true se a template for considerada invalida, false caso contrario
	 */
	public boolean isStale() {
		// Any difference counts as stale, not only a newer time, so restoring an older copy of the
		// file also forces recompilation.
		return xslFile.lastModified() != timestamp;
	}

	/**
	 * Retorna o template compilado para o arquivo XSL
	 * @return Template do xsl especificado
	 */
	public Templates getTemplate() {
		return this.template;
	}	
	
	/**
	 * Metodo toString sobrescrito para depuracao
	 * 
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		return xslFile.getAbsolutePath() + "@" + new Date(timestamp);
	}
}
