/*
 * Stand-in for ksoap2-android's SoapObject, written for this project: a named element in a namespace with named
 * properties, written as child elements (XML-escaped) and read back from a reply's child elements.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public SoapObject() {
        this("", "");
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // A second value under the same name replaces the first, while ksoap2 appends it as a
        // further property.
        properties.put(name, value);
        return this;
    }

    public String getPropertyAsString(String name) {
        if (!properties.containsKey(name)) throw new RuntimeException("illegal property: " + name);
        return String.valueOf(properties.get(name));
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(name).append('{');
        properties.forEach((k, v) -> b.append(k).append('=').append(v).append("; "));
        return b.append('}').toString();
    }

    /** dotNet: the element declares its namespace as the default one, so the properties share it. */
    String toXml(boolean dotNet) {
        String tag = dotNet ? name : "n0:" + name;
        StringBuilder b = new StringBuilder("<").append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(namespace)).append("\">");
        properties.forEach((k, v) -> b.append('<').append(k).append('>').append(escape(String.valueOf(v))).append("</").append(k).append('>'));
        return b.append("</").append(tag).append('>').toString();
    }

    /** Child elements become properties: nested SoapObjects where they have element children, else their text. */
    static SoapObject read(Element element) {
        SoapObject o = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element c)
                o.properties.putIfAbsent(c.getLocalName(), c.getElementsByTagName("*").getLength() > 0 ? read(c) : c.getTextContent());
        return o;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
