package com.elverel.api.rest;
import com.elverel.api.rest.impl.RestApiAuthenticationAppService;
import com.elverel.api.rest.materializedviews.RestApiDataAccelerationAppService;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.core.user.auth.RemoteIPChainResolver;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every route below sits under a leading API version segment, and responses are produced as UTF-8
 * XML or JSON depending on what the client accepts.
 */
@RestController
@RequestMapping(
        value = "/{apiVersion}",
        produces = {
                "application/xml;charset=utf-8",
                "application/json;charset=utf-8"
        }
)
public class RestApiController {

    private final RestApiAuthenticationAppService m_restApiAuthenticationAppService;
    private final IRestApiAppService m_restApiAppService;
    private final IRemoteIP m_remoteIP;
    private final RemoteIPChainResolver m_topographyResolver;
    private final RestApiDataAccelerationAppService m_restApiDataAccelerationAppService;

    @DeleteMapping(value = "/sites/{siteLuid}/tasks/extractRefreshes/{taskLuid}")
    public void deleteExtractRefresh(@RestApiVersionParam RestApiVersion apiVersion,
                                      IAuthenticatedUser authUser,
                                      @PathVariable String taskLuid) {
        // Returns nothing, so a successful delete sends an empty response body.
        m_restApiAppService.deleteExtractRefreshTask(apiVersion, authUser, taskLuid);
    }

    @GetMapping(value = "/sites/{siteLuid}/dataAccelerations/report")
    public IRestApiResponse dataAccelerationReport(@RestApiVersionParam RestApiVersion apiVersion,
                                                    IAuthenticatedUser authUser,
                                                    @PathVariable String siteLuid) {
        // The report goes through wrapResponseWithVersion with the requested apiVersion rather
        // than being returned directly, so the response carries the version the client asked for.
        return RestApiUtils.wrapResponseWithVersion(apiVersion,m_restApiDataAccelerationAppService.getAccelerationReport(authUser));
    }


    @DeleteMapping(value = "/auth/serverAdminAccessTokens")
    public void deleteAllServerAdminAccessTokens(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser) {
        // No token identifier is read from the request; the revocation depends on the
        // authenticated user alone.
        m_restApiAuthenticationAppService.revokeAllServerAdminTokens(authUser);
    }
}
