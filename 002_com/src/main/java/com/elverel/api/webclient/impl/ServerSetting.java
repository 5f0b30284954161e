/*
 * Pairs each public JSON name with an internal global setting and supports lookup in both
 * directions. getGlobalSetting and getName read an entry's fields, while fromString finds an entry
 * by its name through a static map. The static block fills that map after all constants are
 * constructed, so fromString works as soon as the class is initialized.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.Maps;
import com.elverel.core.configuration.GlobalSetting.Setting;

import java.util.Map;

/**
 * Enum that maps user friendly setting names (for viewing/editing via the
 * JSON API) to the internal global settings.
 */
enum ServerSetting {
  /**
   * The first argument is the name that fromString matches and getName returns; the second is the
   * internal setting it stands for.
   */
  EMBEDDED_CREDENTIALS("embeddedCredentialsEnabled", Setting.EMBEDDED_CREDENTIALS),

  ALLOW_SCHEDULING("schedulingEnabled", Setting.ALLOW_SCHEDULING),

  REMEMBER_PASSWORDS_FOREVER("savedPasswordsEnabled", Setting.REMEMBER_PASSWORDS_FOREVER),
  REMEMBER_ACCESS_TOKENS_FOREVER("savedAccessTokensEnabled", Setting.REMEMBER_ACCESS_TOKENS_FOREVER),
  ENABLE_GUEST("guestEnabled", Setting.ENABLE_GUEST),

  START_PAGE_URI("defaultStartPage", Setting.START_PAGE_URI),
  LANGUAGE_ID("defaultLanguage", Setting.LANGUAGE_ID),
  LOCALE_ID("defaultLocale", Setting.LOCALE_ID),
  ENABLE_REFRESH_TOKENS("refreshTokensEnabled", Setting.ENABLE_REFRESH_TOKENS),

  PERSONAL_SANDBOX_ENABLED("personalSandboxEnabled", Setting.PERSONAL_SANDBOX_ENABLED),
  PERSONAL_SANDBOX_BY_DEFAULT_ENABLED(
      "personalSandboxByDefaultEnabled",
      Setting.PERSONAL_SANDBOX_BY_DEFAULT_ENABLED),
  SIGN_IN_NOTE_TEXT("signInNoteText", Setting.SIGN_IN_NOTE_TEXT),
  SIGN_IN_NOTE_URL("signInNoteUrl", Setting.SIGN_IN_NOTE_URL),

  RUN_NOW_ENABLED("runNowEnabled", Setting.RUN_NOW_ENABLED),
  LINKED_TASKS_ENABLED("linkedTaskSchedulingEnabled", Setting.LINKED_TASKS_ENABLED),
  LINKED_TASK_RUN_NOW_ENABLED("linkedTaskRunNowEnabled", Setting.LINKED_TASK_RUN_NOW_ENABLED),

  FLOW_PARAMETERS_ENABLED("flowParametersEnabled", Setting.FLOW_PARAMETERS_ENABLED),
  FLOW_PARAMETERS_ANY_TYPE_ENABLED(
      "flowParametersAnyTypeEnabled",
      Setting.FLOW_PARAMETERS_ANY_TYPE_ENABLED);

  private final String m_name;
  private final Setting m_setting;
  /**
   * Keyed by the public name; if two constants shared a name, the later one in declaration order
   * would overwrite the earlier, so names must stay unique.
   */
  private static final Map<String, ServerSetting> NAME_TO_SETTING = Maps.newHashMap();

  static {
    // The map is filled here rather than in the constructor because an enum constructor cannot
    // read this non-constant static field, which is not yet set while the constants are built.
    for (ServerSetting adminSetting: ServerSetting.values()) {
      NAME_TO_SETTING.put(adminSetting.m_name, adminSetting);
    }
  }

  ServerSetting(String name, Setting setting) {
    m_name = name;
    m_setting = setting;
  }

  public Setting getGlobalSetting() {
    return m_setting;
  }

  /**
   * Case-sensitive exact match that returns null for unknown names; for example,
   * "schedulingEnabled" gives ALLOW_SCHEDULING but "SchedulingEnabled" gives null.
   */
  public static ServerSetting fromString(String name) {
    return NAME_TO_SETTING.get(name);
  }

  public String getName() {
    return m_name;
  }
}
