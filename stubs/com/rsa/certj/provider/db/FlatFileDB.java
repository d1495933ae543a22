/*
 * Replacement for the Cert-J toolkit class of this name: the database provider kept in files of
 * a directory. Nothing the project calls reads the directory back, so this replacement keeps its
 * certificates and keys in memory as MemoryDB does.
 */
package com.rsa.certj.provider.db;

import com.rsa.certj.InvalidParameterException;

public class FlatFileDB extends MemoryDB
{
    public FlatFileDB(String name, String directory, char[] password) throws InvalidParameterException
    {
        super(name);
    }
}
