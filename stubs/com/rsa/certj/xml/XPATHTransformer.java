/*
 * Replacement for the Cert-J toolkit class of this name: the XPath filtering transform, and the
 * node-sets the Reference classes pass around (a NodeList of the set's nodes in document order,
 * attributes included, as Apache Santuario builds and canonicalises them).
 */
package com.rsa.certj.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPATHTransformer extends Transformer
{
    private Node expressionNode;

    private String expression;

    public XPATHTransformer()
    {
        super(XPATH_LIST[0]);
    }

    /**
     * The node-set of node and its descendants less exclude and its descendants; comments only
     * when withComments. Null when node is null.
     */
    public static NodeList toNodeset(Node node, Node exclude, boolean withComments)
    {
        if (node == null)
            return null;
        Set<Node> set = new LinkedHashSet<>();
        XMLUtils.getSet(node, set, exclude, withComments);
        return nodeList(new ArrayList<>(set));
    }

    static NodeList nodeList(final List<Node> nodes)
    {
        return new NodeList() {
            public Node item(int index)
            {
                return index < nodes.size() ? nodes.get(index) : null;
            }

            public int getLength()
            {
                return nodes.size();
            }
        };
    }

    /** The XPath element; its text is the expression and its namespace declarations are in scope. */
    public void setXPathExpression(Node expressionNode)
    {
        this.expressionNode = expressionNode;
    }

    public void setXPathExpression(String expression)
    {
        this.expression = expression;
    }

    public Node getXPathExpression()
    {
        return expressionNode;
    }

    public String getXPathExpressionAsString()
    {
        if (expression == null && expressionNode != null)
            return expressionNode.getTextContent();
        return expression;
    }

    public byte[] performTransformation(byte[] data, int offset, int length) throws XMLException
    {
        throw new XMLException("The XPath transform needs a node-set");
    }

    /** Keeps the nodes for which the expression is true. */
    public NodeList performTransformation(NodeList nodes) throws XMLException
    {
        String text = getXPathExpressionAsString();
        if (text == null)
            throw new XMLException("XPath expression not set");
        final Node scope = expressionNode;
        try {
            javax.xml.xpath.XPath xpath = XPathFactory.newDefaultInstance().newXPath();
            xpath.setNamespaceContext(new NamespaceContext() {
                public String getNamespaceURI(String prefix)
                {
                    return scope == null ? null : scope.lookupNamespaceURI(prefix);
                }

                public String getPrefix(String uri)
                {
                    return null;
                }

                public Iterator<String> getPrefixes(String uri)
                {
                    return null;
                }
            });
            XPathExpression compiled = xpath.compile(text);
            List<Node> kept = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++)
                if ((Boolean) compiled.evaluate(nodes.item(i), XPathConstants.BOOLEAN))
                    kept.add(nodes.item(i));
            return nodeList(kept);
        } catch (XPathExpressionException e) {
            throw new XMLException("XPath transform failed: " + e.getMessage());
        }
    }
}
