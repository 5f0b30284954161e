/*
 * Presents one Solr search document as a workbook, answering the workbook and project-content
 * interfaces by reading typed fields from that document. Each backed getter reads the document on
 * every call through a WorkbookDocumentFields constant, so nothing is cached. Getters with no
 * backing field throw NotImplementedException, so callers may use only the backed ones. Several
 * getters turn missing or raw values into booleans, enums or a fallback, and each method picks its
 * own default.
 */
package com.elverel.domain.solr.content.workbooks;

import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.content.usagestats.ContentUsageInfo;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.solr.content.workbooks.schema.WorkbookDocumentFields;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.common.SolrDocument;

public class Workbook implements IWorkbook, IContentItemWithProjectId {

  /**
   * The wrapped document is the only state. It is kept as given and never written here, so later
   * changes made to it by its owner show through in every getter.
   */
  private final SolrDocument m_document;

  public Workbook(SolrDocument document) {
    m_document = document;
  }

  /**
   * Returns a primitive int, so the document must hold an ID; a missing value fails on unboxing
   * instead of yielding zero. The same holds for the other getters that return an int or boolean
   * straight from a field.
   */
  @Override
  public int getId() {
    return WorkbookDocumentFields.ID.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getLuid() {
    return WorkbookDocumentFields.LUID.getFieldValueFromDocument(m_document);
  }

  @Override
  public int getSiteId() {
    return WorkbookDocumentFields.SITE_ID.getFieldValueFromDocument(m_document);
  }

  /**
   * The type is fixed rather than read from the document, so any document wrapped here reports
   * WORKBOOK.
   */
  @Override
  public ContentType getType() {
    return ContentType.WORKBOOK;
  }

  @Override
  public String getName() {
    return WorkbookDocumentFields.NAME.getFieldValueFromDocument(m_document);
  }

  public String getContainerName() {
    return WorkbookDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_document);
  }

  @Override
  public int getOwnerId() {
    return WorkbookDocumentFields.OWNER_ID.getFieldValueFromDocument(m_document);
  }

  @Override
  public Date getCreatedAt() {
    return WorkbookDocumentFields.CREATED_TIME.getFieldValueFromDocument(m_document);
  }

  @Override
  public Date getUpdatedAt() {
    return WorkbookDocumentFields.MODIFIED_TIME.getFieldValueFromDocument(m_document);
  }

  @Override
  public Long getSize() {
    return WorkbookDocumentFields.SIZE.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getRevision() {
    return WorkbookDocumentFields.REVISION.getFieldValueFromDocument(m_document);
  }

  /**
   * Throws rather than returning null, so code that asks for this value on a search result fails
   * at once instead of carrying on with an empty value.
   */
  public Integer getContentVersion() {
    throw new NotImplementedException("getContentVersion is not implemented for a Solr type.");
  }

  @Override
  public boolean getDisplayTabs() {
    return WorkbookDocumentFields.DISPLAY_TABS.getFieldValueFromDocument(m_document);
  }

  /**
   * Both this method and getParentProjectIdLegacy read the same PROJECT_ID field, so they always
   * return equal values.
   */
  public Integer getParentProjectId() {
    return WorkbookDocumentFields.PROJECT_ID.getFieldValueFromDocument(m_document);
  }

  @Override
  public Integer getParentProjectIdLegacy() {
    return WorkbookDocumentFields.PROJECT_ID.getFieldValueFromDocument(m_document);
  }

  @Override
  public Collection<String> getTags() {
    return WorkbookDocumentFields.TAGS.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getRepositoryUrl() {
    return WorkbookDocumentFields.REPOSITORY_URL.getFieldValueFromDocument(m_document);
  }

  public Integer getThumbUserId() {
    throw new NotImplementedException("getThumbUserId is not implemented for a Solr type.");
  }

  @Override
  public String getDescription() {
    return WorkbookDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_document);
  }

  @Override
  public int getViewCount() {
    // The view count is read from the SHEET_COUNT field.
    return WorkbookDocumentFields.SHEET_COUNT.getFieldValueFromDocument(m_document);
  }

  public Integer getDefaultViewId() {
    return WorkbookDocumentFields.DEFAULT_VIEW_ID.getFieldValueFromDocument(m_document);
  }

  public Integer getDefaultViewIndex() {
    throw new NotImplementedException("getDefaultViewId is not implemented for a Solr type.");
  }

  public Long getFavoritesTotal() {
    return WorkbookDocumentFields.FAVORITES_TOTAL.getFieldValueFromDocument(m_document);
  }

  public Long getSubscriptionsTotal() {
    return WorkbookDocumentFields.SUBSCRIPTIONS_TOTAL.getFieldValueFromDocument(m_document);
  }

  public ContentUsageInfo getContentUsageInfo() {
    // Passes five hit counters by position: the total, then the last two weeks, one month, three
    // months and twelve months. The order must match the ContentUsageInfo constructor's
    // parameters, because all five are Longs and a swap would not be caught by the compiler.
    return new ContentUsageInfo(WorkbookDocumentFields.HITS_TOTAL.getFieldValueFromDocument(m_document),
        WorkbookDocumentFields.HITS_LAST_TWO_WEEKS_TOTAL.getFieldValueFromDocument(m_document),
        WorkbookDocumentFields.HITS_LAST_ONE_MONTH_TOTAL.getFieldValueFromDocument(m_document),
        WorkbookDocumentFields.HITS_LAST_THREE_MONTHS_TOTAL.getFieldValueFromDocument(m_document),
        WorkbookDocumentFields.HITS_LAST_TWELVE_MONTHS_TOTAL.getFieldValueFromDocument(m_document));
  }

  @Override
  public boolean hasRefreshableExtracts() {
    return WorkbookDocumentFields.HAS_EXTRACTS.getFieldValueFromDocument(m_document);
  }

  public Date getExtractsRefreshedAt() {
    throw new NotImplementedException("getExtractsRefreshedAt is not implemented for a Solr type.");
  }

  public Date getExtractsIncrementedAt() {
    throw new NotImplementedException("getExtractsIncrementedAt is not implemented for a Solr type.");
  }

  @Override
  public boolean hasEncryptableExtracts() {
    Boolean value = WorkbookDocumentFields.HAS_ENCRYPTABLE_EXTRACTS.getFieldValueFromDocument(m_document);
    // Boolean.TRUE.equals turns a missing flag into false, so a document without it reports no
    // encryptable extracts.
    return Boolean.TRUE.equals(value);
  }

  public boolean hasDataEngineExtracts() {
    Boolean value = WorkbookDocumentFields.HAS_ENCRYPTABLE_EXTRACTS.getFieldValueFromDocument(m_document);
    return Boolean.TRUE.equals(value);
  }

  public Boolean getRefreshableExtracts() {
    throw new NotImplementedException("getRefreshableExtracts is not implemented for a Solr type.");
  }

  public Boolean getIncrementableExtracts() {
    throw new NotImplementedException("getIncrementableExtracts is not implemented for a Solr type.");
  }

  @Override
  public ExtractEncryptionState getExtractEncryptionState() {
    Integer value = WorkbookDocumentFields.EXTRACT_ENCRYPTION_STATE.getFieldValueFromDocument(m_document);
    // The field holds an Integer code that ExtractEncryptionState.fromValue turns into a state; a
    // missing code is handed to fromValue as null.
    return ExtractEncryptionState.fromValue(value);
  }

  public boolean getEncryptExtracts() {
    // Derived from the encryption state rather than from a field of its own: true when that state
    // reports isEncryptedAfterJobs.
    return getExtractEncryptionState().isEncryptedAfterJobs();
  }

  public ExtractStorageFormat getExtractStorageFormat() {
    throw new NotImplementedException("getExtractStorageFormat is not implemented for a Solr type.");
  }

  @Override
  public boolean isExtractCreationPending() {
    Boolean extractCreationPending = WorkbookDocumentFields.EXTRACT_CREATION_PENDING.getFieldValueFromDocument(m_document);
    // A missing flag counts as not pending.
    return extractCreationPending == null ? false : extractCreationPending;
  }

  public boolean hasPendingExtractEncryptionJob() {
    // Also derived from the stored encryption code, so this method and getEncryptExtracts always
    // reflect the same value.
    return getExtractEncryptionState().isPendingState();
  }

  public boolean hasAlert() {
    // The field holds the name of an AlertDependenceType, and any value other than the string for
    // NONE means an alert. For example, the stored string NONE gives false and any other name
    // gives true. The match is case-sensitive, and a missing field throws a NullPointerException
    // instead of returning false.
    return !WorkbookDocumentFields.HAS_ALERT_WORKBOOK.getFieldValueFromDocument(m_document).equals(
        IExtractRefreshAlertService.AlertDependenceType.NONE.toString());
  }

  public Date getAlertCreatedAt() {
    return WorkbookDocumentFields.ALERT_CREATED_AT.getFieldValueFromDocument(m_document);
  }

  @Override
  public boolean hasIncrementalExtract() {
    return WorkbookDocumentFields.HAS_INCREMENTAL_EXTRACT.getFieldValueFromDocument(m_document);
  }

  public String getDefaultViewUrl() {
    return WorkbookDocumentFields.DEFAULT_VIEW_URL.getFieldValueFromDocument(m_document);
  }

  public Date getExtractsUpdatedAt() {
    throw new NotImplementedException("getExtractsUpdatedAt is not implemented for a Solr type.");
  }

  public boolean isActive() {
    String state = WorkbookDocumentFields.STATE.getFieldValueFromDocument(m_document);
    // Compares without regard to case, so active, Active and ACTIVE all count as active and any
    // other state does not. A missing state throws on the call to equalsIgnoreCase.
    return state.equalsIgnoreCase("active");
  }

  @Override
  public int getModifiedByUserId() {
    // The value is read as a nullable Integer so that an absent editor can be detected. For
    // example, with no stored editor and an owner id of 42, the method returns 42.
    Integer userId = WorkbookDocumentFields.MODIFIED_BY_USER_ID.getFieldValueFromDocument(m_document);
    if (userId == null) {
      // if the modified-by-user id field is null, fall back to the owner id.
      return getOwnerId();
    }
    return userId;
  }

  public String getChecksum() {
    throw new NotImplementedException("getChecksum is not implemented for a Solr type.");
  }

  public boolean getPublishedAllSheets() {
    throw new NotImplementedException("getPublishedAllSheets is not implemented for a Solr type.");
  }

  public Date getFirstPublishedAt() {
    throw new NotImplementedException("getFirstPublishedAt is not implemented for a Solr type.");
  }

  public String getPrimaryContentUrl() {
    throw new NotImplementedException("getPrimaryContentUrl is not implemented for a Solr type.");
  }

  public String getShareDescription() {
    throw new NotImplementedException("getShareDescription is not implemented for a Solr type.");
  }

  public boolean getShowToolbar() {
    throw new NotImplementedException("getShowToolbar is not implemented for a Solr type.");
  }

  public Date getLastPublishedAt() {
    throw new NotImplementedException("getLastPublishedAt is not implemented for a Solr type.");
  }

  public EncryptedAttribute getEmbeddedAndAssetKey() {
    throw new NotImplementedException("getEmbeddedAndAssetKey is not implemented for a Solr type.");
  }

  public Long getRepositoryDataId() {
    throw new NotImplementedException("getRepositoryDataId is not implemented for a Solr type.");
  }

  public Long getRepositoryExtractDataId() {
    throw new NotImplementedException("getRepositoryExtractDataId is not implemented for a Solr type.");
  }

  public List<IView> getViews() {
    throw new NotImplementedException("getViews is not implemented for a Solr type.");
  }

  public String getDataId() {
    throw new NotImplementedException("getDataId is not implemented for a Solr type.");
  }

  public Integer getLockVersion() {
    throw new NotImplementedException("getLockVersion is not implemented for a Solr type.");
  }

  public String getReducedDataId() {
    throw new NotImplementedException("getReducedDataId is not implemented for a Solr type.");
  }

  public String getDocumentVersion() {
    throw new NotImplementedException("getDocumentVersion is not implemented for a Solr type.");
  }

  public Object getStructuralObject() {
    throw new NotImplementedException("getStructuralObject is not implemented for a Solr type.");
  }

  public boolean getIsPrivate() {
    throw new NotImplementedException("getIsPrivate is not implemented for a Solr type.");
  }

  public boolean canBeAccelerated() {
    Boolean canBeAccelerated = WorkbookDocumentFields.CAN_BE_ACCELERATED.getFieldValueFromDocument(m_document);
    // Unlike the other flags, a missing value defaults to true, so a document without this field
    // is treated as able to be accelerated.
    return canBeAccelerated == null ? true : canBeAccelerated;
  }

  public boolean isAccelerated() {
    Boolean isAccelerated = WorkbookDocumentFields.IS_ACCELERATED.getFieldValueFromDocument(m_document);
    // A missing value defaults to false.
    return isAccelerated == null ? false : isAccelerated;
  }
}
