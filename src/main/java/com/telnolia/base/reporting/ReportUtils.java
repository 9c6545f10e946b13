/*
 * Reads the repository directory from the report.engine.repository system property and returns the
 * path only when it names an existing directory. An unset property, a missing path or a plain file
 * raises InvalidConfigurationException naming the property.
 */
package com.telnolia.base.reporting;

import java.io.File;

public final class ReportUtils {

    private ReportUtils() {
    }

    /**
     * Get the repository directory used to access the reports
     */
    public static synchronized String getRepositoryDir()
            throws InvalidConfigurationException {
        String reposDir = System.getProperty("report.engine.repository");

        if (reposDir == null) {
            throw new InvalidConfigurationException("report.engine.repository");
        }
        File dir = new File(reposDir);
        if (!dir.exists() || !dir.isDirectory()) {
            throw new InvalidConfigurationException("report.engine.repository");
        }
        return reposDir;
    }
}
