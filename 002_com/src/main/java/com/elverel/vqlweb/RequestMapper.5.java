package com.elverel.vqlweb;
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
 * Every endpoint below inherits the VIEWS_EMBED scope requirement.
 */
@Controller
@RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
public class RequestMapper {

  @RequestMapping(value="/showAuthoring", method=RequestMethod.GET)
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
  @Instrumented("api.vqlweb.showAuthoringView")
  public String showAuthoringView(
      @RequestParam(":site") String siteUrl,
      @RequestParam(":wb") String workbookName,
      @RequestParam(":vw") String viewName,
      @RequestParam(value=":authSheet", required=false) String authoringSheet,
      @RequestParam(value=":extractDraftId", required=false) Integer extractDraftId,
      Model model,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    // Set before delegating so the rendered view can read the analytics id; the other page
    // handlers repeat this step.
    model.addAttribute("googleAnalyticsId", WebConfig.getGoogleAnalyticsId());
    // Authoring always starts from the base view, because the first argument, the customized-view
    // user and the saved custom view id are passed as null. extractDraftId is an Integer, so an
    // absent ":extractDraftId" binds to null instead of failing.
    return CustomizedViewPage.handleRequestForAuthoring(
      null,
      siteUrl,
      workbookName,
      viewName,
      null,       // customizedViewUser
      null,       // savedCustomViewId
      authoringSheet,
      extractDraftId,
      authUser,
      model,
      request,
      response);
  }

  /**
   * Shares the /show path with showView. The ":jsonOnly=true" params condition makes Spring send
   * requests carrying that flag here and all others to showView. Without it the two mappings would
   * be identical, which Spring rejects at startup.
   */
  @RequestMapping(value="/show", method=RequestMethod.GET, params=":jsonOnly=true")
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
  @Instrumented("api.vqlweb.showViewJsonOnly")
  public void showViewJsonOnly(
      @RequestParam(":site") String siteUrl,
      @RequestParam(":wb") String workbookName,
      @RequestParam(":vw") String viewName,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    CustomizedViewPage.handleRequestForJson(
        siteUrl, workbookName, viewName, null, null, authUser, request, response);
  }

  /**
   * Splits the same way as /show: with ":jsonOnly=true" the request lands here, otherwise in
   * showCustomizedView. This variant also requires ":cvn", so a JSON request without it fails
   * binding with a 400. Unlike the page variant, it does not set allowRestrictedTrustedAuth.
   */
  @RequestMapping(value="/show_customized", method=RequestMethod.GET, params=":jsonOnly=true")
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=true, allowGuest=true)
  @Instrumented("api.vqlweb.showCustomizedViewJsonOnly")
  public void showCustomizedViewJsonOnly(
      @RequestParam(":site") String siteUrl,
      @RequestParam(":wb") String workbookName,
      @RequestParam(":vw") String viewName,
      @RequestParam(":cvu") String customizedViewUser,
      @RequestParam(":cvn") String customizedViewName,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    CustomizedViewPage.handleRequestForJson(
        siteUrl, workbookName, viewName, customizedViewUser, customizedViewName,
        authUser, request, response);
  }

  /**
   * Declares VIEWS_EMBED_BASE on the method itself; the other endpoints name only the class-level
   * VIEWS_EMBED scope.
   */
  @RequestMapping(value="/show", method=RequestMethod.GET)
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=true,
      allowGuest=true,
      allowRestrictedTrustedAuth=true,
      oauthScopes = OAuthScopes.VIEWS_EMBED_BASE)
  @Instrumented("api.vqlweb.showView")
  public String showView(
      @RequestParam(":site") String siteUrl,
      @RequestParam(":wb") String workbookName,
      @RequestParam(":vw") String viewName,
      Model model,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    model.addAttribute("googleAnalyticsId", WebConfig.getGoogleAnalyticsId());
    return CustomizedViewPage.handleRequest(
      siteUrl, workbookName, viewName, null, null, authUser, model, request, response);
  }

  /**
   * This is the only mapping with required=false, so authUser can be null here and OfflineViewPage
   * has to handle a request with no user. allowGuest is false on this endpoint.
   */
  @RequestMapping(value="/show_offline_view", method=RequestMethod.GET)
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=false, allowGuest=false, allowRestrictedTrustedAuth=true)
  @Instrumented("api.vqlweb.show_offline_view")
  public String showOfflineView(
      @RequestParam(":site") String siteUrl,
      @RequestParam(":wb") String workbookName,
      @RequestParam(":vw") String viewName,
      Model model,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    model.addAttribute("googleAnalyticsId", WebConfig.getGoogleAnalyticsId());
    return OfflineViewPage.handleRequest(
        siteUrl, workbookName, viewName, authUser, model, request, response);
  }

  @RequestMapping(value="/show_customized", method=RequestMethod.GET)
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
  @Instrumented("api.vqlweb.showCustomizedView")
  public String showCustomizedView(
      @RequestParam(":site") String siteUrl,
      @RequestParam(":wb") String workbookName,
      @RequestParam(":vw") String viewName,
      @RequestParam(":cvu") String customizedViewUser,
      Model model,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    model.addAttribute("googleAnalyticsId", WebConfig.getGoogleAnalyticsId());
    return CustomizedViewPage.handleRequest(
      siteUrl, workbookName, viewName, customizedViewUser, null, authUser, model, request, response);
  }

  /**
   * Admin and metrics pages take their identifiers from the path instead of ":site", and they
   * refuse guests. authUser is not forwarded, so the annotation alone gates access.
   */
  @RequestMapping(value="/showadminview/{workbookName}/{viewName}", method=RequestMethod.GET)
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=true, allowGuest=false)
  @Instrumented("api.vqlweb.showAdminView")
  public String showAdminView(
      @PathVariable("workbookName") String workbookName,
      @PathVariable("viewName") String viewName,
      Model model,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    model.addAttribute("googleAnalyticsId", WebConfig.getGoogleAnalyticsId());
    return AdminViewPage.handleRequest(workbookName, viewName, model, request, response);
  }

  @RequestMapping(value="/shared", method=RequestMethod.GET)
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=true, allowGuest=true)
  @Instrumented("api.vqlweb.showSharedView")
  public String showSharedView(
      @RequestParam(":site") String siteUrl,
      @RequestParam(":guid") String guid,
      Model model,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    model.addAttribute("googleAnalyticsId", WebConfig.getGoogleAnalyticsId());
    // Only the guid is forwarded, but ":site" must still be present or the request fails to bind.
    return SharedViewPage.handleRequest(guid, model, request, response);
  }

  /**
   * Renders the page that shows metrics data.
   *
   * @param metricsDataId - a string representation of a unique id associated with the data being viewed
   * @return a string for the name of the page to be rendered
   */
  @RequestMapping(value="/show_metrics_view/{metricsDataId}", method=RequestMethod.GET)
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=true, allowGuest=false)
  @Instrumented("api.vqlweb.showMetricsView")
  public String showMetricsView(@PathVariable("metricsDataId") String metricsDataId,
                                Model model,
                                IAuthenticatedUser authUser,
                                HttpServletRequest request,
                                HttpServletResponse response) throws Exception {
    model.addAttribute("googleAnalyticsId", WebConfig.getGoogleAnalyticsId());
    return MetricsViewPage.handleRequest(metricsDataId, model, request, response);
  }
}
