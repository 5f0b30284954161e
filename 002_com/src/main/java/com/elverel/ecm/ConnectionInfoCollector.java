/*
 * Builds an XML string describing a data source's connection and extract settings, pulling each
 * attribute value on demand from the lookup function given at construction. The constructor opens
 * the document. Callers then nest elements through the start*Element and endElement calls, in
 * document order. finish closes the document and returns the text. Every writer method needs the
 * open XML writer, so finish or close must be the last call made.
 */
package com.elverel.ecm;

import java.io.IOException;
import java.io.StringWriter;
import java.util.function.Function;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Writes the known data source, extract and connection attributes, as looked up through the
// given function, into an XML document that is returned by finish().
final class ConnectionInfoCollector implements AutoCloseable {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ConnectionInfoCollector.class);

    private StringWriter m_stringWriter = new StringWriter();
    private XMLStreamWriter m_xmlWriter;
    private final Function<String, String> m_getAttribute;

    private static final String S_ATTRS_EXTRACT_CONNECTION[] = {
            "directory", "filename", "server", "port", "dbname", "extract-engine", "db-format", "update-time"};
    private static final String S_ATTRS_EXTRACT[] = {"enabled"};
    private static final String[] S_ATTRS_DATASOURCE = {"hasconnection", "inline", "version", "source-platform"};

    /**
     * Any failure while creating the writer releases the buffer before propagating. Rethrowing the
     * Throwable compiles because Java's precise rethrow limits it to what the try block can throw.
     */
    ConnectionInfoCollector(final Function<String, String> getAttribute) throws XMLStreamException {
        m_getAttribute = getAttribute;
        try {
            final XMLOutputFactory xmlOutputFactory = XMLOutputFactory.newInstance();
            m_xmlWriter = xmlOutputFactory.createXMLStreamWriter(m_stringWriter);
            m_xmlWriter.writeStartDocument();
        } catch (Throwable t) {
            close();
            throw t;
        }
    }

    void startElement(final String element) throws XMLStreamException {
        m_xmlWriter.writeStartElement(element);
    }

    void endElement() throws XMLStreamException {
        m_xmlWriter.writeEndElement();
    }

    void startExtractElement() throws XMLStreamException {
        startElement("extract");
        writeAttributes(S_ATTRS_EXTRACT);
    }

    void startDatasourceElement() throws XMLStreamException {
        startElement("datasource");
        writeAttributes(S_ATTRS_DATASOURCE);
    }

    void startConnectionElement() throws XMLStreamException {
        startElement("connection");
        writeConnectionAttributes();
    }

    /**
     * Writes an empty connection element that carries the same attributes as
     * startConnectionElement.
     */
    void writeConnectionElement() throws XMLStreamException {
        startConnectionElement();
        endElement();
    }

    /**
     * The class attribute is written alone unless the connection looks like an extract: class
     * "dataengine" or "hyper", or any non-null extract-engine value. For example, class
     * "sqlserver" with no extract-engine yields only class="sqlserver". The same class with
     * extract-engine "x" also adds every non-null extract connection attribute, extract-engine
     * included.
     */
    private void writeConnectionAttributes() throws XMLStreamException {
        final String klass = m_getAttribute.apply("class");
        if (klass != null)
            m_xmlWriter.writeAttribute("class", klass);

        final String extractEngine = m_getAttribute.apply("extract-engine");
        if ("dataengine".equals(klass) || "hyper".equals(klass) || extractEngine != null)
            writeAttributes(S_ATTRS_EXTRACT_CONNECTION);
    }

    /**
     * Attributes whose lookup returns null are left out rather than written empty, and the written
     * ones follow the array's order.
     */
    private void writeAttributes(final String... attrs) throws XMLStreamException {
        for (final String attr : attrs) {
            final String value = m_getAttribute.apply(attr);
            if (value != null)
                m_xmlWriter.writeAttribute(attr, value);
        }
    }

    /**
     * writeEndDocument closes any elements still open, so callers need not balance every start
     * call. The buffer is read before close because close drops the StringWriter reference.
     */
    String finish() throws XMLStreamException {
        m_xmlWriter.writeEndDocument();
        m_xmlWriter.flush();
        final String result = m_stringWriter.getBuffer().toString();
        close();
        return result;
    }

    /**
     * After the first call both fields are null, so a repeated call does nothing. The XML writer
     * is dropped here without being closed itself.
     */
    @Override
    public void close() {
        if (m_stringWriter != null) {
            try {
                m_stringWriter.close();
            } catch (IOException ex) {
                S_LOGGER.error("IOException in StringWriter.close()", ex);
            }
            m_stringWriter = null;
        }
        m_xmlWriter = null;
    }
}
