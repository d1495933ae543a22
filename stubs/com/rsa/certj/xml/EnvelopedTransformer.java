/*
 * Replacement for the Cert-J toolkit class of this name: the enveloped-signature transform,
 * which takes the Signature element holding its Transform element out of the node-set.
 */
package com.rsa.certj.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EnvelopedTransformer extends Transformer
{
    private Node transformNode;

    public EnvelopedTransformer()
    {
        super(ENVELOPED_SIGNATURE_LIST[0]);
    }

    /** The Transform element of this transform, inside the Signature to take out. */
    public void setEnvelopedExpNode(Node transformNode)
    {
        this.transformNode = transformNode;
    }

    public byte[] performTransformation(byte[] data, int offset, int length) throws XMLException
    {
        throw new XMLException("The enveloped-signature transform needs a node-set");
    }

    public NodeList performTransformation(NodeList nodes) throws XMLException
    {
        Node signature = transformNode;
        while (signature != null && !"Signature".equals(signature.getLocalName()))
            signature = signature.getParentNode();
        if (signature == null)
            throw new XMLException("No Signature element around the enveloped-signature transform");
        List<Node> kept = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            Node up = n instanceof Attr ? ((Attr) n).getOwnerElement() : n;
            while (up != null && up != signature)
                up = up.getParentNode();
            if (up == null)
                kept.add(n);
        }
        return XPATHTransformer.nodeList(kept);
    }
}
