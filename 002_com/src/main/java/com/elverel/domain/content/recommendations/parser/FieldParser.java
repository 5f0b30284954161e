/*
 * Reads a column element's name and caption into an IParsedField; since parseChild is not
 * overridden, the base loop reads through the column's children and ignores them.
 */
package com.elverel.domain.content.recommendations.parser;

import com.elverel.domain.content.recommendations.datasources.IParsedField;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

public class FieldParser extends LoaderBaseParser {

    // Instance

    private String m_fieldName;
    private String m_fieldCaption;

    public FieldParser(StartElement fieldStartElement, PathTrackingXMLEventReader reader) throws XMLStreamException {
        parse(fieldStartElement, reader);
    }

    public IParsedField getParsedField() {
        return new IParsedField() {

            @Override
            public String getName() {
                return m_fieldName;
            }

            @Override
            public String getCaption() {
                return m_fieldCaption;
            }
        };
    }

    @Override
    protected void parseSelf(StartElement start) {
        m_fieldName = getAttributeOrNull(start, "name");
        m_fieldCaption = getAttributeOrNull(start, "caption");
        // The caption falls back to the name, so a column with only a name reports it for both;
        // both stay null if neither attribute exists.
        m_fieldCaption = (m_fieldCaption == null) ? m_fieldName : m_fieldCaption;
    }
}
