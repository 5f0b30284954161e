/*
 * Names the Solr fields of a favorite document as typed constants. They cover the favorite's own
 * identity and placement, details of the favorited target, and its position and date added. The
 * type parameter is the Java type of the field's value; FavoriteIndexer, for example, reads
 * target_id as an Integer and target_type as a String.
 */
package com.elverel.domain.solr.content.favorites.schema;

import com.elverel.domain.solr.schema.BaseDocumentFields;

import java.util.Date;
import java.util.List;

/**
 *  Holds the {@link DocumentField} constants for the favorite document.
 */
public class FavoriteDocumentFields extends BaseDocumentFields
{
    public static final DocumentField<Integer> ID = new DocumentField<Integer>("id");
    public static final DocumentField<String> UUID = new DocumentField<String>("uuid");
    public static final DocumentField<Integer> SITE_ID = new DocumentField<Integer>("site_id");
    public static final DocumentField<Integer> OWNER_ID = new DocumentField<Integer>("owner_id");
    /**
     * The stored field name is project_id, which differs from the constant's name; queries and
     * documents use the string.
     */
    public static final DocumentField<Integer> PARENT_PROJECT_ID = new DocumentField<Integer>("project_id");
    public static final DocumentField<String> PARENT_PROJECT_NAME = new DocumentField<String>("project_name");

    /**
     * Together with target_type, this field identifies the favorited item; FavoriteIndexer sorts
     * target ids by type before re-indexing them.
     */
    public static final DocumentField<Integer> TARGET_ID = new DocumentField<Integer>("target_id");
    public static final DocumentField<Integer> TARGET_OWNER_ID = new DocumentField<Integer>("target_owner_id");
    public static final DocumentField<String> TARGET_OWNER_NAME = new DocumentField<String>("target_owner_name");
    public static final DocumentField<Integer> TARGET_PARENT_ID = new DocumentField<Integer>("target_parent_id");
    public static final DocumentField<Date> TARGET_MODIFIED_TIME = new DocumentField<Date>("target_modified_time");
    public static final DocumentField<List<String>> TARGET_TAGS = new DocumentField<List<String>>("target_tags");
    public static final DocumentField<String> TARGET_NAME = new DocumentField<String>("target_name");
    /**
     * Must hold the name of a ContentType constant, because FavoriteIndexer parses it with
     * ContentType.valueOf when deleting.
     */
    public static final DocumentField<String> TARGET_TYPE = new DocumentField<String>("target_type");

    public static final DocumentField<Integer> POSITION = new DocumentField<Integer>("position");
    public static final DocumentField<Date> DATE_ADDED = new DocumentField<Date>("date_added");
}
