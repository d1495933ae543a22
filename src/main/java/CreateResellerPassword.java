import com.selmezo.ejb.config.PasswordConfig;
import com.selmezo.ejb.config.interfaces.ConfigManager;
import com.selmezo.ejb.config.interfaces.ConfigManagerHome;
import com.selmezo.security.digest.SHA1Digest;
import com.selmezo.security.random.RandomSeed;
import com.selmezo.security.util.Base64;

import java.sql.Date;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Holds utility classes for the ICS message layer; these comments cover only the password tool's
 * own steps.
 */
public class CreateResellerPassword {

   // argv[0] = resellerId
   // argv[1] = merchant host
   // argv[2] = merchant port
   public static void main(String [] argv) throws Exception
   {
      // Exactly three arguments are required; any other count prints usage and exits with status 1
      // before any connection is made.
      if ( argv.length != 3 ) {
         System.out.println("java CreateResellerPassword <resellerid> <merchant conf host> <merchant conf port>");
         System.exit(1);
      }

      // Create a new random password and digest it.
      byte [] rawPassword = RandomSeed.getSeed();
      // The random bytes are Base64-encoded; this printable text is both what gets digested and
      // what the user is given.
      String password = new String(Base64.base64EncodeNoNewline(rawPassword));
      // Only the SHA-1 hex digest of the password is stored, never the password text itself.
      String passwordDigest = SHA1Digest.composeSHA1HexDigest(password);

      // Create EJB connection to the merchant config database
     Properties props = new Properties();
     props.setProperty("java.naming.factory.initial","org.jnp.interfaces.NamingContextFactory");
     props.setProperty("java.naming.factory.url.pkgs","org.jboss.naming:org.jnp.interfaces");
     // The provider URL is built as host:port from the second and third arguments.
     props.setProperty("java.naming.provider.url",argv[1]+":"+argv[2]);

     InitialContext ctx = new InitialContext(props);                      
     Object homeObject = ctx.lookup("ejb/config/1.4/ConfigManager");  
     // PortableRemoteObject.narrow is needed to cast the remote home reference to its interface
     // type.
     ConfigManagerHome home = (ConfigManagerHome) 
	PortableRemoteObject.narrow(homeObject,
				     ConfigManagerHome.class);
     ConfigManager configManager = null;
     configManager = home.create();

     // Create Password Entry.
     PasswordConfig pConfig = new PasswordConfig();
     pConfig.setSecurityID(passwordDigest);
     // The entry takes effect from the moment it is created.
     pConfig.setBeginDate(new Date(System.currentTimeMillis()));
     // Store the password in the database for the merchant user
     configManager.createPasswordConfig(argv[0], pConfig);

      // Notify user of the password.
      System.out.println("New password is: " + password);
   }

}
