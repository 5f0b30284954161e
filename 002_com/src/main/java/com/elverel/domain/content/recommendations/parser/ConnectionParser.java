/*
 * Turns one connection element into an IParsedConnection. The constructor runs the base parse
 * loop, so parseSelf records the element's own attributes in a ParsedConnectionBuilder, and
 * parseChild then sees each later start element until the connection ends. A federated connection
 * keeps its builder apart and gathers the builders of nested connection elements, each parsed by
 * its own ConnectionParser. Relation elements are handed to TableParser or JoinParser, and their
 * results are kept in two lists. getParsedConnection, called after construction, picks one builder
 * and attaches those tables and joins.
 */
package com.elverel.domain.content.recommendations.parser;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.recommendations.datasources.IParsedConnection;
import com.elverel.domain.content.recommendations.datasources.IParsedJoin;
import com.elverel.domain.content.recommendations.datasources.IParsedTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionParser extends LoaderBaseParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionParser.class);

    // Instance Fields

    private Optional<ParsedConnectionBuilder> m_federatedConnectionBuilder = Optional.empty();
    /**
     * Builders of concrete connections: the single one for a non-federated element, or one per
     * nested connection that a federated parser took in.
     */
    private List<ParsedConnectionBuilder> m_actualConnectionBuilders = new ArrayList<ParsedConnectionBuilder>();
    private List<IParsedTable> m_parsedTables = new ArrayList<IParsedTable>();
    private List<IParsedJoin> m_parsedJoins = new ArrayList<IParsedJoin>();

    public ConnectionParser(StartElement connElement, PathTrackingXMLEventReader xmlEventReader) throws XMLStreamException {
        parse(connElement, xmlEventReader);
    }

    @Override
    protected void parseSelf(StartElement start) {
        // Both checks throw IllegalStateException if parseSelf already ran on this instance; the
        // constructor's single parse call keeps them passing.
        Preconditions.checkState(!m_federatedConnectionBuilder.isPresent());
        Preconditions.checkState(m_actualConnectionBuilders.isEmpty());

        final String clazz = getAttributeOrNull(start, "class");

        ParsedConnectionBuilder builder = new ParsedConnectionBuilder();
        builder.setClass(clazz);

        // A missing class attribute gives null, which takes the non-federated branch.
        if ("federated".equals(clazz)) {
            m_federatedConnectionBuilder = Optional.of(builder);
        }
        else {
            builder.setDbName(getAttributeOrNull(start, "dbname"));
            builder.setServer(getAttributeOrNull(start, "server"));
            builder.setPort(getAttributeOrNull(start, "port"));
            builder.setSchema(getAttributeOrNull(start, "schema"));
            builder.setCatalog(getAttributeOrNull(start, "CATALOG"));
            builder.setExecCatalog(getAttributeOrNull(start, "EXECCATALOG"));
            builder.setProject(getAttributeOrNull(start, "project"));
            builder.setService(getAttributeOrNull(start, "service"));
            builder.setWarehouse(getAttributeOrNull(start, "warehouse"));
            m_actualConnectionBuilders.add(builder);
        }
    }

    @Override
    protected void parseChild(StartElement start, PathTrackingXMLEventReader reader) throws XMLStreamException {
        // 1. If this connection is a federated connection, parse the inner
        //    connection and add its connection builders to the list of
        //    actual connections.
        // 2. Parse the relation tag, if any, to join infos and add them to
        //    applicable variables
        if (m_federatedConnectionBuilder.isPresent()) {
            // The nested parser consumes the inner connection's whole subtree, so relations inside
            // it go to that parser's lists, and only its builders are copied here.
            parseInnerConnection(start, reader);
        }

        // Runs for every start element; a connection element handled above matches no relation
        // test below, so this call does nothing for it.
        parseRestOfConnection(start, reader);
    }

    private void parseRestOfConnection(StartElement startElement, PathTrackingXMLEventReader xmlEventReader) throws XMLStreamException {
        if (getLocalName(startElement).equals("relation") || getLocalName(startElement).endsWith("...relation")) {
            final String relationType = getAttributeOrNull(startElement, "type");
            // Type table or text yields one table. Other types except join are skipped, and their
            // descendants then reach parseChild one by one.
            if ("table".equals(relationType) || "text".equals(relationType)) {
                TableParser tableParser = new TableParser(startElement, xmlEventReader);
                m_parsedTables.add(tableParser.getParsedTable());
            }
            else if ("join".equals(relationType)) {
                JoinParser joinParser = new JoinParser(startElement, xmlEventReader);
                // The JoinParser always consumes the subtree, but its joins and tables are kept
                // only for a plain relation name or one ending in true...relation; for other
                // ...relation names they are read and dropped.
                if (getLocalName(startElement).equals("relation") || getLocalName(startElement).endsWith("true...relation")) {
                    m_parsedJoins.addAll(joinParser.getParsedJoins());
                    m_parsedTables.addAll(joinParser.getParsedTables());
                }
            }
        }
    }

    private void parseInnerConnection(StartElement start, PathTrackingXMLEventReader reader) throws XMLStreamException {
        if (getLocalName(start).equals("connection")) {
            ConnectionParser innerConnectionParser = new ConnectionParser(start, reader);
            m_actualConnectionBuilders.addAll(innerConnectionParser.m_actualConnectionBuilders);
        }
    }

    public IParsedConnection getParsedConnection() {
        // Exactly one concrete builder wins, so a federated connection with one inner connection
        // reports that inner one. With zero, or two or more, the federated builder is used; for
        // example, federated with two inner connections gives size 2, so the federated builder is
        // returned.
        ParsedConnectionBuilder builder = (m_actualConnectionBuilders.size() == 1) ? m_actualConnectionBuilders.get(0) : m_federatedConnectionBuilder
                .orElse(null);
        if (builder == null) {
            return null;
        }
        // These calls add to the builder's lists each time, so a second call appends the same
        // joins and tables again.
        builder.addAllParsedJoins(m_parsedJoins);
        builder.addAllParsedTables(m_parsedTables);
        return builder.build();
    }

}
