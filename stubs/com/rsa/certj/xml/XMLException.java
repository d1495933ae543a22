/*
 * Replacement for the Cert-J toolkit class of this name: the checked exception of the XML
 * signature classes.
 */
package com.rsa.certj.xml;

public class XMLException extends Exception
{
    public XMLException(String msg)
    {
        super(msg);
    }
}
