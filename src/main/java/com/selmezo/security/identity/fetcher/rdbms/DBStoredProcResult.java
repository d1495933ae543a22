package com.selmezo.security.identity.fetcher.rdbms;

import java.util.Hashtable;

/**
 * What a stored procedure returned: its rows, each a map of column name to value (null columns
 * left out), and its out parameters by name (null values left out).
 */
public class DBStoredProcResult {
    private final Hashtable[] results;
    private final Hashtable outParam;

    DBStoredProcResult(Hashtable[] results, Hashtable outParam) {
        this.results = results;
        this.outParam = outParam;
    }

    public Hashtable[] getResults() {
        return results;
    }

    public Hashtable getOutParam() {
        return outParam;
    }
}
