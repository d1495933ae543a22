/*
 * Decrypts RC5 CBC ciphertext with PKCS#5 padding. The input is either raw bytes or a Base64
 * string that is decoded first and then passed on. The one decryption path runs in a fixed order:
 * get the cipher and key objects, set the IV, load the key bytes, initialize for decryption, feed
 * all the ciphertext, then finish and trim the output to the byte count the cipher reports. Each
 * caught library exception is logged through SecurityBaseException, with a stack trace only when
 * its DEBUG level is 3 or more. It is then rethrown as SymmetricCipherInitException or
 * SymmetricDecryptionException with a fixed message.
 */
package com.selmezo.security.symmetric;

import com.selmezo.security.exception.Base64DecodingException;
import com.selmezo.security.exception.Base64InstantiationException;
import com.selmezo.security.exception.SecurityBaseException;
import com.selmezo.security.exception.SymmetricCipherInitException;
import com.selmezo.security.exception.SymmetricDecryptionException;
import com.selmezo.security.util.Base64;
import com.rsa.jsafe.JSAFE_IVException;
import com.rsa.jsafe.JSAFE_InputException;
import com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_PaddingException;
import com.rsa.jsafe.JSAFE_SecretKey;
import com.rsa.jsafe.JSAFE_SymmetricCipher;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.PrintWriter;

/**
* This class provides functionality to do decrypt using symmetric cryptography.
*/
public class SymmetricDecryption {

  /**
   * This method does a symmetric decryption using a given key and given initialization vector. 
   * Only the first 8 bytes of the key and of the initialization vector are used.
   * @param encryptedData byte array that contains the encrypted data
   * @param key The symmetric key that will be used to decrypt the data.
   * @param IV The initialization vector.
   * @return byte array that contains the decrypted data.
   */
  public static byte[] symDecrypt(byte [] encryptedData, byte [] key, String IV) throws SymmetricCipherInitException, SymmetricDecryptionException{
    // Both objects start null and are set in the first try; every later step uses them, so each
    // failure there throws rather than falling through.
    JSAFE_SymmetricCipher sc = null;
    JSAFE_SecretKey jsksSym = null;
    byte[] decryptedData = null;
    // Sized to the ciphertext length because PKCS#5 padding makes the plaintext always shorter
    // than the ciphertext; a null encryptedData throws NullPointerException here, before any
    // cipher work.
    byte[] ret = new byte[encryptedData.length];
    // Running count of plaintext bytes written into ret, added to by the update step and then the
    // final step.
    int j = 0;
    
    try{
      //Set the algorithm
      sc = JSAFE_SymmetricCipher.getInstance("RC5-0x10-32-12/CBC/PKCS5Padding", "Java" );
      jsksSym = JSAFE_SecretKey.getInstance("RC5","Java");
    }
    catch (JSAFE_UnimplementedException uex){
      // Stack traces go to the shared debug file only at level 3 and above, while the one-line
      // debugLog message is always passed at level 2.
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
  
    // Reads exactly 8 bytes of the IV string, encoded in the platform default charset, so the
    // string must encode to at least 8 bytes and match, byte for byte, the IV used to encrypt;
    // later characters are ignored.
    try{
    //set IV
    sc.setIV(IV.getBytes(), 0, 8);
    }
    catch (JSAFE_IVException ivex){
      if (SecurityBaseException.DEBUG >= 3) {
        ivex.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to set IV for cipher object. ");
      throw new SymmetricCipherInitException(" Error setting IV data. ");
    }

    // Only key[0..7] is loaded as the RC5 key, so key must hold at least 8 bytes; a longer key,
    // such as a 16-byte one, decrypts exactly as its first 8 bytes would alone.
    try{
      //Set the key.
      jsksSym.setSecretKeyData("Clear", key, 0, 8);
    }
    catch (JSAFE_InvalidKeyException ikex){
      if (SecurityBaseException.DEBUG >= 3) {
        ikex.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to set  symmetric key. Invalid Key Exception");
      // An invalid key is reported as a decryption failure, while an unsupported key format is
      // reported as an init failure.
      throw new SymmetricDecryptionException(" Error setting symmetric key. ");
    }
    catch (JSAFE_UnimplementedException unex){
      if (SecurityBaseException.DEBUG >= 3) {
        unex.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to set symmetric key. Unimplemented exception");
      throw new SymmetricCipherInitException(" Error setting symmetric key. ");    
    }

    // Must come after both setIV and setSecretKeyData, because decryptInit takes the loaded key
    // into the cipher that already holds the IV.
    try{    
    // Initialize for decryption.
    sc.decryptInit(jsksSym);
    }
    catch (JSAFE_IVException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to set  symmetric key. IV Exception");
      throw new SymmetricDecryptionException(" Error setting symmetric key. ");        
    }
    catch (JSAFE_InvalidUseException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to set  symmetric key. Invalid Use Exception");
      throw new SymmetricDecryptionException(" Error setting symmetric key. ");        
    }
    catch (JSAFE_InvalidKeyException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to set  symmetric key. Invalid Key Exception");
      throw new SymmetricDecryptionException(" Error setting symmetric key. ");        
    }    

    try{
    // Decrypts the whole input in one call, writing from ret[0]; the cipher may hold back the last
    // block so that decryptFinal can check and remove the padding, so j here can be less than the
    // full plaintext.
    j = sc.decryptUpdate(encryptedData, 0, encryptedData.length, ret, 0);
    }
    catch (JSAFE_IVException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to get  encrypted data. IV Exception");
      throw new SymmetricDecryptionException(" Error getting encrypted data. ");        
    }
    catch (JSAFE_InvalidUseException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to get  encrypted data. Invalid Use Exception");
      throw new SymmetricDecryptionException(" Error getting encrypted data. ");        
    }  

    try{   
      // Writes what the cipher still holds at offset j and adds its length. Example: a 5-byte
      // message padded to one 8-byte block gives 8 bytes of ciphertext; however update and final
      // split the output, j ends at 5 because the 3 pad bytes are dropped. A wrong key or IV
      // usually shows up here as a padding exception.
      j += sc.decryptFinal(ret, j);
    }
    catch (JSAFE_PaddingException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to do a  encrypt final. Padding Exception");
      throw new SymmetricDecryptionException(" Error getting encrypted data. ");        
    }
    catch (JSAFE_InputException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to get  encrypted data. Input Exception");
      throw new SymmetricDecryptionException(" Error getting encrypted data. ");        
    }    
    catch (JSAFE_IVException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to get  encrypted data. IV Exception");
      throw new SymmetricDecryptionException(" Error getting encrypted data. ");        
    }    
    catch (JSAFE_InvalidUseException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to get  encrypted data. Invalid Use Exception");
      throw new SymmetricDecryptionException(" Error getting encrypted data. ");        
    }
    // ret is longer than the plaintext by at least the pad bytes, so only its first j bytes are
    // copied into an array of exact length.
    decryptedData = new byte[j];
    System.arraycopy(ret, 0, decryptedData, 0, j);
    return decryptedData;
  }
  
  /**
   * This method does a symmetric decryption using a given key and given initialization vector. 
   * This function assumes that the input string is base64 encoded.  
   * @param s base64 encoded string that contains the encrypted data
   * @param key The symmetric key that will be used to decrypt the data.
   * @param IV The initialization vector.
   * @return byte array that contains the decrypted data.
   */
  public static byte[] symDecryptBase64(String s, byte [] key, String IV) throws SymmetricCipherInitException, SymmetricDecryptionException, Base64InstantiationException, Base64DecodingException{
    // Base64 decoding errors come out as Base64 exceptions before any cipher work; the decoded
    // bytes then take the same path as symDecrypt, with the same 8-byte key and IV rules.
    return symDecrypt(Base64.base64Decode(s), key, IV);
  }  
  
}
