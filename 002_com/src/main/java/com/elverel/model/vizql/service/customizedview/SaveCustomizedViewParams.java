package com.elverel.model.vizql.service.customizedview;

import com.elverel.domain.content.customizedviews.ICustomizedView;

/**
 * Parameters to save (create) a customized view or update an existing customized view.
 */

public class SaveCustomizedViewParams extends BaseCustomizedViewParams
{
   /**
    * name, isShared, isHidden and createdByFeature are not set by the constructor, so each stays
    * null until assigned.
    */
   public String name;
   public Boolean isShared;
   public Boolean isHidden;
   public ICustomizedView.CreatedByFeature createdByFeature;
   public SaveCustomizedViewParams(String sessionId, String viewName, String userCookie, Integer cvId) 
   {
      super(sessionId, viewName, userCookie, cvId);
   }
}
