/*
 * Gives user audit helpers builders that start with SUCCESS status, and leaves exception handling
 * and recording to subclasses. The feature flag service passed to the constructor backs a check
 * that both permission-related server flags are on.
 */
package com.elverel.auditing;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.user.IAuthenticatedUser;

public abstract class BaseUserAuditHistoryEventHelpers implements IUserAuditHistoryEventHelpers{

  private final IAppConfig m_app;
  private final IFeatureFlagService m_featureFlagService;

  public BaseUserAuditHistoryEventHelpers(IAppConfig app, IFeatureFlagService featureFlagService) {
    m_app = app;
    m_featureFlagService = featureFlagService;
  }

  @Override
  public IUserAuditHistoryEventBuilder getUserAuditHistoryEventBuilder(IAuditHistoryEventData eventData) {
    // Each call creates a new builder, so callers never share builder state; the SUCCESS status
    // can later be replaced, for example by withException.
    return new UserAuditHistoryEventV1Builder()
                  .withStatus(AuditHistoryEventStatus.SUCCESS)
                  .withEventData(eventData);
  }

  /**
   * Same as the overload above, but the event data is left unset for the caller to supply.
   */
  public IUserAuditHistoryEventBuilder getUserAuditHistoryEventBuilder() {
    return new UserAuditHistoryEventV1Builder()
      .withStatus(AuditHistoryEventStatus.SUCCESS);
  }

  @Override
  public abstract void handleException(IAuditHistoryEventBuilder builder, Exception e);

  @Override
  public abstract void record(IAuthenticatedUser currentUser, IUserAuditHistoryEventBuilder builder);

  /**
   * Returns true only when both flags are enabled for the server; because && short-circuits, the
   * second flag is not queried when the first is off.
   */
  protected boolean isPermissionsAuditHistoryFlagOn() {
    return m_featureFlagService.isEnabledForServer("PermissionsAuditHistory") &&
      m_featureFlagService.isEnabledForServer("EffectivePermissionsAuditHistory");
  }

}
