/*
 * Builds the response for a new, unsaved authoring session, which is an empty workbook, a workbook
 * on a data source or on a lens's data source, or a session for editing a published data source.
 * fetchPayloadImpl hands off to buildResponse, which resolves the data source, runs a permission
 * predicate, and builds an in-memory workbook with one view through getViewAndWorkbook. It then
 * writes the workbook file to a temp file through prepareNewWorkbookWithDatasource.
 * getViewAndWorkbook and its container helpers store the chosen project or personal space in
 * params.containerParamsHelper, and buildResponse copies it into the response only after that
 * call. getKeychain and getStickyVqlSessionKey read the response that buildResponse produced.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.core.FeatureFlags;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.containerservice.IPersonalSpaceService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.model.workgroup.util.TransientSessionUtil;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds the payload for an authoring session on a new transient workbook, either empty,
 * based on a data source (or a lens on it), or for editing a published data source.
 */
@Service
public class WorkbookAuthoringPayloadService extends AbstractWorkbookPayloadService<WorkbookAuthoringPayloadParams> {

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookAuthoringPayloadService.class);

    /**
     * Stores the injected collaborators in the package-visible fields at the end of the class,
     * which every helper method reads.
     */
    @Autowired
    public WorkbookAuthoringPayloadService(IAppConfig app,
                                           IKeychainService keychainService,
                                           IDatasourceService datasourceService,
                                           ILensService lensService,
                                           IProjectService projectService,
                                           ISiteService siteService,
                                           ISiteSettingsService siteSettingsService,
                                           IUserService userService,
                                           IAuthorizationService authorizationService,
                                           TransientSessionUtil transientSessionUtil,
                                           IEncryptedAttributesService encryptedAttributesService,
                                           IPersonalSpaceService personalSpaceService,
                                           IFeatureActivationService featureActivationService,
                                           MessageHelper messageHelper) {
       m_app = app;
       m_keychainService = keychainService;
       m_datasourceService = datasourceService;
       m_lensService = lensService;
       m_projectService = projectService;
       m_siteService = siteService;
       m_siteSettingsService = siteSettingsService;
       m_userService = userService;
       m_authorizationService = authorizationService;
       m_transientSessionUtil = transientSessionUtil;
       m_encryptedAttributesService = encryptedAttributesService;
       m_personalSpaceService = personalSpaceService;
       m_featureActivationService = featureActivationService;
       m_messageHelper = messageHelper;
   }

   /**
    * If the permission predicate refuses, the result is a response with no workbook or view.
    * Missing lenses or data sources and failed file creation surface as MissingDataException.
    */
   @VisibleForTesting
   @Override
   public FetchViewResponse fetchPayloadImpl(final IAuthenticatedUser authUser, final WorkbookAuthoringPayloadParams params)
         throws Exception {
      return buildResponse(authUser, params);
   }

   /**
    * Decrypts the workbook's embedded-and-asset key and passes the plain text, with the user, site
    * and session ids, to the keychain service. It needs a response whose workbook buildResponse
    * has set. For a data-source workbook, that key is the data source's own key.
    */
   @Override
   protected String getKeychain(final IAuthenticatedUser user,
                                final WorkbookAuthoringPayloadParams params,
                                final FetchViewResponse response) {
      final Workbook wb = response.workbook;

      return m_keychainService.decryptKeychainForWorkbookService(
            wb.getId(),
            m_encryptedAttributesService.decryptAttribute(wb.getEmbeddedAndAssetKey()).getPlainText(),
            user.getUserId(),
            wb.getSiteId(),
            user.getSessionId());
   }

   /**
    * Requests with the same data source URL, project, auxiliary identifier, flag overrides and
    * session data produce equal keys and so share a sticky VizQL session.
    */
   @VisibleForTesting
   @Override
   public CacheKeyGenerator<Object> getStickyVqlSessionKey(final IAuthenticatedUser authUser,
                                                 final WorkbookAuthoringPayloadParams params,
                                                 final FetchViewResponse response) {
      final CacheKeyGenerator<Object> generator = CacheKeyGenerator.newGenerator();
      generator.add("datasource", params.dataSourceRepoUrl);
      generator.add("project", params.projectId);
      generator.add("aux", params.auxiliaryIdentifier);
      // The key can be built without a response, and then lastUpdatedAt is left out. With a data
      // source, lastUpdatedAt is its update time, so republishing the data source yields a new
      // key.
      if (response != null) {
         generator.add("lastUpdatedAt", response.lastUpdatedAt);
      }
      // Only the URL override map of the session feature flags goes into the key. It is null when
      // the request carries no flags.
      final Map<String, Boolean> featureFlags = params.vqlSessionFeatureFlags != null ? params.vqlSessionFeatureFlags.getUrlOverrides()
                                                                                     : null;
      addFeatureFlagsToCacheKey(generator, featureFlags);
      addSessionToCacheKey(generator, params);
      return generator;
   }

   /**
    *  If a lens is specified it takes precedence over the datasource URL; the lens' datasource is used.
    *  Otherwise the datasource given by the URL (if any) is used for the new workbook.
    */
   private FetchViewResponse buildResponse(final IAuthenticatedUser authUser, final WorkbookAuthoringPayloadParams params)
         throws MissingDataException {
      final IUser user = authUser.getUser();

      IDatasource datasource = null;
      ILens lens = null;

      // A non-empty lens URL takes the lens branch, and an empty one falls through to the data
      // source URL. Lookups run as the site's service process user, so they are not limited by the
      // caller's rights. The caller's connect permission is checked afterwards by the predicate.
      if (params.lensRepoUrl != null && !params.lensRepoUrl.equals("")) {

         final IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
         lens = m_lensService.getLensByRepositoryURL(authenticatedUser, params.lensRepoUrl);
         if (lens == null) {
            throw new MissingDataException("Could not find lens with repo url: " + params.lensRepoUrl, new ServerStatusInfo(
                  new TableauErrorCode(-530423), TableauErrorSource.NeedsClassification,
                  TableauStatusCode.UNKNOWN));
         }
         // The lens's data source id is what the new workbook is built on. The lens object itself
         // is only put on the response.
         final int datasourceId = lens.getDatasourceId();
         datasource = m_datasourceService.getDatasource(authenticatedUser, datasourceId);
         if (datasource == null) {
            throw new MissingDataException("Could not find datasource with id: " + datasourceId, new ServerStatusInfo(
                  new TableauErrorCode(-530423), TableauErrorSource.NeedsClassification,
                  TableauStatusCode.UNKNOWN));
         }
      }
      else if (params.dataSourceRepoUrl != null) {
         // Unlike the lens URL, an empty data source URL is not skipped. It is looked up like any
         // other value, within the caller's site.
         datasource = m_datasourceService.findByRepositoryUrl(params.dataSourceRepoUrl, authUser.getSiteId());
         if (datasource == null) {
            throw new MissingDataException("Could not find dataSource: " + params.dataSourceRepoUrl, new ServerStatusInfo(
                  new TableauErrorCode(-530423), TableauErrorSource.NeedsClassification,
                  TableauStatusCode.UNKNOWN));
         }
      }
      // The response is created before the permission check so that a refusal returns an empty
      // response instead of throwing.
      final FetchViewResponse res = new FetchViewResponse();

      // The NLP predicate is used only when the request asks for an NLP view and the
      // "NLPViewerEnablement" flag is set. Any other case uses the authoring predicate.
      final IValidationPredicate predicate =
            params.isNlpView && FeatureFlags.isFeatureFlagSet(m_app, "NLPViewerEnablement") ? new NLPValidationPredicate()
                                                                                            : new AuthoringValidationPredicate();
      if (!predicate.hasPermission(authUser, datasource)) {
         return res;
      }

      populateAllowedCapabilities(res, user);

      // This call may set params.containerParamsHelper, either to a project or to the personal
      // space. It must therefore run before that helper is copied into the response.
      final View view = getViewAndWorkbook(datasource, authUser, params);
      res.lens = lens;
      res.view = view;
      res.workbook = view.getWorkbook();
      // The caller becomes the owner of the new workbook, even when it is based on a data source
      // owned by someone else.
      res.workbookOwnerId = user.getId();
      res.views = new ArrayList<>();
      res.views.add(view);
      // Place the new workbook in the requested project, if any
      if (params.projectId != null) {
         res.containerParams = new ContainerParams(params.projectId, ContainerType.PROJECT.name());
      }
      // Container (project or personal space) chosen for the new content
      res.containerParamsHelper = params.containerParamsHelper;

      if (datasource != null) {
         // Only createTransientViewAndWorkbookForDatasource sets the view's cache-update time,
         // from the data source's updatedAt. For an empty workbook, lastUpdatedAt stays unset.
         res.lastUpdatedAt = view.getForCacheUpdatedAt().getTime();
      }

      // Declared outside the try so that the catch block can delete a temp file that was only
      // partly written.
      File twbFile = null;
      try {
         // Generate the new workbook into a temporary file
         twbFile = File.createTempFile("workbookWithDataSource", ".tmp");
         // The returned sheet name renames the view, so the view's name matches the sheet in the
         // generated file.
         final String sheetName = prepareNewWorkbookWithDatasource(authUser, twbFile, datasource, params, res);

         view.setName(sheetName);
         res.workbookFileName = twbFile.getAbsolutePath();
      }
      catch (final Exception e) {
         // Any exception from this step becomes a MissingDataException with the original as its
         // cause. That includes the feature-flag, permission and Bridge checks in
         // prepareNewWorkbookWithDatasource. Before rethrowing, the temp file is deleted.
         LOGGER.warn("Error creating workbook with data source", e);
         if (twbFile != null) {
            twbFile.delete();
         }
         throw new MissingDataException("Failed to create workbook with datasource", new ServerStatusInfo(
               new TableauErrorCode(1888864601), TableauErrorSource.NeedsClassification,
               TableauStatusCode.UNKNOWN), e);
      }

      // An editing session without a data source gets no editingDatasourceId.
      if (params.isEditingDatasource && (datasource != null)) {
         res.editingDatasourceId = datasource.getId();
      }

      // The guard skips building the message string when debug logging is off.
      if (LOGGER.isDebugEnabled()) {
         LOGGER.debug("Created new DataSource view for DS: " + params.dataSourceRepoUrl + ". Workbook temp file is " +
                      res.workbookFileName);
      }

      return res;
   }

   /**
    * A strategy for deciding whether the caller may open the session. buildResponse picks one
    * implementation per request.
    */
   private interface IValidationPredicate {
      boolean hasPermission(final IAuthenticatedUser user, final IDatasource datasource);
   }

   /**
    * Refuses a null user. A null data source, as for an empty workbook, needs no data source
    * permission. Otherwise the user needs the connect capability on that data source.
    */
   private class ConnectValidationPredicate implements IValidationPredicate {
      @Override
      public boolean hasPermission(final IAuthenticatedUser user, final IDatasource datasource) {
         if (user == null) {
            return false;
         }
         if (datasource != null) {
            final boolean hasDSConnectCap =
                  m_authorizationService.userHasCapabilityForContent(user, AuthorizableType.DATASOURCE, datasource.getId(), Cap.connect);
            if (!hasDSConnectCap) {
               return false;
            }
         }
         return true;
      }
   }

   /**
    * Requires connect access, as in ConnectValidationPredicate, plus the ask_data capability. The
    * && stops early, so the capability lookup runs only when connect passes.
    */
   private class NLPValidationPredicate implements IValidationPredicate {
      @Override
      public boolean hasPermission(final IAuthenticatedUser user, final IDatasource datasource) {
         final IValidationPredicate connectPredicates = new ConnectValidationPredicate();
         return connectPredicates.hasPermission(user, datasource) &&
                userHasAskDataCap(user.getUser());
      }
   }

   /**
    * Requires connect access, the web_authoring capability and authoring not disabled for the
    * session's site. They are checked in that order, and evaluation stops at the first failure.
    */
   private class AuthoringValidationPredicate implements IValidationPredicate {
      @Override
      public boolean hasPermission(final IAuthenticatedUser user, final IDatasource datasource) {
         final IValidationPredicate connectPredicates = new ConnectValidationPredicate();
         return connectPredicates.hasPermission(user, datasource) &&
                userHasAuthoringCap(user.getUser()) &&
                authoringIsEnabledForSite();
      }
   }

   /**
    * @param user
    * @return true if the user has the web_authoring cap, else false.
    */
   private boolean userHasAuthoringCap(final IUser user) {
      // Filters the full set of view and VizQL capabilities down to those the user holds, then
      // looks for web_authoring.
      final Set<Cap> vizqlCaps = m_authorizationService.getViewCapsIncludingVizqlCaps();
      return m_authorizationService.filterCapsByUser(user, vizqlCaps).contains(Cap.web_authoring);
   }

   /**
    * Works like userHasAuthoringCap but looks for ask_data.
    */
   private boolean userHasAskDataCap(final IUser user) {
       final Set<Cap> vizqlCaps = m_authorizationService.getViewCapsIncludingVizqlCaps();
       return m_authorizationService.filterCapsByUser(user, vizqlCaps).contains(Cap.ask_data);
   }

   /**
    * Passes this single data source id with both write and xml_save_as to the service's
    * multi-content capability check. The data source must not be null.
    */
   private boolean userHasEPDSCap(final IAuthenticatedUser user, final IDatasource datasource) {
      return m_authorizationService.userHasCapabilityForContents(user,
                                                                 AuthorizableType.DATASOURCE,
                                                                 java.util.List.of(datasource.getId()),
                                                                 java.util.List.of(Cap.write, Cap.xml_save_as));
   }

   /**
    * This method provides a hook to disable authoring for a given server site.
    */
   private boolean authoringIsEnabledForSite() {
      // Reads the authoring-disabled flag of the site bound to the current session.
      return !SessionSite.getAuthoringDisabled();
   }

   /**
    * The user's VizQL capabilities become the session's allowed set, minus write. A user who holds
    * write on content still gets no write capability in this session.
    */
   private void populateAllowedCapabilities(final FetchViewResponse res, final IUser user) {
      final Set<Cap> vizqlCaps = m_authorizationService.getViewCapsIncludingVizqlCaps();
      res.allowedCapabilities = m_authorizationService.filterCapsByUser(user, vizqlCaps);
      res.allowedCapabilities.remove(Cap.write);
   }

   /**
    * Data-source workbooks take their project from the data source and skip container selection.
    * Otherwise the requested project is used, or the site default. Project lookups run as the
    * service process user.
    */
   private View getViewAndWorkbook(final IDatasource datasource,
                                   final IAuthenticatedUser authUser,
                                   final WorkbookAuthoringPayloadParams params) {
      final IUser user = authUser.getUser();

      final IAuthenticatedUser authServiceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
      if (datasource != null) {
         return createTransientViewAndWorkbookForDatasource((Datasource) datasource.getStructuralObject(), user, params);
      }

      final IProject project;
      // Integer.parseInt throws NumberFormatException for a non-numeric project id. A null or
      // empty id selects the default project.
      if (params.projectId != null && !params.projectId.isEmpty()) {
         project = m_projectService.getProject(authServiceProcessUser, Integer.parseInt(params.projectId));
      } else {
         // Fall back to the site's default project
         project = m_projectService.getDefaultProject(authServiceProcessUser, user.getSiteId());
         // With no project requested, the personal space is chosen when it is enabled. The helper
         // is then set, and the project write check below is skipped.
         setContainerParamsHelperToPersonalSpaceIfEnabled(authUser, params);
      }

      // Keep a containerParamsHelper that is already set; otherwise choose the container
      // according to the user's permissions on the project
      if (params.containerParamsHelper == null) {
         // Reached with a requested project, or when personal space is off. The project is chosen
         // when the user can write to it, and the personal space otherwise.
         setContainerParamsHelperIfNotSetAlready(authUser, params, user, project);
      }

      // The workbook still records the project id when the container chosen is the personal space.
      return createTransientViewAndWorkbook(project.getId(), user, params);
   }

   private void createAndSetContainerParamsHelper(WorkbookAuthoringPayloadParams params, String containerId,
         String containerTypeName) {
      // Replaces any helper already on params.
      params.containerParamsHelper = new ContainerParamsHelper(containerId, containerTypeName);
   }

   private void setContainerParamsHelperToPersonalSpaceIfEnabled(IAuthenticatedUser authUser,
         WorkbookAuthoringPayloadParams params) {
      // The personal space is used only when the "PersonalSpace" feature is active for the site
      // and the site setting allows it. Otherwise params is left unchanged.
      if (isPersonalSpaceEnabled(authUser)) {
         IContainer personalSpaceContainer = getPersonalSpaceByOwner(authUser);
         // A personal space is identified by its LUID string, while a project is identified by its
         // numeric id.
         createAndSetContainerParamsHelper(params, personalSpaceContainer.getLuid().toString(),
               ContainerType.PERSONAL_SPACE.name());
      }
   }

   private boolean isPersonalSpaceEnabled(IAuthenticatedUser authUser) {
      return m_featureActivationService.isFeatureActive("PersonalSpace", authUser.getSiteId()) &&
            m_siteSettingsService.isPersonalSpaceEnabled(authUser);
   }

   private IContainer getPersonalSpaceByOwner(IAuthenticatedUser authUser) {
      IActor actor = buildActor(authUser);
      // The site setting is read again here and passed through to the personal-space lookup.
      boolean isPersonalSpaceEnabled = m_siteSettingsService.isPersonalSpaceEnabled(authUser);
      IContainer userPersonalSpaceContainer = m_personalSpaceService.getPersonalSpaceByOwnerLuid(actor,
            UUID.fromString(actor.getUserLuid()), isPersonalSpaceEnabled);
      return userPersonalSpaceContainer;
   }

   private IActor buildActor(IAuthenticatedUser authUser) {
      String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
      return ProtobufActor.newBuilder()
            .setSiteLuid(siteLuid)
            .setUserLuid(authUser.getUser().getLuid())
            .setUserId(authUser.getUserId())
            .build();
   }

   /**
    * Builds an empty workbook that holds one view named "Sheet1". Its repository URL is
    * "$newWorkbook$_" followed by a random UUID, so each call gets a distinct URL. The workbook
    * and view ids are set to -1.
    */
   private View createTransientViewAndWorkbook(final Integer projectId, final IUser owner, final WorkbookAuthoringPayloadParams params) {
      final Workbook workbook = new Workbook();
      workbook.setDisplayTabs(false);
      workbook.setName(getDefaultName(null, params));
      workbook.setRepositoryUrl("$newWorkbook$_" + UUID.randomUUID().toString());
      workbook.setSiteId(owner.getSiteId());
      workbook.setProjectId(projectId);
      workbook.setOwnerId(owner.getId());
      workbook.setId(-1);
      workbook.setShowToolbar(true);
      workbook.setViewCount(1);
      workbook.setEmbeddedAndAssetKey(new EncryptedAttribute(1, ""));

      final View view = new View();
      view.setSheetId("Sheet1");
      view.setOwnerId(owner.getId());
      view.setId(-1);
      view.setWorkbook(workbook);

      // Arrays.asList gives a fixed-size list holding this one view. Workbook and view each refer
      // to the other.
      workbook.setViews(Arrays.asList(view));

      return view;
   }

   private String getDefaultName(final Datasource datasource, final WorkbookAuthoringPayloadParams params) {
      // Names are chosen in this order: metrics authoring, then the data source's name, then the
      // editing or plain default. For example, editing a data source named "Sales" yields "Sales",
      // and the editing default applies only when there is no data source.
      if (params.isMetricsAuthoring) {
         return m_messageHelper.getString(Code.SESSION_S_METRIC_DEFAULT_NAME);
      } else if (datasource != null) {
         return datasource.getName();
      }

      final Code defaultName =
         params.isEditingDatasource ? Code.SESSION_S_EPDS_DEFAULT_NAME : Code.SESSION_S_WORKBOOK_DEFAULT_NAME;
      return m_messageHelper.getString(defaultName);
   }

   private View createTransientViewAndWorkbookForDatasource(final Datasource datasource,
                                                            final IUser owner,
                                                            final WorkbookAuthoringPayloadParams params) {
      final Workbook workbook = new Workbook();
      workbook.setDisplayTabs(false);
      // Reuses the data source's key, which getKeychain later decrypts to unlock the data source's
      // credentials.
      workbook.setEmbeddedAndAssetKey(datasource.getEmbeddedAndAssetKey());
      workbook.setName(getDefaultName(datasource, params));
      // Derives the workbook URL from the data source's URL, so a data source at "sales" gives
      // "ds:sales".
      workbook.setRepositoryUrl("ds:" + datasource.getRepositoryUrl());
      workbook.setSiteId(datasource.getSiteId());
      // Site and project come from the data source, not from the request's projectId.
      workbook.setProjectId(datasource.getProjectId());
      workbook.setOwnerId(owner.getId());
      workbook.setId(-1);
      workbook.setShowToolbar(true);
      workbook.setViewCount(1);

      final View view = new View();
      view.setSheetId("Sheet1");
      view.setOwnerId(owner.getId());
      view.setSiteId(datasource.getSiteId());
      view.setId(-1);
      view.setWorkbook(workbook);
      // Feeds buildResponse's lastUpdatedAt, and through it the sticky session cache key.
      view.setForCacheUpdatedAt(datasource.getUpdatedAt());

      workbook.setViews(Arrays.asList(view));

      return view;
   }

   private String prepareNewWorkbookWithDatasource(final IAuthenticatedUser user,
                                                   final File twbFile,
                                                   final IDatasource datasource,
                                                   final WorkbookAuthoringPayloadParams params,
                                                   final FetchViewResponse res) throws Exception {
      // Requested scratch pad workbook with embedded data source
      if (!params.isEditingDatasource) {
         // An ordinary authoring session writes the workbook file directly, and a null data source
         // gives an empty workbook.
         return m_transientSessionUtil.createWorkbook(twbFile, datasource, user.getUser(), params.wgsession.getSessionId());
      }

      // Requested data source editing session - make sure feature flag is set
      if (!FeatureFlags.isFeatureFlagSet(m_app, "EditPublishedDataSource")) {
         LOGGER.error("EPDS: Datasource editing session called with featureflag off");
         throw new Exception("EPDS: Datasource editing session called with featureflag off");
      }

      // Make sure user has the right permissions on the data source.
      if (!(userHasAuthoringCap(user.getUser()) && (datasource == null || userHasEPDSCap(user, datasource)))) {
         LOGGER.error("EPDS: Datasource editing session called without permissions");
         throw new Exception("EPDS: Datasource editing session called without permissions");
      }

      // Make sure data source connection is NOT Bridge
      if (datasource != null &&
            m_datasourceService.isBridgeUsedForRemoteQueryLiveOrExtract(user, user.getSiteId(), datasource.getId())) {
         LOGGER.error("EPDS: Datasource editing session called with Bridge connection");
         throw new Exception("EPDS: Datasource editing session called with Bridge connection");
      }

      // Create scratch pad workbook, and the view for the data source.
      String filePath = "";
      // When there is no data source, the file path stays an empty string.
      if (datasource != null) {
         final IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
         final String dataSourceIdParam = datasource.getRepositoryUrl();
         // The published data source file is fetched as the service process user, and its absolute
         // path is handed to the scratchpad workbook.
         final File file = m_datasourceService.getDatasourceFileForInternalUse(authenticatedUser, dataSourceIdParam, false);
         filePath = file.getAbsolutePath();
      }

      final String sheetName = m_transientSessionUtil.createScratchpadWorkbook(twbFile, datasource, user.getUser(), params.wgsession.getSessionId(), filePath);
      return sheetName;
   }

   private void setContainerParamsHelperIfNotSetAlready(final IAuthenticatedUser authUser,
                                                        final WorkbookAuthoringPayloadParams params,
                                                        final IUser user, final IProject project) {
      // Checks write on the project by user id.
      final boolean userHasWritePermissionsToProject =
         m_authorizationService.userHasCapabilityForContent(user.getId(), AuthorizableType.PROJECT, project.getId(), Cap.write);
      if (userHasWritePermissionsToProject) {
         createAndSetContainerParamsHelper(
               params, Integer.toString(project.getId()), ContainerType.PROJECT.name());
      }else {
         // If personal space is also off, the helper stays null and the response carries no
         // container helper.
         setContainerParamsHelperToPersonalSpaceIfEnabled(authUser, params);
      }
   }

   /**
    * These fields are set only by the constructor. They are package-visible, so same-package code
    * can reach them.
    */
   IAppConfig m_app;
   IKeychainService m_keychainService;
   IDatasourceService m_datasourceService;
   ILensService m_lensService;
   IProjectService m_projectService;
   ISiteService m_siteService;
   ISiteSettingsService m_siteSettingsService;
   IUserService m_userService;
   IAuthorizationService m_authorizationService;
   TransientSessionUtil m_transientSessionUtil;
   IEncryptedAttributesService m_encryptedAttributesService;
   IPersonalSpaceService m_personalSpaceService;
   IFeatureActivationService m_featureActivationService;
   MessageHelper m_messageHelper;
}
