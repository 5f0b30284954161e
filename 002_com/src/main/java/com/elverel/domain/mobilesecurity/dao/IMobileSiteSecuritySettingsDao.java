/*
 * Storage contract for security settings scoped to a site, where each lookup takes a site id and
 * either one key or returns every key for it.
 */
package com.elverel.domain.mobilesecurity.dao;

import com.elverel.domain.mobilesecurity.entity.SiteSecuritySetting;

import java.util.Map;
import java.util.Optional;

public interface IMobileSiteSecuritySettingsDao {
    void persist(SiteSecuritySetting setting);

    Optional<SiteSecuritySetting> get(Integer site, String key);

    Map<String, SiteSecuritySetting> get(Integer site);

    void remove(SiteSecuritySetting newSetting);
}
