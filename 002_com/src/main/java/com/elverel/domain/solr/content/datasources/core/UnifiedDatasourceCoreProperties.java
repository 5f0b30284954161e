/*
 * Describes the unified datasource Solr core to the shared CoreProperties contract. A fixed table
 * pairs each client-facing public field name with the Solr document field that holds its value and
 * the type it is read as. The remaining overrides name the core and the content type and answer
 * two yes/no settings. The table is built once, when the class loads, and every call to
 * getAllProperties returns that same collection. As a Spring component the class is registered as
 * a bean when component scanning covers its package; it keeps no per-instance state, and each
 * method returns a constant.
 */
package com.elverel.domain.solr.content.datasources.core;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.content.datasources.UnifiedDataConnectionSolrStatType;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * In the property table several public names share one Solr field: RELEVANCY and HITS_TOTAL both
 * read hits_total; WORKBOOK_ID (typed Integer) and PARENT_ID (typed String) both read parent_id;
 * and CONNECTION_TYPE_DISPLAY_NAME reads the same type_of_connection field as CONNECTION_TYPE,
 * being the only entry whose last argument is true. The favorites total takes both its client and
 * Solr names from UnifiedDataConnectionSolrStatType rather than PublicField. Keys such as ID, NAME
 * or OWNER_ID are not declared in UnifiedDatasourceDocumentFields, so they come from one of its
 * superclasses.
 */
@Component
public class UnifiedDatasourceCoreProperties extends CoreProperties
{
    // @formatter:off
    private static final Collection<DocumentFieldProperty> PROPERTIES = Arrays.asList(
        new DocumentFieldProperty(PublicField.CONTAINER_NAME, UnifiedDatasourceDocumentFields.CONTAINER_NAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.AUTHENTICATION_TYPE, UnifiedDatasourceDocumentFields.AUTHENTICATION_TYPE, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.CONNECTED_WORKBOOKS_COUNT, UnifiedDatasourceDocumentFields.CONNECTED_WORKBOOKS_COUNT, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.CONNECTION_TO, UnifiedDatasourceDocumentFields.CONNECTION_TO, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.CONNECTION_TYPE, UnifiedDatasourceDocumentFields.CONNECTION_TYPE, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.CONNECTION_TYPE_DISPLAY_NAME, UnifiedDatasourceDocumentFields.CONNECTION_TYPE, DocumentFieldType.String, true),
        new DocumentFieldProperty(PublicField.CREATED_AT, UnifiedDatasourceDocumentFields.DATASOURCE_CREATED_TIME, DocumentFieldType.Date, false),
        new DocumentFieldProperty(PublicField.DATABASE_NAME, UnifiedDatasourceDocumentFields.DATABASE_NAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.SERVER_NAME, UnifiedDatasourceDocumentFields.DATABASE_SERVER, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.SERVER_PORT, UnifiedDatasourceDocumentFields.DATABASE_SERVER_PORT, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.INSTANCE_URL, UnifiedDatasourceDocumentFields.INSTANCE_URL, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.ROLE, UnifiedDatasourceDocumentFields.ROLE, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.DATABASE_USERNAME, UnifiedDatasourceDocumentFields.DATABASE_USERNAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.DESCRIPTION, UnifiedDatasourceDocumentFields.DESCRIPTION, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.DATASOURCE_ID, UnifiedDatasourceDocumentFields.DATASOURCE_ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.IS_CERTIFIED, UnifiedDatasourceDocumentFields.IS_CERTIFIED, DocumentFieldType.Boolean, false),
        new DocumentFieldProperty(PublicField.IS_PUBLISHED, UnifiedDatasourceDocumentFields.DATASOURCE_IS_PUBLISHED, DocumentFieldType.Boolean, false),
        new DocumentFieldProperty(PublicField.WORKBOOK_ID, UnifiedDatasourceDocumentFields.PARENT_ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.EXTRACT_ENCRYPTION_STATE, UnifiedDatasourceDocumentFields.EXTRACT_ENCRYPTION_STATE, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.LAST_REFRESHED_AT, UnifiedDatasourceDocumentFields.EXTRACT_UPDATED_AT, DocumentFieldType.Date, false),
        new DocumentFieldProperty(UnifiedDataConnectionSolrStatType.FAVORITES_TOTAL.toClientName(), UnifiedDataConnectionSolrStatType.FAVORITES_TOTAL.toSolrName(), DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.HAS_EMBEDDED_PASSWORD, UnifiedDatasourceDocumentFields.HAS_EMBEDDED_PASSWORD, DocumentFieldType.Boolean, false),
        new DocumentFieldProperty(PublicField.HAS_EXTRACTS, UnifiedDatasourceDocumentFields.HAS_EXTRACTS, DocumentFieldType.Boolean, false),
        new DocumentFieldProperty(PublicField.HAS_ENCRYPTABLE_EXTRACTS, UnifiedDatasourceDocumentFields.HAS_ENCRYPTABLE_EXTRACTS, DocumentFieldType.Boolean, false),
        new DocumentFieldProperty(PublicField.HAS_ALERT, UnifiedDatasourceDocumentFields.HAS_ALERT_DATASOURCE, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.HITS_LAST_ONE_MONTH_TOTAL, UnifiedDatasourceDocumentFields.HITS_LAST_ONE_MONTH_TOTAL, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.HITS_LAST_THREE_MONTHS_TOTAL, UnifiedDatasourceDocumentFields.HITS_LAST_THREE_MONTHS_TOTAL, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.HITS_LAST_TWELVE_MONTHS_TOTAL, UnifiedDatasourceDocumentFields.HITS_LAST_TWELVE_MONTHS_TOTAL, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.HITS_LAST_TWO_WEEKS_TOTAL, UnifiedDatasourceDocumentFields.HITS_LAST_TWO_WEEKS_TOTAL, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.HITS_TOTAL, UnifiedDatasourceDocumentFields.HITS_TOTAL, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.ALERT_CREATED_AT, UnifiedDatasourceDocumentFields.ALERT_CREATED_AT, DocumentFieldType.Date, false), 
        new DocumentFieldProperty(PublicField.ID, UnifiedDatasourceDocumentFields.ID, DocumentFieldType.Integer, false), 
        new DocumentFieldProperty(PublicField.IS_CONNECTABLE, UnifiedDatasourceDocumentFields.IS_CONNECTABLE, DocumentFieldType.Boolean, false),
        new DocumentFieldProperty(PublicField.IS_DEFAULT_PORT, UnifiedDatasourceDocumentFields.IS_DEFAULT_DATABASE_SERVER_PORT, DocumentFieldType.Boolean, false),
        new DocumentFieldProperty(PublicField.IS_HIERARCHICAL, UnifiedDatasourceDocumentFields.IS_HIERARCHICAL, DocumentFieldType.Boolean, false),
        new DocumentFieldProperty(PublicField.NAME, UnifiedDatasourceDocumentFields.NAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.OWNER_DOMAIN, UnifiedDatasourceDocumentFields.OWNER_DOMAIN, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.OWNER_EMAIL, UnifiedDatasourceDocumentFields.OWNER_EMAIL, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.OWNER_ID, UnifiedDatasourceDocumentFields.OWNER_ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.OWNER_NAME, UnifiedDatasourceDocumentFields.OWNER_NAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.PARENT_ID, UnifiedDatasourceDocumentFields.PARENT_ID, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.PROJECT_ID, UnifiedDatasourceDocumentFields.PROJECT_ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.PROJECT_NAME, UnifiedDatasourceDocumentFields.PROJECT_NAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.RELEVANCY, UnifiedDatasourceDocumentFields.HITS_TOTAL, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.REPOSITORY_URL, UnifiedDatasourceDocumentFields.REPOSITORY_URL, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.SIZE, UnifiedDatasourceDocumentFields.SIZE, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.TABLE_NAME, UnifiedDatasourceDocumentFields.TABLE_NAME, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.TAGS, UnifiedDatasourceDocumentFields.TAGS, DocumentFieldType.String, false),
        new DocumentFieldProperty(PublicField.UPDATED_AT, UnifiedDatasourceDocumentFields.DATASOURCE_MODIFIED_TIME, DocumentFieldType.Date, false),
        new DocumentFieldProperty(PublicField.MODIFIED_BY_USER_ID, UnifiedDatasourceDocumentFields.MODIFIED_BY_USER_ID, DocumentFieldType.Integer, false),
        new DocumentFieldProperty(PublicField.MODIFIED_BY, UnifiedDatasourceDocumentFields.MODIFIED_BY_USER_NAME, DocumentFieldType.String, false)
    );
    // @formatter:on
    
    @Override
    public Collection<DocumentFieldProperty> getAllProperties()
    {
        // Returns the shared static list itself, not a copy. Because it was built with
        // Arrays.asList, a caller can replace an element in place, and that change is seen by
        // every other caller; adding or removing elements throws UnsupportedOperationException.
        return PROPERTIES;
    }
    
    /**
     * Names the core whose documents carry the fields listed in the table. If those fields move to
     * another core, this value and the table have to change together, or the public names would
     * point at fields the core does not hold.
     */
    @Override
    public Core getSolrCore()
    {
        return Core.UNIFIED_DATASOURCE;
    }
    
    /**
     * Answers true unconditionally, so any caller that branches on site scoping treats this core
     * as site-scoped in every case; there is no configuration or per-call input that can change
     * the answer.
     */
    @Override
    public boolean isSiteScoped()
    {
        return true;
    }
    
    /**
     * Also a constant true, so synchronization is requested for this core regardless of the
     * properties above or of any runtime state.
     */
    @Override
    public boolean requiresSynchronization()
    {
        return true;
    }
    
    /**
     * Wrapped in Optional because the CoreProperties contract allows a core to have no content
     * type. This core always reports DATASOURCE, so callers never receive an empty value from it.
     */
    @Override
    public Optional<ContentType> getContentType()
    {
        return Optional.of(ContentType.DATASOURCE);
    }
}
