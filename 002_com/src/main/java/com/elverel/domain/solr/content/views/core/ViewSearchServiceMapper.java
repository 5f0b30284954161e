/*
 * Exposes a Solr input document that describes a view through the ISearchableView getters. Each
 * getter reads one field on demand from the single wrapped document, using either a
 * ViewDocumentFields descriptor directly or a ContentServiceMapperUtil helper when the stored
 * value needs conversion. Integer ids become Long, timestamps become OffsetDateTime, and the owner
 * fields are merged into one set. Nothing is cached, so any getter may be called at any time after
 * construction.
 */
package com.elverel.domain.solr.content.views.core;

import com.vallalor.voltron.types.ISearchableView;
import com.elverel.domain.solr.ISearchableContentMapper;
import com.elverel.domain.solr.content.ContentServiceMapperUtil;
import com.elverel.domain.solr.content.views.schema.ViewDocumentFields;
import com.elverel.domain.solr.schema.BaseDocumentFields;

import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.solr.common.SolrInputDocument;

public class ViewSearchServiceMapper implements ISearchableView, ISearchableContentMapper {
    /**
     * The only state, assigned once in the constructor; every getter reads it at call time, so
     * later edits to the document show up in subsequent results.
     */
    private SolrInputDocument m_viewDoc;

    public ViewSearchServiceMapper(SolrInputDocument viewDoc) {
        m_viewDoc = viewDoc;
    }

    public String getCaption() {
        return ViewDocumentFields.CAPTION.getFieldValueFromDocument(m_viewDoc);
    }

    @Override
    public List<String> getComments() {
        // Takes the raw collection stored under the comments field name and casts it to a list of
        // strings without checking the elements; when the field is absent Solr returns null, which
        // is passed straight through.
        Object fieldValue = m_viewDoc.getFieldValues(ViewDocumentFields.COMMENTS.getName());
        return (List<String>) fieldValue;
    }

    public String getContainerName() {
        return ViewDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_viewDoc);
    }

    public String getContainerType() {
        return ViewDocumentFields.CONTAINER_TYPE.getFieldValueFromDocument(m_viewDoc);
    }

    public String getLocationName() {
        return ViewDocumentFields.LOCATION_NAME.getFieldValueFromDocument(m_viewDoc);
    }

    public OffsetDateTime getCreatedTime() {
        // The conversion from the stored value to an OffsetDateTime is left to the shared helper,
        // the same one used for the modified time.
        return ContentServiceMapperUtil.getOffsetDateTime(m_viewDoc, ViewDocumentFields.CREATED_TIME);
    }

    public Long getFavoritesTotal() {
        return ViewDocumentFields.FAVORITES_TOTAL.getFieldValueFromDocument(m_viewDoc);
    }

    public String getFields() {
        return ViewDocumentFields.FIELDS.getFieldValueFromDocument(m_viewDoc);
    }

    public Long getHitsLargeSpanTotal() {
        // The span names map to stored windows: large is the last twelve months, medium the last
        // three months and small the last month.
        return ViewDocumentFields.HITS_LAST_TWELVE_MONTHS_TOTAL.getFieldValueFromDocument(m_viewDoc);
    }

    public Long getHitsLastTwoWeeksTotal() {
        return ViewDocumentFields.HITS_LAST_TWO_WEEKS_TOTAL.getFieldValueFromDocument(m_viewDoc);
    }

    public Long getHitsMediumSpanTotal() {
        return ViewDocumentFields.HITS_LAST_THREE_MONTHS_TOTAL.getFieldValueFromDocument(m_viewDoc);
    }

    public Long getHitsSmallSpanTotal() {
        return ViewDocumentFields.HITS_LAST_ONE_MONTH_TOTAL.getFieldValueFromDocument(m_viewDoc);
    }

    public Long getHitsTotal() {
        return ViewDocumentFields.HITS_TOTAL.getFieldValueFromDocument(m_viewDoc);
    }

    public Long getId() {
        // Ids are stored as integers and widened to Long by the helper; the owner, project,
        // workbook, site and sheet-number getters below follow the same path.
        return ContentServiceMapperUtil.getLongFromInt(m_viewDoc, ViewDocumentFields.ID);
    }

    public String getLuid() {
        return ViewDocumentFields.LUID.getFieldValueFromDocument(m_viewDoc);
    }

    public String getSiteLuid() {
        return ViewDocumentFields.SITE_LUID.getFieldValueFromDocument(m_viewDoc);
    }

    public OffsetDateTime getModifiedTime() {
        return ContentServiceMapperUtil.getOffsetDateTime(m_viewDoc, ViewDocumentFields.MODIFIED_TIME);
    }

    public String getOwnerAlias() {
        return ViewDocumentFields.OWNER_ALIAS.getFieldValueFromDocument(m_viewDoc);
    }

    public String getOwnerDomain() {
        return ViewDocumentFields.OWNER_DOMAIN.getFieldValueFromDocument(m_viewDoc);
    }

    public String getOwnerEmail() {
        return ViewDocumentFields.OWNER_EMAIL.getFieldValueFromDocument(m_viewDoc);
    }

    public Long getOwnerId() {
        return ContentServiceMapperUtil.getLongFromInt(m_viewDoc, ViewDocumentFields.OWNER_ID);
    }

    public String getOwnerName() {
        return ViewDocumentFields.OWNER_NAME.getFieldValueFromDocument(m_viewDoc);
    }

    public String getPath() {
        return ViewDocumentFields.PATH.getFieldValueFromDocument(m_viewDoc);
    }

    public Long getParentProjectId() {
        return ContentServiceMapperUtil.getLongFromInt(m_viewDoc, ViewDocumentFields.PROJECT_ID);
    }

    public String getProjectName() {
        return ViewDocumentFields.PROJECT_NAME.getFieldValueFromDocument(m_viewDoc);
    }

    public Long getProjectOwnerId() {
        return ContentServiceMapperUtil.getLongFromInt(m_viewDoc, ViewDocumentFields.PROJECT_OWNER_ID);
    }

    public String getRepositoryUrl() {
        return ViewDocumentFields.REPOSITORY_URL.getFieldValueFromDocument(m_viewDoc);
    }

    public String getSheetId() {
        return ViewDocumentFields.SHEET_ID.getFieldValueFromDocument(m_viewDoc);
    }

    public Long getIndex() {
        // The index reported to callers is the sheet number field.
        return ContentServiceMapperUtil.getLongFromInt(m_viewDoc, ViewDocumentFields.SHEET_NUMBER);
    }

    @Override
    public String getSheetType() {
        return ViewDocumentFields.SHEET_TYPE.getFieldValueFromDocument(m_viewDoc);
    }

    public List<String> getTags() {
        return ViewDocumentFields.TAGS.getFieldValuesFromDocument(m_viewDoc);
    }

    public String getWorkbookDescription() {
        return ViewDocumentFields.WORKBOOK_DESCRIPTION.getFieldValueFromDocument(m_viewDoc);
    }

    public Long getWorkbookId() {
        return ContentServiceMapperUtil.getLongFromInt(m_viewDoc, ViewDocumentFields.WORKBOOK_ID);
    }

    public String getTitle() {
        // The title comes from the NAME field; there is no separate title field.
        return ViewDocumentFields.NAME.getFieldValueFromDocument(m_viewDoc);
    }

    public Long getSiteId() {
        return ContentServiceMapperUtil.getLongFromInt(m_viewDoc, ViewDocumentFields.SITE_ID);
    }

    public String getSyncToken() {
        // Converts whatever the checksum field holds to text, so a numeric checksum becomes its
        // decimal string and a missing one becomes the text "null" rather than null.
        return String.valueOf(ViewDocumentFields.CHECKSUM.getFieldValueFromDocument(m_viewDoc));
    }

   public String getThumbnailId() { return ViewDocumentFields.THUMBNAIL_ID.getFieldValueFromDocument(m_viewDoc); }

    public String getContentType() {
        // Fixed type tag for every document wrapped by this mapper, whatever the document's own
        // fields say.
        return "view";
    }

    public Long getContentTypeOrder() {
        // Views supply no ordering value, so callers always receive null here.
        return null;
    }

    @Override
    public Set<Long> getAllOwners() {
        // Collects the integer descriptors for both the project owner and the view owner; the set
        // holds descriptors, not values.
        Set<BaseDocumentFields.DocumentField<Integer>> ownerFields = new HashSet<>();
        Collections.addAll(ownerFields, ViewDocumentFields.PROJECT_OWNER_ID, ViewDocumentFields.OWNER_ID);
        // The helper reads each listed field and merges the ids into one Long set, so a view whose
        // owner also owns its project contributes that id once.
        return ContentServiceMapperUtil.integerFieldsToSingleSet(m_viewDoc, ownerFields);
    }

}
