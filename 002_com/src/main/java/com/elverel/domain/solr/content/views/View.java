/*
 * Adapts one Solr search document to the IView interface, so that search results can be passed
 * around like view objects. Most getters read their value from the stored document through a typed
 * ViewDocumentFields descriptor each time they are called. The hit counters are the exception:
 * they are read once, in the constructor, into a ContentUsageInfo. The content type is not read at
 * all and is fixed as VIEW.
 */
package com.elverel.domain.solr.content.views;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.usagestats.ContentUsageInfo;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.solr.content.views.schema.ViewDocumentFields;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.common.SolrDocument;

/**
 * Read-only view whose values are taken from a Solr document.
 */
public class View implements IView, IContentItemWithProjectId {

   /**
    * This is the only data source. Every getter except getType and getContentUsageInfo reads from
    * it.
    */
   private final SolrDocument m_document;
   /**
    * Built once from the document and returned as-is by getContentUsageInfo.
    */
   private final ContentUsageInfo m_contentUsageInfo;

   public View(SolrDocument document) {

      m_document = document;

      // The five hit counters are passed in this order: total, two weeks, one month, three months,
      // twelve months. This order must match the ContentUsageInfo constructor's parameter order.
      m_contentUsageInfo = new ContentUsageInfo(
         ViewDocumentFields.HITS_TOTAL.getFieldValueFromDocument(m_document),
         ViewDocumentFields.HITS_LAST_TWO_WEEKS_TOTAL.getFieldValueFromDocument(m_document),
         ViewDocumentFields.HITS_LAST_ONE_MONTH_TOTAL.getFieldValueFromDocument(m_document),
         ViewDocumentFields.HITS_LAST_THREE_MONTHS_TOTAL.getFieldValueFromDocument(m_document),
         ViewDocumentFields.HITS_LAST_TWELVE_MONTHS_TOTAL.getFieldValueFromDocument(m_document));
   }

   @Override
   public int getId() {
      return ViewDocumentFields.ID.getFieldValueFromDocument(m_document);
   }

   @Override
   public String getLuid() {
      return ViewDocumentFields.LUID.getFieldValueFromDocument(m_document);
   }

   @Override
   public int getSiteId() {
      return ViewDocumentFields.SITE_ID.getFieldValueFromDocument(m_document);
   }

   /**
    * The type is a constant rather than a field value, because this class only ever wraps view
    * documents.
    */
   public ContentType getType() {
      return ContentType.VIEW;
   }

   @Override
   public String getName() {
      return ViewDocumentFields.NAME.getFieldValueFromDocument(m_document);
   }

   /**
    * The container and location names come from their own stored fields. They are not derived from
    * the path or the project.
    */
   public String getContainerName() {
      return ViewDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_document);
   }

   public String getLocationName() {
      return ViewDocumentFields.LOCATION_NAME.getFieldValueFromDocument(m_document);
   }

   @Override
   public int getOwnerId() {
      return ViewDocumentFields.OWNER_ID.getFieldValueFromDocument(m_document);
   }

   @Override
   public Date getCreatedAt() {
      return ViewDocumentFields.CREATED_TIME.getFieldValueFromDocument(m_document);
   }

   @Override
   public Date getUpdatedAt() {
      return ViewDocumentFields.MODIFIED_TIME.getFieldValueFromDocument(m_document);
   }

   @Override
   public String getCaption() {
      return ViewDocumentFields.CAPTION.getFieldValueFromDocument(m_document);
   }

   public String getDescription() {
      return  ViewDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_document);
   }

   @Override
   public String getPath() {
      return ViewDocumentFields.PATH.getFieldValueFromDocument(m_document);
   }

   @Override
   public Collection<String> getTags() {
      return ViewDocumentFields.TAGS.getFieldValueFromDocument(m_document);
   }

   @Override
   public int getIndex() {
      // The sheet index comes from the SHEET_NUMBER field. ViewCoreProperties also exposes that
      // field under both INDEX and SHEET_NUMBER.
      return ViewDocumentFields.SHEET_NUMBER.getFieldValueFromDocument(m_document);
   }

   /**
    * This reads the same PROJECT_ID field as getParentProjectIdLegacy, so the two methods always
    * return the same value.
    */
   public Integer getParentProjectId() {
      return ViewDocumentFields.PROJECT_ID.getFieldValueFromDocument(m_document);
   }

   @Override
   public Integer getParentProjectIdLegacy() {
      return ViewDocumentFields.PROJECT_ID.getFieldValueFromDocument(m_document);
   }

   @Override
   public int getWorkbookId() {
      return ViewDocumentFields.WORKBOOK_ID.getFieldValueFromDocument(m_document);
   }

   @Override
   public String getRepositoryUrl() {
      return ViewDocumentFields.REPOSITORY_URL.getFieldValueFromDocument(m_document);
   }

   @Override
   public String getTitle() {
      return ViewDocumentFields.TITLE.getFieldValueFromDocument(m_document);
   }

   @Override
   public String getSheetId() {
      return ViewDocumentFields.SHEET_ID.getFieldValueFromDocument(m_document);
   }

   @Override
   public String getFields() {
      return ViewDocumentFields.FIELDS.getFieldValueFromDocument(m_document);
   }

   @Override
   public String getThumbnailId() {
      return ViewDocumentFields.THUMBNAIL_ID.getFieldValueFromDocument(m_document);
   }

   public String getRevision() {
      throw new NotImplementedException("getRevision is not implemented for a Solr type.");
   }

   @Override
   public String getSheetType() {
      return ViewDocumentFields.SHEET_TYPE.getFieldValueFromDocument(m_document);
   }

   /**
    * This returns the snapshot taken at construction, so it does not re-read the hit fields on
    * each call.
    */
   public ContentUsageInfo getContentUsageInfo() {
      return m_contentUsageInfo;
   }

   public Object getStructuralObject() {
      throw new NotImplementedException("getStructuralObject is not implemented for a Solr type.");
   }

   /**
    * Unlike the hit counters, the favorites count is not part of ContentUsageInfo. It is read from
    * the document on each call and returned as a long.
    */
   public long getFavoritesTotal() {
      return ViewDocumentFields.FAVORITES_TOTAL.getFieldValueFromDocument(m_document);
   }

   public Date getForCacheUpdateAt() {
      throw new NotImplementedException("getForCacheUpdatedAt is not implemented for a Solr type.");
   }

   public IWorkbook getWorkbook() {
      throw new NotImplementedException("getWorkbook is not implemented for a Solr type.");
   }
}
