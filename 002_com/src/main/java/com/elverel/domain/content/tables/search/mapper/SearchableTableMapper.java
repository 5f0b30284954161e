/*
 * Adapts a search record for a table, ISearchableTable, to the ITable domain interface without
 * reading anything up front: the returned object keeps the record, and each getter reads it at
 * call time. Most getters return the record's value under a matching name, while dates and
 * downstream counts pass through MapperUtil.convert and the name comes from getTitle. Getters this
 * adapter has no source for, such as URI, schema, owner and contact id, throw
 * NotImplementedException, so callers may use only the delegating getters on the result.
 */
package com.elverel.domain.content.tables.search.mapper;

import com.vallalor.voltron.types.ISearchableTable;
import com.elverel.domain.content.ContactType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.tables.ITable;
import com.elverel.search.mapper.MapperUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

public class SearchableTableMapper {

    /**
     * The record is taken as is; a null table is not checked here and shows up as a
     * NullPointerException only when a getter is called.
     */
    public static ITable map(final ISearchableTable table) {

        return new ITable() {
            @Override
            public Date getCreatedAt() {
                // The created time is converted by MapperUtil.convert, and the updated time below
                // goes through the same conversion.
                return MapperUtil.convert(table.getCreatedTime());
            }

            @Override
            public String getName() {
                // Search records carry the name as the title, which matches the name to title pair
                // in TableFieldMappers.
                return table.getTitle();
            }

            @Override
            public String getFullName() {
                return table.getFullTableName();
            }

            public String getConnectorUrl() {
                return table.getConnectorUrl();
            }

            // Connection class name or type - snowflake, redshift, excel, etc
            public String getConnectionType() {
                return table.getConnectionType();
            }

            public String getDatabaseType(){
                return table.getDatabaseType();
            }

            // Is the table certified?
            public boolean getIsCertified() {
                return table.getIsCertified();
            }

            // Is the table embedded?
            public boolean getIsEmbedded() {
                return table.getIsEmbedded();
            }

            // Is the table a grouping parent?
            public boolean getIsGroupedParent() {
                return table.getIsGroupedParent();
            }

            public String getFilePath() {
                return table.getFilePath();
            }

            public String getDatabaseName() {
                return table.getDatabaseName();
            }

            public String getDatabaseDescription() {
                return table.getDatabaseDescription();
            }

            public List<String> getDatabaseTags() {
                return table.getDatabaseTags();
            }

            @Override
            public String getDescription() {
                return table.getDescription();
            }

            public String getHostName() {
                return table.getHostName();
            }

            @Override
            public Collection<String> getTags() {
                return table.getTags();
            }

            @Override
            public Date getUpdatedAt() {
                return MapperUtil.convert(table.getUpdatedTime());
            }

            @Override
            public int getId() {
                // intValue narrows the record's id to an int, and a null id throws
                // NullPointerException here; getSiteId below behaves the same way.
                return table.getId().intValue();
            }

            @Override
            public int getSiteId() {
                return table.getSiteId().intValue();
            }

            public ContentType getType() {
                // valueOf needs the record's content type string to match a ContentType constant
                // name exactly, including case. Any other string throws IllegalArgumentException,
                // and null throws NullPointerException.
                return ContentType.valueOf(table.getContentType());
            }

            @Override
            public String getLuid() {
                return table.getLuid();
            }

            public String getSiteLuid() {
                return table.getSiteLuid();
            }

            public String getSyncToken() {
                return table.getSyncToken();
            }

            public String getContactName() {
                return table.getContactName();
            }

            public List<String> getColumnNames() {
                return table.getColumnNames();
            }

            public List<String> getColumnDescriptions() {
                return table.getColumnDescriptions();
            }

            public int getDownstreamDataSourceCount() {
                // Counts go through MapperUtil.convert to produce the primitive int this getter
                // returns, and the workbook count below does the same.
                return MapperUtil.convert(table.getDownstreamDataSourceCount());
            }

            public int getDownstreamWorkbookCount() {
                return MapperUtil.convert(table.getDownstreamWorkbookCount());
            }

            public boolean getHasActiveDataQualityWarning() {
                return table.getHasActiveDataQualityWarning();
            }

            public boolean getHasSevereDataQualityWarning() {
                return table.getHasSevereDataQualityWarning();
            }

            public String getUri() {
                // From here to the end, every getter throws because this adapter has no value to
                // return, so code handling a mapped table has to avoid calling these getters.
                throw new NotImplementedException("getUri is not implemented for a Searchable type.");
            }

            @Override
            public Integer getDatabaseId() {
                throw new NotImplementedException("getDatabaseId is not implemented for a Searchable type.");
            }

            public String getSchema() {
                throw new NotImplementedException("getSchema is not implemented for a Searchable type.");
            }

            public boolean getIsTombstoned() {
                throw new NotImplementedException("getIsTombstoned is not implemented for a Searchable type.");
            }

            @Override
            public Integer getContactId() {
                throw new NotImplementedException("getContactId is not implemented for a Searchable type.");
            }

            public int getOwnerId() {
                throw new NotImplementedException("getOwnerId is not implemented for a Searchable type.");
            }

            public ContactType getContactType() {
                throw new NotImplementedException("getContactType is not implemented for a Searchable type.");
            }

            public String getContainerName() {
                throw new NotImplementedException("getContainerName is not implemented for a Searchable type.");
            }

            public Integer getParentProjectId() {
                throw new NotImplementedException("getParentProjectId is not implemented for a Searchable type.");
            }
        };
    }

}
