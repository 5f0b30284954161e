/*
 * Passes the session id to VizqlParams and adds the view name and user cookie used when listing
 * the customized views of a view.
 */
package com.elverel.model.vizql.service.customizedview;

import com.elverel.model.vizql.session.VizqlParams;

public class GetCustomizedViewsParams extends VizqlParams
{
   public String viewName;
   public String userCookie;

   public GetCustomizedViewsParams(String sessionId, String viewName, String userCookie) 
   {
      super(sessionId);
      this.viewName = viewName;
      this.userCookie = userCookie;
   }
}
