/*
 * Adds three Solr field names to the inherited content fields for lens documents, and
 * LensDocumentCreator writes all three when it builds each lens document.
 */
package com.elverel.domain.solr.content.lenses.schema;

import com.elverel.domain.solr.schema.BaseDocumentFields;
import com.elverel.domain.solr.schema.ContentDocumentFields;

/**
 * The fields for the lens schema.
 */
public class LensDocumentFields extends ContentDocumentFields {
    /**
     * Holds the parent project's name, which LensDocumentCreator also writes into CONTAINER_NAME.
     */
    public static final BaseDocumentFields.DocumentField<String> PROJECT_NAME = new BaseDocumentFields.DocumentField<String>("project_name");
    public static final BaseDocumentFields.DocumentField<Integer> DATASOURCE_ID = new BaseDocumentFields.DocumentField<Integer>("datasource_id");
    public static final BaseDocumentFields.DocumentField<String> REPOSITORY_URL = new BaseDocumentFields.DocumentField<String>("repository_url");
}
