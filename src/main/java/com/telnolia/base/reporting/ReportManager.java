/*
 * Abstract report back end, chosen at run time. getInstance reads the system property
 * report.engine.manager, falling back to a built-in class name, and creates a new instance through
 * its public no-argument constructor on every call. Implementations run a data source's report to
 * PDF bytes, PDF or HTML URLs, in-memory HTML or a print. They also store or remove report
 * definitions, each for a locale and repository directory.
 */
package com.telnolia.base.reporting;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public abstract class ReportManager 
{
	
	public static final synchronized ReportManager getInstance() throws InvalidConfigurationException {
		String className = System.getProperty("report.engine.manager", "com.telnolia.base.reporting.jasperreports.JR05ReportManager");
		try {
			// Class.newInstance also passes on any exception the constructor throws, which the
			// catches below do not translate.
			Object obj = Class.forName(className).newInstance();
			// A class that is not a ReportManager gives InvalidConfigurationException instead of a
			// ClassCastException at the cast.
			if(!(obj instanceof ReportManager))
				throw new InvalidConfigurationException("report.engine.manager", new ClassCastException());
			return (ReportManager)obj;
		}
		catch (ClassNotFoundException ex) {
			throw new InvalidConfigurationException("report.engine.manager", ex);	
		}
		catch (InstantiationException ex) {
			throw new InvalidConfigurationException("report.engine.manager", ex);	
		}
		catch (IllegalAccessException ex) {
			throw new InvalidConfigurationException("report.engine.manager", ex);	
		}
	}
	
	public abstract String getReportFileName(String reportName, Locale locale);

	public abstract byte[] runReportToPDFByteArray(ReportDataSource datasource, Locale locale, String repositoryDir) 
		throws ReportNotFoundException, ReportExecutionException;
	public abstract URL runReportToPDF(ReportDataSource datasource, Locale locale, String repositoryDir) 
		throws ReportNotFoundException, ReportExecutionException;
	public abstract URL runReportToHTML(ReportDataSource datasource, Locale locale, String repositoryDir) 
		throws ReportNotFoundException, ReportExecutionException;
	public abstract ReportHTMLOutput runToHTML(ReportDataSource datasource, Locale locale, String repositoryDir) 
		throws ReportNotFoundException, ReportExecutionException;
    public abstract void printReport(ReportDataSource datasource, Locale locale, String repositoryDir) 
        throws ReportNotFoundException, ReportExecutionException;
    
	public abstract void storeReport(String reportName, Locale locale, String repositoryDir, InputStream inputStream) 
			throws ReportSyntaxException, RepositoryException, ReportException;

	public abstract void removeReport(String reportName, Locale locale, String repositoryDir);

}
