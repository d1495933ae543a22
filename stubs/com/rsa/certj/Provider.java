/*
 * Replacement for the Cert-J toolkit class of this name: a named provider of one service
 * (database, random, certificate path) that a CertJ object binds.
 */
package com.rsa.certj;

public abstract class Provider
{
    private final String name;

    protected Provider(String name) throws InvalidParameterException
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
