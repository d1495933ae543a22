/*
 * Replacement for the Cert-J toolkit class of this name.
 */
package com.rsa.certj.spi.db;

public class DatabaseException extends Exception
{
    public DatabaseException(String msg)
    {
        super(msg);
    }
}
