package com.selmezo.security.symmetric;

import com.selmezo.security.exception.RandomInitException;
import com.selmezo.security.exception.SecurityBaseException;
import com.selmezo.security.exception.SymmetricCipherInitException;
import com.selmezo.security.exception.SymmetricKeyDataException;
import com.selmezo.security.random.RandomSeed;
import com.rsa.jsafe.JSAFE_IVException;
import com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_SecretKey;
import com.rsa.jsafe.JSAFE_SecureRandom;
import com.rsa.jsafe.JSAFE_SymmetricCipher;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.PrintWriter;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
* This class provides functionality to generate symmetric keys.
*/
public class SymmetricKeyGeneration {

  public static final byte[] DEFAULT_KEY = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
                                            (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
  public static final String DEFAULT_PASSWORD = "CHANGE_ME"; 
  
  /**
   * This method generates a symmetric key for use with both signing and encryption of data. The first 8 bytes of
   * the input password (padded with zero bytes when shorter) are used as the initialization vector of the cipher. The 
   * algorithm used here is MD5Random (Using a seed from RandomSeed class)
   * @param password The password whose first 8 bytes are used as initialization vector.
   * The generated key is 128 bits long.
   * @return byte array that contains the key data generated for this call.
   */
  public static byte[] generateKey(String password) throws RandomInitException, SymmetricCipherInitException, SymmetricKeyDataException{

    JSAFE_SecureRandom rand = null;
    JSAFE_SecretKey jsks = null;
    
    try {
      //Get instance of random object.
      rand = (JSAFE_SecureRandom) JSAFE_SecureRandom.getInstance("MD5Random","Java");
    } catch (NoSuchAlgorithmException e) {
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to instantiate random object. ");
      throw new RandomInitException(" Error instantiating random object. ");
    }
    //Seed the random object.
    rand.setSeed(RandomSeed.getSeed());

    JSAFE_SymmetricCipher sc = null;
    //Set the algorithm
    try{
      sc = JSAFE_SymmetricCipher.getInstance("RC5-0x10-32-16/CBC/PKCS5Padding", "Java" );
    }
    catch (JSAFE_UnimplementedException uex){
      if (SecurityBaseException.DEBUG >= 3) {
        uex.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to get instance of cipher object. Unimplemented exception");
      throw new SymmetricCipherInitException(" Error instantiating random object. ");
    }
    catch (JSAFE_InvalidParameterException ipe){
      if (SecurityBaseException.DEBUG >= 3) {
        ipe.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to get instance of cipher object. Invalid Parameter. ");
      throw new SymmetricCipherInitException(" Error instantiating random object. ");
    }

    try{
    //set IV
    sc.setIV(Arrays.copyOf(password.getBytes(), 8), 0, 8);
    }
    catch (JSAFE_IVException ivex){
      if (SecurityBaseException.DEBUG >= 3) {
        ivex.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to set IV for cipher object. ");
      throw new SymmetricCipherInitException(" Error setting IV data. ");
    }
    //get the blank key object.
    jsks = sc.getBlankKey();
    
    //initialize the seed and expected key size.
    int [] algSizes = {128};
    try{
      jsks.generateInit(algSizes, rand);
    }
    catch (JSAFE_InvalidUseException iex){
      if (SecurityBaseException.DEBUG >= 3) {
        iex.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to set initialization parameters. ");
      throw new SymmetricCipherInitException(" Error setting initialization parameters. ");
    }
    catch (JSAFE_InvalidParameterException ipex){
      if (SecurityBaseException.DEBUG >= 3) {
        ipex.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to set initialization parameters. ");
      throw new SymmetricCipherInitException(" Error setting initialization parameters. ");
    }

    try{
      //generate the expected key.
      jsks.generate();
    }
    catch (JSAFE_InvalidParameterException ipex){
      if (SecurityBaseException.DEBUG >= 3) {
        ipex.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to generate symmetric key. ");
      throw new SymmetricKeyDataException(" Error generating symmetric key. ");
    }

    try{
      //return the key value.
      return jsks.getSecretKeyData("Clear");
    }
    catch (JSAFE_UnimplementedException unex){
      if (SecurityBaseException.DEBUG >= 3) {
        unex.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to get secret key data. Unimplemented exception");
      throw new SymmetricKeyDataException(" Error getting secret key. ");
    }
  }
}
