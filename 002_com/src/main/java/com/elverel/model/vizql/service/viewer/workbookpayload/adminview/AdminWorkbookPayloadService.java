/*
 * Builds the view response for the built-in admin workbooks. fetchPayloadImpl first turns requests
 * away by config, admin level and feature flags. It then renders the matching FreeMarker template
 * into a temporary workbook file and assembles a FetchViewResponse whose view list is pruned by
 * further flags and whose referenced objects are ownership-checked. The nested AdminViewWorkbook
 * enum holds one synthetic Workbook per template, built once with its View objects, and request
 * names resolve against it through valueOf. getAdminViewSpecificMap supplies the template
 * variables (host, protocol, database connection settings, time-zone offsets, site URLs), and
 * getStickyVqlSessionKey builds the session key from the same request parameters.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload.adminview;

import com.google.common.collect.ImmutableMap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.online.remoteagents.IBridgeFeatureConfigService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.model.vizql.exception.FailedAuthorizationException;
import com.elverel.model.vizql.exception.MissingViewException;
import com.elverel.model.vizql.service.viewer.workbookpayload.AbstractWorkbookPayloadService;
import com.elverel.model.vizql.service.viewer.workbookpayload.CacheKeyGenerator;
import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;
import com.elverel.model.vizql.util.IFreemarkerConfig;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.workgroup.util.AdminVizEnabler;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import freemarker.template.Template;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Responsible for creating the xml payload for Admin Views.
 */
@Service
public class AdminWorkbookPayloadService
  extends AbstractWorkbookPayloadService<AdminViewPayloadParams>
{

  /**
   * Supplies the FreeMarker configuration used to load the admin templates by their path under
   * admin/.
   */
  @Autowired
  private IFreemarkerConfig m_templateEngine;

  /**
   * Source of the config properties read below, including the database credentials that are handed
   * to the templates.
   */
  @Autowired
  private IAppConfig m_app;

  @Autowired
  private IAuthorizationService m_authorizationService;

  @Autowired
  private MessageHelper m_messageHelper;
  
  /**
   * Supplies the two switches that hide the load-time and view-performance tabs.
   */
  @Autowired
  AdminVizEnabler m_adminVizEnabler;

  @Autowired
  IBridgeFeatureConfigService m_bridgeFeatureConfigService;
  
  @Autowired
  IWorkbookService m_workbookService;
  
  @Autowired
  ITimeZoneService m_timeZoneService;

  @Autowired 
  IDatasourceService m_datasourceService;
  
  @Autowired
  IServerLicenseService m_serverLicenseService;

  /**
   * Answers the stale-content activation checks by feature name.
   */
  @Autowired
  IFeatureActivationService m_featureActivationService;
  
  @Autowired
  ILensService m_lensService;
  
  private Logger m_logger = LoggerFactory.getLogger(AdminWorkbookPayloadService.class);
  
  @Override
  public FetchViewResponse fetchPayloadImpl(IAuthenticatedUser authUser,
    AdminViewPayloadParams params) throws Exception
  {
    // Checked before anything else, so when adminviews.disabled is true no workbook is resolved
    // and the caller gets an authorization failure. The property counts as false when it is unset.
    if(m_app.getProperty("adminviews.disabled", Boolean.class).orElse(false)) {
      m_logger.warn("Feature flag set for hiding admin views.  Throwing authorization error.");
      throw new FailedAuthorizationException("Admin views are disabled.");
    }
    
    AdminViewWorkbook wb;
    View mainView;
    // workbookName must be an AdminViewWorkbook constant name, and sheetName must be a sheet id of
    // that workbook, which is the view name without underscores, e.g. StatsforLoadTimes. valueOf
    // throws on an unknown or null name and getView throws on an unknown sheet; both cases are
    // caught below.
    try {
      wb = AdminViewWorkbook.valueOf(params.workbookName);
      mainView = wb.getView(params.sheetName);
    } 
    catch (Throwable e) {
      m_logger.error("Error trying to resolve admin view from given workbook/sheetname.", e);
      // Any resolution failure yields a null response instead of an exception.
      return null;
    }
    
    IUser user = params.wgsession.getUser();
    // Level 0 workbooks pass this check for any user.
    if (hasInsufficientAdminLevel(user, wb.getAdminLevel())) {
      throw new FailedAuthorizationException("Could not authorize user for this workbook.");
    }
    
    // On a saas.enabled deployment both backgrounder dashboards are refused, whatever their own
    // switches say.
    boolean isOnline = m_app.getBool("saas.enabled");
    boolean isServerBackgrounderOverviewDisabled =
            !m_app.getBool("server.admin.new_backgrounder_view_enabled") || isOnline;
    // A disabled dashboard is reported as a missing view, not as an authorization failure, and
    // this happens before any template is rendered.
    if (isServerBackgrounderOverviewDisabled &&
            params.workbookName.equals("backgrounder_dashboard")) { 
      m_logger.error("Attempted to get new server backgrounder overview view even though it is disabled");
      throw new MissingViewException();
    }
    
    boolean isSiteBackgrounderOverviewDisabled =
            !m_app.getBool("site.admin.new_backgrounder_view_enabled") || isOnline;
    if (isSiteBackgrounderOverviewDisabled &&
            params.workbookName.equals("backgrounder_dashboard_site")) { 
      m_logger.error("Attempted to get new site backgrounder overview view even though it is disabled");
      throw new MissingViewException();
    }

    boolean isStaleContentNormalView = params.workbookName.equals("stale_content")
            || params.workbookName.equals("stale_content_site_admin");
    boolean isStaleContentExtensionView = params.workbookName.equals("stale_content_extension")
            || params.workbookName.equals("stale_content_extension_site_admin");
    // Together these three checks let at most one family through. With StaleContentAdminView and
    // StaleContentExtension both active, only the two extension workbooks load. With
    // StaleContentExtension inactive, only stale_content and stale_content_site_admin load. With
    // StaleContentAdminView inactive, none load.
    if ((isStaleContentNormalView || isStaleContentExtensionView) &&
            !m_featureActivationService.isFeatureActive("StaleContentAdminView")) {
      m_logger.error("Attempted to get a stale content view even though they are disabled");
      throw new MissingViewException();
    }

    if (isStaleContentNormalView && m_featureActivationService.isFeatureActive("StaleContentExtension")) { 
      m_logger.error("Attempted to get regular stale content view even though it is disabled");
      throw new MissingViewException();
    }
    
    if (isStaleContentExtensionView && !m_featureActivationService.isFeatureActive("StaleContentExtension")) { 
      m_logger.error("Attempted to get new stale content view even though it is disabled");
      throw new MissingViewException();
    }
    
    Template template = null;
    File workbookFile = null;
    OutputStreamWriter osw = null;
    try {
      // The template path comes from the enum, e.g. admin/stale_content.ftl. The rendered output
      // is written as UTF-8 to a fresh temp file named after the workbook.
      template = m_templateEngine.getConfig().getTemplate(wb.getTemplate());
      workbookFile = File.createTempFile(wb.getWorkbook().getName(), "twb");
      osw = new OutputStreamWriter(new FileOutputStream(workbookFile), "UTF-8");
      template.process(getAdminViewSpecificMap(params, wb.getAdminLevel()), osw);
      // The writer must be closed before formatWorkbook runs, because that method reads the whole
      // file back from disk and rewrites it.
      osw.close();
      formatWorkbook(workbookFile.getAbsolutePath());
    }
    catch (Exception e)
    {
      // On any failure the partial file is closed and deleted, and the request gets a null
      // response, as with a resolution failure above.
      m_logger.error("Error creating workbook file.", e);
      if (osw != null) {
        try {
          osw.close();
        }
        catch (IOException closeError) {
          m_logger.warn("Error closing workbook file.", closeError);
        }
      }
      if (workbookFile != null) {
        workbookFile.delete();
      }
      return null;
    }

    // Capabilities depend only on the user, not on the chosen workbook.
    Set<Cap> capabilities = m_authorizationService.fetchCapsForMetricsAndAdminWorkbooks(user);

    // Now create the FetchViewResponse
    FetchViewResponse response = new FetchViewResponse();
    response.view = mainView;
    response.workbook = wb.getWorkbook();
    // Copied into a new list so the removals below leave the enum's shared workbook list
    // untouched. Each removal matches the View object held by the enum, and removing an absent one
    // does nothing, so StatsforLoadTimes can be targeted by two separate switches.
    response.views = new ArrayList<View>(wb.getWorkbook().getViews());
    
    if (m_adminVizEnabler.getHideAdminVizStatsForLoadTimes() &&
            wb.containsView("StatsforLoadTimes")) {
      response.views.remove(wb.getView("StatsforLoadTimes"));
    }

    if (m_adminVizEnabler.getHideAdminVizPerformanceOfViews() &&
            wb.containsView("PerformanceofViews")) {
      response.views.remove(wb.getView("PerformanceofViews"));
    }

    if (!m_app.getBool("features.MaestroServerV1") &&
            wb.containsView("PerformanceofFlowRuns")) {
      response.views.remove(wb.getView("PerformanceofFlowRuns"));
    }

    // Both desktop license tabs are removed together, and only when the workbook has both; among
    // these constants that is tabbed_admin_views.
    if (!FeatureFlags.isFeatureFlagSet(m_app, "DesktopReporting") &&
            wb.containsView("DesktopLicenseUsage") &&
            wb.containsView("DesktopLicenseExpirations")) {
      response.views.remove(wb.getView("DesktopLicenseUsage"));
      response.views.remove(wb.getView("DesktopLicenseExpirations"));
    }

    // Login-based license usage is kept only when the license service reports identity-based
    // activation reporting as enabled for the current session site.
    if (!m_serverLicenseService.isIdentityBasedActivationReportingEnabled(
            SessionSite.getSite().getLuid(), SessionSite.getSite().isIdentityBasedActivationEnabled()) &&
            wb.containsView("LoginBasedLicenseUsage")) {
      response.views.remove(wb.getView("LoginBasedLicenseUsage"));
    }

    if (m_app.getBool("site.admin.hide_stats_for_load_times") &&
            wb.containsView("StatsforLoadTimes")) {
      response.views.remove(wb.getView("StatsforLoadTimes"));
    }
     
    if(!m_bridgeFeatureConfigService.isBridgeEnabled() && 
   		 	wb.containsView("TraffictoBridgeconnectedDatasources") ){
    		response.views.remove(wb.getView("TraffictoBridgeconnectedDatasources"));
    }
    
    if (!m_bridgeFeatureConfigService.isBridgeExtractRefreshAdminVizEnabled() && 
            wb.containsView("BridgeTasksforExtracts")) {
      response.views.remove(wb.getView("BridgeTasksforExtracts"));
    }

    // Each dashboard is gated by its own flag and matched by enum name: askdata_dashboard_site by
    // NLAskDataUsageDashboard, askdata_dashboard_server by NLAskDataPerformanceDashboard, and both
    // dqw workbooks by DQWAuditViz.
    boolean isAskDataUsageDashboardDisabled = !FeatureFlags.isFeatureFlagSet(m_app, "NLAskDataUsageDashboard");
    if (isAskDataUsageDashboardDisabled && params.workbookName.equals("askdata_dashboard_site")) { 
      m_logger.error("Attempted to get a Ask Data usage view even though it is disabled");
      throw new MissingViewException();
    }

    boolean isAskDataPerformanceDashboardDisabled = !FeatureFlags.isFeatureFlagSet(m_app, "NLAskDataPerformanceDashboard");
    if (isAskDataPerformanceDashboardDisabled && params.workbookName.equals("askdata_dashboard_server")) { 
      m_logger.error("Attempted to get a Ask Data usage view even though it is disabled");
      throw new MissingViewException();
    }

    boolean isDQWAuditVizDisabled = !FeatureFlags.isFeatureFlagSet(m_app, "DQWAuditViz");
    if (isDQWAuditVizDisabled && (params.workbookName.equals("dqw_audit_dashboard_site") || params.workbookName.equals("dqw_audit_dashboard_server"))) { 
      m_logger.error("Attempted to get DQW auditing view even though it is disabled");
      throw new MissingViewException();
    }

    // Only tabbed workbooks localize names. The sheet id maps back to the enum name, e.g.
    // StatsforLoadTimes to Stats_for_Load_Times, and that name is the message key. The names are
    // set on the enum's own View objects, which persist across requests.
    if (response.workbook.getDisplayTabs()) {
      response.view.setName(m_messageHelper.getString(wb.getViewName(response.view.getSheetId())));
      for(View view: response.views) {
        view.setName(m_messageHelper.getString(wb.getViewName(view.getSheetId())));
      }
    }
    // The caller loads the rendered temp file from this path. lastUpdatedAt is fixed at zero for
    // these generated workbooks.
    response.workbookFileName = workbookFile.getAbsolutePath();
    response.allowedCapabilities = capabilities;
    response.lastUpdatedAt = 0L;
   
    // A non-admin needs both ownership of the referenced view and permission to query other users;
    // failing either is reported as a missing view. The view is looked up as the service process
    // user of the caller's site.
    if (params.adminViewId != -1) {
      IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
      IView adminView = m_workbookService.findViewById(serviceProcessUser, params.adminViewId); 
      if (!user.isAdmin() && 
          (user.getId() != adminView.getOwnerId() || !m_authorizationService.canUserQueryOtherUsers(authUser))) {
        throw new MissingViewException();
      }
    }
   
    // Same rule for data sources, but the lookup spans all sites and uses a service process user
    // that is not tied to the caller's site.
    if (params.datasourceId != -1) {
      IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
      IDatasource datasource = m_datasourceService.findByIdAllSites(serviceProcessUser, params.datasourceId);
      if(!user.isAdmin() &&
          (user.getId() != datasource.getOwnerId() || !m_authorizationService.canUserQueryOtherUsers(authUser))) {
        throw new MissingViewException();
      }
    }

    if (params.lensId != -1) {
      // Lens access is delegated to the lens service, which is asked for write capability on the
      // lens id.
      m_lensService.verifyPermissions(authUser, AuthorizableType.LENS, params.lensId, Cap.write);
    }

    // Server overview tabs are dropped when ServerOverviewAdminView is off. The server_overview
    // workbooks each hold just one such view, so this can leave their view list empty while
    // response.view stays set.
    if (!FeatureFlags.isFeatureFlagSet(m_app, "ServerOverviewAdminView")) {
      if (wb.containsView("ServerOverview")) {
        response.views.remove(wb.getView("ServerOverview"));
      }
      if (wb.containsView("ServerOverviewSiteAdmin")) {
        response.views.remove(wb.getView("ServerOverviewSiteAdmin"));
      }
    }
    
    return response;
  }
  
  // Level 10 requires a system admin, level 5 a site admin.
  private static boolean hasInsufficientAdminLevel(IUser user, int workbookAdminLevel) {
    // Any other level, including 0, never blocks. Example: a site admin (isAdmin true,
    // isSystemAdmin false) is blocked from level 10 but allowed on level 5.
    return ((workbookAdminLevel == 10 && !user.isSystemAdmin()) ||
        (workbookAdminLevel == 5 && !user.isAdmin()));
  }

  @Override
  protected String getKeychain(IAuthenticatedUser auth,
    AdminViewPayloadParams params, FetchViewResponse response)
  {
    // No keychain is supplied for admin workbooks.
    return "";
  }


  @Override
  protected CacheKeyGenerator<Object> getStickyVqlSessionKey(
    IAuthenticatedUser auth, AdminViewPayloadParams params,
    FetchViewResponse response)
  {
    // The key combines the session, the workbook name, each id that was supplied (null or -1
    // counts as absent) and the request language. Requests that differ in any of these therefore
    // get different keys; e.g. views with adminViewId 7 adds adminViewId=7.
    CacheKeyGenerator<Object> generator = CacheKeyGenerator.newGenerator();
    addSessionToCacheKey(generator, params);
    generator.add("workbook", params.workbookName);

    if (params.adminViewId != null && params.adminViewId != -1) {
      generator.add("adminViewId", params.adminViewId);
    }

    if (params.datasourceId != null && params.datasourceId != -1) {
      generator.add("datasourceID", params.datasourceId);
    }

    if (params.lensId != null && params.lensId != -1) {
      generator.add("lensID", params.lensId);
    }

    if(com.elverel.model.vizql.util.State.getRequestLanguage() != null)
    {
      generator.add("language", com.elverel.model.vizql.util.State.getRequestLanguage().getLanguage());
    }

    return generator;
  }


  /**
   * Get the payload parameters for an admin workbook
   */
  private Map<String,Object> getAdminViewSpecificMap(AdminViewPayloadParams params,
    int workbookAdminLevel)
  {
    Map<String, Object> ret = new HashMap<String, Object>();

    // The first comma-separated forwarded host replaces the request host only when the two match
    // ignoring case, so this can change only letter case. Example: request host SRV with header
    // "srv, proxy1" gives srv.
    String wgHost = params.requestHost;
    // prefer the x-forwarded host, if provided, to match by expectation.
    if (params.xforwardedHost != null) {
      String[] urlHost = params.xforwardedHost.split(",");
      if ( (urlHost.length > 0) && (wgHost.equalsIgnoreCase(urlHost[0])) ) {
        wgHost = urlHost[0];
      }
    }

    // Any port except 80 is appended, e.g. srv with port 8080 gives srv:8080. A null or empty port
    // leaves the host as it is.
    if (params.requestPort != null && !params.requestPort.isEmpty() && !params.requestPort.equals("80")) {
      wgHost = String.format("%s:%s", wgHost, params.requestPort);
    }
    ret.put("wg_host",wgHost);
    String protocol = m_app.getBool("ssl.enabled") ? "https://" : "http://";
    // prefer the http header request referer, if provided, to match by expectation.
    if (params.httpReferer != null) {
      String[] refererProtocol = params.httpReferer.split("://");
      if (refererProtocol.length > 0) {
        String urlProtocol = refererProtocol[0] + "://";
        if (!protocol.equals(urlProtocol)) {
          protocol = urlProtocol;
        }
      }
    }
    ret.put("http_protocol", protocol);
    ret.put("wg_mode","production");
    // Database connection settings go into the template, so the rendered workbook carries them.
    ret.put("pgsql_port",m_app.getString("pgsql.port"));
    ret.put("pgsql_host",m_app.getString("pgsql.host"));


    // Level 10 workbooks connect with the server admin-view account; levels 5 and 0 share the
    // site-level account.
    if (workbookAdminLevel == 10) {
      ret.put("username", m_app.getString("jdbc.server_admin_views_username"));
      ret.put("password",m_app.getString("jdbc.server_admin_views_password"));
    }
    else
    {
      ret.put("username",m_app.getString("jdbc.admin_views_username"));
      ret.put("password",m_app.getString("jdbc.admin_views_password"));
    }

    boolean sslMode  = m_app.getBool("pgsql.ssl.enabled");
    // "require" is passed only when pgsql.ssl.enabled is true.
    ret.put("sslmode", sslMode ? "require" : "");
    TimeZone tz = m_timeZoneService.getGUITimeZone();
    // The offset is taken for the current instant, so it follows daylight saving. Example:
    // UTC+5:30 gives 19800000 ms, so tzoff_minutes is 330.0, tzoff_seconds is 19800.0 and
    // tzoff_days is about 0.229.
    double millisecondOffset = tz.getOffset(new Date().getTime());
    ret.put("tzoff_days", Double.toString(millisecondOffset/60d/60d/24d/1000d));
    ret.put("tzoff_minutes", Double.toString(millisecondOffset/60d/1000d));
    ret.put("tzoff_seconds", Double.toString(millisecondOffset/1000d));
    // The MessageHelper itself is passed so templates can look up localized strings.
    ret.put("l10n", m_messageHelper);
    // Falls back to the request language when no request locale is set.
    ret.put("locale_id", com.elverel.model.vizql.util.State.getRequestLocale() != null ? 
            com.elverel.model.vizql.util.State.getRequestLocale().toString() :
            com.elverel.model.vizql.util.State.getRequestLanguage().toString());
    ret.put("current_site_id", SessionSite.getSiteId().toString());
    // Example: site 3 and data source 42 give sites/3/datasources/42.
    if (params.datasourceId != -1) {
      ret.put("datasource_uri",String.format("sites/%d/datasources/%d",SessionSite.getSiteId(), params.datasourceId));
    }
    if (params.lensId != -1) {
      ret.put("lens_id", params.lensId.toString());
    }

    ret.put("site_view_url", getSiteViewUrl(SessionSite.getSiteNamespace()));

    return ret;
  }

  /**
   * A non-empty namespace such as acme becomes /site/acme and is expanded into a root path with a
   * fragment, giving /#/site/acme/analysis/.
   */
  private static String getSiteViewUrl(String siteNamespace) {
    if (!StringUtils.isEmpty(siteNamespace)) {
      siteNamespace = "/site/" + siteNamespace;
    }
    return UriComponentsBuilder.newInstance().path("/").fragment("{siteNamespace}/analysis/")
            .buildAndExpand(ImmutableMap.of("siteNamespace", siteNamespace))
            .toUriString();
  }

  private static void formatWorkbook(String absolutePath) throws IOException {
    // Replace the wrongly encoded character produced during templating with its UTF-8 form.
    String utf8Character = new String(new byte[] { (byte) 0xc6 });
    // The old character is that single byte decoded with the platform default charset. The new one
    // is the two-byte sequence decoded as UTF-8, so the result depends on the JVM's default
    // charset.
    char oldCharacterValue = utf8Character.charAt(0);
    
    utf8Character = new String(new byte[] { (byte) 0xc3, (byte) 0x86 }, "UTF-8");
    char newCharacterValue = utf8Character.charAt(0);
    
    // Equal characters mean the default charset already decodes the byte the same way, so there is
    // nothing to repair and the file is not touched.
    if (oldCharacterValue == newCharacterValue)
    {
      return;
    }
    
    Path path = Paths.get(absolutePath);
    // The whole file is read into memory, every occurrence is replaced, and the file is written
    // back in place as UTF-8.
    String originalWorkbook = new String(Files.readAllBytes(path), "UTF-8");
    String newWorkbook = originalWorkbook.replace(oldCharacterValue, newCharacterValue);
    Files.write(path, newWorkbook.getBytes("UTF-8"));
  }

  /**
   * The set of views available in admin viz.
   */
  public enum AdminViewWorkbook {
    /**
     * Constructor arguments are whether tabs are shown, the template file under admin/, the level
     * checked by hasInsufficientAdminLevel, and the views in tab order. Request names must match
     * these constant names exactly.
     */
    tabbed_admin_views(true, "tabbed_admin_views.ftl", 10, AdminView.Traffic_to_Views,
      AdminView.Traffic_to_Data_Sources,
      AdminView.Actions_by_All_Users,
      AdminView.Actions_by_Specific_User,
      AdminView.Actions_by_Recent_Users,
      AdminView.Background_Task_Delays,
      AdminView.Background_Tasks_for_Extracts,
      AdminView.Background_Tasks_for_Non_Extracts,
      AdminView.Stats_for_Load_Times,
      AdminView.Performance_of_Views,
      AdminView.Performance_of_Flow_Runs,
      AdminView.Stats_for_Space_Usage,
      AdminView.Server_Disk_Space,
      AdminView.Desktop_License_Usage,
      AdminView.Desktop_License_Expirations,
      AdminView.Login_Based_License_Usage),

    tabbed_site_views(true, "tabbed_site_views.ftl", 5, AdminView.Traffic_to_Views,
            AdminView.Traffic_to_Data_Sources,
            AdminView.Traffic_to_Bridge_connected_Datasources,
            AdminView.Actions_by_All_Users,
            AdminView.Actions_by_Specific_User,
            AdminView.Actions_by_Recent_Users,
            AdminView.Background_Tasks_for_Extracts,
            AdminView.Bridge_Tasks_for_Extracts,
            AdminView.Background_Tasks_for_Non_Extracts,
            AdminView.Performance_of_Flow_Runs,
            AdminView.Stats_for_Load_Times,
            AdminView.Stats_for_Space_Usage,
            AdminView.Login_Based_License_Usage),
    /**
     * Level 0 workbooks are open to any user at the level check.
     */
    warmup(false, "warmup.ftl",  0, AdminView.warmup),
    views(false, "views.ftl", 0, AdminView.Who_Has_Seen),
    datasources(false, "datasources.ftl", 0, AdminView.Datasource_Owner_Panel),
    lenses(false, "lenses.ftl", 0, AdminView.Ask_Data_Usage_Analytics),

    stale_content_site_admin(false, "stale_content_site_admin.ftl", 5, AdminView.Stale_Content),
    /**
     * stale_content and stale_content_site_admin share one view but differ in template and level;
     * the extension, backgrounder and dqw pairs work the same way.
     */
    stale_content(false, "stale_content.ftl",  10, AdminView.Stale_Content),
    stale_content_extension(false, "stale_content_extension.ftl",  10, AdminView.Stale_Content ),
    stale_content_extension_site_admin(false, "stale_content_extension_site_admin.ftl", 5, AdminView.Stale_Content),
    server_overview_site_admin(false, "server_overview_site_admin.ftl", 5, AdminView.Server_Overview_Site_Admin),
    server_overview(false, "server_overview.ftl", 10, AdminView.Server_Overview),
    backgrounder_dashboard(false, "backgrounder_dashboard.ftl", 10, AdminView.Backgrounder_Dashboard),
    backgrounder_dashboard_site(false, "backgrounder_dashboard_site.ftl", 5, AdminView.Backgrounder_Dashboard),

    askdata_dashboard_site(false, "askdata_dashboard_site.ftl", 5, AdminView.Ask_Data_Usage),
    /**
     * The only tabbed workbook besides the first two, holding a usage tab and a performance tab.
     */
    askdata_dashboard_server(true, "askdata_dashboard_server.ftl", 10, AdminView.Ask_Data_Usage, AdminView.Ask_Data_Performance),
    dqw_audit_dashboard_site(false, "dqw_audit_dashboard_site.ftl", 5, AdminView.Audit_Dqw_Dashboard),
    dqw_audit_dashboard_server(false, "dqw_audit_dashboard_server.ftl", 10, AdminView.Audit_Dqw_Dashboard),
    ;

    /**
     * Built once per constant when the enum is initialized and returned by reference, so all
     * requests share it.
     */
    private Workbook m_workbook;
    /**
     * Both maps are keyed by sheet id and filled together in the constructor. m_views holds the
     * View objects, and m_viewNames holds the enum names that are used as message keys.
     */
    private Map<String,View> m_views = new HashMap<String,View>();
    private Map<String,String> m_viewNames = new HashMap<String,String>();
    private String m_template;
    private static final String BASE = "admin";
    private int m_adminLevel;

    AdminViewWorkbook(boolean isTabbed, String template, int adminLevel, AdminView... views) {
      // E.g. warmup.ftl becomes admin/warmup.ftl.
      m_template = String.format("%s/%s", BASE,template);
      Workbook wb = new Workbook();
      wb.setDisplayTabs(isTabbed);
      wb.setShowToolbar(true);
      // The name uses spaces and the repository URL keeps underscores, e.g. "tabbed admin views"
      // and tabbed_admin_views.
      wb.setName(this.toString().replaceAll("_", " "));
      wb.setRepositoryUrl(this.toString());
      wb.setViews(new ArrayList<View>());
      wb.setId(0);
      wb.setEmbeddedAndAssetKey(new EncryptedAttribute(1, ""));
      // List order gives the tab order, and the map keys are sheet ids.
      for(AdminView av: views) {
        View v = av.getView(wb);
        wb.getViews().add(v);
        m_views.put(v.getSheetId(), v);
        m_viewNames.put(v.getSheetId(), av.toString());
      }
      m_workbook = wb;
      m_adminLevel = adminLevel;
    }

    public String getTemplate() {
      return m_template;
    }

    public int getAdminLevel() {
      return m_adminLevel;
    }

    public Workbook getWorkbook() {
      return m_workbook;
    }

    /**
     * Throws a runtime exception for an unknown sheet id instead of returning null, so
     * fetchPayloadImpl probes with containsView first.
     */
    public View getView(String view) {
      if(!m_views.containsKey(view)) {
        throw new TableauRuntimeException(String.format("View %s does not exist.", view),
          new ServerStatusInfo(new TableauErrorCode(489371861), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
      }
      return m_views.get(view);
    }

    /**
     * Returns the enum name with underscores, e.g. Who_Has_Seen for WhoHasSeen, which
     * fetchPayloadImpl passes to MessageHelper as a key.
     */
    public String getViewName(String view) {
      if(!m_viewNames.containsKey(view)) {
        throw new TableauRuntimeException(String.format("View %s does not exist.", view),
          new ServerStatusInfo(new TableauErrorCode(-732323250), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
      }
      return m_viewNames.get(view);
    }

    /**
     * Checks m_viewNames, which has the same keys as m_views, so a true result means getView will
     * not throw.
     */
    public boolean containsView(String viewName) {
      return m_viewNames.containsKey(viewName);
    }

    private static enum AdminView {
        Traffic_to_Views,
        Traffic_to_Data_Sources,
        Actions_by_All_Users,
        Actions_by_Specific_User,
        Actions_by_Recent_Users,
        Background_Task_Delays,
        Background_Tasks_for_Extracts,
        Bridge_Tasks_for_Extracts,
        Background_Tasks_for_Non_Extracts,
        Stats_for_Load_Times,
        Stats_for_Space_Usage,
        Server_Disk_Space,
        Performance_of_Views,
        Performance_of_Flow_Runs,
        Desktop_License_Usage,
        Desktop_License_Expirations,
        Login_Based_License_Usage,
        warmup,
        Who_Has_Seen,
        Traffic_to_Bridge_connected_Datasources,
        Datasource_Owner_Panel,
        Ask_Data_Usage_Analytics,
        Stale_Content,
        Server_Overview,
        Server_Overview_Site_Admin,
        Backgrounder_Dashboard,
        Ask_Data_Usage,
        Ask_Data_Performance,
        Audit_Dqw_Dashboard
        ;

      /**
       * Each call creates a new View with id 0. The sheet id drops the underscores, and the name
       * and title replace them with spaces, e.g. Stats_for_Load_Times gives sheet
       * StatsforLoadTimes and name Stats for Load Times.
       */
      public View getView(Workbook wb) {
        View view = new View();
        view.setId(0);
        view.setName(this.toString().replaceAll("_", " "));
        view.setSheetId(this.toString().replaceAll("_", ""));
        view.setTitle(view.getName());

        view.setWorkbook(wb);
        return view;
      }
    }
  }
}
