package com.rsa.certj.xml;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An optional Id plus an ordered list of References, written and read as a Manifest element.
 */
public class Manifest{
	
	/**
	 * Null means no content: generateManifestElement then returns null and getManifestContent
	 * returns null. Null entries are allowed and are skipped everywhere.
	 */
	private Vector references = null;
	private String id=null;

	/**
	 * Constructor 
	 */
	public Manifest(){}
	
	/**
	 * Creates a new manifest with specified contents(Reference list).
	 * 
	 * @param references
	 */
	public Manifest(Reference [] references){
		if(references!=null){
				// The caller's array is copied into the Vector, so later changes to that array do
				// not change the manifest. The Reference objects themselves are shared.
				this.references = new Vector(references.length);
			for(int i=0; i<references.length; i++){
					this.references.addElement(references[i]);
			}
		}
	}
	
	/**
	 * Creates a new manifest with specified contents(Reference list).
	 * 
	 * @param references
	 * @param id
	 */
	public Manifest(Reference[] references, String id){
		if(references!=null){
			this.references = new Vector(references.length);
			for(int i=0; i<references.length; i++){
				this.references.addElement(references[i]);
		}
		}
		this.id=id;
	}
	/**
	 * Set the ID of Manifest.
	 * 
	 * @param id
	 */
	public void setId(String id){
		this.id=id;
	}
	/**
	 * Returns the ID of Manifest.
	 * 
	 * @return String
	 */
	public String getId(){
		return id;
	}
	
	/**
	 * Sets the Manifest content with specified Reference list.
	 * 
	 * @param references
	 */
	public void  setManifestContent(Reference[] references){
		// Clearing first means a null or empty argument drops the old content. The list becomes
		// empty if it existed before and stays null if it did not.
		if( this.references !=null ){
			this.references.removeAllElements();
		}
		if((references!=null)&&(references.length>0)){
			if( this.references == null )
				this.references = new Vector(references.length);
			else{
				this.references.ensureCapacity(references.length);
				this.references.removeAllElements();
			}
			for(int i=0;i<references.length;i++){
				this.references.addElement(references[i]);
			}
		}
		return;
	}
	
	/**
	 * Returns the references in Manifest.
	 * 
	 * @return references
	 */
	public Reference[] getManifestContent() {
		Reference[] references = null;
		if( this.references != null ){
			references = new Reference[this.references.size()];
			this.references.copyInto(references);
		}
		return references;
	}
	
	/**
	 * Parses the Manifest
	 * 
	 * @param e
	 * @throws XMLException
	 */
	protected void parseManifest(Element e) throws XMLException{
		if((e!=null)){
			if(e.hasAttribute("Id"))
				id=e.getAttribute("Id");
			Element reference = null;
			// Reference elements are found at any depth, in document order. If none are found, the
			// current list is kept rather than cleared.
			NodeList references = e.getElementsByTagName("Reference");
			if(references.getLength()>0){
				this.references = new Vector(references.getLength());
				for(int i=0;i<references.getLength();i++){
					reference = (Element)references.item(i);
					Reference r = new Reference();
					r.parseReference(reference);
					this.references.addElement(r);
				}	
			}
		}
	}
	
	
	/**
	 * Creates the Manifest element in the given document. Returns null
	 * if there are no references or the signature or document is null.
	 * 
	 * @param signature
	 * @param manifestDoc
	 * @return Manifest
	 * @throws XMLException
	 */
	protected Element generateManifestElement(XMLSignature signature, Document manifestDoc) throws XMLException{
		if(references == null)
			return null;

		if((signature==null)||(manifestDoc==null))
			return null;

		Element manifest = manifestDoc.createElement("Manifest");
		if(id!=null)
			manifest.setAttribute("Id",id);
		for(int i=0; i<references.size(); i++) {
			if(references.elementAt(i) != null) {
				// Reference elements are appended in list order.
				manifest.appendChild(((Reference)references.elementAt(i)).generateReferenceElement(signature,manifestDoc));
			}
		}
		return manifest;
	}

	
	/**
	 * Verifies every Reference in the Manifest.
	 * 
	 * @param target
	 * @param status
	 * @return true only if all References verify
	 * @throws XMLException
	 */
	public boolean verify(XMLSignature target,StringBuffer [] status) throws XMLException{
		boolean verifyStatus=true;
		if(references != null){
			// When the caller's array is null or too short, a fresh array of nulls is used
			// instead. Each Reference then gets a null buffer, and the caller sees no status text.
			if(status==null||(status.length<references.size()))
				status = new StringBuffer[references.size()];
			for(int i=0;i<references.size();i++){
				if(references.elementAt(i) != null){
					// &= does not short-circuit, so every Reference is verified even after one
					// fails.
					verifyStatus&=((Reference)references.elementAt(i)).verify(target,status[i]);
				}
			}
		}
		// A manifest with no references verifies as true.
		return verifyStatus;
	}
	
	/**
	 * Makes the digest value of every Reference that does not have one yet.
	 * 
	 * @param doc
	 * @throws XMLException
	 */
	protected void processReferences(Node doc)throws XMLException{
		if(doc==null) return;
		if(references != null){
			for(int i=0;i<references.size();i++){
				if(references.elementAt(i) != null){
					// Digests already present are kept; only missing ones are computed.
					if(((Reference)references.elementAt(i)).getDigestValue()==null)
						((Reference)references.elementAt(i)).makeDigestValue(doc,false);
				}
			}
		}
	}
}
