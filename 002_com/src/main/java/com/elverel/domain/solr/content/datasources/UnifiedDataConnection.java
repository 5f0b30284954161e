/*
 * Exposes one datasource or data connection record, held as a Solr document, through the
 * IUnifiedDataConnection getters. Each getter looks up one entry of
 * UnifiedDatasourceDocumentFields in the same wrapped document on every call, so nothing is
 * cached. Most values pass through unchanged. A few getters turn a missing value into a default
 * (false, 0, 1 or the owner ID), some combine two fields, and one maps a stored code onto a domain
 * type. The only state is the document reference set in the constructor.
 */
package com.elverel.domain.solr.content.datasources;

import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.content.datasources.AskDataIndexing;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.usagestats.ContentUsageInfo;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.common.SolrDocument;

/**
 * Implementation of {@link IUnifiedDataConnection} which takes a Solr document
 * and reads the information related to {@link UnifiedDataConnection} from the document
 *
 */
public class UnifiedDataConnection implements IUnifiedDataConnection
{
    /**
     * Document read by every getter; the reference is final, so an instance always describes the
     * same document.
     */
    private final SolrDocument m_document;

    /**
     * Stores the given reference as is without reading or checking any field, so a field that is
     * missing or of the wrong kind only shows up when its getter is called.
     */
    public UnifiedDataConnection(final SolrDocument document)
    {
        m_document = document;
    }

    /**
     * The flag is unboxed into a primitive boolean, so unlike isHierarchical there is no false
     * default here and the field is expected to hold a value.
     */
    @Override
    public boolean isPublishedDatasource()
    {
        return UnifiedDatasourceDocumentFields.DATASOURCE_IS_PUBLISHED.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getInstanceUrl()
    {
        return UnifiedDatasourceDocumentFields.INSTANCE_URL.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getRole()
    {
        return UnifiedDatasourceDocumentFields.ROLE.getFieldValueFromDocument(m_document);
    }

    @Override
    public Integer getParentId()
    {
        return UnifiedDatasourceDocumentFields.PARENT_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getParentType()
    {
        return UnifiedDatasourceDocumentFields.PARENT_TYPE.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getId()
    {
        return UnifiedDatasourceDocumentFields.ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getLuid()
    {
        return UnifiedDatasourceDocumentFields.LUID.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getDatasourceLuid()
    {
        return UnifiedDatasourceDocumentFields.DATASOURCE_LUID.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getSiteId()
    {
        return UnifiedDatasourceDocumentFields.SITE_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getName()
    {
        return UnifiedDatasourceDocumentFields.NAME.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getDBName()
    {
        return UnifiedDatasourceDocumentFields.DATABASE_NAME.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getTablename()
    {
        return UnifiedDatasourceDocumentFields.TABLE_NAME.getFieldValueFromDocument(m_document);
    }

    /**
     * Also serves as the fallback for getModifiedByUserId when no editor is stored.
     */
    @Override
    public int getOwnerId()
    {
        return UnifiedDatasourceDocumentFields.OWNER_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getModifiedByUserId()
    {
        // Read as a boxed Integer so an absent field can be told apart from a real ID; e.g. a
        // stored 7 returns 7 whatever the owner, while null with owner 42 returns 42.
        final Integer userId = UnifiedDatasourceDocumentFields.MODIFIED_BY_USER_ID.getFieldValueFromDocument(m_document);
        //It is possible for datasource modified_by_user_id to be missing on solr documents;
        //fall back to the owner in that case
        if (userId == null)
        {
            return getOwnerId();
        }
        else
        {
            return userId;
        }
    }

    /**
     * Reads the same created-time field as getDatasourceCreatedAt, so the two getters always
     * return the same value.
     */
    @Override
    public Date getCreatedAt()
    {
        return UnifiedDatasourceDocumentFields.DATASOURCE_CREATED_TIME.getFieldValueFromDocument(m_document);
    }

    /**
     * Reads the same modified-time field as getDatasourceUpdatedAt.
     */
    @Override
    public Date getUpdatedAt()
    {
        return UnifiedDatasourceDocumentFields.DATASOURCE_MODIFIED_TIME.getFieldValueFromDocument(m_document);
    }

    /**
     * getDBClass returns this same value, since it delegates here.
     */
    @Override
    public String getDatasourceType()
    {
        return UnifiedDatasourceDocumentFields.CONNECTION_TYPE.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getRepositoryUrl()
    {
        return UnifiedDatasourceDocumentFields.REPOSITORY_URL.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getRevision()
    {
        return UnifiedDatasourceDocumentFields.REVISION.getFieldValueFromDocument(m_document);
    }

    @Override
    public long getSize()
    {
        return UnifiedDatasourceDocumentFields.SIZE.getFieldValueFromDocument(m_document);
    }

    @Override
    public boolean isConnectable()
    {
        return UnifiedDatasourceDocumentFields.IS_CONNECTABLE.getFieldValueFromDocument(m_document);
    }

    @Override
    public boolean isHierarchical()
    {
        // Boolean.TRUE.equals is true only for a stored true, so a missing or null flag counts as
        // false.
        Boolean isHierarchical = UnifiedDatasourceDocumentFields.IS_HIERARCHICAL.getFieldValueFromDocument(m_document);
        return Boolean.TRUE.equals(isHierarchical);
    }

    @Override
    public Collection<String> getTags()
    {
        return UnifiedDatasourceDocumentFields.TAGS.getFieldValueFromDocument(m_document);
    }

    @Override
    public boolean hasRefreshableExtract()
    {
        // Reads the has-extracts field and unboxes it directly, with no false default for a
        // missing value, unlike hasEncryptableExtracts below.
        return UnifiedDatasourceDocumentFields.HAS_EXTRACTS.getFieldValueFromDocument(m_document);
    }

    @Override
    public boolean hasEncryptableExtracts()
    {
        Boolean hasEncryptableExtract = UnifiedDatasourceDocumentFields.HAS_ENCRYPTABLE_EXTRACTS.getFieldValueFromDocument(m_document);
        return Boolean.TRUE.equals(hasEncryptableExtract);
    }

    @Override
    public ExtractEncryptionState getExtractEncryptionState()
    {
        // The state is stored as a boxed Integer code and translated by
        // ExtractEncryptionState.fromValue, which also receives null when the field is absent.
        final Integer value = UnifiedDatasourceDocumentFields.EXTRACT_ENCRYPTION_STATE.getFieldValueFromDocument(m_document);
        return ExtractEncryptionState.fromValue(value);
    }

    @Override
    public boolean isExtractCreationPending()
    {
        Boolean extractCreationPending = UnifiedDatasourceDocumentFields.EXTRACT_CREATION_PENDING.getFieldValueFromDocument(m_document);
        return Boolean.TRUE.equals(extractCreationPending);
    }

    @Override
    public boolean hasAlert()
    {
        // The field holds text rather than a flag, so any other value, for example the name of a
        // different AlertDependenceType constant or "true", makes this method return true.
        final String hasAlertStr = UnifiedDatasourceDocumentFields.HAS_ALERT_DATASOURCE.getFieldValueFromDocument(m_document);
        // Both NONE and "false" mean there is no alert
        return !hasAlertStr.equals(IExtractRefreshAlertService.AlertDependenceType.NONE.toString()) &&
               !hasAlertStr.equals(Boolean.FALSE.toString());
    }

    @Override
    public Date getAlertCreatedAt()
    {
        return UnifiedDatasourceDocumentFields.ALERT_CREATED_AT.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getExtractsRefreshedAt()
    {
        return UnifiedDatasourceDocumentFields.EXTRACT_REFRESHED_AT.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getExtractsIncrementedAt()
    {
        return UnifiedDatasourceDocumentFields.EXTRACT_INCREMENTED_AT.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getDescription()
    {
        return UnifiedDatasourceDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getExtractsUpdatedAt()
    {
        return UnifiedDatasourceDocumentFields.EXTRACT_UPDATED_AT.getFieldValueFromDocument(m_document);
    }

    @Override
    public boolean hasIncrementalExtract()
    {
        return UnifiedDatasourceDocumentFields.HAS_INCREMENTAL_EXTRACT.getFieldValueFromDocument(m_document);
    }

    @Override
    public Integer getPort()
    {
        // The port field is read only when the flag is exactly false: false with a stored port of
        // 5000 returns 5000, while true or an absent flag returns null without reading the port at
        // all.
        final Boolean isDefaultDatabaseServerPort = UnifiedDatasourceDocumentFields.IS_DEFAULT_DATABASE_SERVER_PORT.getFieldValueFromDocument(m_document);
        // return the port only if it is explicitly not the default one;
        // null if the flag is true or missing
        return Boolean.FALSE.equals(isDefaultDatabaseServerPort) ? UnifiedDatasourceDocumentFields.DATABASE_SERVER_PORT.getFieldValueFromDocument(m_document) : null;
    }

    @Override
    public boolean hasPassword()
    {
        return UnifiedDatasourceDocumentFields.HAS_EMBEDDED_PASSWORD.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getServer()
    {
        return UnifiedDatasourceDocumentFields.DATABASE_SERVER.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getUsername()
    {
        return UnifiedDatasourceDocumentFields.DATABASE_USERNAME.getFieldValueFromDocument(m_document);
    }

    /**
     * Has no field of its own and returns the connection type, so any change to getDatasourceType
     * changes this result too.
     */
    @Override
    public String getDBClass()
    {
        return getDatasourceType();
    }

    @Override
    public String getAuthenticationType()
    {
        return UnifiedDatasourceDocumentFields.AUTHENTICATION_TYPE.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getWDCChannel()
    {
        return UnifiedDatasourceDocumentFields.WDC_CONNECTION_CHANNEL.getFieldValueFromDocument(m_document);
    }

    @Override
    public Long getConnectedWorkbooksCount()
    {
        return UnifiedDatasourceDocumentFields.CONNECTED_WORKBOOKS_COUNT.getFieldValueFromDocument(m_document);
    }

    @Override
    public Long getFavoritesTotal()
    {
        return UnifiedDatasourceDocumentFields.FAVORITES_TOTAL.getFieldValueFromDocument(m_document);
    }

    @Override
    public ContentUsageInfo getContentUsageInfo()
    {
        // Builds a new ContentUsageInfo on each call from five hit counters passed by position:
        // all-time total, then two weeks, one month, three months and twelve months; this order
        // has to stay matched to the constructor's parameters.
        return new ContentUsageInfo
        (
            UnifiedDatasourceDocumentFields.HITS_TOTAL.getFieldValueFromDocument(m_document),
            UnifiedDatasourceDocumentFields.HITS_LAST_TWO_WEEKS_TOTAL.getFieldValueFromDocument(m_document),
            UnifiedDatasourceDocumentFields.HITS_LAST_ONE_MONTH_TOTAL.getFieldValueFromDocument(m_document),
            UnifiedDatasourceDocumentFields.HITS_LAST_THREE_MONTHS_TOTAL.getFieldValueFromDocument(m_document),
            UnifiedDatasourceDocumentFields.HITS_LAST_TWELVE_MONTHS_TOTAL.getFieldValueFromDocument(m_document)
        );
    }

    @Override
    public int getDatasourceId()
    {
        // Read boxed so a record without a datasource can be detected; e.g. a stored 15 returns 15
        // and an absent field returns 0.
        final Integer datasourceId = UnifiedDatasourceDocumentFields.DATASOURCE_ID.getFieldValueFromDocument(m_document);
        //It is possible for data_connection records to not be associated with a datasource
        //in which case they should be assigned a datasource ID of 0 (which really null but it can't be null
        //so we use 0)
        if (datasourceId == null)
        {
            return 0;
        }
        else
        {
            return datasourceId;
        }
    }

    @Override
    public String getDataConnectionName()
    {
        return UnifiedDatasourceDocumentFields.DATA_CONNECTION_NAME.getFieldValueFromDocument(m_document);
    }

    /**
     * Same field as getCreatedAt.
     */
    @Override
    public Date getDatasourceCreatedAt()
    {
        return UnifiedDatasourceDocumentFields.DATASOURCE_CREATED_TIME.getFieldValueFromDocument(m_document);
    }

    /**
     * Same field as getUpdatedAt.
     */
    @Override
    public Date getDatasourceUpdatedAt()
    {
        return UnifiedDatasourceDocumentFields.DATASOURCE_MODIFIED_TIME.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getDataConnectionsCount()
    {
        // Only null is replaced: an absent count returns 1, a stored 3 returns 3, and a stored 0
        // is returned as 0.
        final Integer count = UnifiedDatasourceDocumentFields.DATACONNECTIONS_COUNT.getFieldValueFromDocument(m_document);

        //The data connections count may be absent on a document; default to 1 in that case
        if (count == null)
        {
            return 1;
        }
        else
        {
            return count;
        }
    }

    /**
     * Determine if the query uses the remote query agent.
     * @return <code>true</code> if the query uses the remote query agent; <code>false</code> otherwise
     */
    public boolean isUsingRemoteQueryAgent()
    {
        // Any value but a stored true, including a missing field, gives false.
        return Boolean.TRUE.equals(UnifiedDatasourceDocumentFields.USING_REMOTE_QUERY_AGENT.getFieldValueFromDocument(m_document));
    }

    @Override
    public boolean isCertified()
    {
        // A missing certification flag reads as not certified.
        return Boolean.TRUE.equals(UnifiedDatasourceDocumentFields.IS_CERTIFIED.getFieldValueFromDocument(m_document));
    }

    @Override
    public String getCertificationNote()
    {
        return UnifiedDatasourceDocumentFields.CERTIFICATION_NOTE.getFieldValueFromDocument(m_document);
    }

    @Override
    public Integer getCertifierUserId()
    {
        return UnifiedDatasourceDocumentFields.CERTIFIER_USER_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getCertifierDisplayName()
    {
        return UnifiedDatasourceDocumentFields.CERTIFIER_DISPLAY_NAME.getFieldValueFromDocument(m_document);
    }

    @Override
    public AskDataIndexing getAskDataIndexing()
    {
        // Throws NotImplementedException on every call, so callers holding this Solr-backed type
        // must not ask it for Ask Data indexing.
        throw new NotImplementedException("getAskDataIndexing is not implemented for solr type");
    }

    @Override
    public boolean isExtractOnly()
    {
        // A missing flag reads as false, so the record is then treated as not extract-only.
        return Boolean.TRUE.equals(UnifiedDatasourceDocumentFields.IS_EXTRACT_ONLY.getFieldValueFromDocument(m_document));
    }

    /**
     * Inherited see {@link IUnifiedDataConnection#isFileBased()} for details
     *
     */
    @Override
    public boolean isFileBased()
    {
        // As with the other flags read through Boolean.TRUE.equals, an absent value means false.
        return Boolean.TRUE.equals(UnifiedDatasourceDocumentFields.IS_FILE_BASED.getFieldValueFromDocument(m_document));
    }
}
