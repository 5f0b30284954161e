package com.elverel.domain.usernotifications.services.settings.dao;

import java.util.Optional;

/**
 * Used for the simple settings. A generic key value based dao.
 * @param <T> Target Class
 *
 */
public interface ISimpleSettingsDao<T extends ISettingsTarget> {

    void set(T target, String key, String value);

    /**
     * Empty means no value is stored for this target and key.
     */
    Optional<String> get(T target, String key);

    void delete(T target, String key);
}
