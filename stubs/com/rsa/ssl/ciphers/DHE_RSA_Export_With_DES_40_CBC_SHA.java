/*
 * Replacement for the SSL-J cipher suite of this name (see com.rsa.ssl.CipherSuite).
 */
package com.rsa.ssl.ciphers;

import com.rsa.ssl.CipherSuite;

public class DHE_RSA_Export_With_DES_40_CBC_SHA extends CipherSuite
{
}
