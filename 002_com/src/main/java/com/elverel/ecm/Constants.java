/*
 * Holds string keys shared within the ecm package: six count keys and a set of hyphenated
 * ecm-prefixed identifiers, each value distinct.
 */
package com.elverel.ecm;

class Constants {
    /**
     * The worker's execute passes these six count keys as structured log field names, so changing
     * a value renames the field seen by anything reading those logs.
     */
    static final String S_WORKBOOK_COUNT = "workbookCount";
    static final String S_DATASOURCE_COUNT = "datasourceCount";
    static final String S_EXTRACT_COUNT = "extractCount";
    static final String S_FAILED_CHECK_COUNT = "failedCheckCount";
    static final String S_DOCS_WITH_MISSING_EXTRACTS_COUNT = "docsWithMissingExtractsCount";
    static final String S_DOCS_WITH_PRE_SOS_EXTRACTS_COUNT = "docsWithPreSOSExtractCount";
    static final String S_ECM_INTERNAL_ERROR = "ecm-internal-error";
    static final String S_ECM_CHECK_FAILURE = "ecm-check-failure";
    static final String S_ECM_PRE_SOS_EXTRACT = "ecm-pre-sos-extract";
    static final String S_ECM_MISSING_EXTRACT = "ecm-missing-extract";
    static final String S_ECM_OLD_MIGRATED_EXTRACT = "ecm-old-migrated-extract";
    static final String S_ECM_REDUCED_RESOURCE_NO_EXTRACTS = "ecm-reduced-resource-no-extracts";
    static final String S_ECM_MISSING_BLOB = "ecm-missing-blob";
    static final String S_ECM_NULL_REDUCED_DATA_ID = "ecm-null-reduced-data-id";
    static final String S_ECM_CONNECTION_INFO = "ecm-connection-info";
    static final String S_ECM_DELETED_DURING_CHECK = "ecm-deleted-during-check";
    static final String S_ECM_MODIFIED_DURING_CHECK = "ecm-modified-during-check";
    static final String S_ECM_MISSING_EXTRACT_ENTRY = "ecm-missing-extract-entry";
    static final String S_ECM_NO_EXTRACTS_RESOURCE_WITH_EXTRACTS = "ecm-no-extracts-format-with-extracts";
}
