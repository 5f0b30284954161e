/*
 * Works out which content actions a user may perform on a metric. After construction, the
 * @PostConstruct method fills a map from each supported action to a check object. Each check
 * answers two questions: isEnabled, whether the action is switched on at all, and isAllowed,
 * whether this user may do it given their capabilities on the metric. getActionsMap runs every
 * registered check for one metric and adds SHARE as always true. canPerformAction answers for a
 * single action, lets service process users through at once, and also always allows SHARE. The
 * check classes are inner, non-static classes so they can use the helper's authorization service,
 * config and project service.
 */
package com.elverel.domain.content.metrics.permissions;

import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.content.BaseActionsPermissionsHelper;
import com.elverel.domain.content.CapabilityChecks;
import com.elverel.domain.content.ChangeOwnerSetting;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.SetOwnerCheck;
import com.elverel.domain.content.metrics.MetricImpl;
import com.elverel.domain.content.metrics.dao.IMetricDao;
import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.content.permissions.IContentActionsPermissions;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class MetricActionsPermissionsHelper extends BaseActionsPermissionsHelper implements IContentActionsPermissions {
  private final IAppConfig m_appConfig;
  private final ISiteService m_siteService;
  private final IMetricDao m_metricDao;
  private final IProjectService m_projectService;

  @Autowired
  public MetricActionsPermissionsHelper(final IAppConfig appConfig,
                                        final IAuthorizationService authorizationService,
                                        final ISiteService siteService,
                                        final IMetricDao metricDao,
                                        final @Lazy IProjectService projectService,
                                        final IFeatureActivationService featureActivationService,
                                        final @Lazy ILocationService locationService) {
    super(authorizationService, featureActivationService, locationService);
    m_appConfig = appConfig;
    m_siteService = siteService;
    m_metricDao = metricDao;
    m_projectService = projectService;
  }

  /**
   * The check contract used in the action map. isEnabled depends on no user, while isAllowed
   * receives the capability map already fetched for the user together with the metric and its
   * site.
   */
  public interface IMetricActionPermissionsCheck {
    boolean isEnabled();
    boolean isAllowed(final IAuthenticatedUser user,
                      final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
                      final Metric metric,
                      final ISite site);
  }

  /**
   * This check decides from the capability map alone against the required capabilities. It never
   * looks at the user, metric or site.
   */
  public class MetricCapabilityChecks extends CapabilityChecks implements IMetricActionPermissionsCheck {
    public MetricCapabilityChecks(final List<Cap> requiredCapabilities) {
      super(requiredCapabilities, m_authorizationService);
    }

    @Override
    public boolean isAllowed(final IAuthenticatedUser user,
                             final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
                             final Metric metric,
                             final ISite site) {
      return isAllowed(capabilitiesUserHas);
    }

    @Override
    public boolean isEnabled() {
      return true;
    }
  }

  public class MetricSetOwnerCheck extends SetOwnerCheck implements IMetricActionPermissionsCheck {
    public MetricSetOwnerCheck() {
      super(m_authorizationService);
    }

    @Override
    public boolean isEnabled() {
      // The change-owner action is off whenever the configured setting is NotEnabled.
      // getActionsMap then reports it as false without calling isAllowed.
      return getChangeOwnerSetting(m_appConfig) != ChangeOwnerSetting.NotEnabled;
    }

    @Override
    public boolean isAllowed(final IAuthenticatedUser user,
                             final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
                             final Metric metric,
                             final ISite site) {
      // The parent project is looked up as the site's service process user, with the metric entity
      // wrapped in a MetricImpl. The base owner check then receives the metric's owner, the
      // project's owner, whether the user leads that project, and the configured setting.
      final int siteId = site.getId();
      final IAuthenticatedUser serviceProcUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
      final IProject project = m_projectService.getParentProjectForContentItem(serviceProcUser, new MetricImpl(metric));

      return isAllowed(user,
                        metric.getOwnerId(),
                       project.getOwnerId(),
                       m_authorizationService.userIsProjectLeaderOfProjects(user, List.of(project.getId())),
                       getChangeOwnerSetting(m_appConfig));
    }
  }

  public class MetricTaggingActionCheck extends CapabilityChecks implements IMetricActionPermissionsCheck {
    public MetricTaggingActionCheck(final List<Cap> requiredCapabilities) {
      super(requiredCapabilities, m_authorizationService);
    }

    @Override
    public boolean isEnabled() {
      return true;
    }
    @Override
    public boolean isAllowed(final IAuthenticatedUser user,
                             final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
                             final Metric metric,
                             final ISite site) {
      // Both conditions must hold: the required capabilities on the metric, which the map
      // registers as read, and the user's own add_tag capability. The add_tag check is made
      // separately through the authorization service.
      return isAllowed(capabilitiesUserHas) && m_authorizationService.userHasCapability(user, user.getUserId(), Cap.add_tag);
    }
  }

  public class MetricLaunchWebAuthoringCheck extends CapabilityChecks implements IMetricActionPermissionsCheck {
    public MetricLaunchWebAuthoringCheck(final List<Cap> requiredCapabilities) {
      super(requiredCapabilities, m_authorizationService);
    }

    @Override
    public boolean isEnabled() {
      return true;
    }
    @Override
    public boolean isAllowed(final IAuthenticatedUser user,
                             final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
                             final Metric metric,
                             final ISite site) {
      // The site's authoring flag is checked first. When authoring is disabled, the capability
      // check is skipped and the result is false.
      return site.isAuthoringEnabled() && isAllowed(capabilitiesUserHas);
    }
  }

  private Map<ContentAction, IMetricActionPermissionsCheck> m_actionPermissionCheckers = Maps.newHashMap();

  @PostConstruct
  public void initializeActionPermissionCheckers() {
    // Eight actions are registered here. Description and name changes both need write, while tag
    // changes need read plus add_tag, which is checked inside MetricTaggingActionCheck.
    m_actionPermissionCheckers.put(ContentAction.DELETE, new MetricCapabilityChecks(Collections.singletonList(Cap.delete)));
    m_actionPermissionCheckers.put(ContentAction.CHANGE_PERMISSIONS, new MetricCapabilityChecks(Collections.singletonList(Cap.change_permissions)));
    m_actionPermissionCheckers.put(ContentAction.CHANGE_OWNER, new MetricSetOwnerCheck());
    m_actionPermissionCheckers.put(ContentAction.CHANGE_PROJECT, new MetricCapabilityChecks(Collections.singletonList(Cap.change_hierarchy)));
    m_actionPermissionCheckers.put(ContentAction.ADD_REMOVE_TAGS, new MetricTaggingActionCheck(Collections.singletonList(Cap.read)));
    m_actionPermissionCheckers.put(ContentAction.CHANGE_DESCRIPTION, new MetricCapabilityChecks(Collections.singletonList(Cap.write)));
    m_actionPermissionCheckers.put(ContentAction.CHANGE_NAME, new MetricCapabilityChecks(Collections.singletonList(Cap.write)));
    m_actionPermissionCheckers.put(ContentAction.LAUNCH_WEB_AUTHORING, new MetricLaunchWebAuthoringCheck(Collections.singletonList(Cap.web_authoring)));
  }

  public Map<ContentAction, Boolean> getActionsMap(final IAuthenticatedUser user, final Metric metric) {
    // The user's capabilities on the metric are fetched once and shared by every check in the
    // loop.
    final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap = getUserCapabilities(user,
                                                                                                metric.getId(),
                                                                                                AuthorizableType.METRIC);

    final Map<ContentAction, Boolean> actions = Maps.newHashMap();
    final ISite site = m_siteService.getSite(user, metric.getSiteId());

    for (final Map.Entry<ContentAction, IMetricActionPermissionsCheck> entry : m_actionPermissionCheckers.entrySet()) {
        // isEnabled short-circuits isAllowed. For example, when change-owner is NotEnabled,
        // CHANGE_OWNER maps to false and no project lookup happens.
        actions.put(entry.getKey(), entry.getValue().isEnabled() && entry.getValue().isAllowed(user, capabilitiesMap, metric, site));
    }

    // SHARE is added after the loop and is always true, whatever the user's capabilities.
    actions.put(ContentAction.SHARE, true);

    return actions;
  }

  public boolean isActionEnabled(final ContentAction action) {
    // The action must be one of the registered eight. SHARE or any other unregistered action has
    // no entry, so get returns null and this call throws NullPointerException.
    return m_actionPermissionCheckers.get(action).isEnabled();
  }

  public boolean canPerformAction(final ContentAction action, final IAuthenticatedUser user, final int metricId) {
    // Service process users are allowed every action without loading the metric or its
    // capabilities.
    if (user.isServiceProcessUser()) {
      return true;
    }

    // The metric is looked up within the user's own site by id, and the result is cast to the
    // entity type that the checks expect.
    final Metric metric = (Metric)m_metricDao.findBySiteIdAndId(user.getSiteId(), metricId);
    final ISite site = m_siteService.getSite(user, metric.getSiteId());
    final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap = getUserCapabilities(user, metricId, AuthorizableType.METRIC);

    // SHARE is tested first, so it never reaches the map lookup, where it has no entry.
    return action == ContentAction.SHARE || m_actionPermissionCheckers.get(action).isAllowed(user, capabilitiesMap, metric, site);
  }

  public ContentType getContentType() {
    return ContentType.METRIC;
  }
}
