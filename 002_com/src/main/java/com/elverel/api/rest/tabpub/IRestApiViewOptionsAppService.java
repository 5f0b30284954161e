/*
 * Declares the REST operations that read and change view options for workbooks and projects. It
 * also covers the per-project rights that say which option keys may be edited. Every operation
 * answers with a TsResponse envelope.
 */
package com.elverel.api.rest.tabpub;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.ViewOptionType;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IRestApiViewOptionsAppService {

    TsResponse getViewOptionsForWorkbook(RestApiVersion version, IAuthenticatedUser authUser, String luid);
    TsResponse tryUpdateViewOptionForWorkbook(RestApiVersion version,IAuthenticatedUser authUser, String workbookLuid, ViewOptionType viewOption);
    TsResponse getViewOptionsForProject(RestApiVersion version, IAuthenticatedUser authUser, String luid);
    TsResponse tryUpdateViewOptionForProject(RestApiVersion version, IAuthenticatedUser authUser, String projectLuid, ViewOptionType viewOption);
    /**
     * Answers, for each option key, whether the project allows that key to be edited.
     */
    TsResponse getProjectViewOptionsRights(RestApiVersion version, IAuthenticatedUser authUser, String projectLuid);
    TsResponse addRightToProject(RestApiVersion version, IAuthenticatedUser authUser, String projectLuid, ViewOptionType viewOption);
}
