package com.elverel.model.workgroup.dao;

/**
 * Reads the repository's named settings (the global_settings table).
 */
public interface ISettingDao
{
    /**
     * The value stored under the given name (its default value when it has none), or null when
     * there is no setting of that name.
     */
    String findValueByName(String name);
}
