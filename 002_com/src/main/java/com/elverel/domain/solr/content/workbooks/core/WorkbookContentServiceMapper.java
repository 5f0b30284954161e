/*
 * Presents one Solr input document as a searchable workbook by answering each interface getter
 * with a fresh read from the wrapped document. Plain fields go through the field descriptor's own
 * getFieldValueFromDocument. Integer-stored ids, the checksum, dates and id lists go through
 * ContentServiceMapperUtil converters that widen or reshape the stored value. Nothing is cached,
 * so the document passed to the constructor is the only shared state, and any change made to it
 * later shows up in later getter calls.
 */
package com.elverel.domain.solr.content.workbooks.core;

import com.vallalor.voltron.types.ISearchableWorkbook;
import com.elverel.domain.solr.ISearchableContentMapper;
import com.elverel.domain.solr.content.ContentServiceMapperUtil;
import com.elverel.domain.solr.content.workbooks.schema.WorkbookDocumentFields;
import com.elverel.domain.solr.schema.BaseDocumentFields;
import com.elverel.domain.solr.schema.ContentDocumentFields;

import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.solr.common.SolrInputDocument;

/**
 * Mapper for ContentService to map from Solr fields to ISearchableWorkbook.
 */
public class WorkbookContentServiceMapper implements ISearchableWorkbook, ISearchableContentMapper {

    /**
     * The document every getter reads. It is held by reference, not copied, and is assigned only
     * in the constructor.
     */
    private SolrInputDocument m_doc;

    public WorkbookContentServiceMapper(SolrInputDocument doc) {
        m_doc = doc;
    }

    @Override
    public String getContentType() {
        // A constant that does not depend on the document's contents; WorkbookCoreProperties
        // reports the matching ContentType.WORKBOOK.
        return "workbook";
    }

    @Override
    public Long getSiteId() {
        // Read through getLongFromInt rather than the field's own accessor, so the stored value is
        // converted to the Long the interface returns. The same helper serves every Long id getter
        // here, including the owner, project and default view ids.
        return ContentServiceMapperUtil.getLongFromInt(m_doc, ContentDocumentFields.SITE_ID);
    }

    @Override
    public String getSyncToken() {
        // The sync token is the document's checksum field, which getStringFromInt returns as a
        // String instead of its stored form.
        return ContentServiceMapperUtil.getStringFromInt(m_doc, ContentDocumentFields.CHECKSUM);
    }

    @Override
    public String getTitle() {
        // The title comes from the shared content NAME field, not from a workbook-specific one.
        return ContentDocumentFields.NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public OffsetDateTime getAlertCreatedAt() {
        // Dates are turned into OffsetDateTime by the util helper rather than returned straight
        // from the field accessor.
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, WorkbookDocumentFields.ALERT_CREATED_AT);
    }

    @Override
    public String getContainerName() {
        return WorkbookDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getContainerType() {
        return WorkbookDocumentFields.CONTAINER_TYPE.getFieldValueFromDocument(m_doc);
    }

    @Override
    public OffsetDateTime getCreatedTime() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, ContentDocumentFields.CREATED_TIME);
    }

    @Override
    public List<Long> getDatasourceIds() {
        // This is a multi-valued field, so the helper converts the whole list of stored integers
        // into a list of Long, not a single value.
        return ContentServiceMapperUtil.getLongListFromIntList(m_doc, WorkbookDocumentFields.DATASOURCE_IDS);
    }

    @Override
    public Long getDefaultViewId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, WorkbookDocumentFields.DEFAULT_VIEW_ID);
    }

    @Override
    public String getDefaultViewThumbnailId() {
        return WorkbookDocumentFields.DEFAULT_VIEW_THUMBNAIL_ID.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getDefaultViewUrl() {
        return WorkbookDocumentFields.DEFAULT_VIEW_URL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getDescription() {
        return ContentDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getDisplayTabs() {
        return WorkbookDocumentFields.DISPLAY_TABS.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getExtractEncryptionState() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, WorkbookDocumentFields.EXTRACT_ENCRYPTION_STATE);
    }

    @Override
    public Long getFavoritesTotal() {
        return ContentDocumentFields.FAVORITES_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getHasAlert() {
        // Returned as a String rather than a Boolean, which matches the HAS_ALERT property that
        // WorkbookCoreProperties declares as DocumentFieldType.String.
        return WorkbookDocumentFields.HAS_ALERT_WORKBOOK.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getHasEncryptableExtracts() {
        return WorkbookDocumentFields.HAS_ENCRYPTABLE_EXTRACTS.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getHasExtracts() {
        return WorkbookDocumentFields.HAS_EXTRACTS.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getHasIncrementalExtract() {
        return WorkbookDocumentFields.HAS_INCREMENTAL_EXTRACT.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getHasLiveConnection() {
        return WorkbookDocumentFields.HAS_LIVE_CONNECTION.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Boolean getHasPublishedDatasource() {
        return WorkbookDocumentFields.HAS_PUBLISHED_DATASOURCE.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getHitsLargeSpanTotal() {
        // The span getters map onto fixed hit windows: large reads the twelve-month total, medium
        // the three-month total and small the one-month total.
        return WorkbookDocumentFields.HITS_LAST_TWELVE_MONTHS_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getHitsLastTwoWeeksTotal() {
        return WorkbookDocumentFields.HITS_LAST_TWO_WEEKS_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getHitsMediumSpanTotal() {
        return WorkbookDocumentFields.HITS_LAST_THREE_MONTHS_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getHitsSmallSpanTotal() {
        return WorkbookDocumentFields.HITS_LAST_ONE_MONTH_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getHitsTotal() {
        return WorkbookDocumentFields.HITS_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, ContentDocumentFields.ID);
    }

    @Override
    public String getLuid() {
        return ContentDocumentFields.LUID.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getSiteLuid() {
        return ContentDocumentFields.SITE_LUID.getFieldValueFromDocument(m_doc);
    }

    @Override
    public OffsetDateTime getModifiedTime() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, ContentDocumentFields.MODIFIED_TIME);
    }

    @Override
    public String getOwnerAlias() {
        return ContentDocumentFields.OWNER_ALIAS.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getOwnerDomain() {
        return ContentDocumentFields.OWNER_DOMAIN.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getOwnerEmail() {
        return ContentDocumentFields.OWNER_EMAIL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getOwnerId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, ContentDocumentFields.OWNER_ID);
    }

    @Override
    public String getOwnerName() {
        return ContentDocumentFields.OWNER_NAME.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getParentProjectId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, WorkbookDocumentFields.PROJECT_ID);
    }

    @Override
    public Long getProjectOwnerId() {
        return ContentServiceMapperUtil.getLongFromInt(m_doc, WorkbookDocumentFields.PROJECT_OWNER_ID);
    }

    @Override
    public String getRepositoryUrl() {
        return WorkbookDocumentFields.REPOSITORY_URL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public String getRevision() {
        return WorkbookDocumentFields.REVISION.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getViewCount() {
        // The view count is taken from the sheet count field. WorkbookCoreProperties exposes that
        // same field under both NUM_SHEETS and SHEET_COUNT.
        return ContentServiceMapperUtil.getLongFromInt(m_doc, WorkbookDocumentFields.SHEET_COUNT);
    }

    @Override
    public Long getSize() {
        return WorkbookDocumentFields.SIZE.getFieldValueFromDocument(m_doc);
    }

    @Override
    public Long getSubscriptionsTotal() {
        return WorkbookDocumentFields.SUBSCRIPTIONS_TOTAL.getFieldValueFromDocument(m_doc);
    }

    @Override
    public List<String> getTags() {
        // Uses the plural getFieldValuesFromDocument accessor, so the result is a list of tags
        // rather than one value.
        return ContentDocumentFields.TAGS.getFieldValuesFromDocument(m_doc);
    }

    @Override
    public Long getContentTypeOrder() {
        // No ordering value is read from the document, so this always returns null and callers
        // must cope with the missing value.
        return null;
    }

    @Override
    public Set<Long> getAllOwners() {
        // Collects the project owner and workbook owner field descriptors, then
        // integerFieldsToSingleSet merges their values from the document into one Set of Long.
        // Because the result is a Set, a user who owns both the workbook and its project appears
        // once. The HashSet keeps no order, so the order in which the two fields are added has no
        // effect.
        final Set<BaseDocumentFields.DocumentField<Integer>> ownerFields = new HashSet<>();
        Collections.addAll(ownerFields, WorkbookDocumentFields.PROJECT_OWNER_ID,
                WorkbookDocumentFields.OWNER_ID);
        return ContentServiceMapperUtil.integerFieldsToSingleSet(m_doc, ownerFields);
    }
}
