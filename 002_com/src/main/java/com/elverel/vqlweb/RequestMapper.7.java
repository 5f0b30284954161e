package com.elverel.vqlweb;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.vizql.service.customizedview.GetCustomizedViewResponse;
import com.elverel.model.vizql.service.customizedview.GetCustomizedViewsResponse;
import com.elverel.model.vizql.service.customizedview.SetDefaultCustomizedViewResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every handler passes the path values and the raw request and response on to a service. The void
 * handlers leave the service to write the response body.
 */
@Controller
@RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
public class RequestMapper
{
    /**
     * The non-capturing group limits quickFilterType to "filters" or "sets"; any other value does
     * not match this mapping at all.
     */
    @RequestMapping(value="/search/sessions/{sessionId}/sheets/{sheetId}/{quickFilterType:(?:filters|sets)}/{fieldId}", method=RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
    @Instrumented("api.vqlweb.search")
    public void search(IAuthenticatedUser authUser,
            @PathVariable("sessionId") String sessionId,
            @PathVariable("sheetId") String sheetId,
            @PathVariable("quickFilterType") String quickFilterType,
            @PathVariable("fieldId") String fieldId,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        // The service takes fieldId before the membership target, which is not the order of the
        // URL segments, so keep the argument order when editing.
        m_filterService.search(
              sessionId,
              sheetId,
              fieldId,
              membershipTargetFromURLPathVariable(quickFilterType),
              authUser,
              request,
              response);
    }

    /**
     * Turns the plural URL segment into the singular membership target that the filter service
     * expects.
     */
    private String membershipTargetFromURLPathVariable(String quickFilterType)
    {
        // The route pattern only lets "filters" or "sets" reach here, so this yields "filter" or
        // "set". Any other caller must pass a non-empty string, or substring throws.
        return quickFilterType.substring(0, quickFilterType.length()-1); // Strip trailing 's'
    }

    @RequestMapping(value="/searchwithindex/sessions/{sessionId}/sheets/{sheetId}/{quickFilterType:(?:filters|sets)}/{fieldId}", method=RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
    @Instrumented("api.vqlweb.searchWithIndex")
    public void searchWithIndex(IAuthenticatedUser authUser,
            @PathVariable("sessionId") String sessionId,
            @PathVariable("sheetId") String sheetId,
            @PathVariable("quickFilterType") String quickFilterType,
            @PathVariable("fieldId") String fieldId,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        // This takes the same arguments as search, in the same order, and routes them to the
        // indexed search.
        m_filterService.searchWithIndex(
              sessionId,
              sheetId,
              fieldId,
              membershipTargetFromURLPathVariable(quickFilterType),
              authUser,
              request,
              response);
    }


    @RequestMapping(value="/getfilteritems/sessions/{sessionId}/sheets/{sheetId}/{quickFilterType:(?:filters|sets)}/{fieldId}", method=RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
    @Instrumented("api.vqlweb.getFilterItems")
    public void getFilterItems(IAuthenticatedUser authUser,
            @PathVariable("sessionId") String sessionId,
            @PathVariable("sheetId") String sheetId,
            @PathVariable("quickFilterType") String quickFilterType,
            @PathVariable("fieldId") String fieldId,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        m_filterService.getFilterItems(
              sessionId,
              sheetId,
              fieldId,
              membershipTargetFromURLPathVariable(quickFilterType),
              authUser,
              request,
              response);
    }

    /**
     * The metric name takes namespace and command from the path, so each command is counted
     * separately. This handler takes no user argument and binds no session user.
     */
    @Instrumented("api.vqlweb.cancelCommand.{namespace}.{command}")
    @RequestMapping(value="/cancel/sessions/{sessionId}/commands/{namespace}/{command}", method=RequestMethod.GET)
    @ResponseBody
    @WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
    public void cancelCommand (@PathVariable("sessionId") String sessionId,
            @PathVariable("namespace") String namespace,
            @PathVariable("command") String command,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        m_commandService.cancelCommand(sessionId, namespace, command, request, response);
    }

    /**
     * This endpoint sets its own oauthScopes instead of relying only on the class-level
     * VIEWS_EMBED, and it accepts unauthenticated requests.
     */
    @Instrumented("api.vqlweb.executeCommand.{namespace}.{command}")
    @RequestMapping(value="/sessions/{sessionId}/commands/{namespace}/{command}", method=RequestMethod.POST)
    @ResponseBody
    @WithAuthenticatedUser(required = false, allowRestrictedTrustedAuth = true, oauthScopes = OAuthScopes.VIEWS_EMBED_BASE)
    public void executeCommand(
            IAuthenticatedUser authUser,
            @PathVariable("sessionId") String sessionId,
            @PathVariable("namespace") String namespace,
            @PathVariable("command") String command,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        executeCommandImpl(authUser, sessionId, namespace, command, request, response);
    }

    /**
     * Wraps session-user binding and command execution so that executeCommand stays a thin
     * mapping.
     */
    @Instrumented("api.vqlweb.executeCommand")
    private void executeCommandImpl(IAuthenticatedUser authUser,
            String sessionId,
            String namespace,
            String command,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        // The session user is bound before the command runs, so the command executes under this
        // request's user. With required=false, the user passed here may be absent.
        VqlSessionRetriever.setSessionUser(request, response, sessionId, authUser);
        m_commandService.executeCommand(sessionId, namespace, command, request, response);
    }

    @RequestMapping(value="/get_customized_views/sessions/{sessionId}", method=RequestMethod.GET)
    @SkipCsrfValidation
    @ResponseBody
    @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
    @Instrumented("api.vqlweb.getCustomizedViews")
    public GetCustomizedViewsResponse getCustomizedViews(IAuthenticatedUser authUser,
            @PathVariable("sessionId") String sessionId,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        return m_imagesService.getCustomizedViews(sessionId, authUser, request, response);
    }

    @RequestMapping(value="/get_customized_view/sessions/{sessionId}", method=RequestMethod.GET)
    @SkipCsrfValidation
    @ResponseBody
    @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
    @Instrumented("api.vqlweb.getCustomizedView")
    public GetCustomizedViewResponse getCustomizedView(IAuthenticatedUser authUser,
            @PathVariable("sessionId") String sessionId,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        return m_imagesService.getCustomizedView(sessionId, authUser, request, response);
    }

    /**
     * This is the only customized-view handler that changes state. It uses POST and, unlike the
     * two GETs, does not skip CSRF validation.
     */
    @RequestMapping(value="/set_default_customized_view/sessions/{sessionId}", method=RequestMethod.POST)
    @ResponseBody
    @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
    @Instrumented("api.vqlweb.setDefaultCustomizedView")
    public SetDefaultCustomizedViewResponse setDefaultCustomizedView(IAuthenticatedUser authUser,
            @PathVariable("sessionId") String sessionId,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        return m_imagesService.setDefaultCustomizedView(sessionId, authUser, request, response);
    }

}
