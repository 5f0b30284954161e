/*
 * Declares fetching a view's data as a file for a user.
 */
package com.elverel.domain.vizexport.viewdata;

import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public interface IViewDataService {
    /**
     * The export type is a free string, the timeout is in seconds and may be null, and any checked
     * exception may propagate.
     */
    public File getViewData(IAuthenticatedUser currentUser, int viewId, String exportType, Locale locale, String language,
            Integer timeoutSeconds, Date minDataToken, boolean useDeviceSpecificDashboards) throws Exception;
}
