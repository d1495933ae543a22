/*
 * Replacement for the Cert-J toolkit class of this name: base of the certificate classes.
 */
package com.rsa.certj.cert;

public abstract class Certificate
{
}
