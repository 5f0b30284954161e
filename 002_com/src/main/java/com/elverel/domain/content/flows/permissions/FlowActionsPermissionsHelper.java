/*
 * Decides which content actions a user may take on a flow, with one check object per action. After
 * injection, a startup method fills a map from each action to its check. getActionsMap and
 * canPerformAction load the user's capabilities on the flow and the flow's site once, then hand
 * them to the chosen check's isAllowed. The run-flow path also checks global and site settings and
 * feature flags. It then checks document version, output steps and parameter settings through
 * enforceRunFlowPreconditions, whose exceptions are turned into a false answer.
 */
package com.elverel.domain.content.flows.permissions;

import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission.EffectivePermissionReason;
import com.elverel.domain.content.BaseActionsPermissionsHelper;
import com.elverel.domain.content.CapabilityChecks;
import com.elverel.domain.content.ChangeOwnerSetting;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.SetOwnerCheck;
import com.elverel.domain.content.UserVisibilitySensitiveActionChecks;
import com.elverel.domain.content.flows.FlowImpl;
import com.elverel.domain.content.flows.IFlowDocumentService;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowOutputStepDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowOutputStep;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.permissions.IContentActionsPermissions;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.IncompatibleDocumentVersionException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class FlowActionsPermissionsHelper extends BaseActionsPermissionsHelper
    implements IContentActionsPermissions {
  protected Logger m_logger = LoggerFactory.getLogger(FlowActionsPermissionsHelper.class);

  private final IAppConfig m_appConfig;
  private final ISiteService m_siteService;
  private final ISiteSettingsService m_siteSettingsService;
  private final IProjectService m_projectService;
  private final IGlobalSettingService m_globalSettingService;
  private final IFlowDao m_flowDao;
  private final IFeatureActivationService m_featureActivationService;
  private final ILocationService m_locationService;
  private final IFlowParameterService m_flowParameterService;
  private final IFlowOutputStepDao m_flowOutputStepDao;
  private final IFlowDocumentService m_flowDocumentService;
  private final IAppConfig m_app;

  @Autowired
  public FlowActionsPermissionsHelper(
      final IAppConfig appConfig,
      final IAuthorizationService authorizationService,
      final ISiteService siteService,
      final ISiteSettingsService siteSettingsService,
      @Lazy IProjectService projectService,
      final IGlobalSettingService globalSettingService,
      final IFlowDao flowDao,
      final IFeatureActivationService featureActivationService,
      @Lazy final ILocationService locationService,
      final IFlowParameterService flowParameterService,
      final IFlowOutputStepDao flowOutputStepDao,
      final IFlowDocumentService flowDocumentService,
      final IAppConfig app) {
    super(authorizationService, featureActivationService, locationService);
    m_appConfig = appConfig;
    m_siteService = siteService;
    m_siteSettingsService = siteSettingsService;
    m_projectService = projectService;
    m_globalSettingService = globalSettingService;
    m_flowDao = flowDao;
    m_featureActivationService = featureActivationService;
    m_locationService = locationService;
    m_flowParameterService = flowParameterService;
    m_flowOutputStepDao = flowOutputStepDao;
    m_flowDocumentService = flowDocumentService;
    m_app = app;
  }

  /**
   * Filled once by initializeActionPermissionCheckers; its keys are the full set of actions this
   * helper answers for, so a new action needs an entry here to appear in getActionsMap at all.
   */
  private Map<ContentAction, IFlowActionPermissionsCheck> m_actionPermissionCheckers = Maps.newHashMap();

  @PostConstruct
  public void initializeActionPermissionCheckers() {
    // Runs after constructor injection, so every inner check can read m_authorizationService from
    // the superclass. ENCRYPT_EXTRACTS and DECRYPT_EXTRACTS get separate instances of the same
    // check, so both follow the same admin-or-owner rule.
    m_actionPermissionCheckers.put(ContentAction.DELETE,
        new FlowCapabilityChecks(Collections.singletonList(Cap.delete)));
    m_actionPermissionCheckers.put(ContentAction.DOWNLOAD,
        new FlowCapabilityChecks(Collections.singletonList(Cap.export_xml)));
    m_actionPermissionCheckers.put(ContentAction.CHANGE_PERMISSIONS,
        new FlowCapabilityChecks(Collections.singletonList(Cap.change_permissions)));
    m_actionPermissionCheckers.put(ContentAction.CHANGE_OWNER, new FlowSetOwnerCheck());
    m_actionPermissionCheckers.put(ContentAction.CHANGE_PROJECT,
        new FlowCapabilityChecks(Collections.singletonList(Cap.change_hierarchy)));
    m_actionPermissionCheckers.put(ContentAction.ADD_REMOVE_TAGS,
        new FlowTaggingActionCheck(Collections.singletonList(Cap.read)));
    m_actionPermissionCheckers.put(ContentAction.CHANGE_DESCRIPTION,
        new FlowCapabilityChecks(Collections.singletonList(Cap.write)));
    m_actionPermissionCheckers.put(ContentAction.CHANGE_NAME,
        new FlowCapabilityChecks(Collections.singletonList(Cap.write)));
    m_actionPermissionCheckers.put(ContentAction.MANAGE_FLOW,
        new FlowCapabilityChecks(Collections.singletonList(Cap.execute)));
    m_actionPermissionCheckers.put(ContentAction.RUN_FLOW,
        new FlowRunActionCheck(Collections.singletonList(Cap.execute)));
    m_actionPermissionCheckers.put(ContentAction.VERSION_MANAGEMENT, new FlowVersionManagementCheck(Arrays.asList(
        Cap.write, Cap.read, Cap.export_xml)));
    m_actionPermissionCheckers.put(ContentAction.ENCRYPT_EXTRACTS, new FlowExtractEncryptionActionCheck());
    m_actionPermissionCheckers.put(ContentAction.DECRYPT_EXTRACTS, new FlowExtractEncryptionActionCheck());
    m_actionPermissionCheckers.put(ContentAction.SEND_EMAIL, new FlowSendEmailChecks());
    m_actionPermissionCheckers.put(ContentAction.VIEW_DATA_QUALITY,
        new FlowCapabilityChecks(Collections.singletonList(Cap.read)));
    m_actionPermissionCheckers.put(ContentAction.UPDATE_REMOVE_DATA_QUALITY,
        new FlowCapabilityChecks(Collections.singletonList(Cap.write)));
    m_actionPermissionCheckers.put(ContentAction.WEB_EDIT_FLOW,
        new FlowWebEditChecks(Collections.singletonList(Cap.web_authoring_for_flows)));
    m_actionPermissionCheckers.put(ContentAction.SHARE, new FlowShareCheck());
    m_actionPermissionCheckers.put(ContentAction.CREATE_SUBSCRIPTION, new FlowSubscriptionCheck());
  }

  /**
   * Returns the map's key set as a view, so it reflects whatever
   * initializeActionPermissionCheckers registered.
   */
  public Set<ContentAction> getAllContentActionsForFlows() {
    return m_actionPermissionCheckers.keySet();
  }

  /**
   * Produces a map entry for each possible action on a flow for this user, where the entry value is true if the
   * action will succeed or false if the action would fail.
   */
  public Map<ContentAction, Boolean> getActionsMap(IAuthenticatedUser user, Flow flow) {
    // The capability map and the site are fetched once here and shared by every checker in the
    // loop, rather than loaded again per action.
    Map<Cap, EffectivePermissionReason> capabilitiesMap = getUserCapabilities(user, flow.getId(),
        AuthorizableType.FLOW);
    Map<ContentAction, Boolean> actions = new HashMap<>();
    ISite site = m_siteService.getSite(user, flow.getSiteId());
    for (Map.Entry<ContentAction, IFlowActionPermissionsCheck> entry : m_actionPermissionCheckers.entrySet()) {
      // isEnabled is evaluated first and && short-circuits, so an action whose feature flag or
      // setting is off maps to false without running its isAllowed lookups.
      actions.put(
          entry.getKey(),
          entry.getValue().isEnabled() &&
              entry.getValue().isAllowed(user, capabilitiesMap, flow, site));
    }
    return actions;
  }

  @Override
  public boolean isActionEnabled(ContentAction action) {
    // The action must be one of the keys registered at startup, since the result of get is
    // dereferenced directly.
    return this.m_actionPermissionCheckers.get(action).isEnabled();
  }

  public boolean canPerformAction(ContentAction action, IAuthenticatedUser user, Flow flowEntity) {
    // Service process users are granted every action before any capability or site lookup is made.
    if (user.isServiceProcessUser()) {
      return true;
    }
    Map<Cap, EffectivePermissionReason> capabilitiesMap = this.getUserCapabilities(user, flowEntity.getId(), AuthorizableType.FLOW);
    ISite site = m_siteService.getSite(user, flowEntity.getSiteId());
    // Unlike getActionsMap, this path calls only isAllowed and does not consult isEnabled for the
    // action.
    return m_actionPermissionCheckers.get(action).isAllowed(user, capabilitiesMap, flowEntity, site);
  }

  public boolean canPerformAction(ContentAction action, IAuthenticatedUser user, int flowId) {
    // The lookup is scoped to the caller's own site, so a flow id from another site yields no
    // entity and the answer is false.
    Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
    if (flow == null) {
      return false;
    }
    return canPerformAction(action, user, flow);
  }

  @Override
  public ContentType getContentType() {
    return ContentType.FLOW;
  }

  /**
   * Contract used by every entry in the checker map. isEnabled gates on flags or settings
   * independent of the user, and isAllowed decides for one user, flow and site using the
   * capability map loaded by the caller.
   */
  public interface IFlowActionPermissionsCheck {
    /**
     * Indicate whether this action requires a feature flag be enabled, and if so, whether the required feature flag is
     * currently enabled.
     *
     * @return True if the action is enabled, false otherwise
     */
    public boolean isEnabled();

    public boolean isAllowed(
        IAuthenticatedUser user,
        Map<Cap, EffectivePermissionReason> capabilitiesUserHas,
        Flow flow,
        ISite site);

  }

  /**
   * Plain capability check: the flow and site are ignored and the result depends only on whether
   * the caller's capability map covers the listed capabilities.
   */
  public class FlowCapabilityChecks extends CapabilityChecks implements IFlowActionPermissionsCheck {
    public FlowCapabilityChecks(final List<Cap> requiredCapabilities) {
      super(requiredCapabilities, FlowActionsPermissionsHelper.this.m_authorizationService);
    }

    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capabilitiesUserHas, Flow flow, ISite site) {
      return isAllowed(capabilitiesUserHas);
    }
  }

  public class FlowSetOwnerCheck extends SetOwnerCheck implements IFlowActionPermissionsCheck {
    public FlowSetOwnerCheck() {
      super(FlowActionsPermissionsHelper.this.m_authorizationService);
    }

    @Override
    public boolean isEnabled() {
      // Owner changes are offered whenever the app configuration's change-owner setting is
      // anything other than NotEnabled.
      return getChangeOwnerSetting(m_appConfig) != ChangeOwnerSetting.NotEnabled;
    }

    @Override
    public boolean isAllowed(
        IAuthenticatedUser user,
        Map<Cap, EffectivePermissionReason> capabilitiesUserHas,
        Flow flow, ISite site) {
      // && binds tighter than ||, so this reads as (site admin of the flow's own site) or system
      // admin, and both paths also require the flow to be outside a personal space. For example, a
      // site admin of site 3 looking at a flow on site 5 is refused unless also a system admin.
      return !isContentInPersonalSpace(user, ContentType.FLOW, flow.getId(), site.getId())
          && (user.isSiteAdmin() && user.getSiteId() == flow.getSiteId() || user.isSystemAdmin());
    }
  }

  public class FlowShareCheck implements IFlowActionPermissionsCheck {
    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capabilitiesUserHas, Flow flow, ISite site) {
      // Sharing ignores capabilities entirely; the only rule is that the flow must not sit in a
      // personal space.
      return !isContentInPersonalSpace(user, ContentType.FLOW, flow.getId(), site.getId());
    }
  }

  public class FlowTaggingActionCheck extends CapabilityChecks implements IFlowActionPermissionsCheck {
    public FlowTaggingActionCheck(final List<Cap> requiredCapabilities) {
      super(requiredCapabilities, FlowActionsPermissionsHelper.this.m_authorizationService);
    }

    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public boolean isAllowed(
        IAuthenticatedUser user,
        Map<Cap, EffectivePermissionReason> capabilitiesUserHas,
        Flow flow,
        ISite site) {
      // Needs both read on the flow, from the capability map, and the add_tag capability, which is
      // checked against the user's own id rather than the flow.
      return isAllowed(capabilitiesUserHas) &&
          FlowActionsPermissionsHelper.this.m_authorizationService.userHasCapability(user, user.getUserId(), Cap.add_tag);
    }
  }

  public class FlowRunActionCheck extends CapabilityChecks implements IFlowActionPermissionsCheck {
    public FlowRunActionCheck(final List<Cap> requiredCapabilities) {
      super(requiredCapabilities, FlowActionsPermissionsHelper.this.m_authorizationService);
    }

    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capabilitiesUserHas, Flow flow, ISite site) {
      // Scheduling is allowed site-wide by the global ALLOW_SCHEDULING setting, or per user for
      // system admins and for site admins whose site matches the flow's.
      boolean canSchedule = m_globalSettingService.getBoolean(GlobalSetting.Setting.ALLOW_SCHEDULING) ||
          user.isSystemAdmin() ||
          (user.isSiteAdmin() && user.getSiteId() == flow.getSiteId());
      // The conditions are ordered cheapest first and short-circuit, so flowMeetsPreconditions,
      // which reads the flow, its output steps and parameter settings, runs only when every
      // earlier check has passed.
      return canSchedule && isAllowed(capabilitiesUserHas) &&
          m_siteSettingsService.isFlowsEnabled(user, user.getSiteId()) &&
          m_siteSettingsService.isRunNowEnabledOnSite(user) &&
          flowMeetsPreconditions(user, flow.getId());
    }
  }

  /**
   * Turns the throwing precondition checks into a boolean for the permissions map. Any exception,
   * including a missing flow, becomes false with an info log instead of propagating.
   */
  private boolean flowMeetsPreconditions(IAuthenticatedUser user, int flowId) {
    try {
      enforceRunFlowPreconditions(user, flowId);
      return true;
    } catch (Exception e) {
      m_logger.info("Flow {} for user {} failed to meet preconditions, returning FALSE for run flow action",
          flowId, user.getUserId());
      return false;
    }
  }

  /**
   * Checks in a fixed order and throws on the first failure: scheduling or run-now availability,
   * then document version, then output steps, then parameter site settings. Callers that need the
   * specific error call this directly, while the run-flow check catches it and returns false.
   */
  public void enforceRunFlowPreconditions(IAuthenticatedUser user, int flowId) {
    // Passes isRunNow as true, so under the site-level flag a site with editing enabled may run
    // flows even if scheduling is disabled.
    if (!canScheduleFlows(user, true)) {
      logReasonForRunFlowDenied("Prep Conductor is not enabled", user, flowId);
      throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Prep Conductor is not enabled.");
    }
    if (!isFlowDocumentVersionCompatible(user, flowId)) {
      logReasonForRunFlowDenied("Incompatible document version", user, flowId);
      throw new IncompatibleDocumentVersionException();
    }
    if (!hasOutputSteps(flowId)) {
      logReasonForRunFlowDenied("Flow does not have have any output steps", user, flowId);
      throw new NotFoundException(CommonErrorCode.FLOW_OUTPUT_STEPS_NOT_FOUND);
    }
    // Parameter validation happens only when the parameters feature is on for this user, and it
    // signals failure by throwing from the parameter service.
    if (m_flowParameterService.isFlowParametersFeatureFlagEnabled(user)) {
      m_logger.info("Validating site settings for parameters");
      m_flowParameterService.validateSiteSettingsForFlowRun(user, flowId);
    }
  }

  private void logReasonForRunFlowDenied(final String message, final IAuthenticatedUser user, int flowId) {
    m_logger.info(message + ". Returning false for run flow action for user {} flow id {}",
        user.getUserId(), flowId);
  }

  /**
   * Checks the flag without a site; canScheduleFlows uses the site-scoped overload instead.
   */
  public boolean isMaestroFlowEditingV1Enabled() {
    return m_featureActivationService.isFeatureActive("MaestroFlowEditingServerV1");
  }

  private boolean hasOutputSteps(int flowId) {
    // The boolean argument is passed as false for this check; a flow counts as runnable only when
    // at least one output step comes back.
    List<FlowOutputStep> entities = m_flowOutputStepDao.findByFlowId(flowId, false);
    return entities.size() > 0;
  }

  private boolean isFlowDocumentVersionCompatible(IAuthenticatedUser user, int flowId) {
    // Looks the flow up by id alone and throws NotFoundException when it is missing. Inside
    // flowMeetsPreconditions that exception becomes false.
    Flow entity = m_flowDao.findById(flowId);
    if (entity == null) {
      throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow with id " + flowId + " could not be found.");
    }
    return m_flowDocumentService.isFlowDocumentVersionCompatible(user, entity.getDocumentVersion());
  }

  /**
   * With the site-level flag off, the answer is just whether flows are enabled for the site. With
   * it on, scheduling enabled is enough, and editing enabled is enough only for run-now. For
   * example, scheduling disabled and editing enabled gives true when isRunNow is true and false
   * when it is false.
   */
  public boolean canScheduleFlows(IAuthenticatedUser user, boolean isRunNow) {
    int siteId = user.getSiteId();
    if (isMaestroFlowEditingV1Enabled(siteId)) {
      boolean canSchedule = m_siteSettingsService.isSchedulingFlowsEnabled(user, siteId);
      boolean canEdit = m_siteSettingsService.isEditingFlowsEnabled(user, siteId);
      boolean canUtilizeSchedulingSystemForFlows = canSchedule || (canEdit && isRunNow);

      // Only builds a debug message that records the inputs and the decision; it does not change
      // the returned value.
      String d = "disabled";
      String e = "enabled";
      String isOrNot = canUtilizeSchedulingSystemForFlows ? "is" : "is not";
      String msg = String.format(
          "Site [%s] %s authorized to run flows: Scheduling Flows [%s], Editing Flows [%s], Is Run Now [%s]",
          siteId,
          isOrNot,
          canSchedule ? e : d,
          canEdit ? e : d,
          isRunNow);
      m_logger.debug(msg);
      return canUtilizeSchedulingSystemForFlows;
    }
    return m_siteSettingsService.isFlowsEnabled(user, siteId);
  }

  /**
   * Site-scoped form of the flag check, keyed by the numeric site id.
   */
  public boolean isMaestroFlowEditingV1Enabled(int siteId) {
    return m_featureActivationService.isFeatureActive("MaestroFlowEditingServerV1",  siteId);
  }

  public class FlowVersionManagementCheck extends CapabilityChecks implements IFlowActionPermissionsCheck {
    public FlowVersionManagementCheck(final List<Cap> requiredCapabilities) {
      super(requiredCapabilities, FlowActionsPermissionsHelper.this.m_authorizationService);
    }

    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capabilitiesUserHas, Flow flow, ISite site) {
      // Version history must be on for the site. Then a flow in a personal space passes outright;
      // otherwise the user must be able to publish to the flow's parent project and hold write,
      // read and export_xml. For example, with history on, a non-personal flow and publish rights
      // but no export_xml, the result is false.
      return site.isVersionHistoryEnabled() && (
          isContentInPersonalSpace(user, flow.getContentType(), flow.getId(), site.getId()) ||
              FlowActionsPermissionsHelper.this.m_authorizationService.verifyUserCanPublishToProject(user, getProjectIdForFlow(user, flow))
                  && isAllowed(capabilitiesUserHas));
    }
  }

  protected int getProjectIdForFlow(IAuthenticatedUser user, Flow flow) {
    // Wraps the entity in FlowImpl so the project service can resolve its parent project; the id
    // of that project is what the publish check in FlowVersionManagementCheck uses.
    IProject project = m_projectService.getParentProjectForContentItem(user, new FlowImpl(flow));
    return project.getId();
  }

  public class FlowExtractEncryptionActionCheck implements IFlowActionPermissionsCheck {
    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capabilitiesUserHas, Flow flow, ISite site) {
      m_logger.debug("Checking user to see if they have Encrypt/Decrypt/Rekey Extracts permissions on the flow");
      // Capabilities are not consulted; only site admins, system admins or the flow's owner on
      // this site pass, as decided by isAdminOrResourceOwner.
      return isAdminOrResourceOwner(user, flow.getOwnerId(), site.getId());
    }
  }

  public class FlowWebEditChecks extends CapabilityChecks implements IFlowActionPermissionsCheck {
    public FlowWebEditChecks(final List<Cap> requiredCapabilities) {
      super(requiredCapabilities, FlowActionsPermissionsHelper.this.m_authorizationService);
    }

    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capabilitiesUserHas, Flow flow, ISite site) {
      // Three gates must all hold: the editing feature flag for this site's luid, the site's
      // web-editing setting, and the web-authoring capability on the flow.
      boolean webEditFlowSiteSettingEnabled = site.getSiteSettings().isWebEditingEnabled();
      return m_featureActivationService.isFeatureActive("MaestroFlowEditingServerV1",  site.getLuid())
          && webEditFlowSiteSettingEnabled && isAllowed(capabilitiesUserHas);
    }
  }

  class FlowSendEmailChecks extends UserVisibilitySensitiveActionChecks implements IFlowActionPermissionsCheck {
    public FlowSendEmailChecks() {
      // Requires write on the flow; the base class also takes the user into account, since the
      // user is passed along with the capability map.
      super(FlowActionsPermissionsHelper.this.m_authorizationService, Collections.singletonList(Cap.write));
    }

    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public boolean isAllowed(
        IAuthenticatedUser user,
        Map<Cap, EffectivePermissionReason> capabilitiesUserHas,
        Flow flow,
        ISite site) {
      // Delegates to the user-aware base check, ignoring the flow and site passed in.
      return isAllowed(user, capabilitiesUserHas);
    }
  }

  class FlowSubscriptionCheck implements IFlowActionPermissionsCheck {

    @Override public boolean isEnabled() {
      // Gated by a feature flag, so the action shows as false in getActionsMap while the flag is
      // off.
      return m_featureActivationService.isFeatureActive("FlowOutputSubscriptionsV1Enabled");
    }

    @Override public boolean isAllowed(
        IAuthenticatedUser user,
        Map<Cap, EffectivePermissionReason> capMap,
        Flow flow,
        ISite site) {
      // Besides the site's subscription setting, only the flow's owner may subscribe. Capabilities
      // are ignored, so even admins who do not own the flow are refused.
      return m_siteSettingsService.isFlowOutputSubscriptionsEnabled(site.getId()) &&
          user.getUserId() == flow.getOwnerId();
    }
  }
}
