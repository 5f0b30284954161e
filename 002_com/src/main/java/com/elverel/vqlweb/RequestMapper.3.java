package com.elverel.vqlweb;
import com.elverel.core.spring.FeatureControl;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.Instrumented;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The class-level VIEWS_EMBED scope applies to every handler below, so a new mapping added here
 * inherits it. The GET endpoints skip CSRF validation and all require an authenticated user. The
 * two session POSTs allow guests, while the GET endpoints do not.
 */
@Controller
@RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
public class RequestMapper  {

    /**
     * Authorizes the view for the given session. Cached sessions are not accepted.
     */
    @RequestMapping(value = "/sessions/{sessionId}/authview", method = RequestMethod.POST)
    @WithAuthenticatedUser(required = true, allowGuest = true,
            allowCachedSession = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.authorizeView")
    public void authorizeView(IAuthenticatedUser authUser,
                              @PathVariable("sessionId") String sessionId,
                              HttpServletRequest request, HttpServletResponse response) throws Exception {
    }

    /**
     * Updates the keychain of the given session.
     */
    @RequestMapping(value = "/sessions/{sessionId}/updateSessionKeychain", method = RequestMethod.POST)
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.updateSessionKeychain")
    public void updateSessionKeychain(IAuthenticatedUser authUser,
                                      @PathVariable("sessionId") String sessionId,
                                      HttpServletRequest request,
                                      HttpServletResponse response) throws Exception {
    }

    /**
     * Shows a new workbook for the site, datasource repository URL and auxiliary identifier given.
     *
     * @return the name of the view to display.
     * @throws Exception if there is some error setting up the view.
     */
    @RequestMapping(value = "/showNewWorkbookFromDatasource", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showNewWorkbookFromDatasource")
    public String showNewWorkbookFromDatasource(@RequestParam(":site") String siteUrl,
                                                @RequestParam(":ds") String dataSourceRepoUrl,
                                                @RequestParam(":aux") String auxiliaryIdentifier,
                                                Model model,
                                                IAuthenticatedUser authUser,
                                                HttpServletRequest request,
                                                HttpServletResponse response)
            throws Exception {
        // Spring MVC resolves this returned string as a view name. Requests with :jsonOnly=true
        // never reach this method, because Spring prefers the overload whose params condition also
        // matches, so that variant writes to the response instead. Keep both mappings on the same
        // path and method, or JSON-only callers fall through to the view.
        return "";
    }

    /**
     * JSON-only variant of showNewWorkbookFromDatasource; the result is written to the response.
     *
     * @throws Exception if there is some error setting up the view.
     */
    @RequestMapping(value = "/showNewWorkbookFromDatasource", method = RequestMethod.GET, params = ":jsonOnly=true")
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showNewWorkbookFromDatasourceJsonOnly")
    public void showNewWorkbookFromDatasource(@RequestParam(":site") String siteUrl,
                                                @RequestParam(":ds") String dataSourceRepoUrl,
                                                @RequestParam(":aux") String auxiliaryIdentifier,
                                                IAuthenticatedUser authUser,
                                                HttpServletRequest request,
                                                HttpServletResponse response)
            throws Exception {
    }

    /**
     * Shows the scratchpad for the site, datasource repository URL and auxiliary identifier given.
     *
     * @return the name of the view to display.
     * @throws Exception if there is some error setting up the view.
     */
    @RequestMapping(value = "/showScratchpad", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showScratchpad")
    public String showScratchpad(@RequestParam(":site") String siteUrl,
                                                @RequestParam(":ds") String dataSourceRepoUrl,
                                                @RequestParam(":aux") String auxiliaryIdentifier,
                                                Model model,
                                                IAuthenticatedUser authUser,
                                                HttpServletRequest request,
                                                HttpServletResponse response)
            throws Exception {
        // Same pairing as showNewWorkbookFromDatasource. Requests that include :jsonOnly=true go
        // to the void overload, and all others get this view name. Renaming a parameter here
        // without renaming it in the overload lets requests reach one variant but not the other.
        return "";
    }

    /**
     * JSON-only variant of showScratchpad; the result is written to the response.
     *
     * @throws Exception if there is some error setting up the view.
     */
    @RequestMapping(value = "/showScratchpad", method = RequestMethod.GET, params = ":jsonOnly=true")
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showScratchpadJsonOnly")
    public void showScratchpad(@RequestParam(":site") String siteUrl,
                                                @RequestParam(":ds") String dataSourceRepoUrl,
                                                @RequestParam(":aux") String auxiliaryIdentifier,
                                                IAuthenticatedUser authUser,
                                                HttpServletRequest request,
                                                HttpServletResponse response)
            throws Exception {
    }

    /**
     * Shows the scratchpad without a datasource for the site, project and auxiliary identifier given.
     *
     * @return the name of the view to display.
     * @throws Exception if there is some error setting up the view.
     */
    @RequestMapping(value = "/showScratchpadNoDatasource", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showScratchpadNoDatasource")
    public String showScratchpadNoDatasource(@RequestParam(":site") String siteUrl,
                                                @RequestParam(":project") String projectId,
                                                @RequestParam(":aux") String auxiliaryIdentifier,
                                                Model model,
                                                IAuthenticatedUser authUser,
                                                HttpServletRequest request,
                                                HttpServletResponse response)
            throws Exception {
        // This pair takes :project instead of :ds, but follows the same rule as the others. :site,
        // :project and :aux are required request parameters, so a request missing any of them is
        // rejected before either overload runs. The :jsonOnly=true overload takes precedence over
        // this one when that parameter is present.
        return "";
    }

    /**
     * JSON-only variant of showScratchpadNoDatasource; the result is written to the response.
     *
     * @throws Exception if there is some error setting up the view.
     */
    @RequestMapping(value = "/showScratchpadNoDatasource", method = RequestMethod.GET, params = ":jsonOnly=true")
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showScratchpadNoDatasourceJsonObnly")
    public void showScratchpadNoDatasource(@RequestParam(":site") String siteUrl,
                                                @RequestParam(":project") String projectId,
                                                @RequestParam(":aux") String auxiliaryIdentifier,
                                                IAuthenticatedUser authUser,
                                                HttpServletRequest request,
                                                HttpServletResponse response)
            throws Exception {
    }


    /*
     * Controller for Metrics
     */

    /**
     * Shows a new metric for the site, datasource repository URL and auxiliary identifier given.
     * Requires the MetricsAuthoring feature flag.
     *
     * @return the name of the view to display.
     * @throws Exception if there is some error setting up the view.
     */
    @RequestMapping(value = "/showNewMetricFromDatasource", method = RequestMethod.GET)
    @SkipCsrfValidation
    @FeatureControl(requiredFeatureFlags = { "MetricsAuthoring" })
    @WithAuthenticatedUser(required = true, allowGuest = false)
    @Instrumented("api.vqlweb.showNewMetricFromDatasource")
    public String showNewMetricFromDatasource(@RequestParam(":site") String siteUrl,
                                                @RequestParam(":ds") String dataSourceRepoUrl,
                                                @RequestParam(":aux") String auxiliaryIdentifier,
                                                Model model,
                                                IAuthenticatedUser authUser,
                                                HttpServletRequest request,
                                                HttpServletResponse response)
            throws Exception {
       // Unlike the workbook and scratchpad endpoints, this one has no :jsonOnly=true overload, so
       // a request carrying that parameter still lands here and gets a view. It is also the only
       // handler without allowRestrictedTrustedAuth set, and it is reachable only while the
       // MetricsAuthoring feature flag is on.
       return "";
    }

}
