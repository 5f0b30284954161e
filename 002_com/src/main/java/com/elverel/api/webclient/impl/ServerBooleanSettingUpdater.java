/*
 * Updates boolean server-wide settings named by their JSON-facing ServerSetting names, and
 * publishes the set of names accepted for boolean updates. The constructor walks every
 * ServerSetting once, keeps those whose global setting has BOOLEAN type and is not in the excluded
 * list, and freezes their names into an immutable set. updateServerSetting resolves a name through
 * ServerSetting.fromString, then writes the value through the global setting service, turning
 * lookup failures into domain exceptions.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.ImmutableSet;
import com.elverel.api.webclient.util.IServerSettingUpdater;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.exception.ServerErrorException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServerBooleanSettingUpdater implements IServerSettingUpdater<Boolean> {

  private final IGlobalSettingService m_globalSettingService;
  private final Collection<String> m_validNames;

  /**
   * Boolean-typed settings left out of the valid-name set; each of them still has its own
   * ServerSetting entry.
   */
  private static final List<GlobalSetting.Setting> S_EXCLUDED_SETTINGS = Arrays.asList(
      GlobalSetting.Setting.ENABLE_GUEST,
      GlobalSetting.Setting.ENABLE_REFRESH_TOKENS,
      GlobalSetting.Setting.LINKED_TASKS_ENABLED,
      GlobalSetting.Setting.LINKED_TASK_RUN_NOW_ENABLED,
      GlobalSetting.Setting.FLOW_PARAMETERS_ENABLED,
      GlobalSetting.Setting.FLOW_PARAMETERS_ANY_TYPE_ENABLED
  );

  @Autowired
  public ServerBooleanSettingUpdater(
      IGlobalSettingService globalSettingService) {
    m_globalSettingService = globalSettingService;

    ImmutableSet.Builder<String> settingsBuilder = ImmutableSet.builder();

    // Example: guestEnabled maps to ENABLE_GUEST, which is excluded, so it is dropped;
    // schedulingEnabled is added only if ALLOW_SCHEDULING has type BOOLEAN.
    for (ServerSetting setting : ServerSetting.values()) {
      GlobalSetting.Setting gSetting = setting.getGlobalSetting();
      boolean isBoolSetting = (gSetting.type == GlobalSetting.Type.BOOLEAN);

      if (isBoolSetting && !S_EXCLUDED_SETTINGS.contains(gSetting)) {
        settingsBuilder.add(setting.getName());
      }
    }

    // Built once per instance; getValidSettingNames returns this immutable set directly, so
    // callers cannot alter it.
    m_validNames = settingsBuilder.build();
  }

  @Override
  public void updateServerSetting(
      IAuthenticatedUser user,
      String settingName,
      Boolean updatedSetting) {
    ServerSetting setting = ServerSetting.fromString(settingName);
    // fromString returns null for any name without a ServerSetting entry, including a null name,
    // so that case becomes a not-found error rather than a NullPointerException later on.
    if (setting == null) {
      throw new ContentNotFoundException(GlobalSetting.class,
          "Unknown setting: " + settingName);
    }
    GlobalSetting.Setting s = setting.getGlobalSetting();
    // A NoSuchElementException from the setting service is rethrown as a server error naming the
    // requested setting; other exceptions propagate unchanged.
    try {
      m_globalSettingService.setBoolean(user, s, updatedSetting);
    } catch (NoSuchElementException e) {
      throw new ServerErrorException(
          String.format("Server setting '%s' does not exist", settingName));
    }
  }

  @Override
  public Collection<String> getValidSettingNames() {
    return m_validNames;
  }
}
