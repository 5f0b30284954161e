/*
 * Serves the web client's permission screens for batches of content items that share one type. It
 * reads explicit and effective permissions, writes explicit permissions and permission templates,
 * reports which items the caller may manage, and turns project and database controlled permissions
 * on or off. Request ids are client ids: they are first mapped to content ids, which differ only
 * for datasources, and results are reported back in client ids. Reads build rows per item and then
 * add template rows for projects and databases. Writes split rows into specified and unspecified
 * sets and send them to a project builder, a database path or a per-content path. Turning
 * controlled permissions off runs as an async job whose worker reassigns permissions one container
 * at a time, reports size-weighted progress, and calls its success callback only when no container
 * failed.
 */
package com.elverel.api.webclient.impl;

import static com.elverel.api.webclient.util.PermissionsHelper.getPerm;
import static com.elverel.api.webclient.util.PermissionsHelper.getWebClientResourceType;
import static com.elverel.api.webclient.util.PermissionsHelper.isDatabaseOrTemplateType;
import static com.elverel.api.webclient.util.PermissionsHelper.isProjectOrTemplateType;
import static com.elverel.api.webclient.util.PermissionsHelper.toGranteeType;

import com.google.common.base.Functions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.modules.apiregistry.ApiRegistry.CriticalityProfile;
import com.vallalor.modules.apiregistry.ApiRegistry.LatencyProfile;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.remoting.WebClientSerializer;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.util.PermissionsHelper;
import com.elverel.api.webclient.util.PermissionsHelper.Authorizable;
import com.elverel.api.webclient.util.PermissionsHelper.Grantee;
import com.elverel.api.webclient.util.PermissionsHelper.WebClientResourceType;
import com.elverel.api.webclient.viewmodels.ActionIdViewModel;
import com.elverel.api.webclient.viewmodels.AuthorizableGranteePermissionViewModel;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.CapabilityViewModel;
import com.elverel.api.webclient.viewmodels.EffectivePermissionsResultViewModel;
import com.elverel.api.webclient.viewmodels.ExplicitPermissionsResultViewModel;
import com.elverel.api.webclient.viewmodels.GroupViewModel;
import com.elverel.api.webclient.viewmodels.IdsViewModel;
import com.elverel.api.webclient.viewmodels.SourceAuthorizableViewModel;
import com.elverel.api.webclient.viewmodels.TypedIdViewModel;
import com.elverel.api.webclient.viewmodels.TypedIdsViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.app.vizportal.exceptions.VizportalException;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.FeatureFlags;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJob.Type;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.ICapability;
import com.elverel.domain.authorization.IContentItemName;
import com.elverel.domain.authorization.IEffectivePermission;
import com.elverel.domain.authorization.IEffectivePermissionsMatrix;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.IPermission.GranteeType;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.authorization.IPermissionTemplate.TemplateType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentManagementService;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.projects.ProjectPermissionsChanges;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang.mutable.MutableInt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Every field is final and set once by the constructor, so the service keeps no per-request state.
 * Each remoted method receives the calling IAuthenticatedUser and its payload parameters, and
 * passes lookups and writes on to the injected domain services.
 */
@ApiRegistry(teamAlias = "collaboration")
@WebClientApiMethodCollection
public class WebClientPermissionAppService
{
    /**
     * Per-instance logger. The async worker below also logs through it, because that worker is a
     * non-static inner class.
     */
    private final Logger m_logger = LoggerFactory.getLogger(WebClientPermissionAppService.class);

    /**
     * Application config, read both through FeatureFlags.isFeatureFlagSet and through direct
     * lookups such as getBool for features.MetricsProxy and getProperty for
     * vizportal.set_permissions_parallelism.
     */
    private final IAppConfig m_app;
    private final IAsyncJobService m_asyncJobService;
    private final IAuthorizationService m_authorizationService;
    private final IContentManagementService m_contentManagementService;
    private final IDatabaseService m_databaseService;
    private final IGroupService m_groupService;
    private final IInternationalizationService m_i18nService;
    private final IProjectService m_projectService;
    private final IDataConnectionService m_dataConnectionService;
    private final IUserService m_userService;
    private final IFeatureActivationService m_featureActivationService;
    private final WebClientSerializer m_webClientSerializer;
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;

    /**
     * Spring supplies every collaborator here. The constructor only stores them and does no work,
     * so the order of the parameters has no effect on behavior.
     */
    @Autowired
    public WebClientPermissionAppService(IAuthorizationService authorizationService,
        IDataConnectionService dataConnectionService,
        IGroupService groupService,
        IProjectService projectService,
        IInternationalizationService i18nService,
        IUserService userService,
        IAppConfig app, IAsyncJobService asyncJobService,
        IContentManagementService contentManagementService,
        IDatabaseService databaseService,
        IFeatureActivationService featureActivationService,
        WebClientSerializer webClientSerializer,
        IDatabaseServiceFeatures databaseServiceFeatures)
    {
        m_authorizationService = authorizationService;
        m_dataConnectionService = dataConnectionService;
        m_groupService = groupService;
        m_projectService = projectService;
        m_i18nService = i18nService;
        m_userService = userService;
        m_app = app;
        m_asyncJobService = asyncJobService;
        m_contentManagementService = contentManagementService;
        m_databaseService = databaseService;
        m_featureActivationService = featureActivationService;
        m_webClientSerializer = webClientSerializer;
        m_databaseServiceFeatures = databaseServiceFeatures;
    }

    @ApiRegistry(
        teamAlias = "sharpermission",
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.FAST,
        dependencies = { "Postgres" }, supports = "Permissions"
    )
    @RemotedMethod
    @Instrumented("api.webClient.getExplicitPermissions")
    public ExplicitPermissionsResultViewModel getExplicitPermissions(IAuthenticatedUser user,
        LocalizationInfo effectiveLocalization,
        @PayloadParameter(value = "authorizables", required = true) TypedIdsViewModel authorizables)
    {
        // These accumulators are shared by every addViewModelsForExplicitPermissions call below.
        // result gets one row per item, template kind and grantee. users and groups get one entry
        // per distinct grantee that could be looked up, so a grantee used on many items is listed
        // once.
        List<AuthorizableGranteePermissionViewModel> result = new ArrayList<>();
        List<UserViewModel> users = new ArrayList<>();
        List<GroupViewModel> groups = new ArrayList<>();
        Map<Integer, SourceAuthorizableViewModel> originalDatasources = null;

        // Keep track of users and groups that we have already seen so we don't have to
        // keep looking up the same user/group.
        Set<Integer> userIds = Sets.newHashSet();
        Set<Integer> groupIds = Sets.newHashSet();

        // This locale is used only to translate group names when group view models are built, both
        // for grantees and for the all-users group at the end.
        LanguageCode languageCode = new LanguageCode(effectiveLocalization.getLanguageCode());

        // Feature gates run before any data is read. A disabled type throws
        // FeatureNotEnabledException instead of returning an empty result, so the client can tell
        // a gated type apart from an item that has no permissions.
        AuthorizableType authorizableType = PermissionsHelper.getAuthorizableType(authorizables.getType());
        if((authorizableType == AuthorizableType.FLOW && !FeatureFlags.isFeatureFlagSet(m_app, "MaestroServerV1")) ||
            ((authorizableType == AuthorizableType.DATABASE || authorizableType == AuthorizableType.TABLE) &&
                !FeatureFlags.isFeatureFlagSet(m_app, "ExternalContent")))
        {
            throw new FeatureNotEnabledException("Maestro, ExternalContent");
        }

        // Unlike the flag checks around it, Metrics is gated by the plain config key
        // features.MetricsProxy. Collections are gated by a per-site activation lookup on the
        // caller's site.
        if (authorizableType == AuthorizableType.METRIC &&
            !m_app.getBool("features.MetricsProxy"))
        {
            throw new FeatureNotEnabledException("Metrics");
        }

        if ((authorizableType == AuthorizableType.VIRTUALCONNECTION || authorizableType == AuthorizableType.VIRTUALCONNECTIONTABLE) &&
            !FeatureFlags.isFeatureFlagSet(m_app, "PublishedConnectionContentManagementEnabled"))
        {
            throw new FeatureNotEnabledException("PublishedConnection");
        }

        if (authorizableType == AuthorizableType.COLLECTION &&
            !m_featureActivationService.isFeatureActive("CollectionsPermissions", user.getSiteId()))
        {
            throw new FeatureNotEnabledException("CollectionsPermissions");
        }

        // The content type decides how ids are mapped. Only DATASOURCE translates client ids
        // through the data connection service; every other type maps each id to itself.
        ContentType contentType = UtilMethods.getContentType(authorizables.getType());

        List<Integer> authorizableIds = WebClientAppUtils.fromListOfStrings(authorizables.getIds());
        // For non-datasource types this is an identity ImmutableBiMap, whose Guava builder throws
        // IllegalArgumentException on build when the request repeats an id. Each id therefore has
        // to appear once in authorizables.
        BiMap<Integer, Integer> clientIdsToContentIds = getClientIdsToContentIds(contentType, authorizableIds);
        // A single bulk fetch covers every requested item. Its results are grouped under a
        // type-and-id string key, so the loop can take each item's permissions without issuing a
        // query per item.
        Map<String, List<IPermission>> authTypeAndIdToPermissions = getAuthTypeAndIdToPermissionMap(user, authorizableType, clientIdsToContentIds.values());

        for (Map.Entry<Integer, Integer> entry : clientIdsToContentIds.entrySet())
        {
            Integer clientId = entry.getKey();
            Integer contentId = entry.getValue();
            // An item with no explicit permissions has no key in the grouped map. getOrDefault
            // then gives an empty list, so the item adds no explicit rows, but a project still
            // gets its template rows below.
            Collection<IPermission> permissions = authTypeAndIdToPermissions.getOrDefault(
                getAuthTypeAndIdHashKey(authorizableType, contentId), Collections.emptyList());
            // Folds the item's permission records into one capability list per grantee.
            // addViewModelsForExplicitPermissions then turns that into one row per grantee, tagged
            // with the item's own resource type.
            Map<Grantee, List<CapabilityViewModel>> granteeToCapabilitiesMap  = PermissionsHelper.generateGranteeToCapabilityMapForIPermission(permissions);
            addViewModelsForExplicitPermissions(user, authorizables, result, users, groups, userIds, groupIds, languageCode,
                PermissionsHelper.getWebClientResourceType(authorizableType.toString()), clientId, granteeToCapabilitiesMap);

            // If project, need to also retrieve permission templates.
            if (authorizableType == AuthorizableType.PROJECT)
            {
                // Get workbook permission templates.
                List<IPermissionTemplate> wbTemplates = m_authorizationService.fetchPermissionTemplates(user,
                    IPermissionTemplate.TemplateType.Workbook,
                    contentId,
                    ContainerType.Project);

                // Get datasource permission templates.
                List<IPermissionTemplate> dsTemplates = m_authorizationService.fetchPermissionTemplates(user,
                    IPermissionTemplate.TemplateType.Datasource,
                    contentId,
                    ContainerType.Project);

                // Get flow permission templates.
                List<IPermissionTemplate> flowTemplates = m_authorizationService.fetchPermissionTemplates(user,
                    IPermissionTemplate.TemplateType.Flow,
                    contentId,
                    ContainerType.Project);

                // Get data role permission templates.
                List<IPermissionTemplate> dataRoleTemplates = m_authorizationService.fetchPermissionTemplates(user,
                    IPermissionTemplate.TemplateType.DataRole,
                    contentId,
                    ContainerType.Project);

                // Get lens permission templates.
                List<IPermissionTemplate> lensTemplates = m_authorizationService.fetchPermissionTemplates(user,
                    IPermissionTemplate.TemplateType.Lens,
                    contentId,
                    ContainerType.Project
                );

                // Generate grantee to permission map.
                Map<Grantee, List<CapabilityViewModel>> wbTemplateGranteeToCapabilitiesMap  = PermissionsHelper.generateGranteeToCapabilityMapForIPermissionTemplate(wbTemplates);
                // Each template kind keeps its own grantee map so that its rows can carry a
                // distinct PROJECT...TEMPLATE resource type. setExplicitPermissions later relies
                // on that type to send an edited row to the matching template method of the
                // project builder.
                Map<Grantee, List<CapabilityViewModel>> dsTemplateGranteeToCapabilitiesMap =  PermissionsHelper.generateGranteeToCapabilityMapForIPermissionTemplate(dsTemplates);
                Map<Grantee, List<CapabilityViewModel>> flowTemplateGranteeToCapabilitiesMap = PermissionsHelper.generateGranteeToCapabilityMapForIPermissionTemplate(flowTemplates);
                Map<Grantee, List<CapabilityViewModel>> dataRoleTemplateGranteeToCapabilitiesMap = PermissionsHelper.generateGranteeToCapabilityMapForIPermissionTemplate(dataRoleTemplates);
                Map<Grantee, List<CapabilityViewModel>> lensTemplateGranteeToCapabilitiesMap = PermissionsHelper.generateGranteeToCapabilityMapForIPermissionTemplate(lensTemplates);

                // Add workbook permission template models.
                addViewModelsForExplicitPermissions(user, authorizables, result, users, groups, userIds, groupIds,
                    languageCode, PermissionsHelper.WebClientResourceType.PROJECTWORKBOOKTEMPLATE, clientId, wbTemplateGranteeToCapabilitiesMap);

                // Add datasource permission template models.
                addViewModelsForExplicitPermissions(user, authorizables, result, users, groups, userIds, groupIds,
                    languageCode, PermissionsHelper.WebClientResourceType.PROJECTDATASOURCETEMPLATE, clientId, dsTemplateGranteeToCapabilitiesMap);

                // Add flow permission template models.
                addViewModelsForExplicitPermissions(user, authorizables, result, users, groups, userIds, groupIds,
                    languageCode, PermissionsHelper.WebClientResourceType.PROJECTFLOWTEMPLATE, clientId, flowTemplateGranteeToCapabilitiesMap);

                // Add data role permission template models.
                addViewModelsForExplicitPermissions(user, authorizables, result, users, groups, userIds, groupIds, languageCode,
                    PermissionsHelper.WebClientResourceType.PROJECTDATAROLETEMPLATE, clientId, dataRoleTemplateGranteeToCapabilitiesMap);

                // Add lens permission template models.
                addViewModelsForExplicitPermissions(user, authorizables, result, users, groups, userIds, groupIds,
                    languageCode, PermissionsHelper.WebClientResourceType.PROJECTLENSTEMPLATE, clientId, lensTemplateGranteeToCapabilitiesMap);

                // Add published connection permission template models.
                if (FeatureFlags.isFeatureFlagSet(m_app, "PublishedConnectionContentManagementEnabled"))
                {
                    // Like the other template kinds, this is fetched once per project inside the
                    // loop. A project therefore costs one authorization call for each enabled
                    // template kind: five always, plus up to three more for the optional kinds
                    // gated here and below.
                    List<IPermissionTemplate> pconnTemplates = m_authorizationService.fetchPermissionTemplates(user,
                        IPermissionTemplate.TemplateType.PConn,
                        contentId,
                        ContainerType.Project
                    );

                    Map<Grantee, List<CapabilityViewModel>> pconnTemplateGranteeToCapabilitiesMap = PermissionsHelper.generateGranteeToCapabilityMapForIPermissionTemplate(pconnTemplates);

                    // These rows are tagged PROJECTPUBLISHEDCONNECTIONTEMPLATE. When they come
                    // back through setExplicitPermissions, that type selects the published
                    // connection template methods of the project builder.
                    addViewModelsForExplicitPermissions(user, authorizables, result, users, groups, userIds, groupIds,
                        languageCode, PermissionsHelper.WebClientResourceType.PROJECTPUBLISHEDCONNECTIONTEMPLATE, clientId, pconnTemplateGranteeToCapabilitiesMap);
                }

                // Add Databases permission template models when the DatabasesInProjects Feature flag is enabled.
                if (m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user))
                {
                    // Database templates on projects depend on a per-user feature check, not on
                    // the ExternalContent flag that gates DATABASE items themselves at the top of
                    // this method.
                    List<IPermissionTemplate> databaseTemplates = m_authorizationService.fetchPermissionTemplates(user,
                        IPermissionTemplate.TemplateType.Database,
                        contentId,
                        ContainerType.Project
                    );

                    Map<Grantee, List<CapabilityViewModel>> databaseTemplateGranteeToCapabilities = PermissionsHelper.generateGranteeToCapabilityMapForIPermissionTemplate(databaseTemplates);

                    addViewModelsForExplicitPermissions(user, authorizables, result, users, groups, userIds, groupIds, languageCode,
                        PermissionsHelper.WebClientResourceType.PROJECTDATABASETEMPLATE, clientId, databaseTemplateGranteeToCapabilities);
                }

                // Add metrics permission template models if Metrics Proxy flag is enabled
                if (m_app.getBool("features.MetricsProxy"))
                {
                    // Gated by the same features.MetricsProxy config key that the top of the
                    // method checks for METRIC items. The metric template rows therefore appear
                    // only when metric items can be read at all.
                    List<IPermissionTemplate> metricTemplates = m_authorizationService.fetchPermissionTemplates(user,
                        IPermissionTemplate.TemplateType.Metric,
                        contentId,
                        ContainerType.Project);

                    Map<Grantee, List<CapabilityViewModel>> metricTemplateGranteeToCapabilitiesMap = PermissionsHelper.generateGranteeToCapabilityMapForIPermissionTemplate(metricTemplates);

                    addViewModelsForExplicitPermissions(user, authorizables, result, users, groups, userIds, groupIds, languageCode,
                        PermissionsHelper.WebClientResourceType.PROJECTMETRICTEMPLATE, clientId, metricTemplateGranteeToCapabilitiesMap);
                }

            }
            else if (authorizableType == AuthorizableType.DATABASE)
            {
                // Get table permission templates.
                List<IPermissionTemplate> tableTemplates = m_authorizationService.fetchPermissionTemplates(user,
                    IPermissionTemplate.TemplateType.Table,
                    contentId,
                    ContainerType.Database);

                // Databases carry only table templates, stored under ContainerType.Database. Their
                // rows use DATABASETABLETEMPLATE, which setDatabasePermissionsAndTemplates writes
                // back through setPermissionTemplates rather than through the project builder.
                Map<Grantee, List<CapabilityViewModel>> tableTemplateGranteeToCapabilitiesMap = PermissionsHelper.generateGranteeToCapabilityMapForIPermissionTemplate(tableTemplates);

                addViewModelsForExplicitPermissions(user, authorizables, result, users, groups, userIds, groupIds, languageCode,
                    PermissionsHelper.WebClientResourceType.DATABASETABLETEMPLATE, clientId, tableTemplateGranteeToCapabilitiesMap);
            }
        }

        // Build the map of sources the permissions come from; it stays null when there are no authorizables.
        if (!clientIdsToContentIds.isEmpty())
        {
            originalDatasources = Maps.newHashMap();
            // A single bulk call returns the source permissions content item for each content id.
            // Content ids that are missing from the returned map get no entry in
            // originalDatasources.
            Map<Integer, IContentItemName> contentIdToSourcePermissionsContent = m_authorizationService.fetchSourcePermissionsContents(user, clientIdsToContentIds.values(), authorizableType);
            // The inverted view of the same BiMap. It is used to report both the keyed item and
            // any datasource source in client ids, which are the ids the client sent.
            BiMap<Integer, Integer> contentIdsToClientIds = clientIdsToContentIds.inverse();

            for (int contentId : contentIdToSourcePermissionsContent.keySet())
            {
                IContentItemName sourcePermissionsContent = contentIdToSourcePermissionsContent.get(contentId);
                Integer sourceAuthorizableId;
                // A DATASOURCE source is reported by its client id so the client can match it
                // against its own datasource ids. Other source types keep their raw id, because
                // getClientIdsToContentIds only translates datasources.
                if (sourcePermissionsContent.getType().equals(AuthorizableType.DATASOURCE))
                {
                    sourceAuthorizableId = contentIdsToClientIds.get(sourcePermissionsContent.getId());
                }
                else
                {
                    sourceAuthorizableId = sourcePermissionsContent.getId();
                }

                SourceAuthorizableViewModel sourceAuthorizableViewModel =
                    new SourceAuthorizableViewModel(String.valueOf(sourceAuthorizableId),
                        PermissionsHelper.getAuthorizableTypeString(sourcePermissionsContent.getType().toString()),
                        sourcePermissionsContent.getName());

                // Keyed by the client id of the requested item. Example: a datasource requested as
                // client id 7 that maps to content id 12 is stored under 7, not under 12.
                originalDatasources.put(contentIdsToClientIds.get(contentId), sourceAuthorizableViewModel);
            }
        }

        // The all-users group of the caller's site is always added to groups, even when no row
        // grants it anything. The check against groupIds keeps it from appearing twice when it was
        // already added as a grantee.
        IGroup allUsersGroup = CheckedExceptionHandler.wrapUserVisibilityException(() ->
            m_groupService.getAllUsersGroup(user, user.getSiteId()));
        if (!groupIds.contains(allUsersGroup.getId()))
        {
            groups.add(constructGroupViewModel(user, allUsersGroup, languageCode));
        }

        // Map of datasource id to authorizable view model or null
        return new ExplicitPermissionsResultViewModel(result, users, groups, originalDatasources);
    }

    @ApiRegistry(
        teamAlias = "sharpermission",
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.FAST,
        dependencies = { "Postgres", "MessageBus" }, supports = "Permissions"
    )
    @RemotedMethod
    @Instrumented("api.webClient.setExplicitPermissions")
    public void setExplicitPermissions(IAuthenticatedUser user,
        @PayloadParameter(value = "permissions", required = true) List<AuthorizableGranteePermissionViewModel> permissions)
    {
        // Specified and unspecified permissions are kept apart for each authorizable. Specified
        // ones carry a permission value, while unspecified ones carry null. Every write path below
        // receives both sets.
        Map<Authorizable, Set<ExplicitPermission>> authorizableToPermissions = Maps.newHashMap();
        Map<Authorizable, Set<ExplicitPermission>> authorizableToUnspecified = Maps.newHashMap();
        // This is a Set, so an id repeated across rows, one row per grantee, collapses to a single
        // entry before the id mapping is built. That keeps the identity BiMap builder from seeing
        // duplicates.
        Set<Integer> authorizableIds = Sets.newHashSet();
        WebClientResourceType authorizableType = null;

        // Validate that all authorizables types are the same.
        for (AuthorizableGranteePermissionViewModel permission : permissions)
        {
            authorizableIds.add(UtilMethods.fromString(permission.authorizable.id));
            WebClientResourceType currAuthorizableType = getWebClientResourceType(permission.authorizable.type);
            // A type change between rows is tolerated only when both types belong to the
            // project-or-template family, or both to the database-or-template family, as
            // PermissionsHelper decides. Any other mix throws before anything is written, so a
            // request is never partly applied.
            if (authorizableType != null && authorizableType != currAuthorizableType &&
                !(isProjectOrTemplateType(authorizableType) && isProjectOrTemplateType(currAuthorizableType)) &&
                !(isDatabaseOrTemplateType(authorizableType) && isDatabaseOrTemplateType(currAuthorizableType)))
            {
                throw new InvalidParameterException(VizportalErrorCode.ALL_AUTHORIZABLE_TYPES_MUST_MATCH, "All authorizables types must be the same.");
            }

            // Each row's type goes through the feature checks below. After the loop,
            // authorizableType holds the last row's type, which the routing below uses.
            authorizableType = currAuthorizableType;

            // throw error if Maestro FF disabled and authorizable type is FLOW
            if((authorizableType == WebClientResourceType.FLOW ||
                authorizableType == WebClientResourceType.PROJECTFLOWTEMPLATE) &&
                !FeatureFlags.isFeatureFlagSet(m_app, "MaestroServerV1"))
            {
                throw new FeatureNotEnabledException("MaestroServer");
            }

            // throw error if ExternalContent FF disabled and authorizable type is Database or Table
            if((authorizableType == WebClientResourceType.DATABASE || authorizableType == WebClientResourceType.TABLE
                || authorizableType == WebClientResourceType.DATABASETABLETEMPLATE) &&
                !FeatureFlags.isFeatureFlagSet(m_app, "ExternalContent"))
            {
                throw new FeatureNotEnabledException("ExternalContent");
            }

            // throw error if DatabasesInProjects FF disabled and authorizable type is Database.
            if(authorizableType == WebClientResourceType.PROJECTDATABASETEMPLATE &&
                !m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user))
            {
                throw new FeatureNotEnabledException("DatabasesInProjects");
            }

            // throw error if MetricsProxy FF disabled and authorizable type is Metric
            if ((authorizableType == WebClientResourceType.METRIC || authorizableType == WebClientResourceType.PROJECTMETRICTEMPLATE) &&
                !m_app.getBool("features.MetricsProxy"))
            {
                throw new FeatureNotEnabledException("Metrics");
            }

            // throw error if VirtualConnection FF disabled and authorizable type is VC or VC Table
            if ((authorizableType == WebClientResourceType.PUBLISHEDCONNECTION
                || authorizableType == WebClientResourceType.PUBLISHEDCONNECTIONTABLE
                || authorizableType == WebClientResourceType.PROJECTPUBLISHEDCONNECTIONTEMPLATE)
                && !FeatureFlags.isFeatureFlagSet(m_app, "PublishedConnectionContentManagementEnabled"))
            {
                throw new FeatureNotEnabledException("PublishedConnection");
            }

            // throw error if Collections FF disabled and authorizable type is Collection
            if (authorizableType == WebClientResourceType.COLLECTION &&
                !m_featureActivationService.isFeatureActive("CollectionsPermissions", user.getSiteId()))
            {
                throw new FeatureNotEnabledException("CollectionsPermissions");
            }
        }

        // Routing is decided from the last row's type alone. The family check above keeps every
        // row in the same family as that type, so one decision covers the whole batch.
        boolean isProjectOrTemplate = isProjectOrTemplateType(authorizableType);
        boolean isDatabaseOrTemplate = isDatabaseOrTemplateType(authorizableType);
        // Client ids are mapped to stored ids using the last row's type. Only a datasource
        // resource type translates ids; template and other types map each id to itself.
        BiMap<Integer,Integer> clientIdsToResourceIds = getClientIdsToResourceIds(authorizableType, Lists.newArrayList(authorizableIds));

        // Populate the capabilities map
        for (AuthorizableGranteePermissionViewModel permission : permissions)
        {
            WebClientResourceType webClientResourceType = getWebClientResourceType(permission.authorizable.type);
            // Client Id could be datasource id or content id
            int clientId = UtilMethods.fromString(permission.authorizable.id);
            // The mapped value is unboxed into an int. Every client id in the rows therefore needs
            // an entry in the mapping built above, which holds because the mapping was built from
            // these same ids.
            int authorizableId = clientIdsToResourceIds.get(clientId);
            // The key uses the row's own type, not the batch type. A project and its workbook
            // template with the same id therefore become two separate authorizables with separate
            // permission sets.
            Authorizable authorizable = new Authorizable(authorizableId, webClientResourceType);
            // Both maps gain a key at the same time. Every authorizable thus has a specified set
            // and an unspecified set, possibly empty, which the write paths read without null
            // checks.
            if (authorizableToPermissions.get(authorizable) == null)
            {
                authorizableToPermissions.put(authorizable, new HashSet<>());
                authorizableToUnspecified.put(authorizable, new HashSet<>());
            }
            Integer granteeId = UtilMethods.fromString(permission.grantee.id);
            GranteeType granteeType = toGranteeType(permission.grantee.type);

            for (CapabilityViewModel capabilityVM : permission.permissions)
            {
                // An unspecified value goes into the separate set with a null permission. Any
                // other value is converted by getPerm for the grantee's type, so the same value
                // string can become different permissions for users and for groups.
                if (PermissionsHelper.isUnspecified(capabilityVM.value))
                {
                    authorizableToUnspecified.get(authorizable).add(new ExplicitPermission(granteeId,
                        granteeType,
                        m_authorizationService.getCapability(capabilityVM.capability),
                        null));
                }
                else
                {
                    authorizableToPermissions.get(authorizable).add(new ExplicitPermission(granteeId,
                        granteeType,
                        m_authorizationService.getCapability(capabilityVM.capability),
                        getPerm(granteeType, capabilityVM.value)));
                }
            }
        }

        // Project-family rows are combined into a single project change. Database-family rows and
        // every other type are written one authorizable at a time.
        if (isProjectOrTemplate)
        {
            setProjectPermissionsAndTemplates(user, authorizableToPermissions, authorizableToUnspecified);
        }
        // Databases and Tables have different templating so we can't use the shared path for this.
        else if (isDatabaseOrTemplate)
        {
            setDatabasePermissionsAndTemplates(user, authorizableToPermissions, authorizableToUnspecified);
        }
        else
        {
            setPermissionsForContents(user, authorizableToPermissions, authorizableToUnspecified);
        }
    }

    @ApiRegistry(
        teamAlias = "sharpermission",
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.FAST,
        dependencies = { "Postgres" }, supports = "Permissions"
    )
    @RemotedMethod
    @Instrumented("api.webClient.getEffectivePermissions")
    public EffectivePermissionsResultViewModel getEffectivePermissions(IAuthenticatedUser user,
        @PayloadParameter(value = "userIds", required = true) List<String> userIds,
        @PayloadParameter(value = "authorizables", required = true) TypedIdsViewModel authorizableViewModels)
    {
        // All ids arrive as strings and are parsed to integers before any lookup or mapping.
        List<Integer> userIdsAsInts = WebClientAppUtils.fromListOfStrings(userIds);
        ContentType contentType = UtilMethods.getContentType(authorizableViewModels.getType());
        List<Integer> authorizableIds = WebClientAppUtils.fromListOfStrings(authorizableViewModels.getIds());
        BiMap<Integer, Integer> clientIdsToContentIds = getClientIdsToContentIds(contentType, authorizableIds);
        BiMap<Integer, Integer> contentIdsToClientIds = clientIdsToContentIds.inverse();

        // Both lists must be non-empty. This check runs after the id mapping, so an empty
        // authorizable list still reaches getClientIdsToContentIds first, which gives an empty map
        // for non-datasource types.
        if (authorizableIds.size() == 0)
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "Must include at least 1 authorizable id.");
        }
        if (userIdsAsInts.size() == 0)
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "Must include at least 1 user id.");
        }

        // Feature gating here goes through verifyFeatureEnablement, keyed by content type, rather
        // than through the inline checks that getExplicitPermissions uses.
        verifyFeatureEnablement(contentType, user.getSiteId());

        AuthorizableType authorizableType = PermissionsHelper.getAuthorizableType(contentType);

        // The type's capabilities are fetched in display order and reduced to Cap values.
        // Lists.transform gives a lazy Guava view, so getCap runs each time an element is read,
        // not once up front.
        List<ICapability> capsForAuthorizableType = m_authorizationService.getCapabilitiesInDisplayOrder(user, authorizableType);
        List<Cap> caps = Lists.transform(capsForAuthorizableType, input -> input.getCap());

        // One matrix covers every requested user against every item for every cap. It is keyed by
        // content ids, which generatePermissionModelsForEffectivePermissions turns back into
        // client ids.
        IEffectivePermissionsMatrix effectivePermissionsCollection = m_authorizationService.getEffectivePermissions(user,
            userIdsAsInts,
            authorizableType,
            Lists.newArrayList(clientIdsToContentIds.values()),
            caps);

        List<AuthorizableGranteePermissionViewModel> resourcePermissionVMs =
            generatePermissionModelsForEffectivePermissions(getWebClientResourceType(contentType.toString()), contentIdsToClientIds, effectivePermissionsCollection);
        // Copied into a mutable list because template rows for projects and databases are appended
        // below.
        List<AuthorizableGranteePermissionViewModel> result = new ArrayList<>(resourcePermissionVMs);

        // If project, need to also retrieve permission templates.
        if (contentType == ContentType.PROJECT)
        {
            // Each template kind is fetched for the whole batch in one call, unlike
            // getExplicitPermissions, which fetches templates project by project. The five kinds
            // here match the five fetched there without conditions.
            IEffectivePermissionsMatrix wbTemplateEffectivePermissionsCollection = m_authorizationService.getEffectivePermissionTemplates(user,
                userIdsAsInts,
                IPermissionTemplate.TemplateType.Workbook,
                Lists.newArrayList(clientIdsToContentIds.values()),
                ContainerType.Project);

            IEffectivePermissionsMatrix dsTemplateEffectivePermissionsCollection = m_authorizationService.getEffectivePermissionTemplates(user,
                userIdsAsInts,
                IPermissionTemplate.TemplateType.Datasource,
                Lists.newArrayList(clientIdsToContentIds.values()),
                ContainerType.Project);

            IEffectivePermissionsMatrix flowTemplateEffectivePermissionsCollection = m_authorizationService.getEffectivePermissionTemplates(user,
                userIdsAsInts,
                IPermissionTemplate.TemplateType.Flow,
                Lists.newArrayList(clientIdsToContentIds.values()),
                ContainerType.Project);

            IEffectivePermissionsMatrix dataRoleTemplateEffectivePermissionsCollection = m_authorizationService.getEffectivePermissionTemplates(user,
                userIdsAsInts,
                IPermissionTemplate.TemplateType.DataRole,
                Lists.newArrayList(clientIdsToContentIds.values()),
                ContainerType.Project);

            IEffectivePermissionsMatrix lensTemplateEffectivePermissionsCollection = m_authorizationService.getEffectivePermissionTemplates(user,
                userIdsAsInts,
                IPermissionTemplate.TemplateType.Lens,
                Lists.newArrayList(clientIdsToContentIds.values()),
                ContainerType.Project);

            // Build view model for workbook templates.
            List<AuthorizableGranteePermissionViewModel> wbPermissionVMs = generatePermissionModelsForEffectivePermissions(WebClientResourceType.PROJECTWORKBOOKTEMPLATE,
                contentIdsToClientIds,
                wbTemplateEffectivePermissionsCollection);
            result.addAll(wbPermissionVMs);

            // Build view model for datasource templates.
            List<AuthorizableGranteePermissionViewModel> dsPermissionVMs = generatePermissionModelsForEffectivePermissions(WebClientResourceType.PROJECTDATASOURCETEMPLATE
                , contentIdsToClientIds
                , dsTemplateEffectivePermissionsCollection);
            result.addAll(dsPermissionVMs);

            // Build view model for flow templates.
            List<AuthorizableGranteePermissionViewModel> flowPermissionVMs = generatePermissionModelsForEffectivePermissions(WebClientResourceType.PROJECTFLOWTEMPLATE
                , contentIdsToClientIds
                , flowTemplateEffectivePermissionsCollection);
            result.addAll(flowPermissionVMs);

            // Build view model for data role templates.
            List<AuthorizableGranteePermissionViewModel> dataRolePermissionVMs = generatePermissionModelsForEffectivePermissions(WebClientResourceType.PROJECTDATAROLETEMPLATE
                , contentIdsToClientIds
                , dataRoleTemplateEffectivePermissionsCollection);
            result.addAll(dataRolePermissionVMs);

            // Build view model for lens templates.
            List<AuthorizableGranteePermissionViewModel> lensPermissionVMs = generatePermissionModelsForEffectivePermissions(WebClientResourceType.PROJECTLENSTEMPLATE
                , contentIdsToClientIds
                , lensTemplateEffectivePermissionsCollection);
            result.addAll(lensPermissionVMs);

            // Build view model for published connection templates.
            if (FeatureFlags.isFeatureFlagSet(m_app, "PublishedConnectionContentManagementEnabled"))
            {
                // The three optional template kinds use the same conditions as in
                // getExplicitPermissions, which keeps the explicit and effective views in step on
                // which template rows exist.
                IEffectivePermissionsMatrix pconnTemplateEffectivePermissionsCollection = m_authorizationService.getEffectivePermissionTemplates(user,
                    userIdsAsInts,
                    IPermissionTemplate.TemplateType.PConn,
                    Lists.newArrayList(clientIdsToContentIds.values()),
                    ContainerType.Project);

                List<AuthorizableGranteePermissionViewModel> pconnPermissionVMs = generatePermissionModelsForEffectivePermissions(WebClientResourceType.PROJECTPUBLISHEDCONNECTIONTEMPLATE
                    , contentIdsToClientIds
                    , pconnTemplateEffectivePermissionsCollection);
                result.addAll(pconnPermissionVMs);
            }

            // Build view model for Databases templates when the DatabasesInProjects feature flag is enabled.
            if (m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user))
            {
                IEffectivePermissionsMatrix databaseTemplateEffectivePermissions = m_authorizationService.getEffectivePermissionTemplates(user,
                    userIdsAsInts,
                    IPermissionTemplate.TemplateType.Database,
                    Lists.newArrayList(clientIdsToContentIds.values()),
                    ContainerType.Project);

                List<AuthorizableGranteePermissionViewModel> databasePermissionVMs = generatePermissionModelsForEffectivePermissions(
                    WebClientResourceType.PROJECTDATABASETEMPLATE,
                    contentIdsToClientIds,
                    databaseTemplateEffectivePermissions);
                result.addAll(databasePermissionVMs);
            }

            // Build view model for metric templates if Metrics Proxy is enabled
            if (m_app.getBool("features.MetricsProxy"))
            {
                IEffectivePermissionsMatrix metricTemplateEffectivePermissionsCollection = m_authorizationService.getEffectivePermissionTemplates(user,
                    userIdsAsInts,
                    IPermissionTemplate.TemplateType.Metric,
                    Lists.newArrayList(clientIdsToContentIds.values()),
                    ContainerType.Project);

                List<AuthorizableGranteePermissionViewModel> metricPermissionVMs = generatePermissionModelsForEffectivePermissions(
                    WebClientResourceType.PROJECTMETRICTEMPLATE,
                    contentIdsToClientIds,
                    metricTemplateEffectivePermissionsCollection);
                result.addAll(metricPermissionVMs);
            }
        }
        else if (contentType == ContentType.DATABASE)
        {
            // As on the explicit side, databases add only table templates, under
            // ContainerType.Database, and their rows are tagged DATABASETABLETEMPLATE.
            IEffectivePermissionsMatrix tableTemplateEffectivePermissionsCollection = m_authorizationService.getEffectivePermissionTemplates(user,
                userIdsAsInts,
                IPermissionTemplate.TemplateType.Table,
                Lists.newArrayList(clientIdsToContentIds.values()),
                ContainerType.Database);

            List<AuthorizableGranteePermissionViewModel> tablePermissionVMs = generatePermissionModelsForEffectivePermissions(
                WebClientResourceType.DATABASETABLETEMPLATE,
                contentIdsToClientIds,
                tableTemplateEffectivePermissionsCollection);
            result.addAll(tablePermissionVMs);
        }

        return new EffectivePermissionsResultViewModel(result);
    }

    /**
     * The IDs of the given content items on which the provided user may change permissions
     * (project leader for projects, change permissions otherwise; edit rights for collections).
     *
     * @param user caller's info
     * @param typedIdsViewModel keyed on content type, list of ids belonging to the type
     * @return the IDs of content items (with webclient ids) that the user can select
     */
    @ApiRegistry(
        teamAlias = "sharpermission",
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.FAST,
        dependencies = { "Postgres" }, supports = "Permissions"
    )
    @RemotedMethod
    @Instrumented("api.webClient.getActionableObjects")
    public IdsViewModel getActionableObjects(IAuthenticatedUser user,
        @PayloadParameter("authorizables") TypedIdsViewModel typedIdsViewModel)
    {
        List<Integer> contentIds = WebClientAppUtils.fromListOfStrings(typedIdsViewModel.getIds());
        AuthorizableType authorizableType = PermissionsHelper.getAuthorizableType(typedIdsViewModel.getType());
        ContentType contentType = UtilMethods.getContentType(typedIdsViewModel.getType());
        // The mapped content ids drive the queries. Results go back to the client in client ids
        // through the inverse map.
        BiMap<Integer, Integer> clientIdsToContentIds = getClientIdsToContentIds(contentType, contentIds);
        BiMap<Integer, Integer> contentIdsToClientIds = clientIdsToContentIds.inverse();

        // validate Feature Flag is ON for the passed type
        verifyFeatureEnablement(contentType, user.getSiteId());

        // Collections skip the capability matrix. The authorization service filters them directly
        // by whether the caller can edit permissions, and the ids it returns are sent back as they
        // are, since collections map each id to itself.
        if (authorizableType == AuthorizableType.COLLECTION)
        {
            List<Integer> editableIds = m_authorizationService.filterResourcesByUserCanEditPermissions(user,
                authorizableType, Lists.newArrayList(clientIdsToContentIds.values())).stream()
                .collect(Collectors.toList());

            return new IdsViewModel(editableIds.stream().map(id -> id.toString()).collect(Collectors.toList()));
        }

        // Management permissions are required to edit permissions (change_permissions for most, project_leader and inherited_project_leader for projects)
        List<ICapability> changePermissionCaps = (authorizableType == AuthorizableType.PROJECT)
            ? Lists.newArrayList(m_authorizationService.getCapability(Cap.project_leader), m_authorizationService.getCapability(Cap.inherited_project_leader))
            : Lists.newArrayList(m_authorizationService.getCapability(Cap.change_permissions));

        // The matrix is evaluated as the site's service process user, with the caller's id as the
        // only subject, so the check is about the caller's own rights on each item.
        IEffectivePermissionsMatrix effectivePermissions = m_authorizationService.getEffectivePermissions(
            m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
            Lists.newArrayList(user.getUserId()),
            authorizableType,
            Lists.newArrayList(clientIdsToContentIds.values()),
            changePermissionCaps.stream().map(cap -> cap.getCap()).collect(Collectors.toList()));

        // Sized from the request because at most one id per requested item can be added.
        Set<Integer> resultIds = Sets.newHashSetWithExpectedSize(typedIdsViewModel.getIds().size());
        // An item is kept if any of the listed capabilities is allowed. For projects, either
        // project_leader or inherited_project_leader is enough, and the Set keeps the id once when
        // both are allowed.
        for (int contentId : effectivePermissions.getContentItemIds())
        {
            for (ICapability changePermissionCap : changePermissionCaps)
            {
                IEffectivePermission effectivePermission = effectivePermissions.getEffectivePermission(user.getUserId(), contentId, changePermissionCap.getCap());
                if (effectivePermission.getPermissionReason().isAllowed())
                {
                    resultIds.add(contentIdsToClientIds.get(contentId));
                }
            }
        }

        return new IdsViewModel(resultIds.stream().map(id -> id.toString()).collect(Collectors.toList()));
    }

    /**
     * Enable project controlled permissions
     *
     * @param user A user who make the request
     * @param projectIdsAsStr A list of project ids for which user wants to enable control permission
     * @param nestedProjectsPermissionsIncluded A flag indicating whether to include subprojects
     */
    @ApiRegistry(
        teamAlias = "sharpermission",
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.VERY_SLOW,
        dependencies = { "Postgres", "MessageBus" }, supports = "Permissions"
    )
    @RemotedMethod
    @Instrumented("api.webClient.setProjectControlledPermissions")
    public void setProjectControlledPermissions(IAuthenticatedUser user,
        @PayloadParameter(value = "ids", required = true) List<String> projectIdsAsStr,
        @PayloadParameter(value = "nestedProjectsPermissionsIncluded", required = false) Boolean nestedProjectsPermissionsIncluded)
    {
        // With LockingSubProjects on, the client must state whether nested projects are included.
        // With it off, the sent value is ignored and replaced below.
        if (nestedProjectsPermissionsIncluded == null && FeatureFlags.isFeatureFlagSet(m_app, "LockingSubProjects"))
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                "nestedProjectsPermissionsIncluded parameter is required and cannot be null when LockingSubProjects flag is set/enabled");
        }

        // Example: with the flag off and false sent, the value becomes true. With the flag on and
        // false sent, it stays false.
        nestedProjectsPermissionsIncluded = FeatureFlags.isFeatureFlagSet(m_app, "LockingSubProjects")
            ? nestedProjectsPermissionsIncluded : true;

        List<Integer> projectIds = WebClientAppUtils.fromListOfStrings(projectIdsAsStr);

        // Only projects that are not already locked with the requested nested projects setting need to be updated.
        List<Integer> unlockedProjectIds = new ArrayList<>();
        // Projects are loaded as the site's service process user, while the update itself runs as
        // the caller.
        Collection<IProject> projects = m_projectService.getProjectsForIds(
            m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()), projectIds);
        for (IProject project : projects)
        {
            // A project is skipped only when it is already locked with the same nested setting.
            // Example: a locked project with nested false is updated when nested true is
            // requested, and an unlocked project is always updated.
            if (!project.isControlledPermissionsEnabled() ||
                project.isNestedProjectsPermissionsIncluded() != nestedProjectsPermissionsIncluded)
            {
                unlockedProjectIds.add(project.getId());
            }
        }

        // Called even when the filtered list is empty. Projects that were not returned by
        // getProjectsForIds are not passed on.
        m_projectService.setProjectControlledPermissionsEnabled(user, unlockedProjectIds, true,
            nestedProjectsPermissionsIncluded);
    }

    /**
     * Disable project controlled permissions and reassign permissions to the contents of the projects
     * @param user A user who make the request
     * @param projectIdsAsStr A list of project ids for which user wants to disable control permission
     * @param nestedProjectsPermissionsIncluded A flag indicating whether to include subprojects
     */
    @ApiRegistry(
        teamAlias = "sharpermission",
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.VERY_SLOW,
        dependencies = { "Postgres", "MessageBus" }, supports = "Permissions"
    )
    @RemotedMethod
    @Instrumented("api.webClient.setContentControlledPermissions")
    public ActionIdViewModel setContentControlledPermissions(IAuthenticatedUser user,
        @PayloadParameter(value = "ids", required = true) List<String> projectIdsAsStr,
        @PayloadParameter(value = "nestedProjectsPermissionsIncluded", required = false) Boolean nestedProjectsPermissionsIncluded)
    {
        // The flag is read once, so the null check, the default below and the per-project rule all
        // see the same value.
        boolean lockingSubProjectsFFEnabled = FeatureFlags.isFeatureFlagSet(m_app, "LockingSubProjects");

        if (nestedProjectsPermissionsIncluded == null && lockingSubProjectsFFEnabled)
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                "nestedProjectsPermissionsIncluded parameter is required and cannot be null when LockingSubProjects flag is set/enabled");
        }

        List<Integer> projectIds = WebClientAppUtils.fromListOfStrings(projectIdsAsStr);
        List<Integer> lockedProjectIds = new ArrayList<>();
        List<String> lockedProjectIdsAsStr = new ArrayList<>();
        // With the flag off, the nested setting defaults to false, whereas
        // setProjectControlledPermissions defaults it to true.
        boolean nestedProjectsPermissionsIncludedFlag = lockingSubProjectsFFEnabled ? nestedProjectsPermissionsIncluded : false;
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // content controlled permissions need to be disabled for all child sub projects recursively for these
        // top level projects which are currently locked
        Collection<IProject> projects = m_projectService.getProjectsForIds(serviceUser, projectIds);
        for (IProject project : projects)
        {
            // With the flag on, a project is processed when it is locked or when its nested
            // setting differs from the requested one. With the flag off, only locked projects that
            // have no parent project are processed. Example: with the flag off, a locked
            // subproject is skipped, while its locked top-level parent is processed.
            boolean updateProjectPermissions = lockingSubProjectsFFEnabled
                ? project.isControlledPermissionsEnabled() || project.isNestedProjectsPermissionsIncluded() != nestedProjectsPermissionsIncludedFlag
                : project.isControlledPermissionsEnabled() && m_projectService.getParentProjectForContentItem(serviceUser, project) == null;

            if (updateProjectPermissions)
            {
                // Descendants are fetched as the caller. Every returned id is queued for
                // reassignment twice: as an int for the size and id maps, and as a string for the
                // worker's targets.
                List<Integer> descendantIds = m_projectService.getProjectDescendants(user, project.getId());

                lockedProjectIds.addAll(descendantIds);

                lockedProjectIdsAsStr
                    .addAll(descendantIds.stream().map(Functions.toStringFunction()::apply).collect(Collectors.toList()));
            }
        }

        // Projects map to themselves, so this is an identity BiMap over the queued descendant ids,
        // which the worker uses to go from a target id to a content id.
        BiMap<Integer, Integer> clientIdsToContentIds = getClientIdsToContentIds(ContentType.PROJECT, lockedProjectIds);
        // Per-project sizes weight the progress. totalSize is their sum, and
        // sizeOfUnlockedProjects starts at zero and grows as the worker finishes each project.
        Map<Integer, Integer> projectSizeMap = m_projectService.getProjectSizes(serviceUser, lockedProjectIds);
        MutableInt sizeOfUnlockedProjects = new MutableInt(0);
        MutableInt totalSize = new MutableInt(0);
        projectSizeMap.values().forEach(totalSize::add);
        Integer jobId = null;

        try
        {
            // The callback unlocks the originally requested project ids, not the descendant list.
            // It runs only after every queued project was reassigned without error.
            jobId = m_asyncJobService.start(user, new AssignPermissionsAsyncWorker(totalSize, projectSizeMap,
                lockedProjectIdsAsStr, user, sizeOfUnlockedProjects, ContentType.PROJECT, clientIdsToContentIds,
                IAsyncJob.Type.SET_CONTENT_CONTROLLED_PERMISSIONS, false, () -> m_projectService
                .setProjectControlledPermissionsEnabled(user, projectIds, false, nestedProjectsPermissionsIncludedFlag)));
        }
        catch (IllegalStateException e)
        {
            m_logger.debug(e.getMessage());
            throw e;
        }

        // The returned job id lets the client follow the job. If start threw, that exception
        // reached the caller after the debug log instead.
        return new ActionIdViewModel(jobId);
    }

    /**
     * Enable database controlled permissions for the given databases
     */
    @ApiRegistry(
        teamAlias = "sharpermission",
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.FAST,
        dependencies = { "Postgres", "MessageBus" }, supports = "Permissions"
    )
    @RemotedMethod(featureFlag = "ExternalContent")
    @Instrumented("api.webClient.enableDatabaseControlledPermissions")
    public void enableDatabaseControlledPermissions(IAuthenticatedUser user,
        @PayloadParameter(value = "ids", required = true) List<String> databaseIdsAsStr)
    {
        List<Integer> databaseIds = WebClientAppUtils.fromListOfStrings(databaseIdsAsStr);
        // Enabling is applied directly. Only disabling needs the async reassignment job defined
        // below.
        m_databaseService.setDatabaseControlledPermissionsEnabled(user, databaseIds, true);
    }

    /**
     * Disable database controlled permissions for the given databases
     */
    @ApiRegistry(
        teamAlias = "sharpermission",
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.FAST,
        dependencies = { "Postgres", "MessageBus" }, supports = "Permissions"
    )
    @RemotedMethod(featureFlag = "ExternalContent")
    @Instrumented("api.webClient.disableDatabaseControlledPermissions")
    public ActionIdViewModel disableDatabaseControlledPermissions(IAuthenticatedUser user,
        @PayloadParameter(value = "ids", required = true) List<String> databaseIdsAsStr)
    {
        List<Integer> databaseIds = WebClientAppUtils.fromListOfStrings(databaseIdsAsStr);
        BiMap<Integer, Integer> clientIdsToContentIds = getClientIdsToContentIds(ContentType.DATABASE, databaseIds);
        // Sizes are read as the service process user obtained without a site id, unlike the
        // project path, which passes the caller's site.
        Map<Integer, Integer> databaseSizeMap = m_databaseService.getDatabasesSizeMap(m_authorizationService.getAuthenticatedServiceProcessUser(), databaseIds);
        MutableInt sizeOfUnlockedDatabase = new MutableInt(0);
        MutableInt totalSize = new MutableInt(0);
        databaseSizeMap.values().forEach(totalSize::add);
        Integer jobId = null;
        try
        {
            // Every requested database becomes a worker target; there is no filter for databases
            // that are already unlocked. The callback disables database controlled permissions
            // only after every target succeeded.
            jobId = m_asyncJobService.start(user, new AssignPermissionsAsyncWorker(totalSize, databaseSizeMap, databaseIdsAsStr, user,
                sizeOfUnlockedDatabase, ContentType.DATABASE, clientIdsToContentIds, IAsyncJob.Type.SET_CONTENT_CONTROLLED_PERMISSIONS,
                false, () -> m_databaseService.setDatabaseControlledPermissionsEnabled(user, databaseIds, false)));
        }
        catch (IllegalStateException e)
        {
            m_logger.debug(e.getMessage());
            throw e;
        }

        return new ActionIdViewModel(jobId);
    }

    private void setPermissionsForContents(
        IAuthenticatedUser user,
        Map<Authorizable, Set<ExplicitPermission>> authorizableToPermissions,
        Map<Authorizable, Set<ExplicitPermission>> authorizableToUnspecified)
    {
        // Parallelism defaults to 1 when the property is absent, which keeps the sequential path.
        int setPermissionsParallelism = m_app.getProperty("vizportal.set_permissions_parallelism", Integer.class).orElse(1);

        // Apply the changes in parallel when configured and more than one item changes; fall back to sequential on failure.
        if (setPermissionsParallelism > 1 && authorizableToPermissions.keySet().size() > 1)
        {
            try
            {
                // Entries are grouped first by authorizable type, then by content id. Example: two
                // items of one type and one item of another give two outer keys, holding two inner
                // entries and one inner entry.
                Map<AuthorizableType, Map<Integer, Set<ExplicitPermission>>> authTypeToContentIdToExplicitPermissions = new HashMap<>();
                Map<AuthorizableType, Map<Integer, Set<ExplicitPermission>>> authTypeToContentIdToUnspecifiedPermissions = new HashMap<>();

                for (Map.Entry<Authorizable, Set<ExplicitPermission>> entry : authorizableToPermissions.entrySet())
                {
                    Authorizable authorizable = entry.getKey();
                    int contentId = authorizable.authorizableId;

                    AuthorizableType authType = PermissionsHelper.getAuthorizableType(authorizable.authorizableType.toString());
                    // The key is always present here because the loop walks the entries of this
                    // same map. The getOrDefault fallback matters only for the unspecified map.
                    Set<ExplicitPermission> permissionsForContentId = authorizableToPermissions.getOrDefault(authorizable, new HashSet<>());
                    Set<ExplicitPermission> unspecifiedPermissionsForContentId = authorizableToUnspecified.getOrDefault(authorizable, new HashSet<>());

                    authTypeToContentIdToExplicitPermissions.putIfAbsent(authType, new HashMap<>());
                    authTypeToContentIdToUnspecifiedPermissions.putIfAbsent(authType, new HashMap<>());
                    authTypeToContentIdToExplicitPermissions.get(authType).put(contentId, permissionsForContentId);
                    authTypeToContentIdToUnspecifiedPermissions.get(authType).put(contentId, unspecifiedPermissionsForContentId);
                }

                // A single call hands every group and the parallelism to the authorization
                // service. On success the method returns at once and skips the sequential loop.
                m_authorizationService.setPermissionsForContentsMultithreaded(user, authTypeToContentIdToExplicitPermissions, authTypeToContentIdToUnspecifiedPermissions, setPermissionsParallelism);
                return;
            }
            catch (Exception e)
            {
                m_logger.error("Exception processing multithreaded permissions.", e);
            }
        }

        // This sequential path is also reached after a failed parallel attempt. In that case every
        // authorizable is written again from the start, one setPermissionsForContent call each.
        for (Authorizable key : authorizableToPermissions.keySet())
        {
            m_authorizationService.setPermissionsForContent(user,
                PermissionsHelper.getAuthorizableType(key.authorizableType.toString()),
                key.authorizableId,
                authorizableToPermissions.get(key),
                authorizableToUnspecified.get(key));
        }
    }

    private void setProjectPermissionsAndTemplates(IAuthenticatedUser user, Map<Authorizable, Set<ExplicitPermission>> authorizableToPermissions, Map<Authorizable, Set<ExplicitPermission>> authorizableToUnspecified)
    {
        // All project and template changes go into one builder and are applied by a single
        // setPermissionsAndTemplates call after the loop.
        ProjectPermissionsChanges.ISpecifyPermissions builder = ProjectPermissionsChanges.getBuilder();

        for (Authorizable key : authorizableToPermissions.keySet())
        {
            builder.specifyProject(key.authorizableId);

            // No-op defaults. A key whose type matches none of the branches still gets
            // specifyProject, but its permissions and unspecified entries are discarded.
            Consumer<ExplicitPermission> specify = p -> { };
            Consumer<ExplicitPermission> unspecify = p -> { };

            if (key.authorizableType == WebClientResourceType.PROJECT)
            {
                specify = builder::specifyPermission;
                unspecify = builder::unspecifyPermission;
            }
            else if (key.authorizableType == WebClientResourceType.PROJECTDATASOURCETEMPLATE)
            {
                specify = builder::specifyDatasourceTemplatePermission;
                unspecify = builder::unspecifyDatasourceTemplatePermission;
            }
            else if (key.authorizableType == WebClientResourceType.PROJECTWORKBOOKTEMPLATE)
            {
                specify = builder::specifyWorkbookTemplatePermission;
                unspecify = builder::unspecifyWorkbookTemplatePermission;
            }
            else if (key.authorizableType == WebClientResourceType.PROJECTPUBLISHEDCONNECTIONTEMPLATE)
            {
                specify = builder::specifyPublishedConnectionTemplatePermission;
                unspecify = builder::unspecifyPublishedConnectionTemplatePermission;
            }
            else if (key.authorizableType == WebClientResourceType.PROJECTFLOWTEMPLATE)
            {
                specify = builder::specifyFlowTemplatePermission;
                unspecify = builder::unspecifyFlowTemplatePermission;
            }
            else if (key.authorizableType == WebClientResourceType.PROJECTMETRICTEMPLATE)
            {
                specify = builder::specifyMetricTemplatePermission;
                unspecify = builder::unspecifyMetricTemplatePermission;
            }
            else if (key.authorizableType == WebClientResourceType.PROJECTDATAROLETEMPLATE)
            {
                specify = builder::specifyDataRoleTemplatePermission;
                unspecify = builder::unspecifyDataRoleTemplatePermission;
            }
            else if (key.authorizableType == WebClientResourceType.PROJECTLENSTEMPLATE)
            {
                specify = builder::specifyLensTemplatePermission;
                unspecify = builder::unspecifyLensTemplatePermission;
            }
            else if (key.authorizableType == WebClientResourceType.PROJECTDATABASETEMPLATE)
            {
                specify = builder::specifyDatabaseTemplatePermission;
                unspecify = builder::unspecifyDatabaseTemplatePermission;
            }

            // Specified values go through the specify method of the chosen pair, and unspecified
            // ones through its unspecify method, both for the project named by specifyProject in
            // this iteration.
            authorizableToPermissions.get(key).forEach(specify);
            authorizableToUnspecified.get(key).forEach(unspecify);
        }

        m_projectService.setPermissionsAndTemplates(user, builder.build());
    }

    private void setDatabasePermissionsAndTemplates(IAuthenticatedUser user,
        Map<Authorizable, Set<ExplicitPermission>> authorizableToPermissions,
        Map<Authorizable, Set<ExplicitPermission>> authorizableToUnspecified)
    {
        // Each key is written with its own call; nothing is batched across databases or tables.
        for (Authorizable key : authorizableToPermissions.keySet())
        {
            if (key.authorizableType == WebClientResourceType.DATABASETABLETEMPLATE)
            {
                // A table template key carries the database id, passed as a one-element container
                // list under ContainerType.Database.
                m_authorizationService.setPermissionTemplates(user,
                    TemplateType.Table,
                    Collections.singletonList(key.authorizableId),
                    ContainerType.Database,
                    authorizableToPermissions.get(key),
                    authorizableToUnspecified.get(key));
            }
            else
            {
                m_authorizationService.setPermissionsForContent(user,
                    PermissionsHelper.getAuthorizableType(key.authorizableType.toString()),
                    key.authorizableId,
                    authorizableToPermissions.get(key),
                    authorizableToUnspecified.get(key));
            }
        }
    }

    private List<AuthorizableGranteePermissionViewModel> generatePermissionModelsForEffectivePermissions(
        WebClientResourceType webClientResourceType,
        BiMap<Integer, Integer> contentIdsToClientIds,
        IEffectivePermissionsMatrix effectivePermissionsCollection)
    {
        // These caches reuse one TypedIdViewModel instance per user and per item across rows.
        // contentIdToViewModel is keyed by client id despite its name.
        Map<Integer, TypedIdViewModel> userIdToViewModel = Maps.newHashMap();
        Map<Integer, TypedIdViewModel> contentIdToViewModel = Maps.newHashMap();
        List<AuthorizableGranteePermissionViewModel> result = new ArrayList<>();

        // One row per user and item pair. Example: two users and three items give six rows, each
        // holding one capability entry for every cap the matrix reports.
        for (Integer userId : effectivePermissionsCollection.getUserIds())
        {
            for (Integer contentId : effectivePermissionsCollection.getContentItemIds())
            {
                // The matrix reports content ids, and the inverse map turns them back into the
                // client ids the caller sent.
                Integer clientId = contentIdsToClientIds.get(contentId);
                List<CapabilityViewModel> capabilities = new ArrayList<>();
                for (Cap capability : effectivePermissionsCollection.getCapabilities())
                {
                    IEffectivePermission effectivePermission = effectivePermissionsCollection.getEffectivePermission(userId, contentId, capability);
                    // The permission reason drives both the shown value, through
                    // getPermissionValue, and the reason label, through PERMISSION_REASON_MAPPING.
                    String value = PermissionsHelper.getPermissionValue(effectivePermission.getPermissionReason()).toString();
                    String reason = PermissionsHelper.PERMISSION_REASON_MAPPING.get(effectivePermission.getPermissionReason());
                    capabilities.add(new CapabilityViewModel(capability, value, reason));
                }

                // Add grantee and authorizable view models if they do not exist
                if (userIdToViewModel.get(userId) == null)
                {
                    userIdToViewModel.put(userId, new TypedIdViewModel(PermissionsHelper.getGranteeTypeString(GranteeType.User), userId.toString()));
                }

                if (contentIdToViewModel.get(clientId) == null)
                {
                    contentIdToViewModel.put(clientId, new TypedIdViewModel(PermissionsHelper.getAuthorizableTypeString(webClientResourceType.toString()),
                        clientId.toString()));
                }

                TypedIdViewModel grantee = userIdToViewModel.get(userId);
                TypedIdViewModel authorizable = contentIdToViewModel.get(clientId);

                result.add(new AuthorizableGranteePermissionViewModel(authorizable, grantee, capabilities));
            }
        }

        return result;
    }

    /**
     * Groups one bulk fetch by type-and-id key. Items with no permissions get no key, which the
     * caller covers with getOrDefault.
     */
    private Map<String, List<IPermission>> getAuthTypeAndIdToPermissionMap(IAuthenticatedUser user, AuthorizableType authorizableType, Collection<Integer> contentIds)
    {
        Collection<IPermission> allPermissions = m_authorizationService.fetchPermissionsForContents(user, authorizableType, contentIds);
        Map<String, List<IPermission>> authTypeAndIdToPermissions = new HashMap<>();
        for (IPermission permission : allPermissions)
        {
            String key = getAuthTypeAndIdHashKey(permission);
            authTypeAndIdToPermissions.putIfAbsent(key, new ArrayList<>());
            authTypeAndIdToPermissions.get(key).add(permission);
        }
        return authTypeAndIdToPermissions;
    }

    /**
     * Appends to accumulators owned by getExplicitPermissions. userIds and groupIds persist across
     * the calls of one request, so a grantee that was found is looked up at most once.
     */
    private void addViewModelsForExplicitPermissions(IAuthenticatedUser authUser,
        TypedIdsViewModel authorizables,
        List<AuthorizableGranteePermissionViewModel> result,
        List<UserViewModel> users,
        List<GroupViewModel> groups,
        Set<Integer> userIds,
        Set<Integer> groupIds,
        LanguageCode languageCode,
        WebClientResourceType webClientResourceType,
        Integer clientId,
        Map<Grantee, List<CapabilityViewModel>> granteeToCapabilitiesMap)
    {
        for (Grantee grantee : granteeToCapabilitiesMap.keySet())
        {
            // Starts as true, so a grantee that is neither User nor Group, or one that has already
            // been seen, gets its row without any lookup.
            boolean granteeExists = true;
            if (grantee.granteeType == GranteeType.User)
            {
                if (!userIds.contains(grantee.granteeId))
                {
                    // A null result drops this grantee's row. Because its id is not recorded, a
                    // later call for another item looks it up again.
                    IUser grantedUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, grantee.granteeId));
                    // If the granted user doesn't exist, we will not include it in the map
                    if(grantedUser != null)
                    {
                        userIds.add(grantee.granteeId);
                        users.add(new UserViewModel(grantedUser));
                    }
                    else
                    {
                        granteeExists = false;
                    }
                }
            }
            else if (grantee.granteeType == GranteeType.Group)
            {
                // Make sure we haven't already seen this group.
                if (!groupIds.contains(grantee.granteeId))
                {
                    IGroup group = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_groupService.findGroupById(authUser, grantee.granteeId));
                    // If the granted group doesn't exist, we will not include it in the map
                    if(group != null)
                    {
                        groupIds.add(grantee.granteeId);
                        groups.add(constructGroupViewModel(authUser, group, languageCode));
                    }
                    else
                    {
                        granteeExists = false;
                    }
                }
            }

            if(granteeExists)
            {
                // The row pairs the item, in client id and web client type, with the grantee, in
                // its type string and id, and carries the grantee's capability list unchanged.
                result.add(new AuthorizableGranteePermissionViewModel(new TypedIdViewModel(PermissionsHelper.getAuthorizableTypeString(webClientResourceType.toString()), clientId.toString()),
                    new TypedIdViewModel(PermissionsHelper.getGranteeTypeString(grantee.granteeType), grantee.granteeId.toString()),
                    granteeToCapabilitiesMap.get(grantee)));
            }
        }
    }

    private String getAuthTypeAndIdHashKey(IPermission permission)
    {
        // The key built from a permission record must match the one getExplicitPermissions builds
        // from the requested type and content id. Both go through the overload below to ensure
        // that.
        return getAuthTypeAndIdHashKey(permission.getAuthorizableType(),  permission.getAuthorizableId().intValue());
    }

    private String getAuthTypeAndIdHashKey(AuthorizableType authType, int id)
    {
        // Example: a type whose string form is PROJECT and id 42 give the key PROJECT-42.
        return authType + "-" + id;
    }

    /**
     * For DATASOURCE, the map comes from the data connection service, with unified data connection
     * ids as keys and published datasource ids as values. Every other type gets an identity map,
     * whose Guava builder throws IllegalArgumentException on build for a repeated id.
     */
    private BiMap<Integer, Integer> getClientIdsToContentIds(ContentType contentType, List<Integer> contentIds)
    {
        if (contentType == ContentType.DATASOURCE)
        {
            return m_dataConnectionService.getUnifiedDataConnectionIdToPublishedDatasourceIdMap(contentIds);
        }
        else
        {
            ImmutableBiMap.Builder<Integer, Integer> biMap = new ImmutableBiMap.Builder<>();
            for (Integer contentId : contentIds)
            {
                biMap.put(contentId, contentId);
            }
            return biMap.build();
        }
    }

    /**
     * Same mapping as getClientIdsToContentIds, but decided from a WebClientResourceType. Only a
     * type for which isIResourceType is true and that resolves to DATASOURCE translates ids, so
     * template types keep the identity mapping.
     */
    private BiMap<Integer, Integer> getClientIdsToResourceIds(WebClientResourceType webClientResourceType, List<Integer> resourceIds)
    {
        if (webClientResourceType.isIResourceType() && PermissionsHelper.getAuthorizableType(webClientResourceType.toString()) == AuthorizableType.DATASOURCE)
        {
            return m_dataConnectionService.getUnifiedDataConnectionIdToPublishedDatasourceIdMap(resourceIds);
        }
        else
        {
            ImmutableBiMap.Builder<Integer, Integer> biMap = new ImmutableBiMap.Builder<>();
            for (Integer resourceId : resourceIds)
            {
                biMap.put(resourceId, resourceId);
            }
            return biMap.build();
        }
    }

    private void verifyFeatureEnablement(ContentType contentType, int siteId)
    {
        // Content types without a case, PROJECT among them, pass with no check. A failing case
        // throws FeatureNotEnabledException before any query runs.
        switch (contentType)
        {
            case FLOW :
                if (!FeatureFlags.isFeatureFlagSet(m_app, "MaestroServerV1"))
                {
                    throw new FeatureNotEnabledException("MaestroServer");
                }
                break;

            case DATABASE:
            case TABLE:
                if (!FeatureFlags.isFeatureFlagSet(m_app, "ExternalContent"))
                {
                    throw new FeatureNotEnabledException("ExternalContent");
                }
                break;

            case METRIC:
                if (!FeatureFlags.isFeatureFlagSet(m_app, "features.MetricsProxy"))
                {
                    throw new FeatureNotEnabledException("Metrics");
                }
                break;

            case VIRTUALCONNECTION:
            case VIRTUALCONNECTIONTABLE:
                if (!FeatureFlags.isFeatureFlagSet(m_app, "PublishedConnectionContentManagementEnabled"))
                {
                    throw new FeatureNotEnabledException("PublishedConnection");
                }
                break;

            case COLLECTION:
                if (!m_featureActivationService.isFeatureActive("CollectionsPermissions", siteId))
                {
                    throw new FeatureNotEnabledException("CollectionsPermissions");
                }
                break;
        }
    }

    /**
     * Combines the group, its name translated into the requested language, and its member count as
     * seen by the caller.
     */
    private GroupViewModel constructGroupViewModel(IAuthenticatedUser authUser, IGroup group, LanguageCode languageCode)
    {
        return new GroupViewModel(group, m_i18nService.getGroupName(group.getName
            (), languageCode), CheckedExceptionHandler.wrapUserVisibilityException(() -> m_groupService.getNumberOfUsersForGroup(authUser, group.getId())));
    }

    /**
     * Non-static inner worker, so it uses the outer service's content management service, logger
     * and serializer. The two MutableInt counters come from the caller: the total is summed before
     * start, and the processed count grows inside execute.
     */
    final class AssignPermissionsAsyncWorker implements IAsyncWorker
    {
        /**
         * Sum of all container sizes, fixed before the job starts. It is the divisor of the
         * progress formula.
         */
        private final MutableInt m_totalSize;
        /**
         * Maps a container's content id to its size. Every target's content id needs an entry,
         * because both the progress callback and the finally step read it.
         */
        private final Map<Integer, Integer> m_containerSizeMap;
        /**
         * The targets handed to ForEachTargetById, as ids in string form.
         */
        private final List<String> m_containerIdsAsStr;
        private final IAuthenticatedUser m_user;
        /**
         * Running total of the sizes of finished containers, failed ones included.
         */
        private final MutableInt m_sizeOfProcessedContainers;
        private final ContentType m_authorizableType;
        /**
         * Translates each target id to the content id used for reassignment and for the size
         * lookup.
         */
        private final BiMap<Integer, Integer> m_clientIdsToContentIds;
        private final Type m_jobType;
        /**
         * Runs once, and only after every container succeeded.
         */
        private final ISuccessCallback m_successCallback;
        /**
         * Passed to assignPermissionsToContents for each container. Both callers in this class
         * pass false.
         */
        private final boolean m_effectivePermissionChanged;

        private AssignPermissionsAsyncWorker(MutableInt totalSize, Map<Integer, Integer> containerSizeMap,
            List<String> containerIdsAsStr, IAuthenticatedUser user, MutableInt sizeOfProcessedContainers,
            ContentType authorizableType, BiMap<Integer, Integer> clientIdsToContentIds, Type jobType,
            boolean effectivePermissionsChanged, ISuccessCallback successCallback)
        {
            m_totalSize = totalSize;
            m_containerSizeMap = containerSizeMap;
            m_containerIdsAsStr = containerIdsAsStr;
            m_user = user;
            m_sizeOfProcessedContainers = sizeOfProcessedContainers;
            m_authorizableType = authorizableType;
            m_clientIdsToContentIds = clientIdsToContentIds;
            m_jobType = jobType;
            m_successCallback = successCallback;
            m_effectivePermissionChanged = effectivePermissionsChanged;
        }

        @Override
        public void execute(IJobProgressHandler jobProgress) throws Exception
        {
            // Runs the lambda for each target id and collects per-target errors into the batched
            // result. That result is checked only after the pass returns.
            BatchedVoidActionResultViewModel result = ForEachTargetById.execute(clientId ->
            {
                int contentId = m_clientIdsToContentIds.get(clientId);

                try
                {
                    m_contentManagementService.assignPermissionsToContents(m_user, contentId, m_authorizableType, m_effectivePermissionChanged, progress ->
                    {
                        m_logger.debug("Calculating progress for " + contentId + " with progress " + progress);
                        // Progress adds the sizes of finished containers to the finished share of
                        // the current one. Example: total 200, finished 50, current size 100 at 40
                        // percent gives 50 + 40 = 90, and floor(90 / 200 * 100) = 45.
                        double numerator = m_sizeOfProcessedContainers.doubleValue();
                        numerator += m_containerSizeMap.get(contentId).intValue() * (progress / 100.0);
                        int overallProgress = (int) Math.floor(numerator / ((double) m_totalSize.intValue()) * 100.0);
                        m_logger.debug("Setting progress as " + overallProgress);
                        // The reported value never drops below 1, so the job shows movement as
                        // soon as the first container reports progress.
                        jobProgress.setProgress(overallProgress < 1 ? 1 : overallProgress);
                    });
                    // One note per container, so the job history shows which containers finished
                    // and which failed.
                    jobProgress.addNote("Finished processing container " + clientId + ".");
                }
                catch (Exception e)
                {
                    // The exception is noted and logged, then rethrown, so ForEachTargetById can
                    // record it as this target's error.
                    jobProgress.addNote("Error process container " + clientId + ". " + e.getMessage());
                    m_logger.error("Assign permissions to contents for container " + contentId + " failed.", e);
                    throw e;
                }
                finally
                {
                    // Count the container as processed even when it failed.
                    m_sizeOfProcessedContainers.add(m_containerSizeMap.get(contentId));
                }
            }, m_containerIdsAsStr);

            jobProgress.setDetailedStatus(m_webClientSerializer.serializeResultObject(result));

            // Error details are kept in the job detailed status; the job itself is still marked as failed.
            if (result.getErrors().size() > 0)
            {
                throw new VizportalException(VizportalErrorCode.ASYNC_JOB_FAILED);
            }

            // Reached only when no target failed. An exception from the callback itself fails the
            // job after the detailed status has already been set.
            m_successCallback.onSuccess();
            return;
        }

        @Override
        public Type getType()
        {
            // Both callers in this class pass SET_CONTENT_CONTROLLED_PERMISSIONS.
            return m_jobType;
        }

        List<String> getContainerIds()
        {
            return m_containerIdsAsStr;
        }

        boolean getEffectivePermissionChanged()
        {
            return m_effectivePermissionChanged;
        }

    }

    /**
     * The action the worker runs after a fully successful pass. Both callers use it to switch
     * controlled permissions off for the requested projects or databases.
     */
    interface ISuccessCallback
    {
        void onSuccess();
    }
}
