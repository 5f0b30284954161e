/*
 * Serves one JavaScript response built by joining the scripts of the injected sidecar script
 * services that report themselves enabled. Spring supplies the list of services at construction.
 * Each GET request walks that list in order, asks each enabled service for its script with the
 * optional user and the request's language, and appends the results. A service that throws is
 * logged and skipped, so one failing service does not fail the whole response.
 */
package com.elverel.api.support;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.domain.online.sidecar.ISidecarScriptService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@ApiRegistry(teamAlias = "Cloud-User-Services")
@RequestMapping("/sidecar")
@RestController
public class SidecarController {

    private final Logger m_log = LoggerFactory.getLogger(SidecarController.class);
    /**
     * Read-only view of the injected list; its order sets the order in which scripts appear in the
     * output.
     */
    private final List<ISidecarScriptService> m_sidecarScriptServices;

    @Autowired
    public SidecarController(List<ISidecarScriptService> sidecarScriptServices) {
        m_sidecarScriptServices = Collections.unmodifiableList(sidecarScriptServices);
    }

    @ApiRegistry(
            teamAlias = "Cloud-Identity-Services",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"WalkMe integration"},
            supports = {"SignIn"}
    )
    @WithAuthenticatedUser(required = false, allowRestrictedTrustedAuth = true, oauthScopes = OAuthScopes.UNRESTRICTED_ACCESS)
    @RequestMapping(method = RequestMethod.GET, value = "/scripts.js", produces = "application/javascript")
    public String getScripts(IAuthenticatedUser user, @LanguageCodeParam LanguageCode languageCode) {
        StringBuilder builder = new StringBuilder();

        for (ISidecarScriptService service : m_sidecarScriptServices) {
            if(service.isEnabled()) {
                String javaScript = null;
                try {
                    // Authentication is optional for this endpoint (required = false), so the user
                    // may be absent and is wrapped in Optional rather than passed on as null.
                    javaScript = service.getJavaScript(Optional.ofNullable(user), languageCode.getLanguage());
                } catch (Exception e) {
                    m_log.error("Script from {} will not be included", service.getClass(), e);
                    // Skips the append, so a service that threw adds nothing to the response.
                    continue;
                }
                builder.append(javaScript);
            }
        }

        // If no service is enabled, or every enabled service threw, the response body is an empty
        // string.
        return builder.toString();
    }

}
