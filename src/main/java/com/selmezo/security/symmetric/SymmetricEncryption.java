/*
 * Encrypts bytes with RC5 in CBC mode with PKCS#5 padding. It returns either the raw ciphertext or
 * that ciphertext Base64-encoded without line breaks. Setup runs in the same fixed order as
 * decryption: cipher and key objects, the IV from the first 8 bytes of a string, the first 8 bytes
 * of the key, then encryptInit. The output buffer is sized by the initialized cipher, filled by
 * one update call and one final call, and trimmed to the count those calls report. Caught library
 * exceptions are logged through SecurityBaseException and rethrown as SymmetricCipherInitException
 * or SymmetricEncryptionException.
 */
package com.selmezo.security.symmetric;

import com.selmezo.security.exception.Base64EncodingException;
import com.selmezo.security.exception.Base64InstantiationException;
import com.selmezo.security.exception.SecurityBaseException;
import com.selmezo.security.exception.SymmetricCipherInitException;
import com.selmezo.security.exception.SymmetricEncryptionException;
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
import java.util.Arrays;

/**
* This class provides functionality to do encryption using symmetric cryptography.
*/
public class SymmetricEncryption {

  /**
   * This method does a symmetric encryption using a given key and given initialization vector.
   * Only the first 8 bytes of the key and of the initialization vector are used.
   * @param encryptionData byte array that contains the data to be encrypted
   * @param key The symmetric key that will be used to encrypt the data.
   * @param IV The initialization vector.
   * @return byte array that contains the encrypted data.
   */
  public static byte[] symEncrypt(byte [] encryptionData, byte [] key, String IV) throws SymmetricCipherInitException, SymmetricEncryptionException{
    JSAFE_SymmetricCipher sc = null;
    JSAFE_SecretKey jsksSym = null;

    // Total ciphertext bytes written into ret, first by encryptUpdate and then by encryptFinal.
    int j = 0;
    
    try{
      //Set the algorithm
      sc = JSAFE_SymmetricCipher.getInstance("RC5-0x10-32-12/CBC/PKCS5Padding", "Java" );
      jsksSym = JSAFE_SecretKey.getInstance("RC5","Java");
    }
    catch (JSAFE_UnimplementedException uex){
      if (SecurityBaseException.DEBUG >= 3) {
        uex.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to get instance of cipher object. Unimplemented exception");
      throw new SymmetricCipherInitException(" Error instantiating cipher object. ");
    }
    catch (JSAFE_InvalidParameterException ipe){
      if (SecurityBaseException.DEBUG >= 3) {
        ipe.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to get instance of cipher object. Invalid Parameter. ");
      throw new SymmetricCipherInitException(" Error instantiating random object. ");
    }   
    
    // Takes exactly 8 bytes of the IV string in the platform default charset; decryption must get
    // a string that encodes to the same first 8 bytes, or it will not give back the original
    // input.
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
    
    // Only key[0..7] is used, so the key must have at least 8 bytes, and two keys that differ only
    // after byte 7 produce the same ciphertext.
    try{
      //Set the key.
      jsksSym.setSecretKeyData("Clear", key, 0, 8);
    }
    catch (JSAFE_InvalidKeyException ikex){
      if (SecurityBaseException.DEBUG >= 3) {
        ikex.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to set  symmetric key. Invalid Key Exception");
      throw new SymmetricEncryptionException(" Error setting symmetric key. ");
    }
    catch (JSAFE_UnimplementedException unex){
      if (SecurityBaseException.DEBUG >= 3) {
        unex.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to set symmetric key. Unimplemented exception");
      throw new SymmetricCipherInitException(" Error setting symmetric key. ");    
    }
    
    // Needs the IV and key set above, and the output buffer below is sized only after this call
    // has initialized the cipher.
    try{
      sc.encryptInit(jsksSym);
    }
    catch (JSAFE_IVException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to set  symmetric key. IV Exception");
      throw new SymmetricEncryptionException(" Error setting symmetric key. ");        
    }
    catch (JSAFE_InvalidUseException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to set  symmetric key. Invalid Use Exception");
      throw new SymmetricEncryptionException(" Error setting symmetric key. ");        
    }
    catch (JSAFE_InvalidKeyException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to set  symmetric key. Invalid Key Exception");
      throw new SymmetricEncryptionException(" Error setting symmetric key. ");        
    }    

    // Asks the cipher for a buffer large enough for the padded result; with 8-byte RC5 blocks and
    // PKCS#5 padding, 5 input bytes give 8 bytes of ciphertext, and 8 input bytes give 16 because
    // a whole pad block is added.
    byte []ret = new byte[sc.getOutputBufferSize(encryptionData.length)];
    try{
      // May write fewer bytes than the input when a partial block is held back for padding; j
      // records how many were written from ret[0].
      j = sc.encryptUpdate(encryptionData, 0, encryptionData.length, ret, 0);
    }
    catch (JSAFE_IVException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to get  encrypted data. IV Exception");
      throw new SymmetricEncryptionException(" Error getting encrypted data. ");        
    }
    catch (JSAFE_InvalidUseException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to get  encrypted data. Invalid Use Exception");
      throw new SymmetricEncryptionException(" Error getting encrypted data. ");        
    }
    
    try{
      // Pads and encrypts the held-back bytes at offset j; for 5 input bytes, update and final
      // together leave j at 8.
      j += sc.encryptFinal(ret, j);
    }
    catch (JSAFE_PaddingException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to do a  encrypt final. Padding Exception");
      throw new SymmetricEncryptionException(" Error getting encrypted data. ");        
    }
    catch (JSAFE_InputException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to get  encrypted data. Input Exception");
      throw new SymmetricEncryptionException(" Error getting encrypted data. ");        
    }    
    catch (JSAFE_IVException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to get  encrypted data. IV Exception");
      throw new SymmetricEncryptionException(" Error getting encrypted data. ");        
    }    
    catch (JSAFE_InvalidUseException e){
      if (SecurityBaseException.DEBUG >= 3) {
        e.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
      }
      SecurityBaseException.debugLog(2, " Unable to get  encrypted data. Invalid Use Exception");
      throw new SymmetricEncryptionException(" Error getting encrypted data. ");        
    }
    
    // The size the cipher reported may be larger than the bytes actually written, so the
    // ciphertext is cut to j bytes.
    return Arrays.copyOf(ret, j);
  }
  
  /**
   * Encrypts with symEncrypt under the same key and IV rules, then Base64-encodes without newlines
   * so the result is a single line; symDecryptBase64 with the same key and IV reverses it.
   */
  public static String symEncryptBase64(byte [] s, byte [] key, String IV) throws SymmetricCipherInitException, SymmetricEncryptionException, Base64InstantiationException, Base64EncodingException{
  	byte [] b64Data = symEncrypt(s, key, IV);
  	b64Data = Base64.base64EncodeNoNewline(b64Data);
  	return new String(b64Data);
  	
  }
}
