/*
 * Declares the typed Solr field descriptors for project documents, on top of the content fields
 * inherited from ContentDocumentFields. Each constant pairs a Solr field name with the Java type
 * that values of that field are read as.
 */
package com.elverel.domain.solr.content.projects.schema;

import com.elverel.domain.solr.schema.BaseDocumentFields;
import com.elverel.domain.solr.schema.ContentDocumentFields;

import java.util.List;

@SuppressWarnings("SpellCheckingInspection")
public class ProjectDocumentFields extends ContentDocumentFields {

   /**
    * Every field here is typed by its generic argument. Changing a type changes what callers get
    * back when they read this field from a document.
    */
   public static final BaseDocumentFields.DocumentField<String> LUID =
         new BaseDocumentFields.DocumentField<>("luid");
   public static final BaseDocumentFields.DocumentField<Boolean> CONTROLLED_PERMISSIONS_ENABLED =
         new BaseDocumentFields.DocumentField<>("controlled_permissions_enabled");
   public static final BaseDocumentFields.DocumentField<Boolean> NESTED_PROJECTS_PERMISSIONS_INCLUDED =
         new BaseDocumentFields.DocumentField<>("nested_projects_permissions_included");
   /**
    * The controlling-permissions project is stored twice: once as an integer id and once as a
    * string LUID.
    */
   public static final BaseDocumentFields.DocumentField<Integer> CONTROLLING_PERMISSIONS_PROJECT_ID =
         new BaseDocumentFields.DocumentField<>("controlling_permissions_project_id");
   public static final BaseDocumentFields.DocumentField<String> CONTROLLING_PERMISSIONS_PROJECT_LUID =
         new BaseDocumentFields.DocumentField<>("controlling_permissions_project_luid");
   /**
    * The parent project is stored in the same two forms, id and LUID.
    */
   public static final BaseDocumentFields.DocumentField<Integer> PARENT_PROJECT_ID =
         new BaseDocumentFields.DocumentField<>("parent_project_id");
   public static final BaseDocumentFields.DocumentField<String> PARENT_PROJECT_LUID =
         new BaseDocumentFields.DocumentField<>("parent_project_luid");
   public static final BaseDocumentFields.DocumentField<Boolean> TOP_LEVEL_PROJECT =
         new BaseDocumentFields.DocumentField<>("top_level_project");

   /**
    * The four write-permission fields hold multi-valued lists of integer ids, split into allowed
    * and denied sets for users and groups.
    */
   public static final BaseDocumentFields.DocumentField<List<Integer>> DENIED_WRITE_USER_IDS =
         new BaseDocumentFields.DocumentField<>("denied_write_user_ids");
   public static final BaseDocumentFields.DocumentField<List<Integer>> ALLOWED_WRITE_USER_IDS =
         new BaseDocumentFields.DocumentField<>("allowed_write_user_ids");
   public static final BaseDocumentFields.DocumentField<List<Integer>> DENIED_WRITE_GROUP_IDS =
         new BaseDocumentFields.DocumentField<>("denied_write_group_ids");
   public static final BaseDocumentFields.DocumentField<List<Integer>> ALLOWED_WRITE_GROUP_IDS =
         new BaseDocumentFields.DocumentField<>("allowed_write_group_ids");

}
