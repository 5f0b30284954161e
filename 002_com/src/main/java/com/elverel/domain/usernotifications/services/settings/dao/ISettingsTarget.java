/*
 * Names the settings table and the owner columns, with their values, for one target.
 */
package com.elverel.domain.usernotifications.services.settings.dao;

import java.util.Map;

public interface ISettingsTarget {
    String getTableName();

    Map<String, Object> getParameters();
}
