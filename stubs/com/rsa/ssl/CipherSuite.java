/*
 * Replacement for the SSL-J toolkit class of this name: a cipher suite offered through
 * SSLParams. The JDK no longer enables the ciphers these suites name, so a suite stands for the
 * suites JSSE enables with the same key exchange, named before "_With_" in its class name (an
 * export suite counts under its key exchange).
 */
package com.rsa.ssl;

public abstract class CipherSuite
{
    /** The prefix of the JSSE suite names with this suite's key exchange, e.g. "TLS_DHE_RSA_WITH_". */
    String jssePrefix()
    {
        String name = getClass().getSimpleName();
        return ("TLS_" + name.substring(0, name.indexOf("_With_")).replace("_Export", "") + "_WITH_").toUpperCase();
    }
}
