/*
 * Converts between dom4j element trees and XML text. build and parseWithSAX parse a string or a
 * stream into its root element through a reader from createReader, while deflat turns a tree back
 * into one compact tag string. Parse failures become a TransactionException carrying
 * XML_UTIL_ERROR and the parser's message. main builds a small nested sample and prints its
 * serialized form.
 */
package com.lormeza.enets2.transaction.util;

import com.lormeza.enets2.transaction.umapi.exceptions.TransactionError;
import com.lormeza.enets2.transaction.umapi.exceptions.TransactionException;
import com.lormeza.enets2.transaction.umapi.logging.logger;

import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtil {
    /**
     * Prints the tree in one line, e.g.
     * <eNETS><mid>012<tid>t123<credit><payment_type>SALE<pan>…</pan></payment_type></credit></tid></mid></eNETS>,
     * where each parent's text comes before its children.
     */
    public static void main(String[] args) {
        Element root = new DocumentFactory().createElement("eNETS");
        Element mid = root.addElement("mid");
        mid.setText("012");
        Element tid = mid.addElement("tid");
        tid.setText("t123");
        Element credit = tid.addElement("credit");
        Element payment_type = credit.addElement("payment_type");
        payment_type.setText("SALE");
        Element pan = payment_type.addElement("pan");
        pan.setText("4444555511110000");

        StringBuffer sb = new StringBuffer();
        deflat(root, sb);
        System.out.println(sb.toString());
    }

    // Writes the element tree as plain tags with text only; attributes are not written.
    public static void deflat(Element e, StringBuffer sb) {
        String name = e.getName();
        // elements() returns only child elements, so text is taken through getText rather than
        // walked as separate nodes.
        final List children = e.elements();
        if (children.size() == 0) {
            sb.append("<" + name + ">" + escape(e.getText()) + "</" + name + ">");
            return;
        }
        // The element's own text is always written before all children, so text that sat between
        // or after children moves to the front.
        sb.append("<" + name + ">" + escape(e.getText()));
        int childrenNum = children.size();
        for (int i = 0; i < childrenNum; i++) {
            Element child = (Element) children.get(i);
            deflat(child, sb);
        }
        sb.append("</" + name + ">");
    }

    private static String escape(String text) {
        // & must be replaced first; otherwise the & inside an inserted &lt; would become &amp;lt;.
        // Example: "a<b&c" becomes "a&lt;b&amp;c". Quotes stay as they are, since no attributes
        // are written.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static Element parseWithSAX(InputStream xmlDocument) throws TransactionException {
        try {
            SAXReader reader = createReader();
            Document document = reader.read(xmlDocument);
            if (document == null) {
                return null;
            }
            return document.getRootElement();
        } catch (DocumentException de) {
            // The stack trace goes to standard error here, while build logs through logger
            // instead.
            de.printStackTrace();
            throw new TransactionException(TransactionError.XML_UTIL_ERROR, de.getMessage());
        }
    }

    public static Element build(String xml) throws TransactionException {
        try {
            // The string is read as characters through a StringReader, so the parser does not
            // decode bytes from it.
            Document document = createReader().read(new InputSource(new StringReader(xml)));
            if (document == null) {
                return null;
            }
            return document.getRootElement();
        } catch (DocumentException de) {
            logger.error(de, XMLUtil.class);
            throw new TransactionException(TransactionError.XML_UTIL_ERROR, de.getMessage());
        }
    }

    // Reader that does not resolve external entities or load external DTDs.
    private static SAXReader createReader() {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException se) {
            // the underlying parser does not support these features; keep its defaults
        }
        return reader;
    }
}
