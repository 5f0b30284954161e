/*
 * Describes the workbook Solr core to the generic CoreProperties machinery as a Spring-managed
 * bean. The static PROPERTIES list pairs each public query field name with the Solr field that
 * stores it, its value type and a boolean flag. The other overrides fix the core, the content type
 * and two behaviour switches. Every method returns a constant, so one instance can serve all
 * callers without per-call work.
 */
package com.elverel.domain.solr.content.workbooks.core;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.content.workbooks.WorkbookSolrStatType;
import com.elverel.domain.solr.content.workbooks.schema.WorkbookDocumentFields;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component so Spring creates and injects the instance; it holds no
 * per-instance state.
 */
@Component
public class WorkbookCoreProperties extends CoreProperties {
    /**
     * Built once at class load with Arrays.asList, so the list has a fixed size: add or remove
     * throws UnsupportedOperationException, while set would change the shared list for every
     * caller. Some Solr fields appear under two public names, such as HITS_TOTAL behind both
     * HITS_TOTAL and RELEVANCY, and SHEET_COUNT behind NUM_SHEETS and SHEET_COUNT, so a lookup by
     * Solr field can match more than one entry. The favorites and subscriptions totals take both
     * names from WorkbookSolrStatType. Every entry passes false as its last argument.
     */
    private static final Collection<DocumentFieldProperty> PROPERTIES = Arrays.asList(
            new DocumentFieldProperty(PublicField.CONTAINER_NAME, WorkbookDocumentFields.CONTAINER_NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.CREATED_AT, WorkbookDocumentFields.CREATED_TIME, DocumentFieldType.Date, false),
            new DocumentFieldProperty(PublicField.DATASOURCE_ID, WorkbookDocumentFields.DATASOURCE_IDS, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.DESCRIPTION, WorkbookDocumentFields.DESCRIPTION, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.DISPLAY_TABS, WorkbookDocumentFields.DISPLAY_TABS, DocumentFieldType.Boolean, false),
            new DocumentFieldProperty(PublicField.HAS_ENCRYPTABLE_EXTRACTS, WorkbookDocumentFields.HAS_ENCRYPTABLE_EXTRACTS, DocumentFieldType.Boolean, false),
            new DocumentFieldProperty(PublicField.EXTRACT_ENCRYPTION_STATE, WorkbookDocumentFields.EXTRACT_ENCRYPTION_STATE, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(WorkbookSolrStatType.FAVORITES_TOTAL.toClientName(), WorkbookSolrStatType.FAVORITES_TOTAL.toSolrName(), DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.HAS_EXTRACTS, WorkbookDocumentFields.HAS_EXTRACTS, DocumentFieldType.Boolean, false),
            new DocumentFieldProperty(PublicField.HAS_LIVE_CONNECTION, WorkbookDocumentFields.HAS_LIVE_CONNECTION, DocumentFieldType.Boolean, false),
            new DocumentFieldProperty(PublicField.HAS_PUBLISHED_DATASOURCE, WorkbookDocumentFields.HAS_PUBLISHED_DATASOURCE, DocumentFieldType.Boolean, false),
            new DocumentFieldProperty(PublicField.HAS_ALERT, WorkbookDocumentFields.HAS_ALERT_WORKBOOK, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.HITS_LAST_ONE_MONTH_TOTAL, WorkbookDocumentFields.HITS_LAST_ONE_MONTH_TOTAL, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.HITS_LAST_THREE_MONTHS_TOTAL, WorkbookDocumentFields.HITS_LAST_THREE_MONTHS_TOTAL, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.HITS_LAST_TWELVE_MONTHS_TOTAL, WorkbookDocumentFields.HITS_LAST_TWELVE_MONTHS_TOTAL, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.HITS_LAST_TWO_WEEKS_TOTAL, WorkbookDocumentFields.HITS_LAST_TWO_WEEKS_TOTAL, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.HITS_TOTAL, WorkbookDocumentFields.HITS_TOTAL, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.ALERT_CREATED_AT, WorkbookDocumentFields.ALERT_CREATED_AT, DocumentFieldType.Date, false),
            new DocumentFieldProperty(PublicField.ID, WorkbookDocumentFields.ID, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.NAME, WorkbookDocumentFields.NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.NUM_SHEETS, WorkbookDocumentFields.SHEET_COUNT, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.OWNER_DOMAIN, WorkbookDocumentFields.OWNER_DOMAIN, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.OWNER_EMAIL, WorkbookDocumentFields.OWNER_EMAIL, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.OWNER_ID, WorkbookDocumentFields.OWNER_ID, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.OWNER_NAME, WorkbookDocumentFields.OWNER_NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.PROJECT_ID, WorkbookDocumentFields.PROJECT_ID, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.PROJECT_NAME, WorkbookDocumentFields.PROJECT_NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.RELEVANCY, WorkbookDocumentFields.HITS_TOTAL, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.SHEET_COUNT, WorkbookDocumentFields.SHEET_COUNT, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.SIZE, WorkbookDocumentFields.SIZE, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(WorkbookSolrStatType.SUBSCRIPTIONS_TOTAL.toClientName(), WorkbookSolrStatType.SUBSCRIPTIONS_TOTAL.toSolrName(), DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.TAGS, WorkbookDocumentFields.TAGS, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.UPDATED_AT, WorkbookDocumentFields.MODIFIED_TIME, DocumentFieldType.Date, false),
            new DocumentFieldProperty(PublicField.REPOSITORY_URL, WorkbookDocumentFields.REPOSITORY_URL, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.MODIFIED_BY_USER_ID, WorkbookDocumentFields.MODIFIED_BY_USER_ID, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.MODIFIED_BY, WorkbookDocumentFields.MODIFIED_BY_USER_NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.NEEDS_AUTH, WorkbookDocumentFields.NEEDS_AUTH, DocumentFieldType.Boolean, false),
            new DocumentFieldProperty(PublicField.IS_ACCELERATED, WorkbookDocumentFields.IS_ACCELERATED, DocumentFieldType.Boolean, false),
            new DocumentFieldProperty(PublicField.CAN_BE_ACCELERATED, WorkbookDocumentFields.CAN_BE_ACCELERATED, DocumentFieldType.Boolean, false)
    );

    @Override
    public Collection<DocumentFieldProperty> getAllProperties() {
        // Returns the shared static list itself, not a copy, so every call and every caller gets
        // the same instance.
        return PROPERTIES;
    }

    @Override
    public Core getSolrCore() {
        // Names the core these field mappings describe, so it must stay consistent with
        // PROPERTIES, whose Solr names all come from WorkbookDocumentFields or
        // WorkbookSolrStatType.
        return Core.WORKBOOK;
    }

    @Override
    public boolean isSiteScoped() {
        // A constant true. The workbook mapper in this package reads a site id and a site luid
        // from each document.
        return true;
    }

    @Override
    public boolean requiresSynchronization() {
        // A constant true for the synchronization switch. The mapper's sync token for these
        // documents is built from the checksum field.
        return true;
    }

    @Override
    public Optional<ContentType> getContentType() {
        // Always present, although the Optional return type allows it to be empty; the mapper's
        // getContentType returns the matching literal "workbook".
        return Optional.of(ContentType.WORKBOOK);
    }
}
