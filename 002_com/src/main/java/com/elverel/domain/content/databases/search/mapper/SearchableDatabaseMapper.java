/*
 * Adapts a search-result database record into the domain IDatabase view by wrapping it in an
 * anonymous implementation. Supported getters read from the wrapped record on every call,
 * converting times, counts, ids and type names as they go, so they reflect the record's state at
 * the moment of the call. Getters for data the record does not carry throw
 * NotImplementedException, which is unchecked, so code that holds a mapped database must read only
 * the supported fields.
 */
package com.elverel.domain.content.databases.search.mapper;

import com.vallalor.voltron.types.ISearchableDatabase;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.content.ContactType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.search.mapper.MapperUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

/**
 * This class implements a simple mapper from ISearchableDatabase returned from Searchable to IDatabase
 */
public class SearchableDatabaseMapper
{
    /**
     * This method translates from ISearchableDatabase to IDatabase
     *
     * @param database The ISearchableDatabase to translate.
     * @return A IDatabase generated from ISearchableDatabase parameter.
     */
    public static IDatabase map(ISearchableDatabase database) {
        // The returned object keeps a reference to the argument rather than copying its fields. A
        // null argument is accepted here, but every delegating getter then fails with
        // NullPointerException when first called.
        return new IDatabase() {

            @Override
            public String getConnectionType() {
                return database.getConnectionType();
            }

            @Override
            public Date getCreatedAt() {
                // The creation time is passed through MapperUtil.convert to produce a Date, and
                // getUpdatedAt below uses the same conversion.
                return MapperUtil.convert(database.getCreatedTime());
            }

            @Override
            public String getName() {
                // The domain name is taken from the record's title.
                return database.getTitle();
            }

            @Override
            public DatabaseType getDbType() {
                // The stored type string is resolved with valueOf on each call, so it must spell
                // an existing constant name exactly, and a mismatch raises an exception from this
                // getter.
                return DatabaseType.valueOf(database.getDatabaseType());
            }

            @Override
            public String getHostName() {
                return database.getHostName();
            }

            // The certified, embedded and grouped-parent flags are forwarded as the record reports
            // them.
            @Override
            public boolean getIsCertified() {
                return database.getIsCertified();
            }

            @Override
            public boolean getIsEmbedded() {
                return database.getIsEmbedded();
            }

            @Override
            public boolean getIsGroupedParent() {
                return database.getIsGroupedParent();
            }

            @Override
            public String getConnectorUrl() {
                return database.getConnectorUrl();
            }

            @Override
            public String getDescription() {
                return database.getDescription();
            }

            @Override
            public String getFilePath() {
                return database.getFilePath();
            }

            @Override
            public Collection<String> getTags() {
                // The tag collection is returned as the record hands it over, and this mapper
                // makes no copy of its own.
                return database.getTags();
            }

            @Override
            public Date getUpdatedAt() {
                return MapperUtil.convert(database.getUpdatedTime());
            }

            @Override
            public int getId() {
                // The id is unwrapped through intValue(), so a null id throws
                // NullPointerException. The site id below follows the same rule.
                return database.getId().intValue();
            }

            @Override
            public int getSiteId() {
                return database.getSiteId().intValue();
            }

            @Override
            public ContentType getType() {
                // The content type is resolved by name with valueOf, just like the database type,
                // so an unknown name fails at read time rather than at mapping time.
                return ContentType.valueOf(database.getContentType());
            }

            @Override
            public String getLuid() {
                return database.getLuid();
            }

            @Override
            public String getSiteLuid() {
                return database.getSiteLuid();
            }

            @Override
            public String getSyncToken() {
                return database.getSyncToken();
            }

            @Override
            public String getContactName() {
                return database.getContactName();
            }

            @Override
            public int getDownstreamDataSourceCount() {
                // Downstream counts go through MapperUtil.convert to yield the int that the
                // interface declares. The workbook count below uses the same conversion.
                return MapperUtil.convert(database.getDownstreamDataSourceCount());
            }

            @Override
            public int getDownstreamWorkbookCount() {
                return MapperUtil.convert(database.getDownstreamWorkbookCount());
            }

            @Override
            public boolean getHasActiveDataQualityWarning() {
                // The active and severe data quality warning flags are forwarded, although the
                // indicator lists further down are not.
                return database.getHasActiveDataQualityWarning();
            }

            @Override
            public boolean getHasSevereDataQualityWarning() {
                return database.getHasSevereDataQualityWarning();
            }

            // Each getter from here on covers data that the search record does not provide. It
            // throws with its own name in the message, so a failure shows which field was read.
            @Override
            public String getFileId() {
                // Not implemented
                throw new NotImplementedException("getFileId is not implemented for a Searchable type.");
            }

            @Override
            public String getUri() {
                // Not implemented
                throw new NotImplementedException("getUri is not implemented for a Searchable type.");
            }

            @Override
            public String getFileExtension() {
                // Not implemented
                throw new NotImplementedException("getFileExtension is not implemented for a Searchable type.");
            }

            // The grouped parent id is unsupported even though getIsGroupedParent above answers
            // from the record. A caller can learn that a database is grouped, but not which parent
            // it has.
            @Override
            public Integer getGroupedParentId() {
                // Not implemented
                throw new NotImplementedException("getGroupedParentId is not implemented for a Searchable type.");
            }

            // The tombstone state is unavailable, so a mapped database cannot be checked for it
            // without an exception.
            @Override
            public boolean getIsTombstoned() {
                // Not implemented
                throw new NotImplementedException("getIsTombstoned is not implemented for a Searchable type.");
            }

            // The contact id is unsupported while getContactName is forwarded, so only the
            // contact's name survives mapping. getContactType below also throws.
            @Override
            public Integer getContactId() {
                // Not implemented
                throw new NotImplementedException("getContactId is not implemented for a Searchable type.");
            }

            // The data quality indicator ids, and the luids in the next method, are unavailable in
            // both forms.
            public List<Long> getDataQualityIndicatorIds() {
                // Not implemented
                throw new NotImplementedException("getDataQualityIndicatorIds is not implemented for a Searchable type.");
            }

            public List<String> getDataQualityIndicatorLuids() {
                // Not implemented
                throw new NotImplementedException("getDataQualityIndicatorLuids is not implemented for a Searchable type.");
            }

            @Override
            public String getExtendedConnectionType() {
                // Not implemented
                throw new NotImplementedException("getExtendedConnectionType is not implemented for a Searchable type.");
            }

            @Override
            public String getMimeType() {
                // Not implemented
                throw new NotImplementedException("getMimeType is not implemented for a Searchable type.");
            }

            // Connection details beyond the connection type, host name and connector URL are
            // unavailable: the provider, request URL, port and service all throw.
            @Override
            public String getProvider() {
                // Not implemented
                throw new NotImplementedException("getProvider is not implemented for a Searchable type.");
            }

            @Override
            public String getRequestUrl() {
                // Not implemented
                throw new NotImplementedException("getRequestUrl is not implemented for a Searchable type.");
            }

            @Override
            public Integer getPort() {
                // Not implemented
                throw new NotImplementedException("getPort is not implemented for a Searchable type.");
            }

            // Ownership is unavailable: this method throws, and so does the container owner id
            // below.
            @Override
            public int getOwnerId() {
                // Not implemented
                throw new NotImplementedException("getOwnerId is not implemented for a Searchable type.");
            }

            @Override
            public String getService() {
                // Not implemented
                throw new NotImplementedException("getService is not implemented for a Searchable type.");
            }

            // The source type and the source id below both throw, so a mapped database carries no
            // link to its source.
            @Override
            public SourceType getSourceType() {
                // Not implemented
                throw new NotImplementedException("getSourceType is not implemented for a Searchable type.");
            }

            @Override
            public ContactType getContactType() {
                // Not implemented
                throw new NotImplementedException("getContactType is not implemented for a Searchable type.");
            }

            @Override
            public Integer getSourceId() {
                // Not implemented
                throw new NotImplementedException("getSourceId is not implemented for a Searchable type.");
            }

            // Container information is unavailable: the type, the name and the owner id all throw.
            @Override
            public ContainerType getContainerType() {
                // Not implemented
                throw new NotImplementedException("getContainerType is not implemented for a Searchable type.");
            }

            @Override
            public String getContainerName() {
                // Not implemented
                throw new NotImplementedException("getContainerName is not implemented for a Searchable type.");
            }

            @Override
            public Integer getContainerOwnerId() {
                // Not implemented
                throw new NotImplementedException("getContainerOwnerId is not implemented for a Searchable type.");
            }

            // A permission check that reads this flag on a mapped database fails with the
            // exception instead of receiving a value.
            @Override
            public boolean isControlledPermissionsEnabled() {
                // Not implemented
                throw new NotImplementedException("isControlledPermissionsEnabled is not implemented for a Searchable type.");
            }

            // Any new abstract method added to IDatabase must also be implemented in this
            // anonymous class, or the class will not compile.
            @Override
            public Integer getParentProjectId() {
                // Not implemented
                throw new NotImplementedException("getParentProjectId is not implemented for a Searchable type.");
            }
        };
    }
};
