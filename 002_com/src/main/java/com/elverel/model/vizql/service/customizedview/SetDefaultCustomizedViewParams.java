/*
 * Parameters of a set-default request; passes session, view, cookie and id to its base.
 */
package com.elverel.model.vizql.service.customizedview;

public class SetDefaultCustomizedViewParams extends BaseCustomizedViewParams
{
   public SetDefaultCustomizedViewParams(String sessionId, String viewName, String userCookie, Integer cvId)
   {
      super(sessionId, viewName, userCookie, cvId);
   }
}
