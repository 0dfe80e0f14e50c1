/*
 * Parses a COLLADA stream into a W3C DOM with the platform's default DocumentBuilderFactory;
 * parser configuration and XML syntax errors reach the caller wrapped in an IOException.
 */
package app.engine.core.graphics.model3d.io;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * A parsed COLLADA (.dae) file.
 */
public class ColladaDocument {

    public Document document;

    public ColladaDocument(InputStream in) throws IOException {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }
}
