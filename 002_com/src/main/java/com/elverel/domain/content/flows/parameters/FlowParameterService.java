package com.elverel.domain.content.flows.parameters;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.exceptions.UnknownParameterException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.flows.FlowDataConnectionCreator;
import com.elverel.domain.content.flows.FlowParameterParams;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.MaestroDocumentHelper;
import com.elverel.domain.content.flows.dao.IFlowOutputStepDao;
import com.elverel.domain.content.flows.entity.FlowOutputStep;
import com.elverel.domain.content.flows.entity.FlowOutputStepDataConnectionEntity;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.flows.parameters.entity.FlowOutputStepParameterEntity;
import com.elverel.domain.content.flows.parameters.entity.FlowParameterEntity;
import com.elverel.domain.content.flows.parameters.entity.FlowRunSpecParameterEntity;
import com.elverel.domain.content.flows.parameters.jpa.FlowOutputStepParameterDaoJpa;
import com.elverel.domain.content.flows.parameters.jpa.FlowParameterDaoJpa;
import com.elverel.domain.content.flows.parameters.jpa.FlowRunSpecParameterDaoJpa;
import com.elverel.domain.content.publishing.FlowFileStoringHandler;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads, creates and deletes flow parameter data. Site-scoped methods check the site setting.
 * ...ForServer methods check the server-wide setting, which only service process users and system
 * admins may read.
 */
@Component
public class FlowParameterService implements IFlowParameterService {

    private static final Logger LOGGER = LoggerFactory.getLogger(FlowParameterService.class);

    private final IAppConfig m_app;
    private final FlowOutputStepParameterDaoJpa                m_flowOutputStepParameterDaoJpa;
    private final IAuthorizationService                        m_authorizationService;
    private final FlowParameterDaoJpa                          m_flowParameterDaoJpa;
    private final FlowRunSpecParameterDaoJpa                   m_flowRunSpecParameterDaoJpa;
    private final ISiteSettingsService                         m_siteSettingsService;
    private final FlowParameterValidator                       m_flowParameterValidator;
    private final IFeatureFlagService                          m_featureFlagService;
    private final IGlobalSettingService                        m_globalSettingService;
    private final ISiteService                                 m_siteService;
    private final FlowDataConnectionCreator                    m_flowDataConnectionCreator;
    private final MaestroDocumentHelper                        m_maestroDocumentHelper;
    private final FlowFileStoringHandler                       m_flowFileStoringHandler;
    private final IDataConnectionService                       m_dataConnectionService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IFlowOutputStepDao                           m_flowOutputStepDao;
    private final IAdminService                                m_adminService;

    @Autowired
    public FlowParameterService(IAppConfig app,
            FlowOutputStepParameterDaoJpa flowOutputStepParameterDaoJpa,
            IAuthorizationService authorizationService,
            FlowParameterDaoJpa flowParameterDaoJpa,
            FlowRunSpecParameterDaoJpa flowRunSpecParameterDaoJpa,
            ISiteSettingsService siteSettingsService,
            FlowParameterValidator flowParameterValidator,
            IFeatureFlagService featureFlagService,
            IGlobalSettingService globalSettingService,
            ISiteService siteService,
            FlowDataConnectionCreator flowDataConnectionCreator,
            MaestroDocumentHelper maestroDocumentHelper,
            FlowFileStoringHandler flowFileStoringHandler,
            IDataConnectionService dataConnectionService,
            IPendingItemsTrackerFactory trackerFactory,
            IFlowOutputStepDao flowOutputStepDao,
            IAdminService adminService) {
        m_app = app;
        m_flowOutputStepParameterDaoJpa = flowOutputStepParameterDaoJpa;
        m_authorizationService = authorizationService;
        m_flowParameterDaoJpa = flowParameterDaoJpa;
        m_flowRunSpecParameterDaoJpa = flowRunSpecParameterDaoJpa;
        m_siteSettingsService = siteSettingsService;
        m_flowParameterValidator = flowParameterValidator;
        m_featureFlagService = featureFlagService;
        m_globalSettingService = globalSettingService;
        m_siteService = siteService;
        m_flowDataConnectionCreator = flowDataConnectionCreator;
        m_maestroDocumentHelper = maestroDocumentHelper;
        m_flowFileStoringHandler = flowFileStoringHandler;
        m_dataConnectionService = dataConnectionService;
        m_trackerFactory = trackerFactory;
        m_flowOutputStepDao = flowOutputStepDao;
        m_adminService = adminService;
    }

    /**
     * Find parameters used for a collection of flow output steps. Requires flow parameters to be enabled
     * for the user's site and read permission on the owning flows.
     *
     * @param user the user
     * @param flowOutputStepIds the flow output step ids
     * @param includeActiveOnly whether to find just active parameters
     * @return map of flow output step ID to a list of its associated flow parameters
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Map<Integer, List<IFlowParameter>> findParametersForFlowOutputSteps(IAuthenticatedUser user, List<Integer> flowOutputStepIds, boolean includeActiveOnly) {
        // Site-level gate. The ...ForServer variant uses the server setting, which also requires a
        // service process user or system admin.
        verifyParametersEnabledForSite(user);
        return findParametersForFlowOutputStepsImpl(user, flowOutputStepIds, includeActiveOnly);
    }

    /**
     * Find parameters used for a collection of flow output steps, checking the server-wide setting
     * instead of the site setting.
     *
     * @param user the user
     * @param flowOutputStepIds the flow output step ids
     * @param includeActiveOnly whether to find just active parameters
     * @return map of flow output step ID to a list of its associated flow parameters
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Map<Integer, List<IFlowParameter>> findParametersForFlowOutputStepsForServer(IAuthenticatedUser user, List<Integer> flowOutputStepIds, boolean includeActiveOnly) {
        verifyParametersEnabledForServer(user);
        return findParametersForFlowOutputStepsImpl(user, flowOutputStepIds, includeActiveOnly);
    }

    /**
     * Shared implementation for finding FlowParameters by output step IDs
     */
    private Map<Integer, List<IFlowParameter>> findParametersForFlowOutputStepsImpl(IAuthenticatedUser user,
                                                                                    List<Integer> flowOutputStepIds,
                                                                                    boolean includeActiveOnly) {
        LOGGER.info("Finding parameters for for flow output step IDs [{}]",
            flowOutputStepIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
        List<FlowOutputStepParameterEntity> flowOutputStepParameters = m_flowOutputStepParameterDaoJpa.findByFlowOutputStepIds(flowOutputStepIds);

        // Inactive parameters are dropped in memory after all links for the given steps have been
        // loaded.
        if (includeActiveOnly) {
            // Filter out any flow parameters that are not active
            flowOutputStepParameters = flowOutputStepParameters
                .stream()
                .filter(stepParameter -> stepParameter.getFlowParameter().getIsActive())
                .collect(Collectors.toList());
        }

        // An empty result is returned before the permission check, so no read permission is
        // checked when nothing is found.
        if (flowOutputStepParameters.isEmpty()) {
            return new HashMap<>();
        }

        Map<Integer, List<IFlowParameter>> parameters = new HashMap<>();
        // Permission is checked once over the distinct owning flows. Lacking read on any one of
        // them fails the whole call.
        List<Integer> flowIds =
                flowOutputStepParameters
                        .stream()
                        .map(stepParameter -> stepParameter.getFlowOutputStep().getFlowId())
                        .distinct()
                        .collect(Collectors.toList());

        verifyFlowReadPermissions(user, flowIds);

        // Steps without parameters are absent from the result rather than mapped to empty lists.
        // Each list follows the DAO's order.
        for (FlowOutputStepParameterEntity fosp : flowOutputStepParameters) {
            int flowOutputStepId = fosp.getFlowOutputStep().getId();
            IFlowParameter flowParameter = new FlowParameterImpl(fosp.getFlowParameter());

            if (!parameters.containsKey(flowOutputStepId)) {
                parameters.put(flowOutputStepId, Lists.newArrayList(flowParameter));
            } else {
                parameters.get(flowOutputStepId).add(flowParameter);
            }
        }

        return parameters;
    }

    /**
     * Find parameters used for a given collection of flows.
     *
     * @param user the user
     * @param flowIds collection of flow ids
     * @return map of flow ID to a list of its associated flow parameters
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Map<Integer, List<IFlowParameter>> findParametersByFlowIds(IAuthenticatedUser user, Collection<Integer> flowIds) {
        verifyParametersEnabledForSite(user);

        // Read permission is checked for every requested flow before querying, so one unreadable
        // flow fails the call.
        verifyFlowReadPermissions(user, new ArrayList<>(flowIds));

        LOGGER.info("Finding parameters for flow IDs [{}]",
                flowIds.stream().map(String::valueOf).collect(Collectors.toList()));
        // Only active parameters are loaded. Flows with none are absent from the returned map.
        List<FlowParameterEntity> activeFlowParameterEntities = m_flowParameterDaoJpa.findByFlowIds(flowIds, true);

        Map<Integer, List<IFlowParameter>> result = new HashMap<>();
        for (FlowParameterEntity entity : activeFlowParameterEntities) {
            int flowId = entity.getFlowId();

            if (result.get(flowId) == null) {
                result.put(flowId, Lists.newArrayList(new FlowParameterImpl(entity)));
            } else {
                result.get(flowId).add(new FlowParameterImpl(entity));
            }
        }

        return result;
    }

    /**
     * Validate the feature flag and site settings for a flow run,
     * throws an exception if they are not valid
     * @param user The user used to validate the flow run setting.
     * @param flowId The Id of the flow to run
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public void validateSiteSettingsForFlowRun(IAuthenticatedUser user, int flowId) {
        // The feature flag is checked before the validator applies the site settings.
        verifyFlowParametersFeatureFlagEnabled(user);
        m_flowParameterValidator.validateSiteSettingsForFlowRun(user, flowId);
    }

    /**
     * Sets the server setting of the given setting to the given value.
     * Also updates the site settings if we are changing to or from a state where the respective
     * server setting is enabled.
     * Does nothing when running online.
     *
     * @param user The user making this request
     * @param setting The setting to update
     * @param value The new value in true or false
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateServerSetting(IAuthenticatedUser user, GlobalSetting.Setting setting, Boolean value) {
        LOGGER.info("Updating server settings for {} to {}", setting, value);
        // The flag is checked without a site. When it is off the call returns silently; nothing is
        // thrown.
        if (!m_featureFlagService.isEnabled("FlowParametersEnabled", null)) {
            LOGGER.info("FlowParametersEnabled feature flag is OFF, not updating settings.");
            return;
        }

        final boolean isOnline = m_app.getBool("saas.enabled");
        // Every rejection in this chain only logs and returns, so callers get no error for being
        // online, lacking admin rights or passing another setting.
        if (isOnline) {
            LOGGER.info("Flow Parameter updateServerSetting called from online, returning early.");
            return;
        } else if (!user.isSystemAdmin() && !user.isServiceProcessUser()) {
            LOGGER.info("User must be server admin to update server setting.");
            return;
        } else if (!setting.equals(GlobalSetting.Setting.FLOW_PARAMETERS_ANY_TYPE_ENABLED) &&
                    !setting.equals(GlobalSetting.Setting.FLOW_PARAMETERS_ENABLED)) {
            LOGGER.info("Setting to update must be either {} or {}.",
                GlobalSetting.Setting.FLOW_PARAMETERS_ENABLED, GlobalSetting.Setting.FLOW_PARAMETERS_ANY_TYPE_ENABLED);
            return;
        }

        final boolean originalValue = m_globalSettingService.getBoolean(setting);
        // Unboxing throws NullPointerException for a null value. Sites are only updated when the
        // stored server value actually changes.
        if (originalValue != value.booleanValue()) {
            // Sites are listed as the service process user in one page of Integer.MAX_VALUE, so
            // every site is updated regardless of what the caller could list.
            IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
            List<? extends ISearchServiceItem> sites = m_siteService.getSites(svcProcessUser, 0, Integer.MAX_VALUE);
            List<Integer> siteIds = sites.stream()
                    .map(ISearchServiceItem::getId)
                    .collect(Collectors.toList());

            // Turning FLOW_PARAMETERS_ENABLED off also turns ANY_TYPE off on the server and on
            // every site. Turning it on leaves ANY_TYPE unchanged.
            if (setting.equals(GlobalSetting.Setting.FLOW_PARAMETERS_ENABLED)) {
                // if we're turning everything off, then turn ANY_TYPE_ENABLED off too
                LOGGER.info("Updating {} for site IDs {} to {}", setting, siteIds, value);
                // The server setting is written before the site settings. With rollbackFor =
                // Exception both are undone if either write fails.
                m_globalSettingService.setBoolean(user, setting, value);
                m_siteSettingsService.setFlowParametersEnabled(user, siteIds, value);

                if (!value && m_globalSettingService.getBoolean(GlobalSetting.Setting.FLOW_PARAMETERS_ANY_TYPE_ENABLED)) {
                    LOGGER.info("{} set to off, turning off {} for site IDs {}",
                        setting, GlobalSetting.Setting.FLOW_PARAMETERS_ANY_TYPE_ENABLED, siteIds);
                    m_globalSettingService.setBoolean(user, GlobalSetting.Setting.FLOW_PARAMETERS_ANY_TYPE_ENABLED, false);
                    m_siteSettingsService.setFlowParametersAnyTypeEnabled(user, siteIds, false);
                }
            } else {
                // only change the "any type" site setting if FPE is enabled
                if (m_globalSettingService.getBoolean(GlobalSetting.Setting.FLOW_PARAMETERS_ENABLED)) {
                    LOGGER.info("Updating {} for site IDs {} to {}", setting, siteIds, value);
                    m_globalSettingService.setBoolean(user, setting, value);
                    m_siteSettingsService.setFlowParametersAnyTypeEnabled(user, siteIds, value);
                } else {
                    LOGGER.info("{} is not enabled, not changing {} setting",
                        GlobalSetting.Setting.FLOW_PARAMETERS_ENABLED, GlobalSetting.Setting.FLOW_PARAMETERS_ANY_TYPE_ENABLED);
                }
            }
        } else {
            LOGGER.info("Received setting {} of {}, but it is already set to that value. Not updating sites.", setting, value);
        }
    }

    /**
     * Verify that parameters for this site are enabled.
     * This method should NOT be called for server-level methods, i.e. for finding
     * the server-wide settings.
     */
    private void verifyParametersEnabledForSite(IAuthenticatedUser user) {
        if (!isFlowParametersEnabledForUser(user)) {
            LOGGER.debug("Flow parameters is disabled for svcProcessUser {} on site {}", user.getUserId(), user.getSiteId());
            throw new ForbiddenOperationException(FlowErrorCode.FLOW_PARAMETERS_DISABLED_ON_SITE);
        }
    }

    /**
     * Verify that parameters for this server are enabled.
     * This method should be used to look up the server-wide settings ONLY,
     * and NOT be used for the site-level methods.
     */
    private void verifyParametersEnabledForServer(IAuthenticatedUser user) {
        if (!isFlowParametersEnabledForServer(user)) {
            LOGGER.debug("Flow parameters are not enabled on this server.");
            throw new ForbiddenOperationException(FlowErrorCode.FLOW_PARAMETERS_DISABLED_ON_SERVER);
        }
    }

    private void verifyParametersSP2Enabled(IAuthenticatedUser user) {
        if (!isFlowParametersSP2FeatureFlagEnabled(user)) {
            LOGGER.debug("Flow parameters SP2 feature flag is disabled for user {} on site {}", user.getUserId(), user.getSiteId());
            throw new ForbiddenOperationException(FlowErrorCode.FLOW_PARAMETERS_SP2_DISABLED_ON_SITE);
        }
    }

    private void verifyFlowReadPermissions(IAuthenticatedUser user, int flowId) {
        verifyFlowReadPermissions(user, Arrays.asList(flowId));
    }

    /**
     * Service process users skip the capability check entirely.
     */
    private void verifyFlowReadPermissions(IAuthenticatedUser user, List<Integer> flowIds) {
        if (user.isServiceProcessUser()) {
            return;
        }

        // All IDs are checked in a single call. The exception message lists every requested ID,
        // not just the denied ones.
        if (!m_authorizationService.userHasCapabilityForContents(user, AuthorizableType.FLOW, flowIds, Cap.read)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, String.format("User [%s] does not have permission to see flow parameters with ids [%s].", user.getUserId(), flowIds));
        }
    }

    /**
     * Find flow parameters by their ids.
     * This method should be called with a ServiceProcessUser, otherwise
     * an exception will be thrown.
     *
     * @param svcProcessUser the service process user
     * @param ids the ids of the flow parameters
     * @return the flow parameters
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<IFlowParameter> findParametersByIds(IAuthenticatedUser svcProcessUser, Collection<Integer> ids) {
        // The service process user check runs before the site setting check, so other users always
        // fail with a permission error.
        verifyServiceProcessUser(svcProcessUser);
        verifyParametersEnabledForSite(svcProcessUser);
        return findParametersByIds(ids);
    }


    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<IFlowParameter> findParametersByIdsForServer(IAuthenticatedUser svcProcessUser, Collection<Integer> ids) {
        verifyServiceProcessUser(svcProcessUser);
        verifyParametersEnabledForServer(svcProcessUser);
        return findParametersByIds(ids);
    }

    /**
     * No permission or setting check here. Every public caller performs its own first.
     */
    private List<IFlowParameter> findParametersByIds(Collection<Integer> ids) {
        LOGGER.info("Finding parameters by ids {}", ids);
        return m_flowParameterDaoJpa.findByIds(ids)
            .stream()
            .map(FlowParameterImpl::new)
            .collect(Collectors.toList());
    }

    /**
     * Find flow parameters by the user's site id and their luids.
     * This method should be called with a ServiceProcessUser, otherwise
     * an exception will be thrown.
     *
     * @param svcProcessUser the service process user
     * @param luidStrings the luids of the flow parameters
     * @return the flow parameters
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<IFlowParameter> findParametersByLuids(IAuthenticatedUser svcProcessUser, Collection<String> luidStrings) {
        verifyServiceProcessUser(svcProcessUser);
        verifyParametersEnabledForSite(svcProcessUser);

        int siteId = svcProcessUser.getSiteId();
        // UUID.fromString throws IllegalArgumentException on a malformed luid before any query
        // runs.
        List<UUID> luids = luidStrings.stream().map(UUID::fromString).collect(Collectors.toList());
        LOGGER.info("Finding parameters by site id {} and luids {}", siteId, luidStrings);
        // Scoped to the caller's site, so luids from other sites yield nothing instead of an
        // error.
        return m_flowParameterDaoJpa.findBySiteIdAndLuids(siteId, luids)
                .stream()
                .map(FlowParameterImpl::new)
                .collect(Collectors.toList());
    }

    /**
     * Find flow run spec parameters (i.e. FlowRunSpecParameters)
     * This method should be called with a ServiceProcessUser, otherwise
     * an exception will be thrown.
     *
     * @param svcProcessUser the service process user
     * @param flowRunSpecIds the ids of the flow run specs
     * @return the flow run spec parameters
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Map<Integer, List<IFlowRunSpecParameter>> findFlowRunSpecParametersByFlowRunSpecIds(IAuthenticatedUser svcProcessUser, Collection<Integer> flowRunSpecIds) {
        verifyServiceProcessUser(svcProcessUser);
        verifyParametersEnabledForSite(svcProcessUser);

        return findFlowRunSpecParametersByFlowRunSpecIds(flowRunSpecIds);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Map<Integer, List<IFlowRunSpecParameter>> findFlowRunSpecParametersByFlowRunSpecIdsForServer(IAuthenticatedUser svcProcessUser, Collection<Integer> flowRunSpecIds) {
        verifyServiceProcessUser(svcProcessUser);
        verifyParametersEnabledForServer(svcProcessUser);

        return findFlowRunSpecParametersByFlowRunSpecIds(flowRunSpecIds);
    }

    /**
     * No permission or setting check here. Run specs with no parameters are absent from the map.
     */
    private Map<Integer, List<IFlowRunSpecParameter>> findFlowRunSpecParametersByFlowRunSpecIds(Collection<Integer> flowRunSpecIds) {
        LOGGER.info("Finding FlowRunSpecParameters by ids {}", flowRunSpecIds);
        List<FlowRunSpecParameterEntity> entities = m_flowRunSpecParameterDaoJpa.findByFlowRunSpecIds(flowRunSpecIds);

        Map<Integer, List<IFlowRunSpecParameter>> result = new HashMap<>();
        for (FlowRunSpecParameterEntity entity : entities) {
            int flowRunSpecId = entity.getFlowRunSpecId();
            IFlowRunSpecParameter frsParameter = new FlowRunSpecParameterImpl(entity);

            if (result.get(flowRunSpecId) == null) {
                result.put(flowRunSpecId, Lists.newArrayList(frsParameter));
            } else {
                result.get(flowRunSpecId).add(frsParameter);
            }
        }

        return result;
    }

    /**
     * Finds the active, non-required parameters of a flow that are not given in flowParameterParams.
     * This method should be called with a ServiceProcessUser, otherwise an exception will be thrown.
     *
     * @param svcProcessUser the service process user
     * @param flowId flow ID we want to look up parameters for
     * @param flowParameterParams the parameters that are passed in
     * @return the active, non-required flow parameters that are not specified in flowParameterParams
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<IFlowParameter> getUnspecifiedFlowParameters(IAuthenticatedUser svcProcessUser, int flowId, Collection<FlowParameterParams> flowParameterParams) {
        verifyServiceProcessUser(svcProcessUser);
        verifyParametersEnabledForSite(svcProcessUser);

        // A null collection means nothing was given, so every active, non-required parameter of
        // the flow is returned.
        if (flowParameterParams == null) {
            flowParameterParams = Collections.emptySet();
        }

        LOGGER.info("Getting flow parameters that are not specified in {}", flowParameterParams);

        Set<Integer> flowParameterParamIds = flowParameterParams
                .stream()
                .map(FlowParameterParams::getId)
                .collect(Collectors.toSet());
        // Active parameters only. Required ones are always excluded, whether or not they were
        // given.
        return m_flowParameterDaoJpa.findByFlowIds(Collections.singleton(flowId), true)
                .stream()
                .filter(Predicate.not(FlowParameterEntity::getIsRequired))
                .filter(flowParameterEntity -> !flowParameterParamIds.contains(flowParameterEntity.getId()))
                .map(FlowParameterImpl::new)
                .collect(Collectors.toList());
    }

    /**
     * Creates new output data connections for the given non-database output nodes of a parameterized flow
     * whose existing data connections do not match the database name or name evaluated with the
     * flow run spec's parameter values.
     * @param svcProcessUser Service process user
     * @param flow Flow we wish to create data connections for
     * @param flowRunSpecId flow run spec whose parameter values are used
     * @param outputNodeIds output node IDs to consider
     * @return output nodes mapped to new data connection IDs
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Map<String, Integer> createNewParameterizedOutputStepDataConnections(IAuthenticatedUser svcProcessUser, IFlow flow, int flowRunSpecId, Collection<String> outputNodeIds) {
        verifyServiceProcessUser(svcProcessUser);
        verifyFlowParametersFeatureFlagEnabled(svcProcessUser);
        verifyParametersSP2Enabled(svcProcessUser);
        final int flowId = flow.getId();

        // Returns an empty map without creating anything when either feature flag is off or the
        // flow has no active parameters.
        if (!flowContainsParameters(svcProcessUser, flowId)) {
            return Collections.emptyMap();
        }

        LOGGER.info("Evaluating parameters for output nodes {} of flow {} and flow run spec {}", outputNodeIds, flowId, flowRunSpecId);

        // The flow file is read once and serves both the parameter scope and the list of output
        // nodes, so both come from the same document.
        File flowFile = m_flowFileStoringHandler.getFlowFile(flow.getDataId());

        ParameterScope parameterScope = m_maestroDocumentHelper.getParameterScope(flowFile);

        // Override values of the flow run spec are applied to the scope before any name is
        // evaluated, so the database names and names compared below reflect this run.
        try {
            parameterScope.setCurrentValues(getParameterOverrideValues(svcProcessUser, flowRunSpecId));
        } catch (InvalidMaestroDocumentException e) {
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT);
        } catch (UnknownParameterException e) {
            throw new NotFoundException(FlowErrorCode.FLOW_PARAMETER_NOT_FOUND);
        }

        // Keyed by step ID. Collectors.toMap throws IllegalStateException if the DAO returns two
        // output steps with the same step ID for this flow.
        Map<String, FlowOutputStep> stepIdToFlowOutputStep = m_flowOutputStepDao.findByFlowIdAndStepIds(flowId, new ArrayList<>(outputNodeIds))
                                                                                .stream()
                                                                                .collect(Collectors.toMap(FlowOutputStep::getStepId, Function.identity()));

        return m_maestroDocumentHelper.getOutputNodes(flowFile)
                .stream()
                .filter(outputNode -> outputNodeIds.contains(outputNode.getId()))
                .filter(outputNode -> !(outputNode instanceof WriteToDatabase))
                .filter(outputNode -> {
                    // Only output steps that already exist, and none of whose data connections matches
                    // the evaluated database name or name, need a new data connection
                    if (stepIdToFlowOutputStep.containsKey(outputNode.getId())) {
                        final Set<Integer> existingDataConnectionIds = stepIdToFlowOutputStep.get(outputNode.getId()).getDataConnections()
                                                                                             .stream()
                                                                                             .map(FlowOutputStepDataConnectionEntity::getDataConnectionId)
                                                                                             .collect(Collectors.toSet());

                        // Only connections that belong to this flow and are linked to this step
                        // are compared against the evaluated names.
                        return m_dataConnectionService.findByFlowId(svcProcessUser, flowId)
                               .stream()
                               .filter(dc -> existingDataConnectionIds.contains(dc.getId()))
                               .noneMatch(dc -> {
                                   try {
                                       // return true if there is an existing Data Connection which does not need to be patched
                                       return skipDataConnection(dc.getDBName(),
                                                 dc.getName(),
                                                 m_flowDataConnectionCreator.getDbName(outputNode, parameterScope),
                                                 m_flowDataConnectionCreator.getName(outputNode, parameterScope));
                                   } catch (InvalidMaestroDocumentException e) {
                                       throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT);
                                   }
                               });
                    }
                    // Output nodes with no stored output step never get a connection here and
                    // never appear in the result.
                    return false;
                })
                .collect(Collectors.toMap(Node::getId,
                            outputNode -> {
                                try {
                                    int connectionId = m_flowDataConnectionCreator.createOutputDataConnection(svcProcessUser, outputNode, flow.getId(), Collections.emptyMap(), parameterScope);
                                    // Each new connection is scheduled for a search index update
                                    // as soon as it is created, before the next node is handled.
                                    m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATA_CONNECTION, IPendingSearchUpdate.IndexOperation.UPDATE, connectionId);
                                    return connectionId;
                                } catch (InvalidMaestroDocumentException e) {
                                    throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT);
                                }
                            }));
    }

    // Tells whether an existing data connection has the same database name (or, without one, the same name)
    // and so does not need to be patched
    private boolean skipDataConnection(String existingDbName, String existingName, String newDbName, String newName) {
        // The database name takes precedence over the name. For example, an existing database name
        // "sales" against an evaluated "sales_q2" gives false even when the names are equal. A
        // null evaluated value never equals a non-empty existing one. With both existing values
        // null or empty, the connection is never skipped.
        if (!Strings.isNullOrEmpty(existingDbName))  {
            return existingDbName.equals(newDbName);
        } else if (!Strings.isNullOrEmpty(existingName)) {
            return existingName.equals(newName);
        } else {
            return false;
        }
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Map<String, String> getParameterOverrideValues(IAuthenticatedUser svcProcessUser, int flowRunSpecId) {
        verifyServiceProcessUser(svcProcessUser);
        verifyFlowParametersFeatureFlagEnabled(svcProcessUser);

        Set<Integer> flowRunSpecIds = Collections.singleton(flowRunSpecId);
        // A run spec with no parameters gives an empty list and so an empty result map.
        List<IFlowRunSpecParameter> flowRunSpecParameters =
            findFlowRunSpecParametersByFlowRunSpecIds(svcProcessUser, flowRunSpecIds)
            .getOrDefault(flowRunSpecId, Collections.emptyList());

        List<Integer> flowParameterIds = flowRunSpecParameters.stream()
            .map(IFlowRunSpecParameter::getFlowParameterId)
            .collect(Collectors.toList());

        // This overload requires a service process user and flow parameters enabled for that
        // user's site, on top of the checks above.
        Map<Integer, String> flowParameterGuids =
            findParametersByIds(svcProcessUser, flowParameterIds).stream()
            .collect(Collectors.toMap(IFlowParameter::getId, IFlowParameter::getParameterGuid));

        // Keys are parameter GUIDs and values are override values. Collectors.toMap throws
        // NullPointerException for a null override value and IllegalStateException when two
        // entries share a GUID. A run spec parameter whose parameter was not found gets a null
        // key.
        return flowRunSpecParameters.stream()
            .collect(Collectors.toMap(
                frsp -> flowParameterGuids.get(frsp.getFlowParameterId()),
                IFlowRunSpecParameter::getOverrideValue
            ));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Map<String, String> getParameterOverrideValuesWithParameterLuid(IAuthenticatedUser svcProcessUser, int flowRunSpecId) {
        verifyServiceProcessUser(svcProcessUser);
        verifyFlowParametersFeatureFlagEnabled(svcProcessUser);

        Set<Integer> flowRunSpecIds = Collections.singleton(flowRunSpecId);
        List<IFlowRunSpecParameter> flowRunSpecParameters =
            findFlowRunSpecParametersByFlowRunSpecIds(svcProcessUser, flowRunSpecIds)
                .getOrDefault(flowRunSpecId, Collections.emptyList());

        List<Integer> flowParameterIds = flowRunSpecParameters.stream()
            .map(IFlowRunSpecParameter::getFlowParameterId)
            .collect(Collectors.toList());

        Map<Integer, String> flowParameterLuids =
            findParametersByIds(svcProcessUser, flowParameterIds)
                .stream()
                .collect(Collectors.toMap(IFlowParameter::getId, IFlowParameter::getLuid));

        // Same shape as getParameterOverrideValues, but keyed by parameter luid, with the same
        // toMap failures on null values or duplicate keys.
        return flowRunSpecParameters.stream()
            .collect(Collectors.toMap(
                frsp -> flowParameterLuids.get(frsp.getFlowParameterId()),
                IFlowRunSpecParameter::getOverrideValue
            ));
    }

    /**
     * Validates the given parameters and creates a flow run spec parameter entry for each of them.
     *
     * @param flowRunSpecId id of the flow run spec the parameter entries belong to
     * @param flowOutputStepIds ids of the flow output steps, used to validate required parameters
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createFlowRunSpecParameters(IAuthenticatedUser user, int flowId, int flowRunSpecId, List<Integer> flowOutputStepIds, Collection<FlowParameterParams> flowParameterParams) {
        verifyParametersEnabledForSite(user);

        // An absent collection is validated and stored as empty.
        if (flowParameterParams == null) {
            flowParameterParams = Collections.emptySet();
        }

        LOGGER.info("Creating flow run spec parameters for flow run spec ID {} with parameters {}", flowRunSpecId, flowParameterParams);
        // All validation runs before any row is persisted. A failure throws, and the transaction
        // rolls back.
        validateFlowParameterParams(flowId, flowRunSpecId, flowOutputStepIds, flowParameterParams);
        createFlowRunSpecParametersInternal(flowRunSpecId, user.getSiteId(), flowParameterParams);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteParameterDataByFlowId(IAuthenticatedUser svcProcessUser, int flowId) {
        verifyServiceProcessUser(svcProcessUser);
        verifyFlowParametersFeatureFlagEnabled(svcProcessUser);

        // Passing false includes inactive parameters, so their dependent rows are removed too.
        List<FlowParameterEntity> flowParameterEntities = m_flowParameterDaoJpa.findByFlowIds(Collections.singleton(flowId), false);
        List<Integer> flowParameterIds = flowParameterEntities.stream()
            .map(FlowParameterEntity::getId)
            .collect(Collectors.toList());

        // Rows that reference the parameter IDs are deleted before the parameter entities
        // themselves.
        m_flowRunSpecParameterDaoJpa.deleteByFlowParameterIds(flowParameterIds);
        m_flowOutputStepParameterDaoJpa.deleteByFlowParameterIds(flowParameterIds);
        m_flowParameterDaoJpa.deleteFlowParameterEntities(flowParameterEntities);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public boolean flowContainsParameters(IAuthenticatedUser user, int flowId) {
        // With either flag off this answers false instead of throwing, and read permission is only
        // checked when both flags are on.
        if (isFlowParametersFeatureFlagEnabled(user) && isFlowParametersSP2FeatureFlagEnabled(user)) {
            verifyFlowReadPermissions(user, flowId);
            return !m_flowParameterDaoJpa.findByFlowIds(Collections.singleton(flowId), true).isEmpty();
        }
        return false;
    }

    private void validateFlowParameterParams(int flowId, int flowRunSpecId, Collection<Integer> flowOutputStepIds, Collection<FlowParameterParams> flowParameterParams) {
        // Checked in order: the run spec exists, the given IDs belong to the flow, required
        // parameters are covered for the output steps, then the values fit their domains.
        m_flowParameterValidator.validateFlowRunSpecIdsExist(Collections.singleton(flowRunSpecId));
        m_flowParameterValidator.validateFlowParameterIdsExist(flowId, flowParameterParams.stream().map(FlowParameterParams::getId).collect(Collectors.toList()));
        m_flowParameterValidator.validateRequiredFlowParameters(flowRunSpecId, flowOutputStepIds, flowParameterParams);
        m_flowParameterValidator.validateFlowParameterDomains(flowParameterParams);
    }

    /**
     * Create one flow run spec parameter entity for each of the specified parameters
     *
     * @param flowRunSpecId id of the flow run spec the entities belong to
     * @param siteId The site's Id
     */
    private void createFlowRunSpecParametersInternal(int flowRunSpecId, int siteId, Collection<FlowParameterParams> flowParameterParams) {
        // One row per given parameter, with the site ID taken from the calling user rather than
        // from the parameter.
        for (FlowParameterParams params : flowParameterParams) {
            FlowRunSpecParameterEntity flowRunSpecParameterEntity = new FlowRunSpecParameterEntity();
            flowRunSpecParameterEntity.setSiteId(siteId);
            flowRunSpecParameterEntity.setOverrideValue(params.getOverrideValue());
            flowRunSpecParameterEntity.setFlowRunSpecId(flowRunSpecId);
            flowRunSpecParameterEntity.setFlowParameterId(params.getId());
            m_flowRunSpecParameterDaoJpa.persist(flowRunSpecParameterEntity);
        }
    }

    private void verifyServiceProcessUser(IAuthenticatedUser svcProcessUser) {
        if (!svcProcessUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
    }

    @Override
    public boolean isFlowParametersEnabledForUser(IAuthenticatedUser user) {
        return m_siteSettingsService.isFlowParametersEnabledForUser(user);
    }

    public boolean isFlowParametersEnabledForServer(IAuthenticatedUser user) {
        // Only service process users and system admins may read the server setting
        if (!user.isServiceProcessUser() && !user.isSystemAdmin()) {
            LOGGER.info("User {} does not have sufficient permissions to see server settings.", user.getUserId());
            // Other users get an exception rather than false.
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        return m_adminService.isFlowParametersEnabledOnServer();
    }

    @Override
    public boolean isFlowParametersFeatureFlagEnabled(IAuthenticatedUser user) {
        // Both feature flags are evaluated per site luid, so one site can differ from another.
        return m_featureFlagService.isEnabledForSite("FlowParametersEnabled", user.getSiteLuid());
    }

    @Override
    public boolean isFlowParametersSP2FeatureFlagEnabled(IAuthenticatedUser user) {
        return m_featureFlagService.isEnabledForSite("FlowParametersSP2Enabled", user.getSiteLuid());
    }

    private void verifyFlowParametersFeatureFlagEnabled(IAuthenticatedUser user) {
        if (!isFlowParametersFeatureFlagEnabled(user)) {
            throw new ForbiddenOperationException(FlowErrorCode.FLOW_PARAMETERS_DISABLED_ON_SITE);
        }
    }
}
