/*
 * Passes the session id up to VizqlParams and adds the view name, user cookie and customized view
 * id that customized-view commands share.
 */
package com.elverel.model.vizql.service.customizedview;

import com.elverel.model.vizql.session.VizqlParams;

/**
 * Base parameters for vizql commands that deal with customized views
 */
public class BaseCustomizedViewParams extends VizqlParams
{
   public String viewName;
   public String userCookie;
   /**
    * A boxed Integer, so unlike the int id in GetCustomizedViewParams it may be null.
    */
   public Integer cvId;

   public BaseCustomizedViewParams(String sessionId, String viewName, String userCookie, Integer cvId) 
   {
      super(sessionId);
      this.viewName = viewName;
      this.userCookie = userCookie;
      this.cvId = cvId;
   }
}
