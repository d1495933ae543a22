/*
 * Replacement for the SSL-J toolkit class of this name: a socket whose connection runs over a
 * JSSE socket with the settings of an SSLParams. The handshake, checking the peer's certificate
 * chain against the CA certificates, is done before the constructor (or accept) returns.
 */
package com.rsa.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class SSLSocket extends Socket
{
    private final javax.net.ssl.SSLSocket ssl;

    public SSLSocket(String host, int port, SSLParams params) throws IOException
    {
        this(params.getContext().getSocketFactory().createSocket(host, port), params, false);
    }

    SSLSocket(Socket socket, SSLParams params, boolean server) throws IOException
    {
        ssl = (javax.net.ssl.SSLSocket) socket;
        try {
            if (!server)
                ssl.setSSLParameters(params.getParameters(params.getContext(), false));
            ssl.startHandshake();
            params.log(ssl.getSession());
        } catch (IOException e) {
            ssl.close();
            throw e;
        }
    }

    public InputStream getInputStream() throws IOException
    {
        return ssl.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException
    {
        return ssl.getOutputStream();
    }

    public void setSoTimeout(int timeout) throws SocketException
    {
        ssl.setSoTimeout(timeout);
    }

    public void setSoLinger(boolean on, int linger) throws SocketException
    {
        ssl.setSoLinger(on, linger);
    }

    public void close() throws IOException
    {
        ssl.close();
    }
}
