package com.selmezo.security.identity.fetcher.rdbms;

import com.selmezo.security.exception.SecuritySystemException;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * One JDBC connection to the database that holds the identities.
 */
public class DBStore {
    private Connection connection = null;
    private String dbUserName = null;

    /**
     * Loads the driver class and connects as the given user.
     */
    public void open(String url, String dbUsername, String dbUserpswd, String driverName)
            throws SecuritySystemException {
        try {
            Class.forName(driverName);
            connection = DriverManager.getConnection(url, dbUsername, dbUserpswd);
            dbUserName = dbUsername;
        }
        catch (Exception e) {
            throw new SecuritySystemException("cannot open database " + url + ": " + e);
        }
    }

    public String getDBUserName() {
        return dbUserName;
    }

    Connection getConnection() {
        return connection;
    }
}
