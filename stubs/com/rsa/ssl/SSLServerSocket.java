/*
 * Replacement for the SSL-J toolkit class of this name: a server socket on all local addresses
 * over a JSSE server socket with the settings of an SSLParams; accept() gives an SSLSocket
 * whose handshake is done.
 */
package com.rsa.ssl;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import javax.net.ssl.SSLContext;

public class SSLServerSocket extends ServerSocket
{
    private final SSLParams params;
    private final javax.net.ssl.SSLServerSocket server;

    public SSLServerSocket(int port, SSLParams params) throws IOException
    {
        this.params = params;
        SSLContext ctx = params.getContext();
        server = (javax.net.ssl.SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port);
        server.setSSLParameters(params.getParameters(ctx, true));
    }

    public Socket accept() throws IOException
    {
        return new SSLSocket(server.accept(), params, true);
    }

    public void close() throws IOException
    {
        server.close();
    }
}
