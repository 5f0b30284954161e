/*
 * Parses one datasource-dependencies element of a worksheet. Its datasource attribute becomes the
 * name, and each column child goes to a FieldParser whose result joins the field set.
 * getDatasource returns a view over these fields, which is complete only after the constructor's
 * parse finishes.
 */
package com.elverel.domain.content.recommendations.parser;

import com.elverel.domain.content.recommendations.datasources.IParsedField;
import com.elverel.domain.content.recommendations.workbooks.IParsedWorksheetDatasource;

import java.util.Collection;
import java.util.HashSet;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

public class WorksheetDatasourceParser extends LoaderBaseParser {

    private String                               m_name;
    private Collection<IParsedField>             m_fields;

    public WorksheetDatasourceParser(StartElement start, PathTrackingXMLEventReader reader) throws XMLStreamException {
        parse(start, reader);
    }

    @Override
    protected void parseSelf(StartElement start) throws XMLStreamException {
        // The name comes from the datasource attribute rather than a name attribute.
        // WorkbookBuilder matches this value against each datasource entity's getNameInTwb.
        m_name = getAttributeOrNull(start, "datasource");
        m_fields = new HashSet<>();
    }

    @Override
    protected void parseChild(StartElement start, PathTrackingXMLEventReader reader) throws XMLStreamException {
        // Children other than column are ignored, so a dependency block without columns gives an
        // empty field set.
        if (getLocalName(start).equals("column")) {
            FieldParser fieldParser = new FieldParser(start, reader);
            m_fields.add(fieldParser.getParsedField());
        }
    }

    public IParsedWorksheetDatasource getDatasource() {
        return new IParsedWorksheetDatasource() {
            @Override
            public String getName() {
                return m_name;
            }

            @Override
            public Collection<IParsedField> getFields() {
                return m_fields;
            }
        };

    }
}
