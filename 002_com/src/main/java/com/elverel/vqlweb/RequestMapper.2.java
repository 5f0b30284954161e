package com.elverel.vqlweb;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.vizql.service.filter.AutocompleteResponse;
import com.elverel.model.vizql.service.session.PostLoadOperationsResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@SuppressWarnings("unused")
@Controller
@RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
public class RequestMapper {

    @RequestMapping(value = "/get_global_filters/sessions/{sessionId}", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.getGlobalFilters")
    public void getGlobalFilters(IAuthenticatedUser authUser, @PathVariable("sessionId") String sessionId, HttpServletRequest request, HttpServletResponse response) throws Exception
    {

    }

    @RequestMapping(value = "/server_metrics", method = RequestMethod.PUT)
    @Instrumented("api.vqlweb.putServerMetrics")
    public void putServerMetrics(HttpServletRequest request, HttpServletResponse response) throws Exception
    {

    }

    /**
     * Spring picks this mapping over the one below for a POST to /trusted only when both username
     * and password are present, because a mapping with more parameter conditions wins. Removing
     * either name from params changes which handler receives those requests.
     */
    @RequestMapping(value = "/trusted", method = RequestMethod.POST, params = {"username", "password"})
    @SkipCsrfValidation
    @Instrumented("api.vqlweb.getTrustedTicket")
    public void getTrustedTicket(@RequestParam("username") String username,
                                 @RequestParam("password") String password,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception
    {

    }

    /**
     * This is the fallback for POST /trusted when username or password is missing, since it has no
     * params condition.
     */
    @RequestMapping(value = {"/trusted"}, method = {RequestMethod.POST})
    @SkipCsrfValidation
    @Instrumented("api.vqlweb.getTrustedTicketClientIp")
    public void getTrustedTicketClientIp(HttpServletRequest request,
                                         HttpServletResponse response) throws Exception {

    }

    /**
     * The params condition means a POST to this path without redirUrl is never routed to this
     * method. The parameter therefore cannot be absent inside it, though it can be empty.
     */
    @RequestMapping(value = "/trusted/getRedirectWithTrustedTicket", method = {RequestMethod.POST}, params = {"redirUrl"})
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.getRedirectWithTrustedTicket")
    public void getRedirectWithTrustedTicket(
            IAuthenticatedUser authUser, HttpServletRequest request,
            HttpServletResponse response, @RequestParam("redirUrl") String redirUrl) throws Exception {
    }

    /**
     * {ticket} binds only the first path segment after /trusted. The ** pattern accepts any deeper
     * segments but binds them to no parameter. The query parameter name includes the leading
     * colon, so a plain redirUrl parameter is not bound here. When ":redirUrl" is absent, redirUrl
     * is null.
     */
    @RequestMapping(value = {"/trusted/{ticket}/**"}, method = {RequestMethod.GET})
    @SkipCsrfValidation
    @Instrumented("api.vqlweb.redeemTrustedTicket")
    public void redeemTrustedTicket(@PathVariable("ticket") String ticket,
                                    @RequestParam(value = ":redirUrl", required = false) String redirUrl,
                                    Model model,
                                    HttpServletRequest request,
                                    HttpServletResponse response) throws Throwable {
    }

    @RequestMapping(value = {"/tempfile/sessions/{sessionId}/layouts/{layoutId}"}, method = {RequestMethod.GET})
    @SkipCsrfValidation
    @ResponseBody
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.getDashboardTempFile")
    public void getDashboardTempFile(IAuthenticatedUser authUser,
                                     @PathVariable("sessionId") String sessionId,
                                     @PathVariable("layoutId") String layoutId,
                                     HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
    }

    @RequestMapping(value = {"/export/sessions/{sessionId}/layouts/{layoutId}"}, method = {RequestMethod.GET})
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.export")
    public void export(final IAuthenticatedUser authUser,
                       @PathVariable("sessionId") final String sessionId,
                       @PathVariable("layoutId") final String layoutId,
                       final HttpServletRequest request,
                       final HttpServletResponse response) throws Exception {
    }

    @RequestMapping(value = {"/getautocomplete/sessions/{sessionId}/layouts/{layoutId}"}, method = {RequestMethod.GET})
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @ResponseBody
    @Instrumented("api.vqlweb.getAutocomplete")
    public AutocompleteResponse getAutocomplete(IAuthenticatedUser authUser,
                                            @PathVariable("sessionId") String sessionId,
                                            @PathVariable("layoutId") String layoutId,
                                            HttpServletRequest request,
                                            HttpServletResponse response) throws Exception
    {
        return null;
    }

    @RequestMapping(value = {"/performPostLoadOperations/sessions/{sessionId}/layouts/{layoutId}"},
            method = {RequestMethod.GET})
    @WithAuthenticatedUser(required = true, allowGuest = true,
            allowRestrictedTrustedAuth = true,
            oauthScopes = {OAuthScopes.VIEWS_EMBED_BASE})
    @ResponseBody
    @Instrumented("api.vqlweb.performPostLoadOperations")
    public PostLoadOperationsResponse performPostLoadOperations(IAuthenticatedUser authUser,
                                                                @PathVariable("sessionId") String sessionId,
                                                                @PathVariable("layoutId") String layoutId,
                                                                HttpServletRequest request,
                                                                HttpServletResponse response) throws Exception
    {
        return null;
    }
}
