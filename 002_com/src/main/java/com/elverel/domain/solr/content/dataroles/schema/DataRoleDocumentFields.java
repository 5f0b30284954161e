/*
 * Field names for data-role Solr documents: every content document field plus a string
 * project_name field.
 */
package com.elverel.domain.solr.content.dataroles.schema;

import com.elverel.domain.solr.schema.BaseDocumentFields;
import com.elverel.domain.solr.schema.ContentDocumentFields;

public class DataRoleDocumentFields extends ContentDocumentFields {

    public static final BaseDocumentFields.DocumentField<String> PROJECT_NAME = new BaseDocumentFields.DocumentField<>("project_name");
}
