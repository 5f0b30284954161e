package com.elverel.domain.content.recommendations.datasources;

/**
 * Interface providing a way to parse a datasource.
 */
public interface IDatasourceParser
{
    /**
     * @deprecated Please use {@link #getParsedDatasource() getParsedDatasource} instead.
     */
    @Deprecated
    IParsedDatasource parseDatasource();

    /**
     * The parser built in load reads from a stream that is closed when load returns.
     */
    IParsedDatasource getParsedDatasource();
}
