package com.elverel.domain.content.recommendations.datasources;

/**
 * Interface representing a join expression.
 */
public interface IParsedJoinExpression
{
    String getOperation();
    /**
     * These are raw strings. A value shaped [TABLE].[COLUMN] can be split with
     * JoinColumnReference.parse.
     */
    String getLeftField();
    String getRightField();
}
