/*
 * Names the Solr fields of unpublished flow draft documents, with each constant's type argument
 * giving the Java type stored under that name, matching what FlowDraftDocumentCreator writes.
 */
package com.elverel.domain.solr.content.flowdrafts.schema;

import com.elverel.domain.solr.schema.BaseDocumentFields;

import java.util.Date;

/**
 * Defines fields specific to Solr documents representing flow drafts that
 * have not yet been published.
 */
public class FlowDraftDocumentFields extends BaseDocumentFields {

    /**
     * The creator fills UUID and LUID with the same draft luid value.
     */
    public static final DocumentField<String> UUID = new DocumentField<String>("uuid");
    public static final DocumentField<Integer> ID = new DocumentField<Integer>("id");
    public static final DocumentField<String> LUID = new DocumentField<String>("luid");
    public static final DocumentField<String> NAME = new DocumentField<String>("name");

    public static final DocumentField<Integer> SITE_ID = new DocumentField<Integer>("site_id");
    public static final DocumentField<String> SITE_LUID = new DocumentField<String>("site_luid");

    public static final DocumentField<Integer> PROJECT_ID = new DocumentField<Integer>("project_id");
    /**
     * Holds the parent project's owner id, not the draft owner's.
     */
    public static final DocumentField<Integer> PROJECT_OWNER_ID = new DocumentField<Integer>("project_owner_id");

    /**
     * Receives the parent project's name.
     */
    public static final DocumentField<String> CONTAINER_NAME = new DocumentField<String>("container_name");

    public static final DocumentField<Integer> OWNER_ID = new DocumentField<Integer>("owner_id");
    /**
     * Holds the display name built by the shared helper, whereas OWNER_ALIAS holds the owner's
     * system user name.
     */
    public static final DocumentField<String> OWNER_NAME = new DocumentField<String>("owner_name");
    public static final DocumentField<String> OWNER_ALIAS = new DocumentField<String>("owner_alias");
    public static final DocumentField<String> OWNER_EMAIL = new DocumentField<String>("owner_email");
    public static final DocumentField<String> OWNER_DOMAIN = new DocumentField<String>("owner_domain");

    /**
     * Filled from the draft's created and updated timestamps.
     */
    public static final DocumentField<Date> CREATED_TIME = new DocumentField<Date>("created_time");
    public static final DocumentField<Date> MODIFIED_TIME = new DocumentField<Date>("modified_time");

}
