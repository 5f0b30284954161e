/*
 * Storage contract for server-wide security settings: save one, find one by key, load all of them
 * keyed by key, and delete one.
 */
package com.elverel.domain.mobilesecurity.dao;

import com.elverel.domain.mobilesecurity.entity.ServerSecuritySetting;

import java.util.Map;
import java.util.Optional;

public interface IMobileServerSecuritySettingsDao {
    void persist(ServerSecuritySetting setting);

    Optional<ServerSecuritySetting> get(String key);

    Map<String, ServerSecuritySetting> get();

    void remove(ServerSecuritySetting newSetting);
}
