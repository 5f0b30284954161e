/*
 * Stores mobile security settings as JSON text, one row per setting key, either for the whole
 * server or for a single site. The persist methods encode each setting with encodeToJson and then
 * update the row for that key if one exists or create a new one. The read methods load every row,
 * decode each value with decodeJson and return a map keyed by the stored key. Both paths share the
 * two injected DAOs and the same JSON codec, so stored values must stay readable as
 * SecuritySetting.
 */
package com.elverel.domain.mobilesecurity.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.domain.mobilesecurity.SecuritySetting;
import com.elverel.domain.mobilesecurity.dao.IMobileServerSecuritySettingsDao;
import com.elverel.domain.mobilesecurity.dao.IMobileSiteSecuritySettingsDao;
import com.elverel.domain.mobilesecurity.entity.ServerSecuritySetting;
import com.elverel.domain.mobilesecurity.entity.SiteSecuritySetting;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * This service is used to persist mobile security settings into database
 */
@Component
public class MobileSecuritySettingsService implements IMobileSecuritySettingsService {

    /**
     * DAO to handle server level settings
     */
    private final IMobileServerSecuritySettingsDao m_settingsServerDao;

    /**
     * DAO to handle site level settings
     */
    private final IMobileSiteSecuritySettingsDao m_settingsSiteDao;
    
    private final Logger m_logger = LoggerFactory.getLogger(MobileSecuritySettingsService.class); 
    
    /**
     * Both DAOs are injected through the constructor, which lets the fields be final.
     */
    @Autowired
    public MobileSecuritySettingsService(IMobileServerSecuritySettingsDao serverSettingsDao, IMobileSiteSecuritySettingsDao siteSettingsDao) {
        m_settingsServerDao = serverSettingsDao;
        m_settingsSiteDao = siteSettingsDao;
    }    

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void persistServerSettings(Iterable<SecuritySetting> settings) {
        for (SecuritySetting setting : settings) {
            String encodedSetting = encodeToJson(setting);
            // The lookup uses only the setting's key, so each key has at most one server row that
            // later calls overwrite.
            Optional<ServerSecuritySetting> exisitingEntitySetting = m_settingsServerDao.get(setting.getKey());
            if (exisitingEntitySetting.isPresent()) {
                // The existing entity is changed in place and is not passed to persist again; only
                // new rows go through persist.
                exisitingEntitySetting.get().setValue(encodedSetting);
            } else {
                ServerSecuritySetting entitySetting = new ServerSecuritySetting();
                entitySetting.setKey(setting.getKey());
                entitySetting.setValue(encodedSetting);
                m_settingsServerDao.persist(entitySetting);
            }
        }
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Map<String, SecuritySetting> getForServer() {
        Map<String, ServerSecuritySetting> entitySettings = m_settingsServerDao.get();
        Map<String, SecuritySetting> securitySettings = new HashMap<String, SecuritySetting>();

        for (ServerSecuritySetting setting : entitySettings.values()) {
            // A row whose JSON cannot be read is skipped rather than failing the whole read; for
            // rows A, B and C where B is corrupt, the map holds only A and C.
            SecuritySetting decodedSetting = decodeJson(setting.getValue());
            if (decodedSetting != null) {
                // The map key comes from the stored row, not from the decoded setting.
                securitySettings.put(setting.getKey(), decodedSetting);
            }
        }

        return securitySettings;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void persistSiteSettings(Integer siteId, Iterable<SecuritySetting> settings) {
        for (SecuritySetting setting : settings) {
            String encodedSetting = encodeToJson(setting);
            SiteSecuritySetting entitySetting;
            // Rows are matched on the pair of site id and key, so the same key can hold different
            // values for different sites.
            Optional<SiteSecuritySetting> exisitingEntitySetting = m_settingsSiteDao.get(siteId, setting.getKey());
            if (exisitingEntitySetting.isPresent()) {
                entitySetting = exisitingEntitySetting.get();
                entitySetting.setValue(encodedSetting);
            } else {
                entitySetting = new SiteSecuritySetting();
                entitySetting.setKey(setting.getKey());
                entitySetting.setValue(encodedSetting);
                // The site id is set only on new rows; found rows already belong to this site
                // through the lookup.
                entitySetting.setSite(siteId);
                m_settingsSiteDao.persist(entitySetting);
            }

        }
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Map<String, SecuritySetting> getForSite(Integer siteId) {
        // Only rows for the given site are read; server-level rows are not merged in.
        Map<String, SiteSecuritySetting> entitySettings = m_settingsSiteDao.get(siteId);
        Map<String, SecuritySetting> securitySettings = new HashMap<String, SecuritySetting>();

        for (SiteSecuritySetting setting : entitySettings.values()) {
            SecuritySetting decodedSetting = decodeJson(setting.getValue());
            if (decodedSetting != null) {
                securitySettings.put(setting.getKey(), decodedSetting);
            }
        }

        return securitySettings;
    }

    /**
     * Encode security setting object to JSON
     *
     * @param setting security setting entity
     * @return JSON representation of security setting entity
     */
    String encodeToJson(SecuritySetting setting) {
        // A new mapper is built on each call, so this method keeps no state between calls.
        ObjectMapper objectMapper = new ObjectMapper();
        StringWriter writer = new StringWriter();

        try {
            objectMapper.writeValue(writer, setting);
        } catch (IOException e) {
            m_logger.error(e.toString());
            // The checked error is rethrown unchecked so the calling persist method stops and its
            // transaction rolls back instead of storing a partial value.
            throw new IllegalStateException(e);
        }

        return writer.toString();
    }

    /**
     * Decode JSON to security setting entity
     *
     * @param json JSON representation of security setting entity
     * @return Security setting entity object or null
     */
    SecuritySetting decodeJson(String json) {
        SecuritySetting setting = null;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            setting = objectMapper.readValue(json, SecuritySetting.class);

        } catch (JsonProcessingException e) {
            // Only JSON parse and mapping errors are caught here; they are logged and null is
            // returned, which the read methods treat as a row to leave out.
            m_logger.error(e.toString());
        } 

        return setting;
    }
}
