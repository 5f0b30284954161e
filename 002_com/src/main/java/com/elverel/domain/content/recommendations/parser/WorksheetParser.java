/*
 * Parses a worksheet element into its name and the datasource-dependencies blocks it holds. Each
 * block goes to a WorksheetDatasourceParser sharing the same reader. WorkbookParser builds one of
 * these per worksheet element and keeps the view from getParsedWorksheet. That view returns the
 * live fields, so it is complete only after construction.
 */
package com.elverel.domain.content.recommendations.parser;

import com.elverel.domain.content.recommendations.workbooks.IParsedWorksheet;
import com.elverel.domain.content.recommendations.workbooks.IParsedWorksheetDatasource;

import java.util.Collection;
import java.util.HashSet;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

public class WorksheetParser extends LoaderBaseParser {

    private String m_name;
    private Collection<IParsedWorksheetDatasource> m_datasourceDependencies;

    public WorksheetParser(StartElement start, PathTrackingXMLEventReader reader) throws XMLStreamException {
        parse(start, reader);
    }

    @Override
    protected void parseSelf(StartElement start) throws XMLStreamException {
        m_datasourceDependencies = new HashSet<>();
        m_name = getAttributeOrNull(start, "name");

    }

    @Override
    protected void parseChild(StartElement start, PathTrackingXMLEventReader reader) throws XMLStreamException {

        // Only datasource-dependencies children are collected. A worksheet with none gives an
        // empty dependency set, not null.
        if (getLocalName(start).equals("datasource-dependencies")) {
            WorksheetDatasourceParser worksheetDatasourceParser = new WorksheetDatasourceParser(start, reader);
            m_datasourceDependencies.add(worksheetDatasourceParser.getDatasource());
        }
    }

    public IParsedWorksheet getParsedWorksheet() {

        return new IParsedWorksheet() {
            @Override
            public String getName() {
                return m_name;
            }

            @Override
            public Collection<IParsedWorksheetDatasource> getDatasourceDependencies() {
                return m_datasourceDependencies;
            }
        };
    }
}
