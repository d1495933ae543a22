/*
 * Replacement for the Cert-J toolkit class of this name: the DOM helper that the XPath context
 * of Reference.resolveId works with (Xalan's DOM level 2 helper).
 */
package com.rsa.certj.xml;

import org.apache.xpath.DOM2Helper;

public class DOM2HelperExt extends DOM2Helper
{
}
