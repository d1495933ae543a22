/*
 * Converts between a j/SAFE public key and an XML KeyValue element that carries either a
 * DSAKeyValue (P, Q, G, Y) or an RSAKeyValue (Modulus, Exponent), each component Base64-encoded.
 * The publicKey field is the state shared by both directions: generateKeyInfo reads it to build
 * elements, and parseKeyInfo replaces it with a key built from parsed elements. A key must be
 * supplied through a constructor, setKey or parseKeyInfo before generateKeyInfo is called. The
 * certificate-related methods are fixed answers, because this KeyInfo variant carries only a raw
 * key.
 */
package com.rsa.certj.xml;

import com.rsa.certj.CertJ;
import com.rsa.certj.cert.Certificate;
import com.rsa.jsafe.JSAFE_Exception;
import com.rsa.jsafe.JSAFE_PublicKey;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KeyValue extends KeyInfo implements Cloneable, Serializable{
	
	/**
	 * Stays null until a constructor argument, setKey or a successful parseKeyInfo sets it;
	 * generateKeyInfo refuses to run while it is null.
	 */
	private JSAFE_PublicKey publicKey = null;
	
	/**
	 * Default Constructor
	 */
	public KeyValue(){}
	
	/**
	 * Constructor with j/SAFE key value
	 * 
	 * @param publicKey
	 */
	public KeyValue(JSAFE_PublicKey publicKey){
		this.publicKey=publicKey;
	}
	/**
	 * Returns the type of KeyInfo.
	 * 
	 * @return int
	 */
	public int getKeyInfoType() {
		return 1;
	}

	/**
	 * Returns the String name of KeyInfo
	 * 
	 * @return String
	 */
	public String getKeyInfoName() {
		return "KeyValue";
	}

	/**
	 * Creates the KeyValue element describing the public key in the
	 * given XML Document Object.
	 * 
	 * @param doc
	 * 
	 * @return Element
	 * @throws XMLException
	 */
	protected Element generateKeyInfo(Document doc) throws XMLException {
		if(publicKey == null)
			throw new XMLException("Error in generating KeyValue element:Public key not set");
		Element keyValue = doc.createElement("KeyValue");
		// The text nodes added throughout are indentation only: component elements sit after a
		// newline plus eight spaces, the key element's closing tag after six, and KeyValue's
		// closing tag after four.
		keyValue.appendChild(doc.createTextNode("\n    "));
		Node child = null;
		// The algorithm name must match exactly; any name other than "DSA" or "RSA" reaches the
		// final else and throws.
		if(publicKey.getAlgorithm().equals("DSA")){
			child = doc.createElement("DSAKeyValue");
			child.appendChild(doc.createTextNode("\n        "));
			byte [][] keyVal = null;
			try{
				// The returned array is read by position: index 0 is written as P, 1 as Q, 2 as G
				// and 3 as Y, the same order parseKeyInfo uses when rebuilding the key.
				keyVal=publicKey.getKeyData("DSAPublicKey");
			}catch(JSAFE_Exception e){
				throw new XMLException("Error in generating KeyValue element: "+e.getMessage());
			}
			// If the data is null or any of the four parts is null, the DSAKeyValue child is never
			// appended, so the result is a KeyValue holding only whitespace text.
			if((keyVal!=null)&&(keyVal[0]!=null)&&(keyVal[1]!=null)&&
					(keyVal[2]!=null)&&(keyVal[3]!=null)){
				Node newChild = doc.createElement("P");
				// Each component is Base64-encoded over its whole length and turned into a String
				// with the platform default charset.
				newChild.appendChild(doc.createTextNode(new String(Base64Transformer.encodeBase64(keyVal[0],0,keyVal[0].length))));
				child.appendChild(newChild);
				child.appendChild(doc.createTextNode("\n        "));
				newChild = doc.createElement("Q");
				newChild.appendChild(doc.createTextNode(new String(Base64Transformer.encodeBase64(keyVal[1],0,keyVal[1].length))));
				child.appendChild(newChild);
				child.appendChild(doc.createTextNode("\n        "));
				newChild = doc.createElement("G");
				newChild.appendChild(doc.createTextNode(new String(Base64Transformer.encodeBase64(keyVal[2],0,keyVal[2].length))));
				child.appendChild(newChild);
				child.appendChild(doc.createTextNode("\n        "));
				newChild = doc.createElement("Y");
				newChild.appendChild(doc.createTextNode(new String(Base64Transformer.encodeBase64(keyVal[3],0,keyVal[3].length))));
				child.appendChild(newChild);
				child.appendChild(doc.createTextNode("\n      "));
				keyValue.appendChild(child);
				keyValue.appendChild(doc.createTextNode("\n    "));
			}
		}else if(publicKey.getAlgorithm().equals("RSA")){
			byte [][] keyVal = null;
			try{
				// Index 0 is emitted as Modulus and index 1 as Exponent.
				keyVal=publicKey.getKeyData("RSAPublicKey");
			}catch(JSAFE_Exception e){
				throw new XMLException("Error in generating KeyValue element: "+e.getMessage());
			}
			child=doc.createElement("RSAKeyValue");
			child.appendChild(doc.createTextNode("\n        "));
			if((keyVal!=null)&&(keyVal[0]!=null)&&(keyVal[1]!=null)){
				Node newChild=doc.createElement("Modulus");
				newChild.appendChild(doc.createTextNode(new String(Base64Transformer.encodeBase64(keyVal[0],0,keyVal[0].length))));
				child.appendChild(newChild);
				child.appendChild(doc.createTextNode("\n        "));
				newChild=doc.createElement("Exponent");
				newChild.appendChild(doc.createTextNode(new String(Base64Transformer.encodeBase64(keyVal[1],0,keyVal[1].length))));
				child.appendChild(newChild);
				child.appendChild(doc.createTextNode("\n      "));
			}
			// Unlike the DSA branch, RSAKeyValue is appended even when the key data or a part of
			// it is null, leaving it with no Modulus or Exponent.
			keyValue.appendChild(child);
			keyValue.appendChild(doc.createTextNode("\n    "));
		}else{
			throw new XMLException("Error in generating KeyValue element:Unsupported key type");
		}
		return keyValue;
	}

	
	protected void parseKeyInfo(Element e) throws XMLException{
		if(e==null) throw new XMLException("KeyValue is empty");
		Element child=null;
		NodeList list=e.getChildNodes();
		int i=0;
		// skip to the first element child
		while(i<list.getLength()){
			if(list.item(i).getNodeType() == Node.ELEMENT_NODE)
				break;
			i++;
		}
		if(i==list.getLength()) throw new XMLException("KeyValue is empty");
		
		String tag=list.item(i).getNodeName();
		try{
			if(tag.equals("DSAKeyValue")){
				// getElementsByTagName searches every descendant of e, and only the first match in
				// document order is used for each component.
				NodeList pList=e.getElementsByTagName("P");
				NodeList qList=e.getElementsByTagName("Q");
				NodeList gList=e.getElementsByTagName("G");
				NodeList yList=e.getElementsByTagName("Y");
				if((pList.getLength()==0)||(qList.getLength()==0)||
						(gList.getLength()==0)||(yList.getLength()==0))
					throw new XMLException("Error in reading KeyValue: One of the parameters not set in DSAKey element: P/Q/G/Y");
				//P
				child=(Element)pList.item(0);
				list=child.getChildNodes();
				String p="";
				if(list.getLength()==0)
					throw new XMLException("Error in reading KeyValue element: Content of P not set");
				// Only the first child node's value is taken, so the Base64 text must be the
				// element's first child and must not be split across several nodes.
				p=list.item(0).getNodeValue();
				//Q
				child=(Element)qList.item(0);
				list=child.getChildNodes();
				String q="";
				if(list.getLength()==0)
					throw new XMLException("Error in reading KeyValue element: Content of Q not set");
				q=list.item(0).getNodeValue();
				//G
				child=(Element)gList.item(0);
				list=child.getChildNodes();
				String g="";
				if(list.getLength()==0)
					throw new XMLException("Error in reading KeyValue element: Content of G not set");
				g=list.item(0).getNodeValue();
				//Y
				child=(Element)yList.item(0);
				list=child.getChildNodes();
				String y="";
				if(list.getLength()==0)
					throw new XMLException("Error in reading KeyValue element: Content of Y not set");
				y=list.item(0).getNodeValue();
				// Slots are filled in the P, Q, G, Y order that generateKeyInfo reads, so a
				// generated element parses back into the same components.
				byte [][] keyVal = new byte[4][];
				keyVal[0]=Base64Transformer.decodeBase64Data(p.getBytes(),0,p.getBytes().length);
				keyVal[1]=Base64Transformer.decodeBase64Data(q.getBytes(),0,q.getBytes().length);
				keyVal[2]=Base64Transformer.decodeBase64Data(g.getBytes(),0,g.getBytes().length);
				keyVal[3]=Base64Transformer.decodeBase64Data(y.getBytes(),0,y.getBytes().length);
				// A new key object replaces any key held before; if decoding or setKeyData fails,
				// the old key has already been replaced.
				publicKey = JSAFE_PublicKey.getInstance("DSA","Java");
				publicKey.setKeyData("DSAPublicKey",keyVal);
			}
			else if(tag.equals("RSAKeyValue")){
				// The Modulus and Exponent lookups follow the same pattern as the DSA branch: a
				// missing element or an empty element throws, and otherwise the first text child
				// is decoded.
				NodeList nl = e.getElementsByTagName("Modulus");
				NodeList list1 = null;
				String modulus="";
				//Modulus
				if(nl.getLength()>0){
					Element modulusElement = (Element)nl.item(0);
					list1 = modulusElement.getChildNodes();
					if(list1.getLength()==0)
						throw new XMLException("Error in reading KeyValue:Modulus content not set in RSAKey element");
					modulus = list1.item(0).getNodeValue();
				}else{
					throw new XMLException("Error in reading KeyValue:Modulus missed in RSAKey element");
				}
				nl = e.getElementsByTagName("Exponent");
				String exp="";
				if(nl.getLength()>0){
					Element expElement = (Element)nl.item(0);
					list1 = expElement.getChildNodes();
					if(list1.getLength()==0)
						throw new XMLException("Error in reading KeyValue:Exponent content not set in RSAKey element");
					exp = list1.item(0).getNodeValue();
				}else{
					throw new XMLException("Error in reading KeyValue:Exponent missed in RSAKey element");
				}
				byte [][] keyVal = new byte [2][];
				keyVal[0]=Base64Transformer.decodeBase64Data(modulus.getBytes(),0,modulus.getBytes().length);
				keyVal[1]=Base64Transformer.decodeBase64Data(exp.getBytes(),0,exp.getBytes().length);
				publicKey = JSAFE_PublicKey.getInstance("RSA","Java");
				publicKey.setKeyData("RSAPublicKey",keyVal);
			}else{
				throw new XMLException("Error in reading KeyValue:Unsupported key type");
			}
		}catch(JSAFE_Exception jsafe){
			// Errors thrown by j/SAFE while creating or loading the key are reported as
			// XMLException with the original message appended.
			throw new XMLException("Error in parsing KeyValue:"+jsafe.getMessage());
		}	
	}
	
	
	/**
	 *  Not supported for KeyValue; always throws.
	 * 
	 * @param cert
	 * @throws XMLException
	 */
	public void setCertificates(Certificate[] cert) throws XMLException{
		// This type carries only a raw key, so supplying certificates is always rejected.
		throw new XMLException("KeyValue should not contain certificates");
	}
	/**
	 * Sets the publicKey
	 * 
	 * @param publicKey
	 */
	public void setKey(JSAFE_PublicKey publicKey){
		this.publicKey=publicKey;
	}
	/**
	 * Returns the public key 
	 * 
	 * @return publicKey
	 */
	public JSAFE_PublicKey getKey() {
		return publicKey;
	}
	/**
	 * Checks if KeyValue contains certificate.
	 * 
	 * @return boolean
	 */
	public  boolean hasCertificate(){
		return false;
	}
	
	/**
	 * Checks if KeyValue contains key value.
	 * 
	 * @return boolean
	 */
	public  boolean hasKey(){
		// Returns true unconditionally, even when no key has been set yet.
		return true;
	}
	
	/**
	 * 
	 * Does nothing for KeyValue
	 * 
	 * @return null
	 */
	public Certificate [] getCertificates(CertJ certJ) {
		return null;
	}
	
	/**
	 * Clones the KeyValue.
	 * 
	 * @return Object
	 */
	public Object clone() throws CloneNotSupportedException{
		// After the field-by-field copy, the clone would point at the same key object; the key is
		// replaced with the result of publicKey.clone() unless it is null.
		KeyValue kv=(KeyValue)super.clone();
		if(publicKey!=null)
			kv.publicKey = (JSAFE_PublicKey)publicKey.clone();
		return kv;
	}
}
