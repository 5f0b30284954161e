package com.elverel.domain.content.flows;

/**
 * Interface for a flow user setting.
 */
public interface IFlowUserSettings {
  int getUserId();

  int getSiteId();

  int getFlowId();

  /**
   * Value set through IFlowService.setFlowUserSettingEmbedMode for this user, site and flow.
   */
  boolean getShouldEmbedCredentials();
}
