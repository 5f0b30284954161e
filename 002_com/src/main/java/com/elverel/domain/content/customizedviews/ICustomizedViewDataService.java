package com.elverel.domain.content.customizedviews;

import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * Holds data methods that are easily accessible outside this feature.
 */
public interface ICustomizedViewDataService {

    /**
     * Stat names used by hit-count sorting and filtering. Requests compare against the string
     * values, not the enum constant names.
     */
    enum CustomizedViewStatField {
        HITS_TOTAL("hitsTotal"),
        HITS_LAST_ONE_MONTH_TOTAL("hitsLastOneMonthTotal"),
        HITS_LAST_THREE_MONTHS_TOTAL("hitsLastThreeMonthsTotal"),
        HITS_LAST_TWELVE_MONTHS_TOTAL("hitsLastTwelveMonthsTotal");

        private final String m_stat;

        CustomizedViewStatField(String stat) {
            m_stat = stat;
        }

        public String getValue() {
            return m_stat;
        }

        /**
         * Exact, case-sensitive match on the string value. For example, "hitsTotal" gives true,
         * but "HITS_TOTAL" and "hitstotal" give false.
         */
        public static boolean contains(String stat) {

            for (CustomizedViewStatField c : CustomizedViewStatField.values()) {
                // Calling equals on the constant's non-null value means a null stat gives false
                // instead of throwing.
                if (c.getValue().equals(stat)) {
                    return true;
                }
            }

            // Reached for any string that matches no constant, including the empty string.
            return false;
        }

    }

    String generateUrlId(IView view, Integer customizedViewId, String customizedViewName);

    /**
     * Returns the customized view state as  string representation of json.
     * Will return null if the customized view state is not available
     * @param customizedView
     * @return
     */
    String getCustomizedViewText(ICustomizedView customizedView);

    /**
     * Saves the customized view state and returns viz_state id
     * @param vizStateText string representation of the json to save
     * @return vizStateId
     */
    String saveCustomizedViewText(String vizStateText);

    /**
     * Saves a customized view thumbnail and returns its thumbnail id
     * @param thumbnailFile the image to save
     * @return thumbnailId
     */
    String saveCustomizedViewThumbnail(File thumbnailFile);

    /**
     *
     * @param customizedViewParams The params describing a new Fav
     * @param viewLuid Luid of the view this Fav belongs to
     * @param dataHandle string code corresponding to the callback that initiated the save request
     * @return The new Fav
     */
    ICustomizedView saveCustomizedView(CustomizedViewParams customizedViewParams, String viewLuid, String dataHandle);

    /**
     * Count, sort, and paginate customized views based on a view and filter
     * @param currentUser
     * @param viewId
     * @param orderBy
     * @param pageReq
     * @param filters
     * @return
     */
    PageOfItems<ICustomizedView> getVisibleCustomizedViews(IAuthenticatedUser currentUser, int viewId,
                                                           List<SortOrderClause> orderBy, PagingParams pageReq, List<String> filters);

    /**
     * Unpaged, unsorted counterpart of the paged lookup above. Here viewId is boxed, not
     * primitive.
     */
    List<ICustomizedView> getVisibleCustomizedViews(IAuthenticatedUser currentUser, Integer viewId);

    /**
     * Finds a customized view by its ID. If user is passed in, only retrieves the customized view if the user has permission to view it
     * @param currentUser
     * @param customizedViewId
     * @return
     */
    ICustomizedView findCustomizedView(IAuthenticatedUser currentUser, int customizedViewId);

    /**
     * Lookup by luid, the same value CustomizedViewParams carries as luid, rather than the numeric
     * id used by findCustomizedView.
     */
    ICustomizedView findCustomizedViewByLuid(IAuthenticatedUser currentUser, String customizedViewLuid);

    /**
     * @param siteId
     * @param customizedViewId
     * @param urlId
     * @return
     */
    ICustomizedView findCustomizedViewByUrlId(Integer siteId, Integer customizedViewId, String urlId);

    /**
     * Finds a customized view by its Name and View
     * @param view View of customizedView names
     * @param siteId site id of customizedView to find
     * @param customViewName Name of customizedView to find
     * @return
     */
    ICustomizedView findCustomizedViewByName(IView view, Integer siteId, String customViewName);

    /**
     * Takes the view id separately from the customized view passed in.
     */
    void setDefault(Integer viewId, ICustomizedView customizedView);

    /**
     * The user id is primitive and so cannot be null, while the site id is boxed.
     */
    void clearDefault(int userId, Integer siteId);

    /**
     * Same user and view id pair as getDefaultICustomizedView. The overload below adds a site
     * luid.
     */
    ICustomizedView getDefault(Integer userId, Integer viewId);

    ICustomizedView getDefaultICustomizedView(Integer userId, Integer viewId);

    /**
     * Site-scoped variant that identifies the site by luid, not by numeric id.
     */
    ICustomizedView getDefault(String siteLuid, Integer userId, Integer viewId);

    /**
     * Marks a customized view as hidden if the currentUser has the proper permission, or throws if not allowed
     * @param currentUser
     * @param customizedViewId
     */
    void validateUserPermissionsAndDeleteCustomizedView(IAuthenticatedUser currentUser, int customizedViewId);

    /**
     * Marks a customized view as hidden.
     * If the user is able to be messaged, sends a message informing them of this action.
     * @param customizedViewId
     */
    void destroyCustomizedView(int customizedViewId);

    /**
     * Marks a customized view as hidden if it belongs to a viz that no longer exists.
     * @param customizedViewId
     * @param siteId
     */
    void destroyHiddenCustomizedViewsIfOrphaned(int customizedViewId, int siteId);

    /**
     * Updates a persisted Customized View with new params
     * If a subscription already exists, will update it with new siteId, viewId, or customizedViewId
     * @param params customizedViewId must be valid
     */
    void updateCustomizedView(CustomizedViewParams params);

    /**
     * Checks if a user is the owner of this customized view.
     * @param userId
     * @param customizedView
     * @return
     */
    boolean isUserCVOwner(int userId, ICustomizedView customizedView);

    /**
     * Updates the last accessed time for a Customized View.
     * @param customizedViewId
     */
    void updateAccessedAt(int customizedViewId);

    /**
     * Validates that the user is a system admin and then associates a user with the specified customized view.
     * @param currentUser
     * @param customizedViewId
     * @param userId
     */
    void validateUserPermissionsAndSetCustomizedViewOwner(IAuthenticatedUser currentUser, int customizedViewId, int userId);

    /**
     * Takes the same current user, customized view id and target user id as
     * validateUserPermissionsAndSetCustomizedViewOwner, but its name does not mention a permission
     * check.
     */
    void transferOwnership(IAuthenticatedUser currentUser, int customizedViewId, int userId);

    /**
     * Validates that the user has permission to manage the given customized view.
     * @param currentUser
     * @param customizedView
     * @param existingView
     */
    void validateUserPermissionsToManageCustomizedView(IAuthenticatedUser currentUser, ICustomizedView customizedView, IView existingView);

    /**
     * Validates that the user has permission to delete the given customizedviews.
     * Then deletes all customizedviews belonging to a user.
     * @param currentUser
     * @param userId
     */
    void deleteCustomizedViewsByUser(IAuthenticatedUser currentUser, int userId);

    /**
     * Validates that the user has permission to delete the customized views with the passed in ids.
     * Then deletes all customized views in list.
     * @param currentUser
     * @param customizedViewIds
     */
    void deleteCustomizedViewsByIds(IAuthenticatedUser currentUser, List<Integer> customizedViewIds);

    /**
     * Clears user's Default Customized Views. Deletes the users rows from DefaultTable.
     * If the database did not contain user's CV preferences, then does nothing.
     * @param currentUser
     * @param userId
     */
    void deleteUserDefaultCustomizedViewsByUser(IAuthenticatedUser currentUser, int userId);

    /**
     * Find the ids of all hidden (soft-deleted) customizedviews of the input
     * site, user, and/or view.
     * If the user is null or not admin, then the customizedview's createdbyfeature is used to restrict
     * the types of cvs to a shared/metrics cv.
     * @param currentUser User whose permissions are used to scope the search. If null or low-privilege (not admin), all requested feature-created CVs can be included.
     * @param siteId Find CVs not in this site.
     * @param userId Find CVs with this creator id, if > 0.
     * @param viewId Find CVs with this view id, if > 0
     * @param requestedFeatures Any requested feature-created CVs are included.
     * @return Ids of all matching customized view records.
     */
    List<Integer> getIdsOfHiddenCustomizedViews(IAuthenticatedUser currentUser, int siteId, int userId, int viewId, EnumSet<ICustomizedView.CreatedByFeature> requestedFeatures);

    /**
     * Find the ids of all customizedviews of the input site, user, and/or view whose accessedAt date
     * is after the expiry date, if one is provided. If the user is null or not admin, then the
     * customizedview's createdbyfeature is used to restrict the types of cvs to a shared/metrics cv.
     * @param currentUser User whose permissions are used to scope the search. If null or low-privilege (not admin), all requested feature-created CVs can be included.
     * @param siteId Find CVs not in this site.
     * @param userId Find CVs with this creator id, if > 0.
     * @param viewId Find CVs with this view id, if > 0
     * @param expiryDate All CVs after this expiry date are returned..
     * @param requestedFeatures Any requested feature-created CVs are included.
     * @return Ids of all matching customized view records.
     */
    List<Integer> getIdsOfExpiredCustomizedViews(IAuthenticatedUser currentUser, int siteId, int userId, int viewId, Date expiryDate, EnumSet<ICustomizedView.CreatedByFeature> requestedFeatures);

    /**
     * Returns the list of customized views associated with a view
     *
     * @param viewId
     * @return List of customized views associated with a view
     */
    List<ICustomizedView> getCustomizedViewsForViewId(IAuthenticatedUser currentUser, int viewId);

    /**
     * Returns the list of customized views that have been accessed after the cutoff date
     *
     * @param siteId
     * @param viewId
     * @param accessDate
     * @return Returns the list of customized views that have been accessed after the cutoff date
     */
    List<ICustomizedView> getCustomizedViewsAccessedAfter(IAuthenticatedUser currentUser, int siteId, int viewId, Date accessDate, int maxResults);
}
