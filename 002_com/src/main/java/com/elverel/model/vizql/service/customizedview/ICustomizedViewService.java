package com.elverel.model.vizql.service.customizedview;

import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Interface for getting, saving, and destroying Customized Views
 */
public interface ICustomizedViewService
{
   /**
    * Gets the customized views associated with the given view name.
    * @param user the authenticated user
    * @param params the vizql session and name of the view
    * @return the customized views
    * @throws Exception if something went wrong.
    */
   GetCustomizedViewsResponse getCustomizedViews(IAuthenticatedUser user, GetCustomizedViewsParams params) throws Exception;

   /**
    * Gets the information for a given customized view
    * @param user the authenticated user
    * @param params the vizql session and the view's id
    * @return the response
    * @throws Exception if something went wrong.
    */
   GetCustomizedViewResponse getCustomizedView(IAuthenticatedUser user, GetCustomizedViewParams params) throws Exception;

   /**
    * Updates the data associated with an existing customized view
    * @param user the authenticated user
    * @param params the attributes of the view
    * @return the response
    * @throws Exception if something went wrong.
    */
   SaveCustomizedViewResponse updateCustomizedView(IAuthenticatedUser user, SaveCustomizedViewParams params) throws Exception;

   /**
    * Saves the data for a new customized view
    * @param user the authenticated user
    * @param params the attributes of the view
    * @return the save response
    * @throws Exception if something went wrong.
    */
   SaveCustomizedViewResponse saveCustomizedView(IAuthenticatedUser user, SaveCustomizedViewParams params) throws Exception;

   /**
    * Removes a customized view
    * @param user the authenticated user
    * @param params the attributes of the view
    * @return the destroy response
    * @throws Exception if something went wrong.
    */
   DestroyCustomizedViewResponse destroyCustomizedView(IAuthenticatedUser user, DestroyCustomizedViewParams params) throws Exception;

   /**
    * Sets a customized view as the default
    * @param user the authenticated user for this request
    * @param params the attributes for the view
    * @return the response
    * @throws Exception if something went wrong.
    */
   SetDefaultCustomizedViewResponse setDefaultCustomizedView(IAuthenticatedUser user, SetDefaultCustomizedViewParams params) throws Exception;
   
   /**
    * Unlike the other methods, this takes a customized view directly instead of a user and params,
    * and declares no checked exception. It is also the only method here that returns a plain
    * boolean rather than a response object.
    */
   boolean canUpdateAccessedAt(ICustomizedView cv);
}
