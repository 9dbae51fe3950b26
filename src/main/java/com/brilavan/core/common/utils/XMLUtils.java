/*
 * Turns a flat XML string into a map from each direct child element's tag name to its trimmed
 * text. It logs and returns null when the string is null or empty, or when the parser fails.
 */
package com.brilavan.core.common.utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XMLUtils {
    private static final String TAG = "XMLUtils";

    /**
     * 把 &lt;xml&gt;&lt;key&gt;value&lt;/key&gt;...&lt;/xml&gt; 解析成 key -> value（根元素的子元素），
     * 无法解析时返回 null
     */
    public static Map<String, String> decodeXml(String xml) {
        if (xml == null || xml.length() == 0) {
            return null;
        }
        try {
            // The whole string is parsed with a default DOM builder, and getDocumentElement gives
            // the root whatever its tag name is, so the <xml> name itself is never checked.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            Map<String, String> map = new HashMap<>();
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                // Only element children count, so whitespace text between tags is skipped. A
                // repeated tag keeps its last value: <a>1</a><a>2</a> gives a -> 2. A nested
                // element contributes the joined text of all its descendants.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    map.put(node.getNodeName(), node.getTextContent().trim());
                }
            }
            return map;
        } catch (ParserConfigurationException e) {
            LogUtil.e(TAG, "decodeXml failed: " + e.getMessage());
        } catch (SAXException e) {
            LogUtil.e(TAG, "decodeXml failed: " + e.getMessage());
        } catch (IOException e) {
            LogUtil.e(TAG, "decodeXml failed: " + e.getMessage());
        }
        return null;
    }
}
