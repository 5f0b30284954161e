/*
 * Gathers the join expressions of one clause element into a set. Each expression element whose op
 * is a comparison in OP_FILTER becomes one ExpressionParser result. Any other op, including a
 * missing one, goes to LogicalExpressionParser, whose nested comparisons are flattened into the
 * same set.
 */
package com.elverel.domain.content.recommendations.parser;

import com.elverel.domain.content.recommendations.datasources.IParsedJoinExpression;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

public class JoinClauseParser extends LoaderBaseParser {
    // Static fields
    static final List<String> OP_FILTER = Arrays.asList("=", "<>", "<", "<=", ">", ">="); // operation

    // Instance
    private Collection<IParsedJoinExpression> m_parsedExpressions;

    public JoinClauseParser(StartElement start, PathTrackingXMLEventReader reader) throws XMLStreamException {
        parse(start, reader);
    }

    @Override
    protected void parseSelf(StartElement start) throws XMLStreamException {
        m_parsedExpressions = new HashSet<IParsedJoinExpression>();
    }

    @Override
    protected void parseChild(StartElement start, PathTrackingXMLEventReader reader) throws XMLStreamException {
        if (getLocalName(start).equals("expression")) {
            final String operation = getAttributeOrNull(start, "op");

            // Either sub-parser consumes the expression's subtree, so nested expressions are not
            // seen again here.
            if (OP_FILTER.contains(operation)) {
                ExpressionParser expressionParser = new ExpressionParser(start, reader);
                m_parsedExpressions.add(expressionParser.getExpression());
            }
            else {
                LogicalExpressionParser expressionParser = new LogicalExpressionParser(start, reader);
                m_parsedExpressions.addAll(expressionParser.getJoinExpressions());
            }
        }
    }

    /**
     * Returns the live set, which keeps no order of its own.
     */
    public Collection<IParsedJoinExpression> getParsedExpressions() {
        return m_parsedExpressions;
    }
}
