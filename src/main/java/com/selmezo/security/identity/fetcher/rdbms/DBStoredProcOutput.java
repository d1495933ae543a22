package com.selmezo.security.identity.fetcher.rdbms;

/**
 * An out parameter of a stored procedure: the name its value is returned under and its
 * java.sql.Types type.
 */
public class DBStoredProcOutput {
    final String name;
    final int sqlType;

    public DBStoredProcOutput(String name, int sqlType) {
        this.name = name;
        this.sqlType = sqlType;
    }
}
