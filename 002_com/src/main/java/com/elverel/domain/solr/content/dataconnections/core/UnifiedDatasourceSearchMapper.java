/*
 * Presents a single Solr input document as an ISearchableUnifiedDatasource so content exploration
 * can read indexed datasource and connection data through the interface's getters. The only state
 * is the wrapped document; each getter reads its field when called, so nothing is cached or
 * validated up front. Most getters go through the UnifiedDatasourceDocumentFields descriptors,
 * with ContentServiceMapperUtil widening integer ids to Long and converting stored times to
 * OffsetDateTime. Localized connection type names are looked up by building a language-suffixed
 * field name, and a few values are fixed regardless of the document.
 */
package com.elverel.domain.solr.content.dataconnections.core;

import com.vallalor.voltron.types.ISearchableUnifiedDatasource;
import com.elverel.domain.solr.ISearchableContentMapper;
import com.elverel.domain.solr.content.ContentServiceMapperUtil;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;
import com.elverel.domain.solr.schema.BaseDocumentFields;

import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.solr.common.SolrInputDocument;

/**
 * Each instance is built per document, for example by
 * DataConnectionIndexer.getContentExplorationMapper through a constructor reference.
 */
public class UnifiedDatasourceSearchMapper implements ISearchableUnifiedDatasource, ISearchableContentMapper {

    /**
     * Assigned only in the constructor; since getters read it lazily, changes made to the document
     * after wrapping show up in later getter calls.
     */
    private SolrInputDocument m_doc;

    public UnifiedDatasourceSearchMapper(SolrInputDocument doc) {
        m_doc = doc;
    }

    @Override
    public OffsetDateTime getAlertCreatedAt() {
        // Timestamps go through ContentServiceMapperUtil.getOffsetDateTime rather than the field
        // descriptor, converting the stored value to OffsetDateTime.
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, UnifiedDatasourceDocumentFields.ALERT_CREATED_AT);
    }

    @Override
    public String getAuthenticationType() {
        return UnifiedDatasourceDocumentFields.AUTHENTICATION_TYPE.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getCertificationNote() {
        return UnifiedDatasourceDocumentFields.CERTIFICATION_NOTE.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getCertifierDisplayName() {
        return UnifiedDatasourceDocumentFields.CERTIFIER_DISPLAY_NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getCertifierDomainName() {
        return UnifiedDatasourceDocumentFields.CERTIFIER_DOMAIN_NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getCertifierUserId() {
        // Id-like numbers are read through getLongFromInt, which widens the integer field to the
        // Long the interface expects.
        return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.CERTIFIER_USER_ID);
    }

    @Override
    public String getCertifierUserName() {
        return UnifiedDatasourceDocumentFields.CERTIFIER_USER_NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getConnectedWorkbooksCount() {
        // Unlike the id fields, this count is taken straight from the descriptor as a Long with no
        // integer conversion.
        return UnifiedDatasourceDocumentFields.CONNECTED_WORKBOOKS_COUNT.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getConnectionChannel() {
        // The channel value comes from the WDC_CONNECTION_CHANNEL field.
        return UnifiedDatasourceDocumentFields.WDC_CONNECTION_CHANNEL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getConnectionTo() {
        return UnifiedDatasourceDocumentFields.CONNECTION_TO.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getConnectionType() {
        return UnifiedDatasourceDocumentFields.CONNECTION_TYPE.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getConnectionTypeDisplayName() {
        return UnifiedDatasourceDocumentFields.CONNECTION_TYPE.getFieldValueFromDocument(m_doc);
    }

    /**
     * Builds the field name as the CONNECTION_TYPE_DISPLAY_NAME name, an underscore, then the
     * language code, so "en_GB" gives that name followed by "_en_GB". The raw value is cast to
     * String, and a field absent from the document yields null from getFieldValue.
     */
    private String getLocalizedConnectionType(String language) {
        return (String) m_doc.getFieldValue(String.format("%s_%s", UnifiedDatasourceDocumentFields.CONNECTION_TYPE_DISPLAY_NAME.getName(), language));
    }

    @Override
    public String getConnectionTypeDisplayNameDE() {
        // Single-language getters pass a bare two-letter code, so this looks up the field ending
        // in _de.
        return getLocalizedConnectionType("de");
    }

    @Override
    public String getConnectionTypeDisplayNameENGB() {
        // Region variants pass an underscore form, en_GB, so the looked-up field ends in _en_GB.
        return getLocalizedConnectionType("en_GB");
    }

    @Override
    public String getConnectionTypeDisplayNameEN() {
        return getLocalizedConnectionType("en");
    }

    @Override
    public String getConnectionTypeDisplayNameES() {
        return getLocalizedConnectionType("es");
    }

    @Override
    public String getConnectionTypeDisplayNameFR() {
        return getLocalizedConnectionType("fr");
    }

    @Override
    public String getConnectionTypeDisplayNamePT() {
        return getLocalizedConnectionType("pt");
    }

    @Override
    public String getConnectionTypeDisplayNameIT() {
        return getLocalizedConnectionType("it");
    }

    @Override
    public String getConnectionTypeDisplayNameJA() {
        return getLocalizedConnectionType("ja");
    }

    @Override
    public String getConnectionTypeDisplayNameZH() {
        return getLocalizedConnectionType("zh");
    }

    @Override
    public String getConnectionTypeDisplayNameZHTW() {
        // Same underscore convention as en_GB: the looked-up field ends in _zh_TW.
        return getLocalizedConnectionType("zh_TW");
    }

    @Override
    public String getConnectionTypeDisplayNameKO() {
        return getLocalizedConnectionType("ko");
    }

    @Override
    public String getContainerName() {
        return UnifiedDatasourceDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getContainerType() {
        return UnifiedDatasourceDocumentFields.CONTAINER_TYPE.getFieldValueFromDocument(m_doc);
    }

    @Override
    public OffsetDateTime getCreatedTime() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, UnifiedDatasourceDocumentFields.CREATED_TIME);
    }

    @Override
    public String getDataConnectionName() {
        return UnifiedDatasourceDocumentFields.DATA_CONNECTION_NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getDatabaseName() {
        return UnifiedDatasourceDocumentFields.DATABASE_NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getDatabaseServer() {
        return UnifiedDatasourceDocumentFields.DATABASE_SERVER.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getDatabaseServerPort() {
        // The port goes through getLongFromInt like the id fields, not through a direct Long read.
        return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.DATABASE_SERVER_PORT);
    }

    @Override
    public String getDatabaseUsername() {
        return UnifiedDatasourceDocumentFields.DATABASE_USERNAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getDataconnectionsCount() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.DATACONNECTIONS_COUNT);
    }

    @Override
    public OffsetDateTime getDatasourceCreatedAt() {
        // Datasource timestamps use DATASOURCE_CREATED_TIME and DATASOURCE_MODIFIED_TIME, separate
        // from the item's own CREATED_TIME and MODIFIED_TIME.
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, UnifiedDatasourceDocumentFields.DATASOURCE_CREATED_TIME);
    }

    @Override
    public List<String> getDatasourceFieldDescriptions() {
        // Field names and descriptions are not read from the document; both getters return an
        // immutable empty list for every instance.
        return Collections.emptyList();
    }

    @Override
    public List<String> getDatasourceFieldNames() {
        return Collections.emptyList();
    }

    @Override
    public Long getDatasourceId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.DATASOURCE_ID);
    }

    @Override
    public Boolean getDatasourceIsPublished() {
        return UnifiedDatasourceDocumentFields.DATASOURCE_IS_PUBLISHED.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getDatasourceLuid() {
        return UnifiedDatasourceDocumentFields.DATASOURCE_LUID.getFieldValueFromDocument(m_doc);
    }

    @Override
    public OffsetDateTime getDatasourceUpdatedAt() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, UnifiedDatasourceDocumentFields.DATASOURCE_MODIFIED_TIME);
    }

    @Override
    public String getDescription() {
        return UnifiedDatasourceDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getExtractCreationPending() {
        return UnifiedDatasourceDocumentFields.EXTRACT_CREATION_PENDING.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getExtractEncryptionState() {
        // The encryption state is returned as the raw number from the document; no mapping to
        // names happens here.
        return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.EXTRACT_ENCRYPTION_STATE);
    }

    @Override
    public OffsetDateTime getExtractIncrementedAt() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, UnifiedDatasourceDocumentFields.EXTRACT_INCREMENTED_AT);
    }

    @Override
    public OffsetDateTime getExtractRefreshedAt() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, UnifiedDatasourceDocumentFields.EXTRACT_REFRESHED_AT);
    }

    @Override
    public OffsetDateTime getExtractUpdatedAt() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, UnifiedDatasourceDocumentFields.EXTRACT_UPDATED_AT);
    }

    @Override
    public Long getFavoritesTotal() {
        return UnifiedDatasourceDocumentFields.FAVORITES_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getHasAlert() {
        // Alert presence is returned as a String read from HAS_ALERT_DATASOURCE, not as a Boolean
        // like the other has-flags.
        return UnifiedDatasourceDocumentFields.HAS_ALERT_DATASOURCE.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getHasEmbeddedPassword() {
        return UnifiedDatasourceDocumentFields.HAS_EMBEDDED_PASSWORD.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getHasEncryptableExtracts() {
        return UnifiedDatasourceDocumentFields.HAS_ENCRYPTABLE_EXTRACTS.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getHasExtracts() {
        return UnifiedDatasourceDocumentFields.HAS_EXTRACTS.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getHasIncrementalExtract() {
        return UnifiedDatasourceDocumentFields.HAS_INCREMENTAL_EXTRACT.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getHitsLargeSpanTotal() {
        // The span getters map to fixed windows: large is the twelve-month total, medium below is
        // three months and small is one month.
        return UnifiedDatasourceDocumentFields.HITS_LAST_TWELVE_MONTHS_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getHitsLastTwoWeeksTotal() {
        return UnifiedDatasourceDocumentFields.HITS_LAST_TWO_WEEKS_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getHitsMediumSpanTotal() {
        return UnifiedDatasourceDocumentFields.HITS_LAST_THREE_MONTHS_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getHitsSmallSpanTotal() {
        return UnifiedDatasourceDocumentFields.HITS_LAST_ONE_MONTH_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getHitsTotal() {
        return UnifiedDatasourceDocumentFields.HITS_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.ID);
    }

    @Override
    public String getInstanceUrl() {
        return UnifiedDatasourceDocumentFields.INSTANCE_URL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getIsCertified() {
        return UnifiedDatasourceDocumentFields.IS_CERTIFIED.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getIsConnectable() {
        return UnifiedDatasourceDocumentFields.IS_CONNECTABLE.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getIsDefaultDatabaseServerPort() {
        return UnifiedDatasourceDocumentFields.IS_DEFAULT_DATABASE_SERVER_PORT.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getIsExtractOnly() {
        return UnifiedDatasourceDocumentFields.IS_EXTRACT_ONLY.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getIsFileBased() {
        return UnifiedDatasourceDocumentFields.IS_FILE_BASED.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getIsHierarchical() {
        return UnifiedDatasourceDocumentFields.IS_HIERARCHICAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getLuid() {
        return UnifiedDatasourceDocumentFields.LUID.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getSiteLuid() {
        return UnifiedDatasourceDocumentFields.SITE_LUID.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getModifiedByUserId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.MODIFIED_BY_USER_ID);
    }

    @Override
    public OffsetDateTime getModifiedTime() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, UnifiedDatasourceDocumentFields.MODIFIED_TIME);
    }

    @Override
    public String getOwnerAlias() {
        return UnifiedDatasourceDocumentFields.OWNER_ALIAS.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getOwnerDomain() {
        return UnifiedDatasourceDocumentFields.OWNER_DOMAIN.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getOwnerEmail() {
        return UnifiedDatasourceDocumentFields.OWNER_EMAIL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getOwnerId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.OWNER_ID);
    }

    @Override
    public String getOwnerName() {
        return UnifiedDatasourceDocumentFields.OWNER_NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getParentId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.PARENT_ID);
    }

    @Override
    public String getParentLuid() {
        return UnifiedDatasourceDocumentFields.PARENT_LUID.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getParentName() {
        return UnifiedDatasourceDocumentFields.PARENT_NAME.getFieldValueFromDocument(m_doc);
    }

    /**
     * The parent project id is read from the PROJECT_ID field, distinct from PARENT_ID used by
     * getParentId.
     */
    @Override
    public Long getParentProjectId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.PROJECT_ID);
    }

    @Override
    public String getParentType() {
        return UnifiedDatasourceDocumentFields.PARENT_TYPE.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getProjectOwnerId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.PROJECT_OWNER_ID);
    }

    @Override
    public String getRepositoryUrl() {
        return UnifiedDatasourceDocumentFields.REPOSITORY_URL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getRevision() {
        return UnifiedDatasourceDocumentFields.REVISION.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getRole() {
        return UnifiedDatasourceDocumentFields.ROLE.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getSize() {
        return UnifiedDatasourceDocumentFields.SIZE.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getTableName() {
        return UnifiedDatasourceDocumentFields.TABLE_NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public List<String> getTags() {
        // Tags are multi-valued, so this uses getFieldValuesFromDocument and returns every value
        // as a list.
        return UnifiedDatasourceDocumentFields.TAGS.getFieldValuesFromDocument(m_doc);
    }

    @Override
    public Boolean getUsingRemoteQueryAgent() {
        return UnifiedDatasourceDocumentFields.USING_REMOTE_QUERY_AGENT.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getTitle() {
        // The title shown for the item is the NAME field.
        return UnifiedDatasourceDocumentFields.NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getSiteId() {
        // Site id is widened to Long like the other ids; getSiteLuid reads the string form
        // separately.
        return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.SITE_ID);
    }

    @Override
    public String getSyncToken() {
        // String.valueOf turns the checksum into text; a missing checksum becomes the string
        // "null" rather than a null reference, since String.valueOf of a null object returns that
        // text.
        return String.valueOf(UnifiedDatasourceDocumentFields.CHECKSUM.getFieldValueFromDocument(m_doc));
    }

    @Override
    public String getContentType() {
        // Constant type tag, the same string DataConnectionIndexer uses when deleting from the
        // content service.
        return "unifieddatasource";
    }

    @Override
    public Set<Long> getAllOwners() {
        // Gathers the project owner and item owner fields so ContentServiceMapperUtil can merge
        // their values into one Set<Long>; because it is a set, an id present in both appears
        // once, so project owner 5 and owner 5 give {5}, while 5 and 9 give {5, 9}.
        final Set<BaseDocumentFields.DocumentField<Integer>> ownerFields = new HashSet<>();
        Collections.addAll(ownerFields, UnifiedDatasourceDocumentFields.PROJECT_OWNER_ID, UnifiedDatasourceDocumentFields.OWNER_ID);
        return ContentServiceMapperUtil.integerFieldsToSingleSet(m_doc, ownerFields);
    }
}
