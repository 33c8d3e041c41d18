package com.dalrevio.util;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlEditor {

    /**
     * Rewrites the manifest file in place. Parse, I/O and transform failures are thrown on to the
     * caller.
     */
    public static void rewriteManifest(String manifestPath, String packageAttribute, String newPackageName) {
        File manifestXml = new File(manifestPath);
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // refuse DTDs so no external entities get resolved, where the parser supports it
        try {
            docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        try {

            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document xmlDoc = docBuilder.parse(manifestXml);
            Element manifest = xmlDoc.getDocumentElement();
            String oldPackage = null;
            if (manifest.getNodeName().equalsIgnoreCase("manifest")) {
                // This is read before the overwrite below because the old value becomes the prefix
                // for relative component names. It stays null when the root element is not
                // manifest.
                oldPackage = manifest.getAttribute(packageAttribute);

                //just change the package attribute in manifest node
                manifest.setAttribute(packageAttribute, newPackageName);
            }

            NodeList list = manifest.getChildNodes();
            for (int i = 0; i < list.getLength(); ++i) {
                if (list.item(i).getNodeType() != Node.ELEMENT_NODE)
                    continue;
                if (list.item(i).getNodeName().equalsIgnoreCase("application")) {
                    Element application = (Element) list.item(i);

                    //prefix android:name of the application node with the old package if it is a relative name
                    if (application.hasAttribute("android:name") && application.getAttribute("android:name").startsWith(".")) {
                        // Example: old package com.a.b and name .Main give com.a.b.Main.
                        application.setAttribute("android:name", oldPackage + application.getAttribute("android:name"));
                    }

                    NodeList applicationChildren = application.getChildNodes();
                    for (int j = 0; j < applicationChildren.getLength(); ++j) {
                        if (applicationChildren.item(j).getNodeType() != Node.ELEMENT_NODE)
                            continue;

                        //remove all providers
                        if (applicationChildren.item(j).getNodeName().equalsIgnoreCase("activity")
                                || applicationChildren.item(j).getNodeName().equalsIgnoreCase("service")
                                || applicationChildren.item(j).getNodeName().equalsIgnoreCase("receiver")) {
                            Element child = (Element) applicationChildren.item(j);

                            //prefix relative android:name attributes with the old package too.
                            if (child.hasAttribute("android:name") && child.getAttribute("android:name").startsWith(".")) {
                                child.setAttribute("android:name", oldPackage + child.getAttribute("android:name"));
                            }
                        } else if (applicationChildren.item(j).getNodeName().equalsIgnoreCase("provider")) {
                            // the list is live: the next child moves into this index
                            application.removeChild(applicationChildren.item(j--));
                        }
                    }
                } else if (list.item(i).getNodeName().equalsIgnoreCase("permission") ||
                        list.item(i).getNodeName().equalsIgnoreCase("uses-permission")) {
                    Element child = (Element) list.item(i);

                    // Any name containing permission.C2D_MESSAGE is replaced whole; for example,
                    // newPackageName x.y gives x.y.permission.C2D_MESSAGE.
                    if (child.hasAttribute("android:name") && child.getAttribute("android:name").contains("permission.C2D_MESSAGE")) {
                        child.setAttribute("android:name", newPackageName + ".permission.C2D_MESSAGE");
                    }
                }
            }

            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();

            DOMSource source = new DOMSource(xmlDoc);
            // The output overwrites the same file that was parsed, after all edits are made.
            StreamResult result = new StreamResult(manifestXml);
            transformer.transform(source, result);

        } catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the text of the first string element whose attributeName attribute equals app_name,
     * ignoring case. A missing file returns silently, and errors are printed rather than thrown.
     */
    public static void setAppName(String stringsPath, String attributeName, String appName) {
        File stringsXml = new File(stringsPath);
        if (!stringsXml.exists()) {
            return;
        }
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // refuse DTDs so no external entities get resolved, where the parser supports it
        try {
            docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        try {

            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document xmlDoc = docBuilder.parse(stringsXml);
            Element resources = xmlDoc.getDocumentElement();
            if (resources.getNodeName().equalsIgnoreCase("resources")) {

                NodeList list = resources.getChildNodes();
                for (int i = 0; i < list.getLength(); ++i) {
                    if (list.item(i).getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    if (list.item(i).getNodeName().equalsIgnoreCase("string")) {
                        Element string = (Element) list.item(i);
                        if (string.hasAttribute(attributeName) && string.getAttribute(attributeName).equalsIgnoreCase("app_name")) {
                            // This replaces the element's text, and gives an empty element one.
                            string.setTextContent(appName);
                            break;
                        }
                    }
                }
            }

            // This is reached even when nothing matched or the root is not resources, so the file
            // is rewritten after every successful parse.
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();

            DOMSource source = new DOMSource(xmlDoc);
            StreamResult result = new StreamResult(stringsXml);
            transformer.transform(source, result);

        } catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
            e.printStackTrace();
        }
    }

}
