package com.elverel.api.rest.webhooks;

import com.elverel.api.rest.viewmodels.TagBatchType;
import com.elverel.api.rest.viewmodels.TagListType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Tag operations per resource kind. Each call takes the acting user and the luid of the target
 * resource, so the same tag name can be handled on different kinds of resource.
 */
public interface IRestApiTagService {
   
   /**
    * Add methods return a TsResponse and take a TagListType, so several tags can be added in one
    * call. The matching delete methods return nothing and remove one tag name per call.
    */
   TsResponse addTagsToDatasource(IAuthenticatedUser user, String luid, TagListType tags);
   
   TsResponse addTagsToView(IAuthenticatedUser user, String luid, TagListType tags);
   
   /**
    * Note that this should create tags on this Workbook and NOT its views.
    */
   TsResponse addTagsToWorkbook(IAuthenticatedUser user, String luid, TagListType tags);

   TsResponse addTagsToMetric(IAuthenticatedUser user, String luid, TagListType tags);

   TsResponse addTagsToFlow(IAuthenticatedUser user, String luid, TagListType tags);

   TsResponse addTagsToDatabase(IAuthenticatedUser user, String luid, TagListType tags);

   TsResponse addTagsToTable(IAuthenticatedUser user, String luid, TagListType tags);

   /**
    * Every resource kind has both an add and a delete method with the same user and luid shape.
    * The batch methods instead take a TagBatchType and no single luid.
    */
   TsResponse addTagsToColumn(IAuthenticatedUser user, String luid, TagListType tags);



    /**
     * Deletes a tag associated with the given datasource.
     * @param luid the luid of the datasource
     * @param tagName the name of the tag to delete
     */
   void deleteTagFromDatasource(IAuthenticatedUser user, String luid, String tagName);
   
   /**
    * Deletes a tag associated with the given view.
    * @param luid the luid of the view
    * @param tagName the name of the tag to delete
    */
   void deleteTagFromView(IAuthenticatedUser user, String luid, String tagName);
   
   /**
    * Deletes a tag associated with the given workbook.
    * @param luid the luid of the workbook
    * @param tagName the name of the tag to delete
    */
   void deleteTagFromWorkbook(IAuthenticatedUser user, String luid, String tagName);
   
   /**
    * Deletes a tag associated with the given metric.
    * @param luid the luid of the metric
    * @param tagName the name of the tag to delete
    */
   void deleteTagFromMetric(IAuthenticatedUser user, String luid, String tagName);
   
   /**
    * Deletes a tag associated with the given flow.
    * @param luid the luid of the flow
    * @param tagName the name of the tag to delete
    */
   void deleteTagFromFlow(IAuthenticatedUser user, String luid, String tagName);
   
   /**
    * Deletes a tag associated with the given database.
    * @param luid the luid of the database
    * @param tagName the name of the tag to delete
    */
   void deleteTagFromDatabase(IAuthenticatedUser user, String luid, String tagName);
   
   /**
    * Deletes a tag associated with the given table.
    * @param luid the luid of the table
    * @param tagName the name of the tag to delete
    */
   void deleteTagFromTable(IAuthenticatedUser user, String luid, String tagName);

   /**
    * Deletes a tag associated with the given column.
    * @param luid the luid of the column
    * @param tagName the name of the tag to delete
    */
   void deleteTagFromColumn(IAuthenticatedUser user, String luid, String tagName);

   /**
    * Bulk create tags on resources.
    */
   TsResponse batchCreateTags(IAuthenticatedUser user, TagBatchType tagType);

   /**
    * Bulk delete tags on resources.
    */
   void batchDeleteTags(IAuthenticatedUser user, TagBatchType tagType);
         
}
