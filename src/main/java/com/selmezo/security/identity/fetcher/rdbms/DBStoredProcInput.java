package com.selmezo.security.identity.fetcher.rdbms;

/**
 * An in parameter of a stored procedure: its value and its java.sql.Types type.
 */
public class DBStoredProcInput {
    final Object value;
    final int sqlType;

    public DBStoredProcInput(Object value, int sqlType) {
        this.value = value;
        this.sqlType = sqlType;
    }
}
