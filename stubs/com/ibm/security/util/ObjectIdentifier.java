/*
 * Stand-in for the object identifier class of the maker's own JDK, which
 * this JDK lacks: an OID held in its dotted form. Only the members the
 * project calls.
 */
package com.ibm.security.util;

public class ObjectIdentifier {

    private final String id;

    public ObjectIdentifier(String id) {
        this.id = id;
    }

    public ObjectIdentifier(int[] components) {
        StringBuilder dotted = new StringBuilder();
        for (int component : components) {
            dotted.append(dotted.length() == 0 ? "" : ".").append(component);
        }
        id = dotted.toString();
    }

    public String toString() {
        return id;
    }
}
