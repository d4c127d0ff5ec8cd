/*
 * Loads an XML file from the app's assets with a DOM parser and turns each Error element into a
 * map. The child elements item, ch-zn and en-us go under the keys item, ch and en, and any parse
 * or read failure yields an empty list.
 */
package net.cynefen.ares.framework.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtil {

    public static List<Map> readXml(String fileName, Context context) {
        //创建一个解析xml的工厂对象
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        //解析xml文档，获得document对象，代表整个文档
        Document document = null;
        InputStream is = null;
        try {
            //创建dom解析器
            DocumentBuilder db = dbf.newDocumentBuilder();
            is = context.getAssets().open(fileName);
            // Only configuration, read and parse errors are caught; the stream is closed in
            // finally whether parsing succeeded or not.
            document = db.parse(is);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        List<Map> result = new ArrayList<Map>();
        // document stays null when opening or parsing failed, so an empty list is returned.
        if (document == null) {
            return result;
        }
        // getElementsByTagName matches Error elements at any depth, in document order.
        NodeList pNodes = document.getElementsByTagName("Error");
        for (int i = 0; i < pNodes.getLength(); i++) {
            Map itemMap = new HashMap();
            Node pElement = pNodes.item(i);
            NodeList infoNodes = pElement.getChildNodes();
            for (int j = 0; j < infoNodes.getLength(); j++) {
                Node pNode = infoNodes.item(j);
                // Skips whitespace text and comment nodes between the children.
                if (pNode.getNodeType() != Node.ELEMENT_NODE) continue;
                Element pElementInfo = (Element) pNode;
                // A repeated child name overwrites the earlier value, and an Error with none of
                // these children still adds an empty map.
                if ("item".equals(pElementInfo.getNodeName())) {
                    itemMap.put("item", firstChildValue(pElementInfo));
                } else if ("ch-zn".equals(pElementInfo.getNodeName())) {
                    itemMap.put("ch", firstChildValue(pElementInfo));
                } else if ("en-us".equals(pElementInfo.getNodeName())) {
                    itemMap.put("en", firstChildValue(pElementInfo));
                }

            }
            result.add(itemMap);
        }
        return result;
    }

    private static String firstChildValue(Element element) {
        Node child = element.getFirstChild();
        // For <en-us>Timeout</en-us> the first child is the text node, giving "Timeout", and an
        // empty element gives "". Only the first child is read, so if it is an element, DOM's
        // getNodeValue gives null.
        return child == null ? "" : child.getNodeValue();
    }
}
