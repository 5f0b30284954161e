package com.elverel.domain.content.recommendations.datasources;

import java.util.Collection;

/**
 * Interface representing a Tableau data-source.
 */
public interface IParsedDatasource
{
    /**
     * @return the name of the data-source
     */
    String getName();

    /**
     * @return the caption of the data-source itself.
     */
    String getCaption();

    /**
     * Each parsed datasource has exactly one connection, and its joins and tables are reached
     * through it.
     */
    IParsedConnection getConnection();

    /**
     * @return a collection of the fields in this data-source.
     */
    Collection<IParsedField> getFields();
}
