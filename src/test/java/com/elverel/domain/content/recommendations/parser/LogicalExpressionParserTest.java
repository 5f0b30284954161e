/*
 * Parses an XML expression tree, an OR whose second operand is an AND, and checks that the join
 * expressions the parser yields are the three comparisons at its leaves.
 */
package com.elverel.domain.content.recommendations.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.domain.content.recommendations.datasources.IParsedJoinExpression;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * A logical expression nested in another is flattened into its comparisons.
 */
class LogicalExpressionParserTest {

    @Test
    void nestedLogicalExpressionIsFlattenedIntoItsComparisons() throws Exception {
        // Field names are the op values of the leaf elements. The less-than operator is escaped as
        // &lt; inside the attribute and reads back as <.
        String xml = "<expression op='OR'>"
            + "<expression op='='><expression op='[a]'/><expression op='[b]'/></expression>"
            + "<expression op='AND'>"
            + "<expression op='='><expression op='[c]'/><expression op='[d]'/></expression>"
            + "<expression op='&lt;'><expression op='[e]'/><expression op='[f]'/></expression>"
            + "</expression>"
            + "</expression>";
        PathTrackingXMLEventReader reader =
            new PathTrackingXMLEventReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false);
        // jumpToStartElement moves the reader to the outer expression element, which the parser
        // takes as its root together with the same reader.
        LogicalExpressionParser parser =
            new LogicalExpressionParser(LoaderBaseParser.jumpToStartElement("expression", reader), reader);

        // Collecting each comparison as "left op right" into a set makes the check ignore the
        // order in which the parser yields them.
        Set<String> comparisons = new TreeSet<>();
        for (IParsedJoinExpression e : parser.getJoinExpressions()) {
            comparisons.add(e.getLeftField() + " " + e.getOperation() + " " + e.getRightField());
        }
        assertEquals(Set.of("[a] = [b]", "[c] = [d]", "[e] < [f]"), comparisons);
    }
}
