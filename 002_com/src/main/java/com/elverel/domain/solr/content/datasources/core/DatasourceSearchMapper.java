/*
 * Adapts one unified datasource SolrInputDocument to the ISearchableDatasource and
 * ISearchableContentMapper views so it can be handed to content-service indexing. Every getter
 * reads its value from the wrapped document on each call through a UnifiedDatasourceDocumentFields
 * entry, and nothing is cached. Id fields go through ContentServiceMapperUtil.getLongFromInt to
 * produce the Long the interface declares, timestamps go through getOffsetDateTime, and the rest
 * use each field's typed accessor. The content type is fixed to "datasource", and the owner set
 * combines the datasource owner with its project owner.
 */
package com.elverel.domain.solr.content.datasources.core;

import com.vallalor.voltron.types.ISearchableDatasource;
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
 * Exposes a unified datasource Solr document as a searchable datasource.
 */
public class DatasourceSearchMapper implements ISearchableDatasource, ISearchableContentMapper {

  /**
   * Held by reference rather than copied, so edits made to the document after construction are
   * seen by later getter calls; it is set only in the constructor.
   */
  private SolrInputDocument m_doc;

  public DatasourceSearchMapper(SolrInputDocument doc) {
    m_doc = doc;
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
    // Certifier, owner, modifier, project, site and datasource ids all use getLongFromInt instead
    // of the field accessor, which yields the Long the interface returns.
    return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.CERTIFIER_USER_ID);
  }

  @Override
  public String getCertifierUserName() {
    return UnifiedDatasourceDocumentFields.CERTIFIER_USER_NAME.getFieldValueFromDocument(m_doc);
  }

  @Override
  public Long getConnectedWorkbooksCount() {
    return UnifiedDatasourceDocumentFields.CONNECTED_WORKBOOKS_COUNT.getFieldValueFromDocument(m_doc);
  }

  @Override
  public String getConnectionType() {
    return UnifiedDatasourceDocumentFields.CONNECTION_TYPE.getFieldValueFromDocument(m_doc);
  }

  @Override
  public OffsetDateTime getCreatedTime() {
    // Timestamps are converted by ContentServiceMapperUtil.getOffsetDateTime instead of being read
    // raw; the alert and extract times below take the same path.
    return ContentServiceMapperUtil.getOffsetDateTime(m_doc, UnifiedDatasourceDocumentFields.DATASOURCE_CREATED_TIME);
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
    return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.EXTRACT_ENCRYPTION_STATE);
  }

  @Override
  public Long getFavoritesTotal() {
    return UnifiedDatasourceDocumentFields.FAVORITES_TOTAL.getFieldValueFromDocument(m_doc);
  }

  @Override
  public String getHasAlert() {
    return UnifiedDatasourceDocumentFields.HAS_ALERT_DATASOURCE.getFieldValueFromDocument(m_doc);
  }

  @Override
  public OffsetDateTime getAlertCreatedTime() {
    return ContentServiceMapperUtil.getOffsetDateTime(m_doc, UnifiedDatasourceDocumentFields.ALERT_CREATED_AT);
  }

  @Override
  public OffsetDateTime getExtractIncrementedTime() {
    return ContentServiceMapperUtil.getOffsetDateTime(m_doc, UnifiedDatasourceDocumentFields.EXTRACT_INCREMENTED_AT);
  }

  @Override
  public OffsetDateTime getExtractRefreshedTime() {
    return ContentServiceMapperUtil.getOffsetDateTime(m_doc, UnifiedDatasourceDocumentFields.EXTRACT_REFRESHED_AT);
  }

  @Override
  public Boolean getHasExtracts() {
    return UnifiedDatasourceDocumentFields.HAS_EXTRACTS.getFieldValueFromDocument(m_doc);
  }

  @Override
  public Boolean getHasEncryptableExtracts() {
    return UnifiedDatasourceDocumentFields.HAS_ENCRYPTABLE_EXTRACTS.getFieldValueFromDocument(m_doc);
  }

  @Override
  public OffsetDateTime getExtractUpdatedTime() {
    return ContentServiceMapperUtil.getOffsetDateTime(m_doc, UnifiedDatasourceDocumentFields.EXTRACT_UPDATED_AT);
  }

  @Override
  public Boolean getHasIncrementalExtract() {
    return UnifiedDatasourceDocumentFields.HAS_INCREMENTAL_EXTRACT.getFieldValueFromDocument(m_doc);
  }

  @Override
  public Boolean getIsPublished() {
    return UnifiedDatasourceDocumentFields.DATASOURCE_IS_PUBLISHED.getFieldValueFromDocument(m_doc);
  }

  @Override
  public Long getHitsLargeSpanTotal() {
    // The span names map to fixed windows: large reads the twelve-month hit total, medium the
    // three-month total and small the one-month total, while the two-week and all-time totals have
    // their own getters.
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
    // The interface id is the numeric datasource id field, separate from the luid returned by
    // getLuid.
    return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.DATASOURCE_ID);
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
  public Boolean getIsHierarchical() {
    return UnifiedDatasourceDocumentFields.IS_HIERARCHICAL.getFieldValueFromDocument(m_doc);
  }

  @Override
  public String getLuid() {
    return UnifiedDatasourceDocumentFields.DATASOURCE_LUID.getFieldValueFromDocument(m_doc);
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
    return ContentServiceMapperUtil.getOffsetDateTime(m_doc, UnifiedDatasourceDocumentFields.DATASOURCE_MODIFIED_TIME);
  }

  @Override
  public String getContainerName() {
    return UnifiedDatasourceDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_doc);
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
  public Long getParentProjectId() {
    // The parent project id comes from PROJECT_ID; the project's owner is read separately in
    // getAllOwners.
    return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.PROJECT_ID);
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
  public Long getSize() {
    return UnifiedDatasourceDocumentFields.SIZE.getFieldValueFromDocument(m_doc);
  }

  @Override
  public List<String> getTags() {
    // Tags are multi-valued, so getFieldValuesFromDocument returns every value instead of a single
    // one.
    return UnifiedDatasourceDocumentFields.TAGS.getFieldValuesFromDocument(m_doc);
  }

  @Override
  public Boolean getUsingRemoteQueryAgent() {
    return UnifiedDatasourceDocumentFields.USING_REMOTE_QUERY_AGENT.getFieldValueFromDocument(m_doc);
  }

  @Override
  public String getTitle() {
    // The title is taken from the datasource NAME field.
    return UnifiedDatasourceDocumentFields.NAME.getFieldValueFromDocument(m_doc);
  }
  
  @Override
  public Long getSiteId() {
    return ContentServiceMapperUtil.getLongFromInt(m_doc, UnifiedDatasourceDocumentFields.SITE_ID);
  }

  /**
   * The document checksum serves as the sync token.
   *
   * @return the checksum of the document as a string
   */
  @Override
  public String getSyncToken() {
    // String.valueOf turns whatever type the checksum field holds into text, so the token changes
    // whenever the stored checksum changes.
    return String.valueOf(UnifiedDatasourceDocumentFields.CHECKSUM.getFieldValueFromDocument(m_doc));
  }

  /**
   * @return type of document, used to distinguish between datasource/workbook/view
   */
  @Override
  public String getContentType() {
    // A constant rather than a document value, so every mapper reports the datasource type
    // whatever the document holds.
    return "datasource";
  }

  @Override
  public Long getContentTypeOrder() {
    // Datasources supply no ordering value, and callers receive null.
    return null;
  }

  @Override
  public Set<Long> getAllOwners() {
    // The two Integer owner fields are merged into one Set<Long>, so a user who owns both the
    // datasource and its project is counted once: owner 7 with project owner 7 gives {7}, and
    // owner 7 with project owner 3 gives {3, 7}.
    Set<BaseDocumentFields.DocumentField<Integer>> ownerFields = new HashSet<>();
    Collections.addAll(ownerFields, UnifiedDatasourceDocumentFields.PROJECT_OWNER_ID, UnifiedDatasourceDocumentFields.OWNER_ID);
    return ContentServiceMapperUtil.integerFieldsToSingleSet(m_doc, ownerFields);
  }
}
