/*
 * Flattens a logical expression element into a set of comparison expressions. Each nested
 * expression element whose op is in JoinClauseParser.OP_FILTER becomes one IParsedJoinExpression,
 * and any other op recurses into a new LogicalExpressionParser. The element's own op is never
 * read, so the logical structure between comparisons is lost and only the leaf comparisons remain.
 */
package com.elverel.domain.content.recommendations.parser;

import com.elverel.domain.content.recommendations.datasources.IParsedJoinExpression;

import java.util.Collection;
import java.util.HashSet;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

public class LogicalExpressionParser extends LoaderBaseParser {
    // Instance Fields
    private Collection<IParsedJoinExpression> m_parsedJoinExpressions;

    public LogicalExpressionParser(StartElement start, PathTrackingXMLEventReader reader) throws XMLStreamException {
        parse(start, reader);
    }

    @Override
    protected void parseSelf(StartElement start) throws XMLStreamException {
        m_parsedJoinExpressions = new HashSet<IParsedJoinExpression>();
    }

    @Override
    protected void parseChild(StartElement start, PathTrackingXMLEventReader reader) throws XMLStreamException {
        if (getLocalName(start).equals("expression")) {
            // A comparison child is parsed as one expression. A nested logical child is parsed by
            // another LogicalExpressionParser, whose expressions are merged into this flat set.
            // Either sub-parser consumes that child's subtree.
            if (JoinClauseParser.OP_FILTER.contains(getAttributeOrNull(start, "op"))) {
                ExpressionParser expressionParser = new ExpressionParser(start, reader);
                m_parsedJoinExpressions.add(expressionParser.getExpression());
            }
            else {
                LogicalExpressionParser expressionParser = new LogicalExpressionParser(start, reader);
                m_parsedJoinExpressions.addAll(expressionParser.getJoinExpressions());
            }
        }
    }

    /**
     * Returns the live set, which is empty if the element holds no expression children.
     */
    public Collection<IParsedJoinExpression> getJoinExpressions() {
        return m_parsedJoinExpressions;
    }
}
