/*
 * Keeps report definitions as files in the configured repository directory and passes each add,
 * replace or removal on to the ReportManager instance. Every operation builds the file from
 * ReportUtils.getRepositoryDir() and the manager's getReportFileName, then checks that it exists:
 * registering needs the file absent, while updating and unregistering need it present. Incoming
 * streams are read fully into memory first, so the same bytes can go to storeReport and to the
 * file.
 */
package com.telnolia.base.reporting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Class used to register reports
 */
public class ReportRepository {

    private static ReportRepository repository;

    private ReportRepository(){

    }

    /**
     * Creates the single shared instance on first call; synchronized so two first callers cannot
     * each create one.
     */
    public static synchronized ReportRepository getInstance(){
        if (repository == null) {
            repository = new ReportRepository();
        }
        return repository;
    }

    /**
    * Register a report using the inputStream source
    */
    public void registerReport(String reportname, InputStream in, Locale locale)
        throws ReportException {
        String reposDir = ReportUtils.getRepositoryDir();
        ReportManager manager = ReportManager.getInstance();
        // The name comes from the manager, so one report and locale always map to one file, e.g.
        // sales_en_US.jrxml when the manager is JR05ReportManager.
        File reportFile = new File(reposDir,manager.getReportFileName(reportname,locale));
        if (reportFile.exists()){
            throw new ReportAlreadyExistsException(reportname);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            // Reads until read returns zero or -1; the input stream is left open for the caller to
            // close.
            int size = in.read(buffer);
            while (size > 0){
                baos.write(buffer,0,size);
                size = in.read(buffer);
            };
        } catch (IOException ex) {
            throw new RepositoryException(ex);
        }

        // storeReport runs before the file is written, so if it throws no file is created and a
        // later register call does not hit ReportAlreadyExistsException.
        manager.storeReport(reportname,locale,reposDir,new ByteArrayInputStream(baos.toByteArray()));
        try {
            FileOutputStream fos = new FileOutputStream(reportFile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException ex) {
            throw new RepositoryException(ex);
        } catch (IOException ex) {
            throw new RepositoryException(ex);
        }
    }

    /**
    * Update a report already registered
    */
    public void updateReport(String reportname, InputStream in, Locale locale)
        throws ReportException {
        String reposDir = ReportUtils.getRepositoryDir();
        ReportManager manager = ReportManager.getInstance();
        File reportFile = new File(reposDir,manager.getReportFileName(reportname,locale));
        // Update differs from register only in this check; the existing file is overwritten by the
        // FileOutputStream below.
        if (!reportFile.exists()){
            throw new ReportNotFoundException(reportname);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int size = in.read(buffer);
            while (size > 0){
                baos.write(buffer,0,size);
                size = in.read(buffer);
            };
        } catch (IOException ex) {
            throw new RepositoryException(ex);
        }

        // Same order as registering: the manager gets a copy of the bytes first, then the file is
        // replaced.
        manager.storeReport(reportname,locale,reposDir,new ByteArrayInputStream(baos.toByteArray()));
        try {
            FileOutputStream fos = new FileOutputStream(reportFile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException ex) {
            throw new RepositoryException(ex);
        } catch (IOException ex) {
            throw new RepositoryException(ex);
        }
    }

    /**
    * Unregister a report
    */
    public void unregisterReport(String reportName, Locale locale) throws ReportException{
        String reposDir = ReportUtils.getRepositoryDir();
        ReportManager manager = ReportManager.getInstance();
        File reportFile = new File(reposDir, manager.getReportFileName(reportName,locale));
        if (!reportFile.exists()) {
            throw new ReportNotFoundException(reportName);
        }
        // The file goes first, then the manager is told to drop its copy for the same name and
        // locale.
        reportFile.delete();
        manager.removeReport(reportName,locale,reposDir);
    }
}
