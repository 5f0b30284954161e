/*
 * Reads a dashboard element's name attribute and exposes it as an IParsedDashboard.
 */
package com.elverel.domain.content.recommendations.parser;

import com.elverel.domain.content.recommendations.workbooks.IDashboardParser;
import com.elverel.domain.content.recommendations.workbooks.IParsedDashboard;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DashboardParser extends LoaderBaseParser implements IDashboardParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(DashboardParser.class.getName());

    // Instance Fields

    private String m_name;

    public DashboardParser(StartElement element, PathTrackingXMLEventReader xmlEventReader) throws XMLStreamException {
        parse(element, xmlEventReader);
    }

    @Override
    protected void parseSelf(StartElement element) {
        m_name = getAttributeOrNull(element, "name");
        LOGGER.debug("Parsed dashboard. ");
    }

    /**
     * The base loop still passes every descendant start element here and they are ignored, so the
     * reader moves past the dashboard's end before the constructor returns.
     */
    @Override
    protected void parseChild(StartElement element, PathTrackingXMLEventReader xmlEventReader) throws XMLStreamException {
        // We don't want to traverse any child here.
    }

    @Override
    public IParsedDashboard getParsedDashboard() {
        // The returned object reads m_name on each call rather than copying it; a null name means
        // the attribute was absent.
        return new IParsedDashboard() {
            @Override
            public String getName() {
                return m_name;
            }
        };
    }
}
