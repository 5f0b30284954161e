/*
 * Reads, writes and deletes string settings at three scopes, using one DAO per scope. Each method
 * builds a scope key and passes it, with the setting key, to the matching DAO: a user-and-site
 * pair, a site id, or a server key built with no arguments. The batch user methods loop over the
 * single-user methods, so every item runs inside the batch call's transaction. The only state held
 * is the three injected DAOs.
 */
package com.elverel.domain.usernotifications.services.settings;

import com.elverel.domain.usernotifications.interfaces.settings.ISimpleSettingsService;
import com.elverel.domain.usernotifications.services.settings.dao.ISimpleSettingsDao;
import com.elverel.domain.usernotifications.services.settings.dao.SimpleSettingsDaoJpa;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stores simple key/value settings per user, per site and for the whole server.
 * Transaction handling and site isolation are woven in by compile-time aspects.
 */
@Component
public class SimpleSettingsService implements ISimpleSettingsService {
    /**
     * Each DAO is typed by its scope key, so the compiler stops a user key from being passed to
     * the site or server store; all three are set once in the constructor.
     */
    private final ISimpleSettingsDao<SimpleSettingsDaoJpa.SettingsUser> m_userSettingsDao;
    private final ISimpleSettingsDao<SimpleSettingsDaoJpa.SettingsSite> m_siteSettingsDao;
    private final ISimpleSettingsDao<SimpleSettingsDaoJpa.SettingsServer> m_serverSettingsDao;

    @Autowired
    public SimpleSettingsService(
            ISimpleSettingsDao<SimpleSettingsDaoJpa.SettingsUser> userSettingsDao,
            ISimpleSettingsDao<SimpleSettingsDaoJpa.SettingsSite> siteSettingsDao,
            ISimpleSettingsDao<SimpleSettingsDaoJpa.SettingsServer> serverSettingsDao) {
        m_userSettingsDao = userSettingsDao;
        m_siteSettingsDao = siteSettingsDao;
        m_serverSettingsDao = serverSettingsDao;
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void setForUser(String settingKey, String settingValue, int siteId, int userId) {
        // The key takes the user id first and the site id second, the reverse of this method's
        // parameter order, so swapping them here would address a different user.
        final SimpleSettingsDaoJpa.SettingsUser target = new SimpleSettingsDaoJpa.SettingsUser(userId, siteId);
        m_userSettingsDao.set(target, settingKey, settingValue);
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void setForUsers(String settingKey, int siteId, Map<Integer, String> mapUserIdToSettingValue) {
        // Each entry is written through setForUser. Under Propagation.REQUIRED with rollbackFor =
        // Exception.class, an exception for any user leaves forEach and rolls back the writes
        // already made for earlier users. An empty map writes nothing.
        mapUserIdToSettingValue.keySet().forEach(userId -> setForUser(settingKey, mapUserIdToSettingValue.get(userId), siteId, userId));
    }

    /**
     * A read-only transaction that joins the caller's transaction when one is already open.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public Optional<String> getForUser(String settingKey, int siteId, int userId) {
        final SimpleSettingsDaoJpa.SettingsUser target = new SimpleSettingsDaoJpa.SettingsUser(userId, siteId);
        return m_userSettingsDao.get(target, settingKey);
    }

    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public Map<Integer, String> getForUsers(String settingKey, int siteId, Collection<Integer> userIds) {
        // Get the value of the setting for all the provided users and map back to [userId -> settingValue]
        Map<Integer, String> result = userIds.stream()
                .map(userId -> new AbstractMap.SimpleEntry<>(userId, getForUser(settingKey, siteId, userId)))
                .filter(entry -> entry.getValue().isPresent())
                .collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, entry -> entry.getValue().get()));

        // Users with no stored value are left out rather than mapped to null: for ids [3, 7] where
        // only 7 has a value, the map holds just 7. If a user id with a value is listed twice,
        // Collectors.toMap throws IllegalStateException on the duplicate key.
        return result;
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void deleteForUser(String settingKey, int siteId, int userId) {
        final SimpleSettingsDaoJpa.SettingsUser target = new SimpleSettingsDaoJpa.SettingsUser(userId, siteId);
        m_userSettingsDao.delete(target, settingKey);
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void deleteForUsers(String settingKey, int siteId, Collection<Integer> userIds) {
        // Deletes one user at a time in this transaction, so a failure on any id undoes the
        // deletes already made. An empty collection deletes nothing.
        userIds.forEach(userId -> deleteForUser(settingKey, siteId, userId));
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void setForSite(String settingKey, String settingValue, int siteId) {
        final SimpleSettingsDaoJpa.SettingsSite settingsSite = new SimpleSettingsDaoJpa.SettingsSite(siteId);
        m_siteSettingsDao.set(settingsSite, settingKey, settingValue);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public Optional<String> getForSite(String settingKey, int siteId) {
        final SimpleSettingsDaoJpa.SettingsSite settingsSite = new SimpleSettingsDaoJpa.SettingsSite(siteId);
        return m_siteSettingsDao.get(settingsSite, settingKey);
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void setForServer(String settingKey, String settingValue) {
        // The server scope key has no arguments, so every server-level call with the same setting
        // key addresses the same entry.
        final SimpleSettingsDaoJpa.SettingsServer serverSiteId = new SimpleSettingsDaoJpa.SettingsServer();
        m_serverSettingsDao.set(serverSiteId, settingKey, settingValue);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public Optional<String> getForServer(String settingKey) {
        final SimpleSettingsDaoJpa.SettingsServer serverSiteId = new SimpleSettingsDaoJpa.SettingsServer();
        return m_serverSettingsDao.get(serverSiteId, settingKey);
    }
}
