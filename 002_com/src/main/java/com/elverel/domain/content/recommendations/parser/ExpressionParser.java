/*
 * Parses one comparison expression element into an IParsedJoinExpression. Its operation is the
 * element's op attribute, and its left and right fields are the op attributes of nested expression
 * elements, in document order.
 */
package com.elverel.domain.content.recommendations.parser;

import com.elverel.domain.content.recommendations.datasources.IParsedJoinExpression;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

public class ExpressionParser extends LoaderBaseParser {
    // Instance
    private String m_operation;
    private List<String> m_operands;

    public ExpressionParser(StartElement start, PathTrackingXMLEventReader reader) throws XMLStreamException {
        parse(start, reader);
    }

    @Override
    protected void parseSelf(StartElement start) throws XMLStreamException {
        m_operation = getAttributeOrNull(start, "op");
        m_operands = new ArrayList<String>();
    }

    @Override
    protected void parseChild(StartElement start, PathTrackingXMLEventReader reader) throws XMLStreamException {
        // No sub-parser consumes these, so expression elements at any depth inside this one are
        // collected.
        if (getLocalName(start).equals("expression")) {
            m_operands.add(getAttributeOrNull(start, "op"));
        }
    }

    public IParsedJoinExpression getExpression() {
        return new IParsedJoinExpression() {

            @Override
            public String getOperation() {
                return m_operation;
            }

            @Override
            public String getLeftField() {
                // A missing operand gives null: with one nested expression, the left field is its
                // op and the right is null. A third or later operand is stored but never returned.
                return m_operands.size() > 0 ? m_operands.get(0) : null;
            }

            @Override
            public String getRightField() {
                return m_operands.size() > 1 ? m_operands.get(1) : null;
            }

        };
    }
}
