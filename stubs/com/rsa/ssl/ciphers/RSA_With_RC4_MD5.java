/*
 * Replacement for the SSL-J cipher suite of this name (see com.rsa.ssl.CipherSuite).
 */
package com.rsa.ssl.ciphers;

import com.rsa.ssl.CipherSuite;

public class RSA_With_RC4_MD5 extends CipherSuite
{
}
