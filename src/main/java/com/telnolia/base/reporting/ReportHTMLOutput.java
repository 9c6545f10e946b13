/*
 * Exports a filled JasperPrint to HTML at construction time with JasperReports' JRHtmlExporter.
 * The HTML goes into a StringWriter read through getWriter, and the exporter fills the images map.
 * Image links are prefixed "cid:" so they refer to parts by content id. Any export failure is
 * wrapped in ReportExecutionException.
 */
package com.telnolia.base.reporting;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;

public class ReportHTMLOutput extends ReportOutput {

	private Map images = new HashMap();
	// StringWriter is not serializable: writeObject and readObject carry its text
	private transient StringWriter writer = new StringWriter();

	public ReportHTMLOutput(JasperPrint print, Map params) throws ReportExecutionException {
		try {
			output(print, params);
		} catch (Exception e) {
			throw new ReportExecutionException("Unable to output html report", e);
		}
	}

	private void output(JasperPrint print, Map params) throws JRException, IOException {
		StringBuffer sb = new StringBuffer();
		// The header is built from the DS_CUSTOMID entry of params, so params must not be null.
		ReportHTMLHeader header = new ReportHTMLHeader(params.get("DS_CUSTOMID"));

		JRHtmlExporter exporter = new JRHtmlExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
		exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, sb);
		exporter.setParameter(JRHtmlExporterParameter.IMAGES_MAP, images);
		exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI, "cid:");

		exporter.setParameter(JRHtmlExporterParameter.HTML_HEADER, header.toString());

		exporter.exportReport();

		// The exporter fills a StringBuffer, whose text is then copied into the writer.
		writer.write(sb.toString());
	}

	public Writer getWriter() {
		return writer;
	}

	public Map getImages() {
		return images;
	}

	/**
	 * The writer's text is written after the default fields; readObject reads in the same order
	 * and rebuilds the StringWriter.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(writer.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		writer = new StringWriter();
		writer.write((String) in.readObject());
	}


}
