package com.elverel.utils.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A DOM parser made by {@link SafeDocumentBuilderFactory}: no document type declarations.
 */
public class SafeDocumentBuilder
{
    private final DocumentBuilder m_builder;

    SafeDocumentBuilder(DocumentBuilder builder)
    {
        m_builder = builder;
    }

    public Document parse(File file) throws SAXException, IOException
    {
        return m_builder.parse(file);
    }

    public Document parse(InputStream in) throws SAXException, IOException
    {
        return m_builder.parse(in);
    }

    public Document parse(InputSource source) throws SAXException, IOException
    {
        return m_builder.parse(source);
    }

    public Document newDocument()
    {
        return m_builder.newDocument();
    }
}
