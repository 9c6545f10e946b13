/*
 * Produces the opening markup an exported HTML report starts with, up to the cell where the
 * content goes.
 */
package com.telnolia.base.reporting;

/**
 * Opening HTML of an exported report, titled with the data source's custom id.
 */
public class ReportHTMLHeader {

	private Object customId;

	public ReportHTMLHeader(Object customId) {
		this.customId = customId;
	}

	public String toString() {
		// The markup is left open, with the body, table, row and second cell unclosed for the
		// content that follows. A null id gives an empty title.
		return "<html>\n<head>\n  <title>" + (customId != null ? customId : "") + "</title>\n"
			+ "  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>\n</head>\n"
			+ "<body text=\"#000000\" link=\"#000000\" alink=\"#000000\" vlink=\"#000000\">\n"
			+ "<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n"
			+ "<tr><td width=\"50%\">&nbsp;</td><td align=\"center\">\n";
	}
}
