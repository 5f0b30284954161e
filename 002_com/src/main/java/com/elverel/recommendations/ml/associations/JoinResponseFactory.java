/*
 * Builds a JoinRelationResponse tree from a TableJoin. Both tables are reduced to bare names by
 * TableEntity and wrapped as relations aliased LEFT_TABLE and RIGHT_TABLE. Each join expression
 * becomes an operator node comparing fields qualified with those aliases. Several expressions are
 * gathered under one AND node, and the join operator's representation labels the root.
 */
package com.elverel.recommendations.ml.associations;

import com.elverel.domain.recommendations.JoinClauseResponse;
import com.elverel.domain.recommendations.JoinExpressionResponse;
import com.elverel.domain.recommendations.JoinRelationResponse;
import com.elverel.recommendations.graph.domain.TableEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds join relation responses from table joins.
 */
class JoinResponseFactory {
    /**
     * These aliases appear both as relation names and inside qualified field references, so the
     * two uses must stay identical.
     */
    private static final String LEFT_TABLE_NAME = "LEFT_TABLE";
    private static final String RIGHT_TABLE_NAME = "RIGHT_TABLE";

    public static JoinRelationResponse create(TableJoin tableJoin) {
        String leftTable = TableEntity.tableFromFullyQualifiedTable(tableJoin.getLeftTable());
        String rightTable = TableEntity.tableFromFullyQualifiedTable(tableJoin.getRightTable());
        JoinRelationResponse leftTableRelation = JoinRelationResponse.table(LEFT_TABLE_NAME, leftTable);
        JoinRelationResponse rightTableRelation = JoinRelationResponse.table(RIGHT_TABLE_NAME, rightTable);

        JoinClauseResponse clause = createClause(tableJoin.getExpressions());
        // The operator's representation string becomes the join type, while each expression keeps
        // its own comparison operator.
        String operator = tableJoin.getOperator().representation();

        return JoinRelationResponse.join(operator, clause, leftTableRelation, rightTableRelation);
    }

    private static JoinClauseResponse createClause(Collection<TableJoinExpression> expressions) {
        List<JoinExpressionResponse> resultExprs =
                expressions.stream().map(JoinResponseFactory::createExpression).collect(Collectors.toList());

        // For example, the expressions a=b and c=d give a clause holding one AND(a=b, c=d) node. A
        // single expression stays as it is, and no expressions give an empty clause.
        if (resultExprs.size() > 1) {
            JoinExpressionResponse andExpression = new JoinExpressionResponse("AND", resultExprs);
            resultExprs = Collections.singletonList(andExpression);
        }

        return new JoinClauseResponse(resultExprs);
    }

    private static JoinExpressionResponse createExpression(TableJoinExpression expression) {
        // The left field is always qualified with the left alias and the right field with the
        // right alias, so expression direction must match the table order.
        JoinExpressionResponse left = new JoinExpressionResponse(qualifyField(LEFT_TABLE_NAME, expression.getLeftField()));
        JoinExpressionResponse right = new JoinExpressionResponse(qualifyField(RIGHT_TABLE_NAME, expression.getRightField()));

        return new JoinExpressionResponse(expression.getOperator().representation(), left, right);
    }

    private static String qualifyField(String tableName, String fieldName) {
        // For example, LEFT_TABLE and "id" give "[LEFT_TABLE].[id]"; brackets already in a field
        // name are not escaped.
        return "[" + tableName + "]" + ".[" + fieldName + "]";
    }
}
