/*
 * Parses a join relation element into a list of IParsedJoin and a set of IParsedTable. parseSelf
 * reads the join attribute, and each clause element of type join becomes one IParsedJoin built
 * through JoinClauseParser. Nested join relations recurse through another JoinParser whose results
 * are merged, and table relations go to TableParser. A nested JoinParser reads the join type from
 * its own element, so a tree of joins flattens into one list in which each entry keeps its own
 * type.
 */
package com.elverel.domain.content.recommendations.parser;

import com.elverel.domain.content.recommendations.datasources.IParsedJoin;
import com.elverel.domain.content.recommendations.datasources.IParsedJoinExpression;
import com.elverel.domain.content.recommendations.datasources.IParsedTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

public class JoinParser extends LoaderBaseParser {
    // Instance Variables

    private String m_joinType;
    /**
     * Kept in document order: a nested join's entries are appended where its relation element is
     * met, before or after this element's own clause.
     */
    private List<IParsedJoin> m_parsedJoins;
    private Collection<IParsedTable> m_parsedTables;

    JoinParser(StartElement joinElement, PathTrackingXMLEventReader xmlEventReader) throws XMLStreamException {
        parse(joinElement, xmlEventReader);
    }

    @Override
    protected void parseSelf(StartElement start) throws XMLStreamException {
        m_joinType = getAttributeOrNull(start, "join");
        m_parsedJoins = new ArrayList<IParsedJoin>();
        m_parsedTables = new HashSet<IParsedTable>();
    }

    @Override
    protected void parseChild(StartElement startElement, PathTrackingXMLEventReader xmlEventReader) throws XMLStreamException {

        // Both the element name and the type must match. A clause of another type is not consumed,
        // so expressions inside it then reach this method and match nothing.
        if (getLocalName(startElement).equals("clause") && "join".equals(getAttributeOrNull(startElement, "type"))) {
            final JoinClauseParser clauseParser = new JoinClauseParser(startElement, xmlEventReader);
            Collection<IParsedJoinExpression> expressions = clauseParser.getParsedExpressions();
            m_parsedJoins.add(parsedJoin(m_joinType, expressions));
        }
        else if (getLocalName(startElement).equals("relation")) {
            String relationType = getAttributeOrNull(startElement, "type");
            if ("join".equals(relationType)) {
                JoinParser innerJoinParser = new JoinParser(startElement, xmlEventReader);
                m_parsedJoins.addAll(innerJoinParser.getParsedJoins());
                m_parsedTables.addAll(innerJoinParser.getParsedTables());
            }
            else if ("table".equals(relationType)) {
                TableParser joinTableParser = new TableParser(startElement, xmlEventReader);
                m_parsedTables.add(joinTableParser.getParsedTable());
            }
        }
    }

    /**
     * Captures its arguments, so each IParsedJoin keeps the expression set of the clause it came
     * from.
     */
    private IParsedJoin parsedJoin(final String joinType, final Collection<IParsedJoinExpression> joinExpressions) {
        return new IParsedJoin() {
            @Override
            public String getJoinType() {
                return joinType;
            }

            @Override
            public Collection<IParsedJoinExpression> getJoinExpressions() {
                return joinExpressions;
            }
        };
    }

    public List<IParsedJoin> getParsedJoins() {
        return m_parsedJoins;
    }

    public Collection<IParsedTable> getParsedTables() {
        return m_parsedTables;
    }
}
