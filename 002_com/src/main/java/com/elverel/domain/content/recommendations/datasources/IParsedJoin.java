package com.elverel.domain.content.recommendations.datasources;

import java.util.Collection;

/**
 * An interface to represent a join in a datasource connection.
 */
public interface IParsedJoin
{
    /**
     * @return the join type.
     */
    String getJoinType();

    /**
     * @return collection of join expressions defining criteria for joining columns on tables.
     */
    Collection<IParsedJoinExpression> getJoinExpressions();
}
