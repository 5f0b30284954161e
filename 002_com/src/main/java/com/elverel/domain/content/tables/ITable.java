/*
 * Declares only getters for a table content item, extending IContentItem: identity and naming,
 * site and schema, contact and certification, tombstone and embedding flags, column names and
 * descriptions, upstream database and connection details, downstream data source and workbook
 * counts, and data quality warning flags.
 */
package com.elverel.domain.content.tables;

import com.elverel.domain.content.ContactType;
import com.elverel.domain.content.IContentItem;

import java.util.List;

public interface ITable extends IContentItem
{
    int getId();

    String getLuid();

    String getName();

    String getFullName();

    String getDescription();

    int getSiteId();

    /**
     * Database and contact ids are boxed Integer, unlike the int table and site ids, so
     * implementations can return null for them.
     */
    Integer getDatabaseId();

    String getSchema();

    Integer getContactId();

    ContactType getContactType();

    String getUri();

    boolean getIsCertified();

    String getSiteLuid();

    String getSyncToken();

    boolean getIsTombstoned();

    String getContactName();

    List<String> getColumnNames();

    List<String> getColumnDescriptions();

    boolean getIsEmbedded();

    boolean getIsGroupedParent();

    String getFilePath();

    String getConnectorUrl();

    String getConnectionType();

    String getDatabaseType();

    String getHostName();

    String getDatabaseName();

    String getDatabaseDescription();

    List<String> getDatabaseTags();

    int getDownstreamDataSourceCount();

    int getDownstreamWorkbookCount();

    boolean getHasActiveDataQualityWarning();

    boolean getHasSevereDataQualityWarning();
}
