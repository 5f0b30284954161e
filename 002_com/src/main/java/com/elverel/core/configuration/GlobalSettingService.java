/*
 * Reads and writes server-wide settings with native SQL against global_settings through the
 * caller's persistence context. Reads coalesce a row's value with its default_value, so a row
 * without a value yields its default and a missing row yields null, which each getter turns into
 * its own fallback. Every write goes through write, which updates the row and inserts one only
 * when nothing was updated. Setters that take a user first pass checkMayChange. Read methods run
 * read-only and writes roll back on any exception; both join the caller's transaction or open one.
 */
package com.elverel.core.configuration;

import com.elverel.core.configuration.GlobalSetting.Setting;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * {@link IGlobalSettingService} on the repository's global_settings table (name, value,
 * default_value). A setting without a row, or with no value, has its default value; a timestamp
 * setting holds milliseconds since the epoch (UTC). Only system administrators and service
 * processes change settings.
 */
@Service
public class GlobalSettingService implements IGlobalSettingService
{
    @PersistenceContext
    private EntityManager m_entityManager;

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public boolean getBoolean(Setting setting)
    {
        // A missing row or null value reaches parseBoolean as null and reads as false.
        return Boolean.parseBoolean(read(setting));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public String getString(Setting setting, String defaultValue)
    {
        // A null setting skips the query and gives defaultValue, as does a setting whose row and
        // default are both empty.
        String value = setting == null ? null : read(setting);
        return value == null ? defaultValue : value;
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public Map<Setting, String> getSettings(Collection<Setting> settings)
    {
        Map<Setting, String> result = new EnumMap<>(Setting.class);
        // Returns without querying for an empty request, so the IN clause never gets an empty
        // list.
        if (settings.isEmpty())
        {
            return result;
        }
        List<String> names = settings.stream().map(s -> s.name).collect(Collectors.toList());
        @SuppressWarnings("unchecked")
        List<Object[]> rows = m_entityManager.createNativeQuery(
                "SELECT name, COALESCE(value, default_value) FROM global_settings WHERE name IN (?1)")
                .setParameter(1, names)
                .getResultList();
        // Settings without a row are left out of the map rather than mapped to null. A row whose
        // value and default are both null maps to null, which EnumMap accepts. Row names no
        // constant knows are skipped.
        for (Object[] row : rows)
        {
            Setting setting = Setting.fromString((String) row[0]);
            if (setting != null)
            {
                result.put(setting, row[1] == null ? null : row[1].toString());
            }
        }
        return result;
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public boolean isSettingLaterThanNow(Setting setting)
    {
        String value = read(setting);
        // A missing, blank or non-numeric value counts as not later than now, rather than failing.
        if (value == null || value.trim().isEmpty())
        {
            return false;
        }
        try
        {
            // The stored text is milliseconds since the epoch. A value of 5000 lies in the past
            // and gives false; one above the current clock gives true.
            return Long.parseLong(value.trim()) > System.currentTimeMillis();
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setBoolean(IAuthenticatedUser user, Setting setting, boolean value)
    {
        // Stored as "true" or "false", the form getBoolean parses back.
        setString(user, setting, Boolean.toString(value));
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setString(IAuthenticatedUser user, Setting setting, String value)
    {
        checkMayChange(user);
        write(setting, value);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int updateTimestampToNowPlus(Setting setting, long millis)
    {
        // Takes no user, so it does not call checkMayChange. For example, millis 60000 stores the
        // current millisecond clock plus 60000 as decimal text, and a negative millis stores a
        // past time, which isSettingLaterThanNow then reads as false.
        return write(setting, Long.toString(System.currentTimeMillis() + millis));
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void resetToDefault(IAuthenticatedUser user)
    {
        checkMayChange(user);
        // Touches every row. A row with no default_value ends with a null value, which reads back
        // as a missing setting.
        m_entityManager.createNativeQuery("UPDATE global_settings SET value = default_value, updated_at = NOW()")
                .executeUpdate();
    }

    private String read(Setting setting)
    {
        @SuppressWarnings("unchecked")
        List<Object> values = m_entityManager.createNativeQuery(
                "SELECT COALESCE(value, default_value) FROM global_settings WHERE name = ?1")
                .setParameter(1, setting.name)
                .getResultList();
        // An empty result and a null coalesced value both become null, which the callers treat as
        // "no value".
        return values.isEmpty() || values.get(0) == null ? null : values.get(0).toString();
    }

    private int write(Setting setting, String value)
    {
        int updated = m_entityManager.createNativeQuery(
                "UPDATE global_settings SET value = ?1, updated_at = NOW() WHERE name = ?2")
                .setParameter(1, value)
                .setParameter(2, setting.name)
                .executeUpdate();
        // Update first, then insert, so an existing row keeps its default_value and created_at. A
        // new row gets only name, type and value.
        if (updated == 0)
        {
            updated = m_entityManager.createNativeQuery(
                    "INSERT INTO global_settings (name, setting_type, value, created_at, updated_at) VALUES (?1, ?2, ?3, NOW(), NOW())")
                    .setParameter(1, setting.name)
                    .setParameter(2, setting.type.name().toLowerCase())
                    .setParameter(3, value)
                    .executeUpdate();
        }
        // The row count of whichever statement ran last: the update's count when a row existed,
        // otherwise the insert's.
        return updated;
    }

    private static void checkMayChange(IAuthenticatedUser user)
    {
        // A null user is refused. Otherwise, a system administrator or a service process user may
        // change settings, and anyone else gets PermissionDeniedException.
        if (user == null || !(user.isSystemAdmin() || user.isServiceProcessUser()))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system administrator may change global settings");
        }
    }
}
