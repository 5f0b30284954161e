/*
 * Describes the view Solr core to the generic search layer. It lists which public field names can
 * be used against view documents, which Solr field each name maps to, and how the value is typed.
 * It also reports core-level traits: the VIEW core, site scoping, synchronization, and the VIEW
 * content type. The list is a single static constant shared by every instance.
 */
package com.elverel.domain.solr.content.views.core;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.content.views.ViewSolrStatType;
import com.elverel.domain.solr.content.views.schema.ViewDocumentFields;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * This is registered as a Spring component, so the search layer can find it among the other
 * CoreProperties beans.
 */
@Component
public class ViewCoreProperties extends CoreProperties {

   /**
    * Each entry pairs a public name with a Solr field, a DocumentFieldType, and a false flag. Some
    * Solr fields appear under two public names: RELEVANCY and HITS_TOTAL both map to the hit
    * total, and INDEX and SHEET_NUMBER both map to the sheet number. The favorites entry uses
    * plain strings from ViewSolrStatType rather than PublicField and ViewDocumentFields, so
    * renaming that enum's values changes this mapping. TAGS is typed String here, while View
    * returns tags as a collection.
    */
   private static final Collection<DocumentFieldProperty> PROPERTIES = Arrays.asList(
         new DocumentFieldProperty(PublicField.CONTAINER_NAME,
                                   ViewDocumentFields.CONTAINER_NAME,
                                   DocumentFieldType.String, false),
         new DocumentFieldProperty(PublicField.CAPTION,
                                   ViewDocumentFields.CAPTION,
                                   DocumentFieldType.String, false),
         new DocumentFieldProperty(PublicField.CREATED_AT,
                                   ViewDocumentFields.CREATED_TIME,
                                   DocumentFieldType.Date, false),
         new DocumentFieldProperty(ViewSolrStatType.FAVORITES_TOTAL.toClientName(),
                                   ViewSolrStatType.FAVORITES_TOTAL.toSolrName(),
                                   DocumentFieldType.Integer, false),
         new DocumentFieldProperty(PublicField.FIELDS,
                                   ViewDocumentFields.FIELDS,
                                   DocumentFieldType.String, false),
         new DocumentFieldProperty(PublicField.HITS_LAST_ONE_MONTH_TOTAL,
                                   ViewDocumentFields.HITS_LAST_ONE_MONTH_TOTAL,
                                   DocumentFieldType.Integer, false),
         new DocumentFieldProperty(PublicField.HITS_LAST_THREE_MONTHS_TOTAL,
                                   ViewDocumentFields.HITS_LAST_THREE_MONTHS_TOTAL,
                                   DocumentFieldType.Integer, false),
         new DocumentFieldProperty(PublicField.HITS_LAST_TWELVE_MONTHS_TOTAL,
                                   ViewDocumentFields.HITS_LAST_TWELVE_MONTHS_TOTAL,
                                   DocumentFieldType.Integer, false),
         new DocumentFieldProperty(PublicField.HITS_LAST_TWO_WEEKS_TOTAL,
                                   ViewDocumentFields.HITS_LAST_TWO_WEEKS_TOTAL,
                                   DocumentFieldType.Integer, false),
         new DocumentFieldProperty(PublicField.HITS_TOTAL,
                                   ViewDocumentFields.HITS_TOTAL,
                                   DocumentFieldType.Integer, false),
         new DocumentFieldProperty(PublicField.ID,
                                   ViewDocumentFields.ID,
                                   DocumentFieldType.Integer, false),
         new DocumentFieldProperty(PublicField.INDEX,
                                   ViewDocumentFields.SHEET_NUMBER,
                                   DocumentFieldType.Integer, false),
         new DocumentFieldProperty(PublicField.NAME,
                                   ViewDocumentFields.NAME,
                                   DocumentFieldType.String, false),
         new DocumentFieldProperty(PublicField.OWNER_DOMAIN,
                                   ViewDocumentFields.OWNER_DOMAIN,
                                   DocumentFieldType.String, false),
         new DocumentFieldProperty(PublicField.OWNER_EMAIL,
                                   ViewDocumentFields.OWNER_EMAIL,
                                   DocumentFieldType.String, false),
         new DocumentFieldProperty(PublicField.OWNER_ID,
                                   ViewDocumentFields.OWNER_ID,
                                   DocumentFieldType.Integer, false),
         new DocumentFieldProperty(PublicField.OWNER_NAME,
                                   ViewDocumentFields.OWNER_NAME,
                                   DocumentFieldType.String, false),
         new DocumentFieldProperty(PublicField.PATH,
                                   ViewDocumentFields.PATH,
                                   DocumentFieldType.String, false),
         new DocumentFieldProperty(PublicField.PROJECT_ID,
                                   ViewDocumentFields.PROJECT_ID,
                                   DocumentFieldType.Integer, false),
         new DocumentFieldProperty(PublicField.PROJECT_NAME,
                                   ViewDocumentFields.PROJECT_NAME,
                                   DocumentFieldType.String, false),
         new DocumentFieldProperty(PublicField.RELEVANCY,
                                   ViewDocumentFields.HITS_TOTAL,
                                   DocumentFieldType.Integer, false),
         new DocumentFieldProperty(PublicField.SHEET_NUMBER,
                                   ViewDocumentFields.SHEET_NUMBER,
                                   DocumentFieldType.Integer, false),
         new DocumentFieldProperty(PublicField.SHEET_ID,
                                   ViewDocumentFields.SHEET_ID,
                                   DocumentFieldType.String, false),
         new DocumentFieldProperty(PublicField.SHEET_TYPE,
                                   ViewDocumentFields.SHEET_TYPE,
                                   DocumentFieldType.String, false),
         new DocumentFieldProperty(PublicField.TAGS,
                                   ViewDocumentFields.TAGS,
                                   DocumentFieldType.String, false),
         new DocumentFieldProperty(PublicField.TITLE,
                                   ViewDocumentFields.TITLE,
                                   DocumentFieldType.String, false),
         new DocumentFieldProperty(PublicField.UPDATED_AT,
                                   ViewDocumentFields.MODIFIED_TIME,
                                   DocumentFieldType.Date, false),
         new DocumentFieldProperty(PublicField.WORKBOOK_DESCRIPTION,
                                   ViewDocumentFields.WORKBOOK_DESCRIPTION,
                                   DocumentFieldType.String, false),
         new DocumentFieldProperty(PublicField.WORKBOOK_ID,
                                   ViewDocumentFields.WORKBOOK_ID,
                                   DocumentFieldType.Integer, false),
         new DocumentFieldProperty(PublicField.WORKBOOK_NAME,
                                   ViewDocumentFields.WORKBOOK_NAME,
                                   DocumentFieldType.String, false),
         new DocumentFieldProperty(PublicField.REPOSITORY_URL,
                                   ViewDocumentFields.REPOSITORY_URL,
                                   DocumentFieldType.String, false));

   /**
    * Every call returns the same list instance. It is fixed-size, because Arrays.asList rejects
    * add and remove.
    */
   @Override
   public Collection<DocumentFieldProperty> getAllProperties() {
      return PROPERTIES;
   }

   /**
    * This must name the same core that ViewIndexer writes to, which is also Core.VIEW.
    */
   @Override
   public Core getSolrCore() {
      return Core.VIEW;
   }

   /**
    * View documents are reported as belonging to a site.
    */
   @Override
   public boolean isSiteScoped() {
      return true;
   }

   /**
    * This returns true unconditionally.
    */
   @Override
   public boolean requiresSynchronization() {
      return true;
   }

   /**
    * The optional is never empty, because this core holds only VIEW content.
    */
   @Override
   public Optional<ContentType> getContentType() {
      return Optional.of(ContentType.VIEW);
   }
}
