/*
 * Parses a datasource element into its name, caption, one connection and a set of fields. Both
 * constructors end in the base parse loop. The stream constructor first builds a
 * PathTrackingXMLEventReader, taking the StAX implementation choice from the feature flags, and
 * skips ahead to the first datasource element. During the loop, connection elements go to
 * ConnectionParser and column elements go to FieldParser, and getParsedDatasource then exposes the
 * collected values.
 */
package com.elverel.domain.content.recommendations.parser;

import com.elverel.domain.content.recommendations.IFeatureFlags;
import com.elverel.domain.content.recommendations.datasources.IDatasourceParser;
import com.elverel.domain.content.recommendations.datasources.IParsedConnection;
import com.elverel.domain.content.recommendations.datasources.IParsedDatasource;
import com.elverel.domain.content.recommendations.datasources.IParsedField;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

/**
 * This class parses the given tds stream and exposes the name and connection properties of the parsed datasource.
 */
public class DatasourceParser extends LoaderBaseParser implements IDatasourceParser {
    // Instance Fields
    private String m_tdsName;
    private String m_tdsCaption;
    private IParsedConnection m_parsedConnection;
    /**
     * Holds anonymous IParsedField objects, which keep Object identity equality, so two columns
     * with equal names still count as two entries.
     */
    private Set<IParsedField> m_parsedFields;

    public DatasourceParser(StartElement tdsElement, PathTrackingXMLEventReader xmlEventReader) throws XMLStreamException {
        parse(tdsElement, xmlEventReader);
    }

    /**
     * Initializes the parser to wrap tds data from a stream. Only the datasource definition is parsed.
     *
     * @param tdsXml - the tds inputStream to parse
     */
    public DatasourceParser(InputStream tdsXml, IFeatureFlags featureFlags) throws XMLStreamException {
        PathTrackingXMLEventReader xmlEventReader = new PathTrackingXMLEventReader(
                tdsXml,
                featureFlags.getUseJvmStaxImplementation());
        // jumpToStartElement has already read the datasource start event, so parse's loop begins
        // with the events after it.
        StartElement element = jumpToStartElement("datasource", xmlEventReader);
        parse(element, xmlEventReader);
    }

    @Override
    protected void parseSelf(StartElement start) {
        // Created here so that parseChild, which runs only after parseSelf, always has a set to
        // add to.
        m_parsedFields = new HashSet<IParsedField>();

        m_tdsName = getAttributeOrNull(start, "name");
        m_tdsName = (m_tdsName == null) ? getAttributeOrNull(start, "formatted-name") : m_tdsName; // fall back to 'formatted-name' when 'name' is missing
        m_tdsCaption = getAttributeOrNull(start, "caption");
        m_parsedConnection = null; // we should have only one connection, which is actually multiple nested ones
    }

    @Override
    protected void parseChild(StartElement startElement, PathTrackingXMLEventReader xmlEventReader) throws XMLStreamException {
        final String startElementName = getLocalName(startElement);

        // Only a connection element met while the field is still null is parsed. The nested
        // ConnectionParser consumes its subtree, so inner connections never reach this method.
        // Later connection elements are not consumed, and columns inside them are then collected
        // like any others.
        if (startElementName.equals("connection") && m_parsedConnection == null) {
            ConnectionParser connectionParser = new ConnectionParser(startElement, xmlEventReader);
            m_parsedConnection = connectionParser.getParsedConnection();
        }
        else if (startElementName.equals("column")) {
            // Column elements are matched at any depth not consumed by a sub-parser, since the
            // base loop passes every start element here.
            FieldParser fieldParser = new FieldParser(startElement, xmlEventReader);
            m_parsedFields.add(fieldParser.getParsedField());
        }
    }

    @Override
    public IParsedDatasource getParsedDatasource() {
        // The getters read the parser's fields at call time, and getFields returns the live set
        // itself.
        return new IParsedDatasource() {
            @Override
            public String getName() {
                return m_tdsName;
            }

            @Override
            public String getCaption() {
                return m_tdsCaption;
            }

            @Override
            public IParsedConnection getConnection() {
                return m_parsedConnection;
            }

            @Override
            public Collection<IParsedField> getFields() {
                return m_parsedFields;
            }
        };
    }

    @Override
    @Deprecated
    public IParsedDatasource parseDatasource() {
        return getParsedDatasource();
    }
}
