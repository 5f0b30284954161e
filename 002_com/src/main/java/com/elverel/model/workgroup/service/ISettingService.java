package com.elverel.model.workgroup.service;

/**
 * Creates and changes the repository's named settings.
 */
public interface ISettingService
{
    /**
     * Stores a new value for an existing setting.
     *
     * @throws IllegalArgumentException when there is no setting of that name
     */
    void setValue(String name, String value);

    /**
     * Creates a setting of the given type with its first value.
     */
    void createSetting(String name, String type, String description, String displayName, String value);
}
