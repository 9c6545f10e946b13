/*
 * Runs JasperReports reports against ReportDataSource trees and returns the result as a PDF byte
 * array, a PDF or HTML file reached by URL, an in-memory HTML output, or a printout. Each run
 * first goes through prepareReport, which loads the compiled .jasper file for the main source and
 * every sub data source and adds DS_ and SR_ entries to the parameter map. The fill step then
 * reads rows from the source itself, or, when it has no rows, from a JDBC connection that is
 * opened and closed around the fill. JRException, SQLException and IOException failures are
 * rethrown as ReportExecutionException carrying the source name.
 */
package com.telnolia.base.reporting.jasperreports;

import com.telnolia.base.BaseConfig;
import com.telnolia.base.data.DataEnviron;
import com.telnolia.base.reporting.ReportDataSource;
import com.telnolia.base.reporting.ReportException;
import com.telnolia.base.reporting.ReportExecutionException;
import com.telnolia.base.reporting.ReportHTMLOutput;
import com.telnolia.base.reporting.ReportManager;
import com.telnolia.base.reporting.ReportNotFoundException;
import com.telnolia.base.util.MediaTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReport;

public class JR05ReportManager extends ReportManager {

    public JR05ReportManager() {
        super();
    }

    @Override
    public String getReportFileName(String reportname, Locale locale) {
        // Builds the source file name the repository stores, e.g. "sales" with Locale en_US gives
        // "sales_en_US.jrxml"; the runners here load the compiled .jasper files found by
        // getCompiledReportFile instead.
        return reportname + "_" + locale.toString() + ".jrxml";
    }

    @Override
    public byte[] runReportToPDFByteArray(ReportDataSource dataSource, Locale locale, String repositoryDir) 
                throws ReportNotFoundException, ReportExecutionException{
        try {
            // prepareReport must run before either fill branch, because it adds the DS_ and SR_
            // entries the report reads from the parameter map.
            JasperReport report = prepareReport(dataSource, locale, repositoryDir);
            byte[] print = null;
            // without rows the report is filled straight from the database
            if (dataSource.getRowCount() == 0) {
                Connection con = null;
                try {
                    con = DataEnviron.getConnection();
                    print = JasperManager.runReportToPdf(report, dataSource.getParameters(), con);
                } catch (SQLException se) {
                    throw new ReportExecutionException(dataSource.getName(), se);
                } finally {
                    // Closing in finally releases the connection whether filling succeeds or
                    // throws; a failure while closing is also reported as a
                    // ReportExecutionException.
                    try {
                        if (con != null) {
                            con.close();
                        }
                    } catch (Exception e) {
                        throw new ReportExecutionException(dataSource.getName(), e);
                    }
                }
            } else {
                // With rows present, the same source is wrapped so JasperReports iterates it
                // through next and getFieldValue.
                print = JasperManager.runReportToPdf(report, dataSource.getParameters(), new JasperReport05DataSource(dataSource));
            }
            return print;
        } catch (JRException ex) {
            throw new ReportExecutionException(dataSource.getName(), ex);
        }     
    }
    
    @Override
    public URL runReportToPDF(ReportDataSource dataSource, Locale locale, String repositoryDir)
            throws ReportNotFoundException, ReportExecutionException {
        try {
            // Reuses the byte-array run, then saves the bytes under the generated directory so the
            // caller gets a URL instead of the content.
            byte[] print = runReportToPDFByteArray(dataSource, locale, repositoryDir);
            File f = getGeneratedReportFile(dataSource, repositoryDir, "pdf");
            FileOutputStream out = new FileOutputStream(f);
            out.write(print);
            out.flush();
            out.close();
            return getGeneratedReportURL(f);
        } catch (IOException ie) {
            throw new ReportExecutionException(dataSource.getName(), ie);
        }
    }

    @Override
    public URL runReportToHTML(ReportDataSource dataSource, Locale locale, String repositoryDir)
            throws ReportNotFoundException, ReportExecutionException {
        try {
            JasperReport report = prepareReport(dataSource, locale, repositoryDir);
            JasperPrint print = null;
            // Same source choice as the PDF path: zero rows means a JDBC fill, otherwise the
            // wrapped source.
            if (dataSource.getRowCount() == 0) {
                Connection con = null;
                try {
                    con = DataEnviron.getConnection();
                    print = JasperFillManager.fillReport(report, dataSource.getParameters(), con);
                } catch (SQLException se) {
                    throw new ReportExecutionException(dataSource.getName(), se);
                } finally {
                    try {
                        if (con != null) {
                            con.close();
                        }
                    } catch (Exception e) {
                        throw new ReportExecutionException(dataSource.getName(), e);
                    }
                }
            } else {
                print = JasperFillManager.fillReport(report, dataSource.getParameters(), new JasperReport05DataSource(dataSource));
            }
            File f = getGeneratedReportFile(dataSource, repositoryDir, "html");
            // The HTML is written to the generated file's path; the returned URL exposes only the
            // file name under /reports/generated/.
            JasperExportManager.exportReportToHtmlFile(print, f.getPath());
            return getGeneratedReportURL(f);
        } catch (IOException ie) {
            throw new ReportExecutionException(dataSource.getName(), ie);
        } catch (JRException ex) {
            throw new ReportExecutionException(dataSource.getName(), ex);
        }
    }

    @Override
    public ReportHTMLOutput runToHTML(ReportDataSource dataSource, Locale locale, String repositoryDir)
            throws ReportNotFoundException, ReportExecutionException {
        try {
            JasperReport report = prepareReport(dataSource, locale, repositoryDir);
            JasperPrint print = null;
            if (dataSource.getRowCount() == 0) {
                Connection con = null;
                try {
                    con = DataEnviron.getConnection();
                    print = JasperFillManager.fillReport(report, dataSource.getParameters(), con);
                } catch (SQLException se) {
                    throw new ReportExecutionException(dataSource.getName(), se);
                } finally {
                    try {
                        if (con != null) {
                            con.close();
                        }
                    } catch (Exception e) {
                        throw new ReportExecutionException(dataSource.getName(), e);
                    }
                }
            } else {
                print = JasperFillManager.fillReport(report, dataSource.getParameters(), new JasperReport05DataSource(dataSource));
            }            
            // No file is written here; the filled print and the parameter map are handed to
            // ReportHTMLOutput for the caller to render.
            return new ReportHTMLOutput(print, dataSource.getParameters());
        } catch (JRException ex) {
            throw new ReportExecutionException(dataSource.getName(), ex);
        }
    }

    @Override
    public void printReport(ReportDataSource dataSource, Locale locale, String repositoryDir)
            throws ReportNotFoundException, ReportExecutionException {
        try {
            JasperReport report = prepareReport(dataSource, locale, repositoryDir);
            JasperPrint print = null;
            if (dataSource.getRowCount() == 0) {
                Connection con = null;
                try {
                    con = DataEnviron.getConnection();
                    print = JasperFillManager.fillReport(report, dataSource.getParameters(), con);
                } catch (SQLException se) {
                    throw new ReportExecutionException(dataSource.getName(), se);
                } finally {
                    try {
                        if (con != null) {
                            con.close();
                        }
                    } catch (Exception e) {
                        throw new ReportExecutionException(dataSource.getName(), e);
                    }
                }
            } else {
                print = JasperFillManager.fillReport(report, dataSource.getParameters(), new JasperReport05DataSource(dataSource));
            }            
            // The false argument prints without showing a print dialog, on the default printer of
            // the machine running this code.
            JasperPrintManager.printReport(print, false);
        } catch (JRException ex) {
            throw new ReportExecutionException(dataSource.getName(), ex);
        }
    }

    @Override
    public void removeReport(String reportName, Locale locale, String repositoryDir) {

    }

    @Override
    public void storeReport(String reportName, Locale locale, String repositoryDir, InputStream stream) throws ReportException {

    }

    /**
     * Order matters: the source is reset, the main compiled report is loaded (failing early if it
     * is absent), every data source in the tree is registered as a DS_ parameter, then each
     * subreport path is added as an SR_ parameter. The entries go into the map returned by
     * getParameters, so the later fill sees them only if getParameters returns that same map on
     * each call.
     */
    private JasperReport prepareReport(ReportDataSource dataSource, Locale locale, String repositoryDir)
            throws ReportNotFoundException, JRException {
        dataSource.reset();
        JasperReport report = loadReport(dataSource, locale, repositoryDir);
        informDataSourceParameters(dataSource, dataSource.getParameters());
        prepareSubReport(report, dataSource, locale, dataSource.getParameters(), repositoryDir);
        return report;
    }

    private JasperReport loadReport(ReportDataSource dataSource, Locale locale, String repositoryDir)
            throws ReportNotFoundException, JRException {
        File reportFile = getCompiledReportFile(dataSource, locale, true, repositoryDir);
        // The exception carries the full path of the last candidate tried, not the bare report
        // name, so the message shows which file was expected.
        if (!reportFile.exists()) {
            throw new ReportNotFoundException(reportFile.getPath());
        }
        return JasperManager.loadReport(reportFile.getPath());
    }

    private void informDataSourceParameters(ReportDataSource dataSource, Map parameters) {
        // Keys are "DS_" plus the upper-cased name, e.g. a source named "orders" becomes
        // DS_ORDERS; two sources in the tree with the same name share a key, and the one visited
        // later wins.
        parameters.put("DS_" + dataSource.getName().toUpperCase(), new JasperReport05DataSource(dataSource));
        Object[] objs;
        // Recurses depth-first through sub data sources; a null or empty collection ends the
        // recursion.
        if (dataSource.getSubDataSources() != null && dataSource.getSubDataSources().size() > 0) {
            objs = dataSource.getSubDataSources().toArray();
            for (int i = 0; i < objs.length; i++) {
                informDataSourceParameters((ReportDataSource) objs[i], parameters);
            }
        }
    }

    private void prepareSubReport(JasperReport report, ReportDataSource dataSource, Locale locale, Map parameters, String repositoryDir)
            throws ReportNotFoundException, JRException {
        Object[] objs;
        if (dataSource.getSubDataSources() != null && dataSource.getSubDataSources().size() > 0) {
            objs = dataSource.getSubDataSources().toArray();
            for (int i = 0; i < objs.length; i++) {
                ReportDataSource ds = (ReportDataSource) objs[i];
                // Loading each subreport makes a missing or unreadable compiled file fail here,
                // before any fill starts; the loaded object is only passed on to the recursive
                // call.
                JasperReport subReport = loadReport(ds, locale, repositoryDir);
                // The SR_ entry holds a file path, e.g. a source named "items" maps SR_ITEMS to
                // its .jasper path in the repository directory.
                parameters.put("SR_" + ds.getName().toUpperCase(), getCompiledReportFile(ds, locale, true, repositoryDir).getPath());
                prepareSubReport(subReport, ds, locale, parameters, repositoryDir);
            }
        }
    }

    private File getCompiledReportFile(
            ReportDataSource dataSource, Locale locale, boolean allowSubLocale, String repositoryDir) {
        String name = dataSource.getName();
        String[] f = null;
        File file = null;
        // Only a top-level source with no rows, which is filled from the database, gets
        // database-specific names. For example, "sales" with en_US and RDMS "Oracle" tries
        // sales_en_US_oracle.jasper, then sales_en_oracle.jasper, and never falls back to the
        // plain names.
        if (dataSource.getRowCount() == 0 && !dataSource.hasParent()) {
            String rdms = DataEnviron.getRDMS().toLowerCase();
            f = new String[]{
                        name + "_" + locale.toString() + "_" + rdms + ".jasper",
                        name + "_" + locale.getLanguage() + "_" + rdms + ".jasper"
                    };
        }
        // Sources with rows, and sub data sources, use the plain pattern: full locale first, then
        // language only, e.g. sales_en_US.jasper then sales_en.jasper.
        if (f == null) {
            f = new String[]{
                        name + "_" + locale.toString() + ".jasper",
                        name + "_" + locale.getLanguage() + ".jasper"
                    };
        }
        for (int i = 0; i < f.length; i++) {
            file = new File(repositoryDir, f[i]);
            if (file.exists()) {
                return file;
            }
        }
        // When no candidate exists, the last one tried is returned, so callers must check exists;
        // loadReport does this and reports that path.
        return file;
    }

    private File getGeneratedReportFile(ReportDataSource dataSource, String repositoryDir, String type) {
        File dir = new File(repositoryDir, "generated");
        // The directory is created on first use; if mkdir fails, the error surfaces later when the
        // file is written.
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The file name is the source name, an underscore, the string
        // MediaTracker.getRandomString(20) returns, then a dot and the type, e.g. sales_ followed
        // by that string and .pdf.
        return new File(dir, dataSource.getName() + "_" + MediaTracker.getRandomString(20) + "." + type);
    }

    private URL getGeneratedReportURL(File file) throws MalformedURLException {
        // Only the file name carries over: the URL is BaseConfig.getSiteHost() followed by
        // /reports/generated/ and that name, and new URL throws MalformedURLException if the host
        // value has no protocol.
        return new URL(BaseConfig.getSiteHost() + "/reports/generated/" + file.getName());
    }
    
}
