/*
 * Replacement for the Cert-J toolkit class of this name: the registry of KeyInfo classes that
 * KeyInfo.getInstance and the signature parser make KeyInfo entries from, by name.
 */
package com.rsa.certj.xml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyInfoUtils
{
    private static final Map<String, KeyInfo> classes = new ConcurrentHashMap<>();

    /** Registers the class of keyInfo under its getKeyInfoName(). */
    public static void addKeyInfoClass(KeyInfo keyInfo)
    {
        classes.put(keyInfo.getKeyInfoName(), keyInfo);
    }

    /** A new entry of the class registered under name, or null when none is. */
    static KeyInfo newKeyInfo(String name)
    {
        KeyInfo prototype = classes.get(name);
        if (prototype == null)
            return null;
        try {
            return (KeyInfo) prototype.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
