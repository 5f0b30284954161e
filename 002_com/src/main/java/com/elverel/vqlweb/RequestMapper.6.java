package com.elverel.vqlweb;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.vizql.service.tilecache.CacheUrlResponse;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Every mapping here only forwards to _tableauController, and the class-level scope means each one
 * needs a token with VIEWS_EMBED.
 */
@Controller
@RequiredOAuthScopes({OAuthScopes.VIEWS_EMBED})
public class RequestMapper {
    // No authenticated user is bound here, so the status check runs before a user is resolved; the
    // result is written straight to the response.
    @Instrumented("api.vqlweb.checkStatus")
    @RequestMapping(value = "/sessions/check_status", method = RequestMethod.GET)
    @SkipCsrfValidation
    public void checkStatus(HttpServletRequest request,
                            HttpServletResponse response) throws Exception{
        _tableauController.checkStatus(request, response);
    }

    @Instrumented("api.vqlweb.doHealthCheck")
    @RequestMapping(value = "/sessions/health_check", method = RequestMethod.GET)
    @SkipCsrfValidation
    public void doHealthCheck(HttpServletRequest request,
                              HttpServletResponse response) {
        // This method declares no checked exceptions, so the wrapper lets any Throwable from the
        // delegate still reach the caller unchanged.
        try {
            _tableauController.doHealthCheck(request, response);
        } catch (Throwable undeclared$) {
            // rethrows any checked exception without declaring it
            throw rethrow$(undeclared$);
        }
    }

    // A user is required, but guests and restricted trusted-auth users are accepted; the returned
    // object is serialized as the response body.
    @Instrumented("api.vqlweb.cacheUrl")
    @RequestMapping(value = "/cacheurl/sessions/{sessionId}/views/{viewId}", method = RequestMethod.GET)
    @ResponseBody
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    public CacheUrlResponse cacheUrl(IAuthenticatedUser user,
                         @PathVariable("sessionId") String sessionId,
                         @PathVariable("viewId") String viewId,
                         HttpServletRequest request,
                         HttpServletResponse response) throws Exception{
        return _tableauController.cacheUrl(user, sessionId, viewId, request, response);
    }

    // Returns nothing despite @ResponseBody, so the export is written by the delegate directly to
    // the response.
    @Instrumented("api.vqlweb.exportCrossTab")
    @RequestMapping(value = "/exportcrosstab/sessions/{sessionId}/views/{viewId}", method = RequestMethod.GET)
    @ResponseBody
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    public void exportCrossTab(IAuthenticatedUser user,
                               @PathVariable("sessionId") String sessionId,
                               @PathVariable("viewId") String viewId,
                               HttpServletRequest request,
                               HttpServletResponse response) throws Exception{
        _tableauController.exportCrossTab(user, sessionId, viewId, request, response);
    }

    // Without @ResponseBody the returned String is taken as a view name, rendered with the model
    // the delegate fills; the language comes from the request.
    @Instrumented("api.vqlweb.viewData")
    @RequestMapping(value = "/viewData/sessions/{sessionId}/views/{viewId}", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    public String viewData(IAuthenticatedUser user,
                         @PathVariable("sessionId") String sessionId,
                         @PathVariable("viewId") String viewId,
                         Model model, HttpServletRequest request,
                         HttpServletResponse response,
                         @LanguageCodeParam LanguageCode languageCode) throws Exception {
        return _tableauController.viewData(user, sessionId, viewId, model, request, response, languageCode);
    }

    // Spring adds the missing leading slash, so this matches
    // /datasourcesForSheet/sessions/{sessionId}; unlike the others it has no view segment.
    @Instrumented("api.vqlweb.datasourcesForSheet")
    @RequestMapping(value = "datasourcesForSheet/sessions/{sessionId}", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @ResponseBody
    public List<String> getDatasourcesForSheet(IAuthenticatedUser user,
                                               @PathVariable("sessionId") String sessionId,
                                               HttpServletRequest request,
                                               HttpServletResponse response) throws Exception {
        return _tableauController.getDatasourcesForSheet(user, sessionId, request, response);
    }

    @Instrumented("api.vqlweb.vudcsv")
    @RequestMapping(value = "/vudcsv/sessions/{sessionId}/views/{viewId}", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    public void vudcsv(IAuthenticatedUser user,
                       @PathVariable("sessionId") String sessionId,
                       @PathVariable("viewId") String viewId,
                       Model model, HttpServletRequest request,
                       HttpServletResponse response) throws Exception {
        _tableauController.vudcsv(user, sessionId, viewId, model, request, response);
    }

    // required = false, so user can be null when the request carries no authentication; the
    // delegate has to accept that.
    @Instrumented("api.vqlweb.tile")
    @RequestMapping(value = "/tile/sessions/{sessionId}/views/{viewId}", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = false, allowGuest = true, allowRestrictedTrustedAuth = true)
    public void tile(IAuthenticatedUser user,
                     @PathVariable("sessionId") String sessionId,
                     @PathVariable("viewId") String viewId,
                     HttpServletRequest request,
                     HttpServletResponse response) throws Exception {
        _tableauController.tile(user, sessionId, viewId, request, response);
    }

    // Same rule as tile: user may be null here.
    @Instrumented("api.vqlweb.region")
    @RequestMapping(value = "/region/sessions/{sessionId}/views/{viewId}", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = false, allowGuest = true, allowRestrictedTrustedAuth = true)
    public void region(IAuthenticatedUser user,
                       @PathVariable("sessionId") String sessionId,
                       @PathVariable("viewId") String viewId,
                       HttpServletRequest request,
                       HttpServletResponse response) throws Exception {
        _tableauController.region(user, sessionId, viewId, request, response);
    }

    // The only POST mapping; the parameter type means a non-multipart request fails argument
    // binding before the delegate is reached.
    @Instrumented("api.vqlweb.showChildren")
    @RequestMapping(value = "/show_children/sessions/{sessionId}/sheets/{sheetId}/filters/{fieldId}", method = RequestMethod.POST)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    public void showChildren(IAuthenticatedUser user,
                              @PathVariable("sessionId") String sessionId,
                              @PathVariable("sheetId") String sheetId,
                              @PathVariable("fieldId") String fieldId,
                              MultipartHttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        _tableauController.showChildren(user, sessionId, sheetId, fieldId, request, response);
    }
}
