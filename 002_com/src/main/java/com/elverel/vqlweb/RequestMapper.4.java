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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The request mapper is the mapping between the API that is made available to the server to the
 * methods which implement an incoming request.
 */
@Controller
@RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
public class RequestMapper {

    /**
     * Shows a new NLP workbook with the landing layout.
     */
    @RequestMapping(value="/showNewNlpWorkbookWithLandingLayout", method=RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showNewNlpWorkbookWithLandingLayout")
    public String showNewNlpWorkbookWithLandingLayout(@RequestParam(":site") String site, @RequestParam(":repoUrl") String repoUrl,
                                     @RequestParam(value = "origin", required = false) String nlpOrigin,
                                     Model model, IAuthenticatedUser authenticatedUser, HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
        // :site and :repoUrl are required, so a request lacking either fails binding with a 400
        // and never gets here. origin is optional and arrives as null when absent. Parameters bind
        // by name, so the differing parameter order across the NLP handlers has no effect on the
        // request.
        return null;
    }

    /**
     * Shows a new NLP workbook with the exploration layout.
     */
    @RequestMapping(value="/showNewNlpWorkbookWithExplorationLayout", method=RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showNewNlpWorkbookWithExplorationLayout")
    public String showNewNlpWorkbookWithExplorationLayout(@RequestParam(":site") String site,
                                     @RequestParam(value = "origin", required = false) String nlpOrigin, @RequestParam(":repoUrl") String repoUrl,
                                     Model model, IAuthenticatedUser authenticatedUser, HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
        // Same binding rules as the landing layout: :site and :repoUrl must be present, and origin
        // may be null.
        return null;
    }

    /**
     * Shows a new NLP Lens workbook with the landing layout.
     */
    @RequestMapping(value="/showNewNlpLensWorkbookWithLandingLayout", method=RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showNewNlpLensWorkbookWithLandingLayout")
    public String showNewNlpLensWorkbookWithLandingLayout(@RequestParam(":site") String site,
                                     @RequestParam(":repoUrl") String repoUrl,
                                     @RequestParam(value = "origin", required = false) String nlpOrigin,
                                     Model model, IAuthenticatedUser authenticatedUser, HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
        // Same binding rules as the other NLP handlers: :site and :repoUrl are required, and
        // origin may be null.
        return null;
    }

    /**
     * Shows a new NLP Lens workbook with the exploration layout.
     */
    @RequestMapping(value="/showNewNlpLensWorkbookWithExplorationLayout", method=RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showNewNlpLensWorkbookWithExplorationLayout")
    public String showNewNlpLensWorkbookWithExplorationLayout(@RequestParam(":site") String site,
                                     @RequestParam(value = "origin", required = false) String nlpOrigin,
                                     @RequestParam(":repoUrl") String repoUrl,
                                     Model model, IAuthenticatedUser authenticatedUser, HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
        // Same binding rules as the other NLP handlers: :site and :repoUrl are required, and
        // origin may be null.
        return null;
    }

    /**
     * Shows a new workbook.
     */
    @RequestMapping(value="/showNewWorkbook", method=RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true)
    @Instrumented("api.vqlweb.showNewWorkbook")
    public String showNewWorkbook(@RequestParam(":site") String site, @RequestParam(":project") String project,
                                     @RequestParam(":aux") String aux, Model model, IAuthenticatedUser authenticatedUser, 
                                     HttpServletRequest request, HttpServletResponse response) throws Exception {

    
        // A GET to /showNewWorkbook that carries :jsonOnly=true is routed to
        // showNewWorkbookJsonOnly instead, because the params condition makes that mapping more
        // specific. So this method only sees requests without that flag or with another value for
        // it. :site, :project and :aux are all required here, so a request missing any of them is
        // rejected with a 400 before this body runs.
        return null;
    }
    /**
     * Shows a new workbook as a JSON-only response.
     */
    @RequestMapping(value="/showNewWorkbook", method=RequestMethod.GET, params = ":jsonOnly=true")
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true)
    @Instrumented("api.vqlweb.showNewWorkbookJsonOnly")
    public void showNewWorkbookJsonOnly(@RequestParam(":site") String site, @RequestParam(":project") String project,
                              @RequestParam(":aux") String aux, IAuthenticatedUser authenticatedUser,
                              HttpServletRequest request, HttpServletResponse response) throws Exception {
    }

    /**
     * Shows a new metric.
     */
    @RequestMapping(value="/showNewMetric", method=RequestMethod.GET)
    @SkipCsrfValidation
    @FeatureControl(requiredFeatureFlags = "MetricsAuthoring")
    @WithAuthenticatedUser(required = true, allowGuest = true)
    @Instrumented("api.vqlweb.showNewMetric")
    public String showNewMetric(@RequestParam(":site") String site, @RequestParam(":project") String project,
                                     @RequestParam(":aux") String aux, Model model, IAuthenticatedUser authenticatedUser,
                                     HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Besides the required :site, :project and :aux, this endpoint is gated by the
        // MetricsAuthoring feature flag on top of the class-level VIEWS_EMBED scope.
        return null;
    }
    /**
     * Shows an authoring view as a JSON-only response.
     */
    @RequestMapping(value="/showAuthoring", method=RequestMethod.GET, params = ":jsonOnly=true")
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showAuthoringViewJsonOnly")
    public void showAuthoringViewJsonOnly(@RequestParam(":site") String site,
                                          @RequestParam(":wb") String wb, @RequestParam(":vw") String vw,
                                          @RequestParam(value = ":authSheet", required = false) String authSheet,
                                          Model model, IAuthenticatedUser authenticatedUser,
                                          HttpServletRequest request,
                                          HttpServletResponse response) throws Exception {
    }
}
