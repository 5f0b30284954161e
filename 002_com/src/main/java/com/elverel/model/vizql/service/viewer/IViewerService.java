/*
 * Contract for viewer operations done on behalf of an authenticated user: authorizing a view,
 * moving a session on, loading views in several forms, and getting export info or sheet images.
 * Each method takes the user plus a parameter object and may throw any Exception.
 */
package com.elverel.model.vizql.service.viewer;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.viewer.setupviewparams.adminview.SetupForAdminViewParams;
import com.elverel.model.vizql.service.vizexport.GetExportInfoParams;
import com.elverel.model.vizql.service.vizexport.GetExportInfoResponse;

public interface IViewerService
{
    /**
     * The response carries the credentials to use, and says whether the client sequence must stop
     * and retry.
     */
    AuthorizeViewResponse authorizeView(final IAuthenticatedUser user, final AuthorizeViewParams params) throws Exception;

    void transitionSession(final IAuthenticatedUser user, final TransitionSessionParams params) throws Exception;

    /**
     * The plain, customized, new and revision loads all take SetupForViewParams. Admin, shared and
     * metrics loads take their own parameter types. Every load returns LoadViewResponse.
     */
    LoadViewResponse loadView(final IAuthenticatedUser user, final SetupForViewParams params) throws Exception;
    
    LoadViewResponse loadAdminView(final IAuthenticatedUser user, final SetupForAdminViewParams params) throws Exception;

    LoadViewResponse loadCustomizedView(final IAuthenticatedUser user, final SetupForViewParams params) throws Exception;

    LoadViewResponse loadSharedView(final IAuthenticatedUser user, final SetupForSharedViewParams params) throws Exception;

    LoadViewResponse loadMetricsView(final IAuthenticatedUser user, final SetupForMetricsViewParams params) throws Exception;
    
    LoadViewResponse loadNewView(final IAuthenticatedUser user, final SetupForViewParams params) throws Exception;

    GetExportInfoResponse getExportInfo(final IAuthenticatedUser user, final GetExportInfoParams params) throws Exception;

    SheetImageResponse getSheetImage(final IAuthenticatedUser user, final SheetImageParams params) throws Exception;

    LoadViewResponse loadRevisionView(final IAuthenticatedUser user, final SetupForViewParams params) throws Exception;
}
