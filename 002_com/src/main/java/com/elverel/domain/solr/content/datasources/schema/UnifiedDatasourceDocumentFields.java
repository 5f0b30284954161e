/*
 * Declares the Solr field names found in unified datasource documents, each as a constant
 * DocumentField key whose type argument records the Java type that value is declared to carry. The
 * class holds only these constants, with no state or behaviour. Fields shared with other content
 * cores, such as ID, NAME and the owner and project fields, come from ContentDocumentFields or
 * above it, and are reachable through this class name because static members are inherited.
 * UnifiedDatasourceCoreProperties maps public field names onto many of these keys, so renaming a
 * Solr key here changes what those public fields read.
 */
package com.elverel.domain.solr.content.datasources.schema;

import com.elverel.domain.solr.schema.BaseDocumentFields.DocumentField;
import com.elverel.domain.solr.schema.ContentDocumentFields;

import java.util.Date;

/**
 * DocumentFields type-safe keys for the fields of unified datasource Solr documents.
 *
 */
public class UnifiedDatasourceDocumentFields extends ContentDocumentFields
{
    // Fields private to the unified datasources core
    public static final DocumentField<Integer> PARENT_ID = new DocumentField<Integer>("parent_id");
    /**
     * These keys hold the parent's string identifier and its kind; the core property table exposes
     * only the numeric PARENT_ID, under both WORKBOOK_ID and PARENT_ID.
     */
    public static final DocumentField<String> PARENT_LUID = new DocumentField<String>("parent_luid");
    public static final DocumentField<String> PARENT_TYPE = new DocumentField<String>("parent_type");
    
    /**
     * Stored as datasource_is_published and exposed publicly under IS_PUBLISHED.
     */
    public static final DocumentField<Boolean> DATASOURCE_IS_PUBLISHED = new DocumentField<Boolean>("datasource_is_published");
    
    public static final DocumentField<String> PARENT_NAME = new DocumentField<String>("parent_name");
    
    public static final DocumentField<String> DATABASE_SERVER = new DocumentField<String>("database_server");
    public static final DocumentField<String> DATABASE_NAME = new DocumentField<String>("database_name");
    /**
     * The constant name and the stored key differ: CONNECTION_TYPE is stored as
     * type_of_connection. The core property table points both CONNECTION_TYPE and
     * CONNECTION_TYPE_DISPLAY_NAME at this key rather than at the display-name key on the next
     * line.
     */
    public static final DocumentField<String> CONNECTION_TYPE = new DocumentField<String>("type_of_connection");
    public static final DocumentField<String> CONNECTION_TYPE_DISPLAY_NAME = new DocumentField<String>("connection_type_display_name");
    public static final DocumentField<String> AUTHENTICATION_TYPE = new DocumentField<String>("authentication_type");
    public static final DocumentField<String> PROJECT_NAME = new DocumentField<String>("project_name");
    public static final DocumentField<Boolean> IS_CONNECTABLE = new DocumentField<Boolean>("is_connectable");
    public static final DocumentField<Boolean> IS_HIERARCHICAL = new DocumentField<Boolean>("is_hierarchical");
    public static final DocumentField<String> REPOSITORY_URL = new DocumentField<String>("repository_url");
    public static final DocumentField<String> REVISION = new DocumentField<String>("revision");
    public static final DocumentField<Boolean> HAS_EXTRACTS = new DocumentField<Boolean>("has_extracts");
    public static final DocumentField<Boolean> HAS_ENCRYPTABLE_EXTRACTS = new DocumentField<Boolean>("has_encryptable_extracts");
    public static final DocumentField<Integer> EXTRACT_ENCRYPTION_STATE = new DocumentField<Integer>("extract_encryption_state");
    public static final DocumentField<Boolean> EXTRACT_CREATION_PENDING = new DocumentField<Boolean>("extract_creation_pending");
    public static final DocumentField<Boolean> IS_FILE_BASED = new DocumentField<Boolean>("is_file_based");
    public static final DocumentField<Boolean> IS_EXTRACT_ONLY = new DocumentField<Boolean>("is_extract_only");
    /**
     * Typed String rather than Boolean despite the has_ prefix, and the core table likewise reads
     * it as a String for the public HAS_ALERT field.
     */
    public static final DocumentField<String> HAS_ALERT_DATASOURCE = new DocumentField<String>("has_alert");    
    public static final DocumentField<Date> ALERT_CREATED_AT = new DocumentField<Date>("alert_created_at");
    /**
     * The public LAST_REFRESHED_AT value is read from extract_updated_at, not from the
     * extract_refreshed_at key declared on the next line.
     */
    public static final DocumentField<Date> EXTRACT_UPDATED_AT = new DocumentField<>("extract_updated_at");
    public static final DocumentField<Date> EXTRACT_REFRESHED_AT = new DocumentField<>("extract_refreshed_at");
    public static final DocumentField<Date> EXTRACT_INCREMENTED_AT = new DocumentField<>("extract_incremented_at");
    
    public static final DocumentField<String> DATABASE_USERNAME = new DocumentField<String>("database_username");
    public static final DocumentField<Integer> DATABASE_SERVER_PORT = new DocumentField<Integer>("database_server_port");
    public static final DocumentField<Boolean> IS_DEFAULT_DATABASE_SERVER_PORT = new DocumentField<Boolean>("is_default_database_server_port");
    public static final DocumentField<String> INSTANCE_URL = new DocumentField<String>("instance_url");
    public static final DocumentField<String> ROLE = new DocumentField<String>("role");
    public static final DocumentField<Boolean> HAS_EMBEDDED_PASSWORD = new DocumentField<Boolean>("has_embedded_password");
    public static final DocumentField<String> TABLE_NAME = new DocumentField<String>("table_name");
    public static final DocumentField<String> CONNECTION_TO = new DocumentField<String>("connection_to");
    public static final DocumentField<Long> SIZE = new DocumentField<Long>("size"); 

    public static final DocumentField<Boolean> HAS_INCREMENTAL_EXTRACT = new DocumentField<Boolean>("has_incremental_extract");
    public static final DocumentField<Long> CONNECTED_WORKBOOKS_COUNT = new DocumentField<Long>("connected_workbooks_count");
    /**
     * hits_total backs two public fields in the core table, HITS_TOTAL and RELEVANCY, so both
     * report the same stored count.
     */
    public static final DocumentField<Long> HITS_TOTAL = new DocumentField<Long>("hits_total");
    public static final DocumentField<Long> HITS_LAST_TWO_WEEKS_TOTAL = new DocumentField<Long>("hits_last_two_weeks_total");
    /**
     * The stored keys name spans rather than periods: small, medium and large span belong to the
     * one-, three- and twelve-month constants. When renaming a key here, keep each constant paired
     * with the period its name states.
     */
    public static final DocumentField<Long> HITS_LAST_ONE_MONTH_TOTAL = new DocumentField<Long>("hits_small_span_total");
    public static final DocumentField<Long> HITS_LAST_THREE_MONTHS_TOTAL = new DocumentField<Long>("hits_medium_span_total");
    public static final DocumentField<Long> HITS_LAST_TWELVE_MONTHS_TOTAL = new DocumentField<Long>("hits_large_span_total");

    /**
     * Stored under connection_channel; the constant's name prefix does not appear in the key.
     */
    public static final DocumentField<String> WDC_CONNECTION_CHANNEL = new DocumentField<String>("connection_channel");
    public static final DocumentField<String> DATA_CONNECTION_NAME = new DocumentField<String>("data_connection_name");

    /**
     * Kept separate from the inherited ID key: the core table exposes this one as DATASOURCE_ID,
     * while the public ID reads the inherited id field.
     */
    public static final DocumentField<Integer> DATASOURCE_ID = new DocumentField<Integer>("datasource_id");
    public static final DocumentField<String> DATASOURCE_LUID = new DocumentField<String>("datasource_luid");
    /**
     * The keys differ from the constant names: the modified time on the next line is stored as
     * datasource_updated_at and surfaces publicly as UPDATED_AT, while this created time surfaces
     * as CREATED_AT.
     */
    public static final DocumentField<Date> DATASOURCE_CREATED_TIME = new DocumentField<Date>("datasource_created_at");
    public static final DocumentField<Date> DATASOURCE_MODIFIED_TIME = new DocumentField<Date>("datasource_updated_at");

    /**
     * The number of data connections contained in the published datasource.
     */
    public static final DocumentField<Integer> DATACONNECTIONS_COUNT = new DocumentField<>("dataconnections_count");

    /**
     * Flag if the workbook and contained data sources have a data connection using
     * a remote query agent to retrieve data.
     */
    public static final DocumentField<Boolean> USING_REMOTE_QUERY_AGENT = new DocumentField<Boolean>("using_remote_query_agent");
    
    /**
     * Among the certification keys, only IS_CERTIFIED has an entry in the core property table; the
     * note and certifier keys that follow have no public name there.
     */
    public static final DocumentField<Boolean> IS_CERTIFIED = new DocumentField<Boolean>("is_certified");
    public static final DocumentField<String> CERTIFICATION_NOTE = new DocumentField<String>("certification_note");
    public static final DocumentField<Integer> CERTIFIER_USER_ID = new DocumentField<Integer>("certifier_user_id");
    public static final DocumentField<String> CERTIFIER_DISPLAY_NAME = new DocumentField<String>("certifier_display_name");
    public static final DocumentField<String> CERTIFIER_USER_NAME = new DocumentField<String>("certifier_user_name");
    public static final DocumentField<String> CERTIFIER_DOMAIN_NAME = new DocumentField<String>("certifier_domain_name");

    /**
     * These two keys surface publicly as MODIFIED_BY_USER_ID and MODIFIED_BY respectively.
     */
    public static final DocumentField<Integer> MODIFIED_BY_USER_ID = new DocumentField<>("modified_by_user_id");
    public static final DocumentField<String> MODIFIED_BY_USER_NAME = new DocumentField<>("modified_by_user_name");

    /**
     * Site identifier key; the core property table lists no public name for it.
     */
    public static final DocumentField<String> SITE_LUID = new DocumentField<String>("site_luid");
}
