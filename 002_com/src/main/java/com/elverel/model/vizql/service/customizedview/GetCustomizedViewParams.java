package com.elverel.model.vizql.service.customizedview;

import com.elverel.model.vizql.session.VizqlParams;

/**
 * Parameters for vizql commands that get customized view data
 */
public class GetCustomizedViewParams extends VizqlParams
{
   /**
    * A primitive int, so an id must always be given and can never be null.
    */
   public int cvId;
   public String userCookie;

   public GetCustomizedViewParams(String sessionId, String userCookie, int cvId) 
   {
      super(sessionId);
      this.cvId = cvId;
      this.userCookie = userCookie;
   }
}
