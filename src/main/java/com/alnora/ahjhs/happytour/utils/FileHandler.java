/*
 * Extracts the text of a single XML element using the platform DOM parser, which reads the whole
 * stream into memory first. Null input and every failure give an empty string.
 */
package com.alnora.ahjhs.happytour.utils;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML helpers.
 */
public class FileHandler {

    /**
     * Text of the first element named tag in the XML stream, or "" when there is none or the XML
     * cannot be read. The stream is not closed.
     */
    public static String parseByTagSingle(InputStream in, String tag) {
        if (in == null || tag == null) {
            return "";
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(in);
            NodeList list = doc.getElementsByTagName(tag);
            // Elements are listed in document order, so item(0) is the first occurrence in the
            // text, even when other copies are nested deeper.
            if (list != null && list.getLength() > 0) {
                // getTextContent joins all descendant text. For <a><b> x </b></a> with tag "b",
                // the trimmed result is "x". Child tags are flattened into their text.
                String text = list.item(0).getTextContent();
                return text == null ? "" : text.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
