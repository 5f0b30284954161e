package com.elverel.vqlweb;

import com.elverel.controller.vizql.CommandController;
import com.elverel.controller.vizql.ExceptionController;
import com.elverel.controller.vizql.FileUploadController;
import com.elverel.controller.vizql.MetricsController;
import com.elverel.controller.vizql.SessionController;
import com.elverel.controller.vizql.ViewerController;
import com.elverel.controller.vizql.WorksheetController;
import com.elverel.controller.vizql.customizedview.CustomizedViewController;
import com.elverel.controller.vizql.filter.FilterController;
import com.elverel.controller.vizql.vizsnapshot.ApplyVizSnapshotResponse;
import com.elverel.controller.vizql.vizsnapshot.CreateVizSnapshotResponse;
import com.elverel.controller.vizql.vizsnapshot.VizSnapshotController;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.model.vizql.exception.FailedAuthorizationException;
import com.elverel.model.vizql.service.customizedview.DestroyCustomizedViewResponse;
import com.elverel.model.vizql.service.customizedview.GetCustomizedViewResponse;
import com.elverel.model.vizql.service.customizedview.GetCustomizedViewsResponse;
import com.elverel.model.vizql.service.customizedview.SaveCustomizedViewResponse;
import com.elverel.model.vizql.service.customizedview.SetDefaultCustomizedViewResponse;
import com.elverel.model.vizql.service.fileupload.AppendFileUploadResponse;
import com.elverel.model.vizql.service.fileupload.CreateFileUploadResponse;
import com.elverel.model.vizql.service.fileupload.GetMaxFileUploadSizeResponse;
import com.elverel.model.vizql.service.session.BaseResponse;
import com.elverel.model.vizql.service.tilecache.CacheUrlResponse;
import com.elverel.model.vizql.service.viewer.SetupForViewParams;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.aspectj.lang.JoinPoint;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Every handler here delegates to one controller and either writes the response itself (void
 * methods) or names the template to render. The class-level VIEWS_EMBED scope applies to all of
 * them.
 */
@Controller
@RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
public class RequestMapper {
   private final SessionController m_sessionController;
   private final WorksheetController m_worksheetController;
   private final FilterController m_filterController;
   private final CommandController m_commandController;
   private final ExceptionController m_exceptionController;
   private final ViewerController m_viewerController;
   private final VizSnapshotController m_vizSnapshotController;
   private final CustomizedViewController m_customizedViewController;
   private final MetricsController m_metricsController;
   private final FileUploadController m_fileUploadController;

   /**
    * Creates a new workbook with no data source for editing. The result is written to the response
    * as JSON, so no template name is returned.
    */
   static final void showScratchpadNoDatasource_aroundBody58(final RequestMapper _this, final String siteUrl, final String projectNamespace, final String workbookName, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
      // Set datasource url null
      _this.m_viewerController.showNewWorkbookFromDatasourceForEditingJsonOnly(siteUrl, projectNamespace, null, workbookName, authUser, request, response);
   }

   /**
   * Show a new metric for editing.
   * @param siteUrl the url of site
   * @param dataSourceRepositoryUrl repo url of ds (if applicable)
   * @param metricName name of metric
   * @param model the model
   * @return view name
   */
   static final String showNewMetricFromDatasource_aroundBody60(final RequestMapper _this, final String siteUrl, final String dataSourceRepositoryUrl, final String metricName, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
      _this.m_viewerController.showNewMetricFromDatasource(siteUrl, dataSourceRepositoryUrl, metricName, model, authUser, request, response);
      
      // Every browser-facing viewer handler returns this same template. The viewer controller
      // fills the model beforehand.
      return "viewer/show";
   }

   static final String showNewNlpWorkbookWithLandingLayout_aroundBody62(final RequestMapper _this, final String siteUrl, final String dataSourceRepositoryUrl, final String origin, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
      // The layout is chosen by the literal "landing", which is the only difference from the
      // exploration variant.
      _this.m_viewerController.showNewNlpWorkbook("landing", siteUrl, dataSourceRepositoryUrl, origin, model, authUser, request, response);
      return "viewer/show";
   }

   /**
    * The signature takes origin before dataSourceRepositoryUrl, the reverse of the landing
    * variant. The call below still passes the data source url first, so the two parameter orders
    * must be kept as they are.
    */
   static final String showNewNlpWorkbookWithExplorationLayout_aroundBody64(final RequestMapper _this, final String siteUrl, final String origin, final String dataSourceRepositoryUrl, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
      _this.m_viewerController.showNewNlpWorkbook("exploration", siteUrl, dataSourceRepositoryUrl, origin, model, authUser, request, response);
      return "viewer/show";
   }

   /**
    * This is the only NLP lens entry that turns FailedAuthorizationException into its own
    * template. The exploration variant lets the exception propagate to the caller.
    */
   static final String showNewNlpLensWorkbookWithLandingLayout_aroundBody66(final RequestMapper _this, final String siteUrl, final String dataSourceRepositoryUrl, final String origin, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
      String viewTemplate;
      try {
         _this.m_viewerController.showNewNlpLensWorkbook("landing", siteUrl, dataSourceRepositoryUrl, origin, model, authUser, request, response);
         viewTemplate = "viewer/show";
      } catch (FailedAuthorizationException e) {
         // The template name differs so a failed authorization renders a dedicated page instead of
         // the viewer.
         viewTemplate = "viewer/nlp_lens_failed_authorization";
      }

      return viewTemplate;
   }

   /**
    * As with the NLP exploration entry, origin comes before dataSourceRepositoryUrl in the
    * signature. There is no authorization catch here, so FailedAuthorizationException reaches the
    * caller.
    */
   static final String showNewNlpLensWorkbookWithExplorationLayout_aroundBody68(final RequestMapper _this, final String siteUrl, final String origin, final String dataSourceRepositoryUrl, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
      _this.m_viewerController.showNewNlpLensWorkbook("exploration", siteUrl, dataSourceRepositoryUrl, origin, model, authUser, request, response);
      return "viewer/show";
   }

   static final String showNewWorkbook_aroundBody70(final RequestMapper _this, final String siteUrl, final String dataSourceRepositoryUrl, final String workbookName, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
      _this.m_viewerController.showNewWorkbook(siteUrl, dataSourceRepositoryUrl, workbookName, model, authUser, request, response);
      
      return "viewer/show";
   }

   static final void showNewWorkbookJsonOnly_aroundBody72(final RequestMapper _this, final String siteUrl, final String dataSourceRepositoryUrl, final String workbookName, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
      _this.m_viewerController.showNewWorkbookJsonOnly(siteUrl, dataSourceRepositoryUrl, workbookName, authUser, request, response);
   }

   static final String showNewMetric_aroundBody74(final RequestMapper _this, final String siteUrl, final String dataSourceRepositoryUrl, final String metricName, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
      _this.m_viewerController.showNewMetric(siteUrl, dataSourceRepositoryUrl, metricName, model, authUser, request, response);
      
      return "viewer/show";
   }

   /**
	 * Show a view for editing in the web authoring UI.
	 * 
	 * @param model
	 *            the model (injected by framework)
	 * @param siteUrl
	 *            the url of site
	 * @param workbookName
	 *            the name of workbook in repository
	 * @param viewName
	 *            the name of view in workbook
	 */
	static final void showAuthoringViewJsonOnly_aroundBody76(final RequestMapper _this, final String siteUrl, final String workbookName, final String viewName, final String permalinkName, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		_this.m_viewerController.showAuthoringViewJsonOnly(siteUrl, workbookName,
				viewName, permalinkName, model, authUser, request, response);
	}

	/**
	 * Show a view for editing in the web authoring UI.
	 * 
	 * @param model
	 *            the model (injected by framework)
	 * @param siteUrl
	 *            the url of site
	 * @param workbookName
	 *            the name of workbook in repository
	 * @param viewName
	 *            the name of view in workbook
	 * @return the template to render
	 */
	static final String showAuthoringView_aroundBody78(final RequestMapper _this, final String siteUrl, final String workbookName, final String viewName, final String permalinkName, final Integer extractDraftId, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		// extractDraftId is boxed, so an absent value arrives as null and is forwarded unchanged.
		_this.m_viewerController.showAuthoringView(siteUrl, workbookName, viewName,
				permalinkName, extractDraftId, model, authUser, request, response);

		return "viewer/show";
	}

   /**
    * The JSON-only variant writes directly to the response and renders no template, unlike
    * showView.
    */
   static final void showViewJsonOnly_aroundBody80(final RequestMapper _this, final String siteUrl, final String workbookName, final String viewName, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
      _this.m_viewerController.showViewJsonOnly(siteUrl, workbookName, viewName, authUser, request, response);
   }

   static final void showCustomizedViewJsonOnly_aroundBody82(final RequestMapper _this, final String siteUrl, final String workbookName, final String viewName, final String userNameOrNamespace, final String customizedViewNameOrNamespace, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
      // Same parameter shape as showCustomizedView, but here the customized view name arrives as a
      // method argument instead of ":cvn".
      final SetupForViewParams setupForViewParams = new SetupForViewParams(null, workbookName, viewName, null, userNameOrNamespace, customizedViewNameOrNamespace);
      _this.m_viewerController.showCustomizedViewJsonOnly(siteUrl, setupForViewParams, authUser, request, response);
   }

	/**
	 * Show a view for browsing.
	 * 
	 * @param model
	 *            the model (injected by framework)
	 * @param siteUrl
	 *            the url of site
	 * @param workbookName
	 *            the name of workbook in repository
	 * @param viewName
	 *            the name of view in workbook
	 * @return the template to render
	 */
	static final String showView_aroundBody84(final RequestMapper _this, final String siteUrl, final String workbookName, final String viewName, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		// The model must be populated by the viewer controller before "viewer/show" is returned,
		// so this call has to come first.
		_this.m_viewerController.showView(siteUrl, workbookName, viewName, model, authUser, request, response);
		return "viewer/show";
	}

   /**
    * Show an offline view for browsing.
    *
    * @param model the model
    *                (injected by framework)
    * @param siteUrl the url of site
    * @param workbookName the name of workbook
    * @param viewName the name of view in workbook
    * @return the template to render
    */
   static final String showOfflineView_aroundBody86(
			final RequestMapper _this, final String siteUrl,	final String workbookName,
			final String viewName, final Model model, final IAuthenticatedUser authUser,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		_this.m_viewerController.showOfflineView(siteUrl, workbookName, viewName, model, authUser, request, response);
      
      return "viewer/show";
   }

   /**
    * Show a customized view for browsing.
    *
    * @param model the model
    *                (injected by framework)
    * @param siteUrl the url of site
    * @param workbookName the name of workbook
    * @param viewName the name of view in workbook
    * @param userNameOrNamespace the customized view path variable
    * @return the template to render
    */
   static final String showCustomizedView_aroundBody88(
			final RequestMapper _this, final String siteUrl,	final String workbookName,
			final String viewName, final String userNameOrNamespace,
			final Model model, final IAuthenticatedUser authUser,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		// The customized view name comes from the ":cvn" request parameter, not the path. If the
		// parameter is absent it is null and is passed on as null.
		final String customizedViewNameOrNamespace = request
				.getParameter(":cvn");
      // Only the workbook, view, user and customized view slots are filled. The first and fourth
      // constructor arguments are left null, as in the JSON-only variant.
      final SetupForViewParams setupForViewParams = new SetupForViewParams(null, workbookName, viewName, null, userNameOrNamespace, customizedViewNameOrNamespace);
      _this.m_viewerController.showCustomizedView(siteUrl, setupForViewParams, model, authUser, request, response);
      
      return "viewer/show";
   }

	/**
	 * Show a view for browsing to admins.
	 * 
	 * @param model
	 *            the model (injected by framework)
	 * @param workbookName
	 *            the name of workbook in repository
	 * @param viewName
	 *            the name of view in workbook
	 * @return the template to render
	 */

	static final String showAdminView_aroundBody90(final RequestMapper _this, final String workbookName, final String viewName, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		// Admin views carry no siteUrl. Only workbook and view names identify the view.
		_this.m_viewerController.showAdminView(workbookName, viewName, model, authUser, request, response);
      
      return "viewer/show";
   }

	/**
	 * Show a shared view for browsing.
	 * 
	 * @param model
	 *            the model (injected by framework)
	 * @param siteUrl
	 *            the url of site
	 * @param viewId
	 *            shared viewId for a tableau view
	 * @return the template to render
	 */
	static final String showSharedView_aroundBody92(final RequestMapper _this, final String siteUrl,
			final String viewId, final Model model, final IAuthenticatedUser authUser,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		// viewId here is a String, unlike the int viewId taken by getSheetImage.
		_this.m_viewerController.showSharedView(siteUrl, viewId, model, authUser,
				request, response);
		
	   return "viewer/show";
	}

	/**
	* Show a metrics view for a published datasource 
	* 
	* @param metricsDataId Key for the metrics data
	* @return the template to render
	*/
	static final String showMetricsView_aroundBody94(final RequestMapper _this, final String metricsDataId,
			final Model model, final IAuthenticatedUser authUser,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		// The metrics view is found by metricsDataId alone, with no site or workbook.
		_this.m_viewerController.showMetricsView(metricsDataId, model, authUser,
				request, response);

		return "viewer/show";
	}

	static final void checkStatus_aroundBody96(final RequestMapper _this, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		// Status and health checks write their own responses and need no session or user.
		_this.m_sessionController.checkStatus(request, response);
	}

	static final void doHealthCheck_aroundBody98(final RequestMapper _this, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		_this.m_sessionController.doHealthCheck(request, response);
	}

	static final CacheUrlResponse cacheUrl_aroundBody100(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final String viewNamespace, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		// Worksheet calls are keyed by session id and view namespace. The user is passed along for
		// the controller to check.
		return _this.m_worksheetController.cacheUrl(authUser, sessionId, viewNamespace, request, response);
	}

	static final void exportCrossTab_aroundBody102(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final String viewNamespace, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		_this.m_worksheetController.exportCrossTab(authUser, sessionId, viewNamespace, request, response);
	}

	static final String viewData_aroundBody104(final RequestMapper _this,	final IAuthenticatedUser authUser, final String sessionId,
			final String viewNamespace, final Model model, final HttpServletRequest request,
			final HttpServletResponse response,	final LanguageCode languageCode,
			final JoinPoint thisJoinPoint) {
		// languageCode must be non-null, because getLanguage() is called on it before the
		// controller runs. Only the language string is forwarded.
		return _this.m_worksheetController.viewDataClient(authUser, sessionId, viewNamespace, model, request, response, languageCode.getLanguage());
	}

	static final List getDatasourcesForSheet_aroundBody106(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		// The raw List is returned as the controller built it, with no filtering or copying here.
		final List datasources = _this.m_sessionController.getDatasourcesReferencedBySheet(authUser, sessionId, request);
		
		return datasources;
	}

	static final void vudcsv_aroundBody108(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final String viewNamespace, final Model model, final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		_this.m_worksheetController.showDataExportToCSV(authUser, sessionId, viewNamespace, model, request, response);
	}

	static final void tile_aroundBody110(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final String param, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		// tile and region forward the opaque param segment unchanged.
		_this.m_worksheetController.tile(authUser, sessionId, param, request, response);
	}

	static final void region_aroundBody112(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final String param, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		_this.m_worksheetController.region(authUser, sessionId, param, request, response);
	}

	static final void showChildren_aroundBody114(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final String worksheetNamespace, final String fieldNamespace,
			final MultipartHttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		// This handler is the only one that takes a MultipartHttpServletRequest, so it binds only
		// to multipart requests.
		_this.m_filterController.showChildren(authUser, sessionId, worksheetNamespace, fieldNamespace, request, response);
	}

   /**
    * Search for filter field items
    *
    * @param authUser the current authenticated user
    * @param sessionId the current session id
    * @param worksheetNamespace the current worksheet id
    * @param quickFilterType the quick filter type (included in the URL path)
    * @param fieldNamespace the id for the field (included in the URL path)
    * @param request the current HTTP servlet request
    * @param response the current HTTP servlet response
    * @param thisJoinPoint the join point for this aspect
    */
	static final void search_aroundBody116(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final String worksheetNamespace, final String quickFilterType,
			final String fieldNamespace, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		// The quickFilterType path variable is converted to a membership target before the call.
		// The raw path value is never passed to the filter controller.
		final String membershipTarget = _this
				.membershipTargetFromURLPathVariable(quickFilterType);
		_this.m_filterController.search(authUser, sessionId, worksheetNamespace,
				fieldNamespace, membershipTarget, request, response);
	}

   /**
    * Search for filter field items
    *
    * @param authUser the current authenticated user
    * @param sessionId the current session id
    * @param worksheetNamespace the current worksheet id
    * @param quickFilterType the quick filter type (included in the URL path)
    * @param fieldNamespace the id for the field (included in the URL path)
    * @param request the current HTTP servlet request
    * @param response the current HTTP servlet response
    * @param thisJoinPoint the join point for this aspect
    */
	static final void searchWithIndex_aroundBody118(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
         final String worksheetNamespace, final String quickFilterType, final String fieldNamespace,
         final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		// Same conversion as search, so both search entry points interpret quickFilterType
		// identically.
		final String membershipTarget = _this
				.membershipTargetFromURLPathVariable(quickFilterType);
		_this.m_filterController.searchWithIndex(authUser, sessionId,
				worksheetNamespace, fieldNamespace, membershipTarget, request,
				response);
   }

   /**
    * Get the filter items for a field
    *
    * @param authUser the current authenticated user
    * @param sessionId the current session id
    * @param worksheetNamespace the current worksheet id
    * @param quickFilterType the quick filter type (included in the URL path)
    * @param fieldNamespace the id for the field (included in the URL path)
    * @param request the current HTTP servlet request
    * @param response the current HTTP servlet response
    * @param thisJoinPoint the join point for this aspect
    */
	static final void getFilterItems_aroundBody120(final RequestMapper _this, final IAuthenticatedUser authUser,
			final String sessionId, final String worksheetNamespace,
			final String quickFilterType, final String fieldNamespace,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		// Same quickFilterType conversion as the search handlers.
		final String membershipTarget = _this
				.membershipTargetFromURLPathVariable(quickFilterType);
		_this.m_filterController.getFilterItems(authUser, sessionId,
				worksheetNamespace, fieldNamespace, membershipTarget, request,
				response);
   }

	static final void cancelCommand_aroundBody122(final RequestMapper _this, final String sessionId, final String namespace, final String command, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		// Cancelling uses only session, namespace, command and response. The request and user are
		// not passed to the controller.
		_this.m_commandController.cancel(sessionId, namespace, command, response);
   }

	static final void executeCommand_aroundBody124(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final String namespace, final String command,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		try {
			// The monitoring name is set before the command runs, so the whole execution is
			// reported under it. Namespace and command are spliced in literally while the session
			// id stays a placeholder, so names vary per command but not per session. For example,
			// namespace "tabdoc" and command "select" give
			// "/sessions/{sessionId}/commands/tabdoc/select".
			Monitoring.updateName("/sessions/{sessionId}/commands/" + namespace + "/" + command);

			// This goes through the executeCommandImpl instance method rather than calling
			// m_commandController directly, so whatever that method adds around the call applies
			// to every command.
			_this.executeCommandImpl(authUser, sessionId, namespace, command, request, response);
		} catch (Throwable throwable) {
			// Any Throwable, checked ones included, goes to rethrow$ and the result is thrown.
			// Nothing is swallowed here, and no response is written on failure.
			throw rethrow$(throwable);
		}
   }

	static final void executeCommandImpl_aroundBody126(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final String namespace, final String command, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		_this.m_commandController.execute(authUser, sessionId, namespace, command, request, response);
	}

	static final GetCustomizedViewsResponse getCustomizedViews_aroundBody128(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		return _this.m_customizedViewController.getCustomizedViews(authUser, sessionId, request, response);
	}

	static final GetCustomizedViewResponse getCustomizedView_aroundBody130(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		return _this.m_customizedViewController.getCustomizedView(authUser, sessionId, request, response);
	}

	static final SetDefaultCustomizedViewResponse setDefaultCustomizedView_aroundBody132(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		return _this.m_customizedViewController.setDefaultCustomizedView(authUser, sessionId, request, response);
	}

	static final SaveCustomizedViewResponse saveCustomizedView_aroundBody134(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		return _this.m_customizedViewController.saveCustomizedView(authUser, sessionId, request, response);
	}

	static final SaveCustomizedViewResponse updateCustomizedView_aroundBody136(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		return _this.m_customizedViewController.updateCustomizedView(authUser, sessionId, request, response);
	}

	/**
	 * Method to handle "get export" requests.
	 * @param authUser the current authenticated user
	 * @param workbookName the name of the workbook
	 * @param viewName the name of the view
	 * @param siteUrl the siteUrl the workbook and view live on
	 * @param request the http servlet request
	 * @param response the http servlet response
	 * @param thisJointPoint the join point for this aspect
	 */
	static final void getExport_aroundBody138(final RequestMapper _this, final IAuthenticatedUser authUser,
			final String workbookName, final String viewName, final String siteUrl,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJointPoint) {
		// The signature order is workbookName, viewName, siteUrl, but the controller takes siteUrl
		// first. The reordering here must be kept if either side changes.
		_this.m_viewerController.getExport(authUser, siteUrl, workbookName,
				viewName, request, response);
	}

	/**
	 * viewId is a primitive int, so a value that does not bind to an int cannot reach this method.
	 */
	static final void getSheetImage_aroundBody140(final RequestMapper _this, final IAuthenticatedUser authUser,
			final int viewId, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		_this.m_viewerController.getSheetImage(authUser, viewId, request, response);
	}

	static final DestroyCustomizedViewResponse destroyCustomizedView_aroundBody142(final RequestMapper _this, final IAuthenticatedUser authUser,
			final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		// Destroy is the only customized view call that does not receive a session id.
		return _this.m_customizedViewController.destroyCustomizedView(authUser,
				request, response);
	}

	static final ApplyVizSnapshotResponse applyVizSnapshot_aroundBody144(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		// Applying and creating snapshots both key on the session id and return the controller's
		// response object directly.
		return _this.m_vizSnapshotController.applyVizSnapshot(authUser,
				sessionId, request, response);
	}

	static final CreateVizSnapshotResponse createVizSnapshot_aroundBody146(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		return _this.m_vizSnapshotController.createVizSnapshot(authUser,
				sessionId, request, response);
   }

	/**
	 * The maximum upload size is resolved from the user and request alone. The session id is not
	 * forwarded.
	 */
	static final GetMaxFileUploadSizeResponse getMaxFileUploadSize_aroundBody148(
			final RequestMapper _this,
			final IAuthenticatedUser authUser,
			final String sessionId,
			final HttpServletRequest request,
			final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
      return _this.m_fileUploadController.getMaxFileUploadSize(authUser,
				request, response);
	}

	/**
	 * sessionId comes before authUser in this signature and the other upload handlers, the reverse
	 * of the session handlers above. The controller calls receive only authUser, request and
	 * response.
	 */
	static final CreateFileUploadResponse createFileUpload_aroundBody150(
			final RequestMapper _this,
			final String sessionId,
			final IAuthenticatedUser authUser,
			final HttpServletRequest request,
			final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
      return _this.m_fileUploadController.create(authUser, request,
				response);
   }
   
	static final AppendFileUploadResponse appendFileUpload_aroundBody152(
			final RequestMapper _this,
			final String sessionId,
			final String handle,
			final IAuthenticatedUser authUser,
			final HttpServletRequest request,
			final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		// append takes the handle before authUser, while cancel below takes authUser first. The
		// argument order differs per controller method.
		return _this.m_fileUploadController.append(handle, authUser, request, response);
	}

	static final BaseResponse cancelFileUpload_aroundBody154(
			final RequestMapper _this,
			final String sessionId,
			final String handle,
			final IAuthenticatedUser authUser,
			final HttpServletRequest request,
			final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		// Note the authUser-then-handle order, the reverse of append.
		return _this.m_fileUploadController.cancel(authUser, handle, request, response);
	}

	/**
	 * Method to handle Saving a Metrics View.
	 * 
	 * @param authUser
	 *            the current authenticated user
	 * @param sessionId
	 *            the unique sessionId associated with this metric
	 * @param request
	 *            the http servlet request
	 * @param response
	 *            the http servlet response
	 * @param thisJoinPoint
	 *            the join point for this aspect
	 */
	static final void saveMetricsView_aroundBody156(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		// Saving and downloading metrics data are both keyed by session id. Output is written to
		// the response.
		_this.m_metricsController.saveMetricsData(authUser, sessionId, request, response);
	}

	/**
	 * Method to handle Retrieving a Metrics View.
	 * 
	 * @param authUser
	 *            the current authenticated user
	 * @param sessionId
	 *            the unique sessionId associated with this metric
	 * @param request
	 *            the http servlet request
	 * @param response
	 *            the http servlet response
	 * @param thisJoinPoint
	 *            the join point for this aspect
	 */
	static final void downloadMetricsView_aroundBody158(final RequestMapper _this, final IAuthenticatedUser authUser,
			final String sessionId, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		_this.m_metricsController.downloadMetricsView(authUser, sessionId, request, response);
	}

	/**
	 * The template name is whatever the exception controller chooses for the unmatched route.
	 */
	static final String unknownRoute_aroundBody160(final RequestMapper _this, final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		return _this.m_exceptionController.handleUnknownRoute(request, response);
   }

	   /**
	    * The revision string is passed through as given. Parsing or validating it is left to the
	    * viewer controller.
	    */
	   static final String showRevision_aroundBody162(final RequestMapper _this, final String siteUrl, final String workbookName, final String viewName, final String revision, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
			_this.m_viewerController.showRevision(siteUrl, workbookName, viewName, revision, model, authUser, request, response);
      
			return "viewer/show";
      }
	   
   
}
