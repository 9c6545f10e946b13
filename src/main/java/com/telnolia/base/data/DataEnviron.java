package com.telnolia.base.data;

import com.telnolia.base.BaseConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton-pattern class used to store global database settings.
 *
 */
public final class DataEnviron {

    private static Log log = LogFactory.getLog(DataEnviron.class);

    public static final String RDMS_SQL = "SQL";
    public static final String RDMS_DB2 = "DB2";
    public static final String RDMS_ORACLE = "Oracle";
    public static final String RDMS_PROGRESS = "Progress";
    public static final String RDMS_POSTGRESQL = "PostgreSQL";
    public static final String RDMS_UNSUPPORTED = "Unsupported RDMS";
    public static final String RDMS_NOTFOUND = "RDMS Not Found";

    private static DataEnviron instance;
    private static DataSource dataSource;
    /**
     * This stays RDMS_NOTFOUND when initialization fails before the product name is read, for
     * example with DSN unset or no connection.
     */
    private static String rdms = RDMS_NOTFOUND;

    static {
        // Runs once, at class load. Every failure is logged and not thrown, so the class loads
        // even with no database.
        initialize();
    }

    private DataEnviron() {
    }

    /**
     * After static initialization this is never null.
     */
    public static DataEnviron getInstance() throws DataException {
        return instance;
    }

    /**
     * Discover through the DSN the dataSource and the RDMS used with the
     * application
     */
    private static void initialize() {
        instance = new DataEnviron();

        Connection con = null;
        try {
            // Read first: loading BaseConfig puts the JNDI keys that the new context reads.
            String dsn = BaseConfig.getDSN();
            Context c = new InitialContext();
            // A name with no binding (or no naming service) makes JNDI throw NamingException; it
            // leaves dataSource null, so the else branch falls back to the database properties.
            try {
                dataSource = (DataSource)c.lookup(dsn);
            } catch (NamingException e) {
                dataSource = null;
            }

            if (dataSource != null) {
                con = dataSource.getConnection();
            } else {
                log.warn("DSN " + BaseConfig.getDSN() + " not found. "
                         + "Using database properties (without connection pool).");
                con = provideConnection();
            }

            // The connection is used only to read the product name and is closed in finally.
            String dbName = 
                    con.getMetaData().getDatabaseProductName().trim();

            // The product name is matched case-sensitively by substring. SQL Server and MySQL both
            // map to RDMS_SQL, and Progress must report "PROGRESS" in upper case.
            if (dbName.indexOf("SQL Server") > -1 ||
                dbName.indexOf("MySQL") > -1) {
                rdms = RDMS_SQL;
            } else if (dbName.indexOf("DB2") > -1) {
                rdms = RDMS_DB2;
            } else if (dbName.indexOf("Oracle") > -1) {
                rdms = RDMS_ORACLE;
            } else if (dbName.indexOf("PROGRESS") > -1) {
                rdms = RDMS_PROGRESS;
            } 
            else if (dbName.indexOf(RDMS_POSTGRESQL) > -1) {
                rdms = RDMS_POSTGRESQL;
            } 
            else {
                rdms = RDMS_UNSUPPORTED;
            }
        } catch (Exception e) {
            log.error("Unable to discover dsn datasource and rdms", e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                log.error("Unable to close database connection", e);
            }
        }
    }

    public static DataSource getDataSource() {
        return dataSource;
    }

    /**
     * If there is a DSN datasource configured it is used to return a
     * connection, otherwise a new connection is created using database
     * properties.
     *
     * @return Connection created
     */
    public static Connection getConnection() throws SQLException {
        // When initialization found no DataSource, every call opens a new unpooled connection from
        // the database.* properties.
        if (dataSource != null) {
            return dataSource.getConnection();
        }

        return provideConnection();
    }

    /**
     * Return a connection using database properties.
     *
     * @return Connection
     * @throws SQLException if fail to get a connection
     */
    private static Connection provideConnection() throws SQLException {
        String driver = null;
        String url = null;
        String user = null;
        String password = null;

        try {
            driver = System.getProperty("database.driver");
            url = System.getProperty("database.url");
            user = System.getProperty("database.user");
            password = System.getProperty("database.password");

            // A null driver fails here. Every failure is rethrown as an SQLException that names
            // the driver, url and user but leaves the password out.
            Class.forName(driver);

            return DriverManager.getConnection(url, user, password);
        } catch (Exception e) {
            throw new SQLException("Unable to get connection for database.driver,database.url,database.user: "
                                   + driver + "," + url + "," + user);
        }
    }

    /**
     * Returns the RDMS used.
     *
     * @return One of the type defined by RDMS_* variables.
     */
    public static String getRDMS() {
        return rdms;
    }

    /**
     * Checks if the RDMS is SQL.
     *
     * @return <code>true</code> if the RDMS is SQL, otherwise
     *         <code>false</code>
     */
    public static boolean isSQLRDMS() {
        // rdms is never null, because it starts as RDMS_NOTFOUND.
        return rdms.equals(RDMS_SQL);
    }

    /**
     * Checks if the RDMS is DB2.
     *
     * @return <code>true</code> if the RDMS is DB2, otherwise
     *         <code>false</code>
     */
    public static boolean isDB2RDMS() {
        return rdms.equals(RDMS_DB2);
    }

    /**
     * Checks if the RDMS is ORACLE.
     *
     * @return <code>true</code> if the RDMS is ORACLE, otherwise
     *         <code>false</code>
     */
    public static boolean isOracleRDMS() {
        return rdms.equals(RDMS_ORACLE);
    }

    /**
     * Checks if the RDMS is PROGRESS.
     *
     * @return <code>true</code> if the RDMS is PROGRESS, otherwise
     *         <code>false</code>
     */
    public static boolean isProgressRDMS() {
        return rdms.equals(RDMS_PROGRESS);
    }
    
    /**
     * Checks if the RDMS is POSTGRESQL.
     *
     * @return <code>true</code> if the RDMS is POSTGRESQL, otherwise
     *         <code>false</code>
     */
    public static boolean isPostgreSQLRDMS() {
        return rdms.equals(RDMS_POSTGRESQL);
    }
    
    /**
     * Checks if the RDMS is unsupported.
     *
     * @return <code>true</code> if the RDMS is unsupported, otherwise
     *         <code>false</code>
     */
    public static boolean isUnsupportedRDMS() {
        return rdms.equals(RDMS_UNSUPPORTED);
    }
    
    public static boolean isRDMSNotFound() {
      return rdms.equals(RDMS_NOTFOUND);
    }
}
