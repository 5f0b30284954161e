/*
 * Request to destroy the customized view cvId for the given user cookie.
 */
package com.elverel.model.vizql.service.customizedview;

public class DestroyCustomizedViewParams
{
   public String userCookie;
   public Integer cvId;

   public DestroyCustomizedViewParams(String userCookie, Integer cvId)
   {
      this.userCookie = userCookie;
      this.cvId = cvId;
   }
}
