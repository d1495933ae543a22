/*
 * STAND-IN: a plain stand-in for the application server that holds the merchant configuration
 * bean, which can't be had here. It answers the JNP naming client on one port and serves the
 * ConfigManager home at ejb/config/1.4/ConfigManager, keeping its rows in memory, and the
 * Authenticate home at ejb/security/1.4/Authenticate, which checks a password against the
 * password rows of its login (it keeps no merchants of a reseller, so a login acts only for
 * itself). The certificate servlet's server and CA identities can be loaded
 * at start from DER certificate and DER PKCS#8 key files.
 *
 * Start: java standin.config.ConfigServer <port> [serverCert serverKey caCert caKey]
 */
package standin.config;

import com.selmezo.ejb.config.MerchantConfigException;
import com.selmezo.ejb.config.PasswordConfig;
import com.selmezo.ejb.config.SecurityConfig;
import com.selmezo.ejb.config.interfaces.ConfigManager;
import com.selmezo.ejb.config.interfaces.ConfigManagerHome;
import com.selmezo.ejb.security.interfaces.Authenticate;
import com.selmezo.ejb.security.interfaces.AuthenticateHome;
import com.selmezo.security.digest.SHA1Digest;
import com.selmezo.security.identity.Identity;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.MarshalledObject;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;

import org.jnp.interfaces.Naming;

public class ConfigServer
{
    /** Password rows by login. */
    final Map<String, List<PasswordConfig>> passwords = new HashMap<>();
    /** Certificate rows by merchant. */
    final Map<String, List<SecurityConfig>> certificates = new HashMap<>();

    final Map<String, Remote> bindings = new HashMap<>();
    private final NamingServer naming = new NamingServer();
    private ServerSocket socket;

    public static void main(String[] args) throws Exception
    {
        if (args.length != 1 && args.length != 5) {
            System.out.println("java standin.config.ConfigServer <port> [serverCert serverKey caCert caKey]");
            System.exit(1);
        }
        ConfigServer server = new ConfigServer();
        if (args.length == 5)
            server.addIdentities(Files.readAllBytes(Paths.get(args[1])), Files.readAllBytes(Paths.get(args[2])),
                    Files.readAllBytes(Paths.get(args[3])), Files.readAllBytes(Paths.get(args[4])));
        server.start(Integer.parseInt(args[0]));
        System.out.println("config server listening on port " + args[0]);
    }

    /**
     * Binds the beans, then hands the naming stub to each client that connects to the port.
     */
    public void start(int port) throws IOException
    {
        bindings.put("ejb/config/1.4/ConfigManager", new ConfigManagerHomeBean());
        bindings.put("ejb/security/1.4/Authenticate", new AuthenticateHomeBean());
        for (Remote r : bindings.values())
            UnicastRemoteObject.exportObject(r, 0);
        UnicastRemoteObject.exportObject(naming, 0);
        MarshalledObject<Naming> stub = new MarshalledObject<>((Naming) UnicastRemoteObject.toStub(naming));
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket s = socket.accept(); ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream())) {
                    out.writeObject(stub);
                } catch (IOException e) {
                    // closed, or the client went away
                }
            }
        }, "jnp");
        t.start();
    }

    /**
     * Stores active certificate rows for the certificate servlet's server and CA identities (DER
     * certificates, DER PKCS#8 keys), under the names it looks them up by; the serial numbers
     * are the certificates' as Identity reads them.
     */
    public void addIdentities(byte[] serverCert, byte[] serverKey, byte[] caCert, byte[] caKey)
    {
        addIdentity("CyberSource_SJC_US", serverCert, serverKey);
        addIdentity("CyberSourceCertAuth", caCert, caKey);
    }

    private void addIdentity(String name, byte[] cert, byte[] key)
    {
        Identity id = new Identity(name, cert, key, null);
        if (id.getSerialNumber() == null)
            throw new IllegalArgumentException("cannot read the certificate of " + name);
        SecurityConfig c = new SecurityConfig();
        c.setSecurityID(id.getSerialNumber());
        c.setCertificate(cert);
        c.setPrivateKey(key);
        c.setExpirationDate(new java.sql.Date(id.getExpirationDate().getTime()));
        new ConfigManagerBean(null).createSecurityConfig(name, c);
    }

    public int getPort()
    {
        return socket.getLocalPort();
    }

    public void stop() throws IOException
    {
        socket.close();
        for (Remote r : bindings.values())
            UnicastRemoteObject.unexportObject(r, true);
        UnicastRemoteObject.unexportObject(naming, true);
    }

    /** The naming service: lookups only. */
    class NamingServer implements Naming
    {
        /**
         * Names are looked up as whole strings, so an intermediate name such as "ejb/config" is
         * not bound here and gives NameNotFoundException. A JNP naming server keeps nested
         * contexts and returns the subcontext for such a name.
         */
        public Object lookup(Name name) throws NameNotFoundException
        {
            Remote r = bindings.get(name.toString());
            if (r == null)
                throw new NameNotFoundException(name + " not bound");
            return r;
        }

        /**
         * This method, like rebind, unbind, createSubcontext, list and listBindings below, refuses
         * every call. A JNP naming server stores bindings and subcontexts and lists them.
         */
        public void bind(Name name, Object obj, String className) throws OperationNotSupportedException
        {
            throw new OperationNotSupportedException("read-only naming");
        }

        public void rebind(Name name, Object obj, String className) throws OperationNotSupportedException
        {
            throw new OperationNotSupportedException("read-only naming");
        }

        public void unbind(Name name) throws OperationNotSupportedException
        {
            throw new OperationNotSupportedException("read-only naming");
        }

        public Collection list(Name name) throws OperationNotSupportedException
        {
            throw new OperationNotSupportedException("no listing");
        }

        public Collection listBindings(Name name) throws OperationNotSupportedException
        {
            throw new OperationNotSupportedException("no listing");
        }

        public Context createSubcontext(Name name) throws OperationNotSupportedException
        {
            throw new OperationNotSupportedException("read-only naming");
        }
    }

    /** EJB home plumbing that the stand-in does not offer. */
    abstract static class Home implements EJBHome
    {
        /**
         * getEJBMetaData and getHomeHandle throw here. An EJB container returns the home's
         * metadata and a handle to the home.
         */
        public EJBMetaData getEJBMetaData() throws RemoteException
        {
            throw new RemoteException("not offered by the stand-in");
        }

        public HomeHandle getHomeHandle() throws RemoteException
        {
            throw new RemoteException("not offered by the stand-in");
        }

        public void remove(Handle handle) throws RemoteException
        {
            throw new RemoteException("not offered by the stand-in");
        }

        public void remove(Object primaryKey) throws RemoteException
        {
            throw new RemoteException("not offered by the stand-in");
        }
    }

    /** A bean instance, exported on create() and unexported on remove(). */
    abstract static class Bean implements EJBObject
    {
        private final EJBHome home;

        Bean(EJBHome home)
        {
            this.home = home;
        }

        public EJBHome getEJBHome()
        {
            return home;
        }

        public Object getPrimaryKey() throws RemoteException
        {
            throw new RemoteException("session beans have no primary key");
        }

        public void remove() throws NoSuchObjectException
        {
            UnicastRemoteObject.unexportObject(this, true);
        }

        /**
         * This throws. An EJB container returns a serializable handle that a client can keep and
         * use to reach the object again.
         */
        public Handle getHandle() throws RemoteException
        {
            throw new RemoteException("not offered by the stand-in");
        }

        public boolean isIdentical(EJBObject other)
        {
            return other == this;
        }
    }

    class ConfigManagerHomeBean extends Home implements ConfigManagerHome
    {
        public ConfigManager create() throws RemoteException
        {
            ConfigManagerBean bean = new ConfigManagerBean(this);
            UnicastRemoteObject.exportObject(bean, 0);
            return bean;
        }
    }

    class ConfigManagerBean extends Bean implements ConfigManager
    {
        ConfigManagerBean(EJBHome home)
        {
            super(home);
        }

        public void createPasswordConfig(String merchantID, PasswordConfig config)
        {
            synchronized (passwords) {
                passwords.computeIfAbsent(merchantID, k -> new ArrayList<>()).add(config);
            }
            System.out.println("password row stored: login='" + merchantID + "', securityID='"
                    + config.getSecurityID() + "', begin date='" + config.getBeginDate() + "'");
        }

        public SecurityConfig[] getSecurityConfig(String merchantID)
        {
            synchronized (certificates) {
                return certificates.getOrDefault(merchantID, List.of()).toArray(new SecurityConfig[0]);
            }
        }

        public SecurityConfig getSecurityConfig(String merchantID, String serialNumber)
        {
            for (SecurityConfig c : getSecurityConfig(merchantID))
                if (serialNumber.equals(c.getSecurityID()))
                    return c;
            return null;
        }

        public void createSecurityConfig(String merchantID, SecurityConfig config)
        {
            config.setActiveFlag("y");
            synchronized (certificates) {
                certificates.computeIfAbsent(merchantID, k -> new ArrayList<>()).add(config);
            }
            System.out.println("certificate row stored: merchant='" + merchantID + "', serial='"
                    + config.getSecurityID() + "', expiration date='" + config.getExpirationDate() + "'");
        }

        public void deactivateCertificate(String merchantID, String serialNumber) throws MerchantConfigException
        {
            SecurityConfig c = getSecurityConfig(merchantID, serialNumber);
            if (c == null)
                throw new MerchantConfigException("no certificate '" + serialNumber + "' for '" + merchantID + "'");
            c.setActiveFlag("n");
            System.out.println("certificate row deactivated: merchant='" + merchantID + "', serial='" + serialNumber + "'");
        }
    }

    class AuthenticateHomeBean extends Home implements AuthenticateHome
    {
        public Authenticate create() throws RemoteException
        {
            AuthenticateBean bean = new AuthenticateBean(this);
            UnicastRemoteObject.exportObject(bean, 0);
            return bean;
        }
    }

    class AuthenticateBean extends Bean implements Authenticate
    {
        AuthenticateBean(EJBHome home)
        {
            super(home);
        }

        /**
         * True when the password's SHA-1 hex digest is that of a password row of the login, and
         * merchantID is null or the login itself.
         */
        public boolean authenticate(String login, String password, String merchantID) throws MerchantConfigException
        {
            if (merchantID != null && !merchantID.equals(login))
                return false;
            String digest;
            try {
                digest = SHA1Digest.composeSHA1HexDigest(password);
            } catch (NoSuchAlgorithmException e) {
                throw new MerchantConfigException(e.getMessage());
            }
            synchronized (passwords) {
                for (PasswordConfig c : passwords.getOrDefault(login, List.of()))
                    if (digest.equals(c.getSecurityID()))
                        return true;
            }
            return false;
        }
    }
}
