/*
 * Writes settings to global_settings with native SQL in read-write transactions that roll back on
 * any exception. setValue changes an existing row and fails when none matched. createSetting
 * inserts a new row whose timestamps come from the database's NOW().
 */
package com.elverel.model.workgroup.service;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * {@link ISettingService} on the repository's global_settings table. That table holds a setting's
 * name, type and value; the description and display name given at creation have no column there
 * and are not kept.
 */
@Service
public class SettingService implements ISettingService
{
    @PersistenceContext
    private EntityManager m_entityManager;

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setValue(String name, String value)
    {
        // executeUpdate returns the number of rows changed, so 0 means no row carries that name.
        int updated = m_entityManager.createNativeQuery(
                "UPDATE global_settings SET value = ?1, updated_at = NOW() WHERE name = ?2")
                .setParameter(1, value)
                .setParameter(2, name)
                .executeUpdate();
        if (updated == 0)
        {
            throw new IllegalArgumentException("No setting named '" + name + "'");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void createSetting(String name, String type, String description, String displayName, String value)
    {
        // No existence check comes first. The type is lower-cased before storage, so "BOOLEAN" is
        // stored as "boolean", and a null type is stored as null.
        m_entityManager.createNativeQuery(
                "INSERT INTO global_settings (name, setting_type, value, created_at, updated_at) VALUES (?1, ?2, ?3, NOW(), NOW())")
                .setParameter(1, name)
                .setParameter(2, type == null ? null : type.toLowerCase())
                .setParameter(3, value)
                .executeUpdate();
    }
}
