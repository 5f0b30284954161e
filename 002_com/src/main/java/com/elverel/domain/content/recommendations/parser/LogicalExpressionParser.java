package com.elverel.domain.content.recommendations.parser;

import com.elverel.domain.content.recommendations.datasources.IParsedJoinExpression;

import java.util.Collection;
import java.util.HashSet;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

/**
 * Gathers the expressions under a logical expression into one flat set.
 */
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
            // Every expression child is parsed as a comparison, nested logical ones included. The
            // sub-parser consumes that child's subtree.
            ExpressionParser expressionParser = new ExpressionParser(start, reader);
            m_parsedJoinExpressions.add(expressionParser.getExpression());
        }
    }

    public Collection<IParsedJoinExpression> getJoinExpressions() {
        return m_parsedJoinExpressions;
    }
}
