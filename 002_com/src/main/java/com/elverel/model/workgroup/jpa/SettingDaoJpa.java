/*
 * Reads a setting from global_settings with one native query, taking default_value when the row's
 * value column is NULL.
 */
package com.elverel.model.workgroup.jpa;

import com.elverel.model.workgroup.dao.ISettingDao;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * {@link ISettingDao} on the repository's global_settings table (name, value, default_value).
 */
@Repository
public class SettingDaoJpa implements ISettingDao
{
    @PersistenceContext
    private EntityManager m_entityManager;

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public String findValueByName(String name)
    {
        // A single-column native query returns plain column values, so each list element is the
        // COALESCE result itself, not an array.
        @SuppressWarnings("unchecked")
        List<Object> values = m_entityManager.createNativeQuery(
                "SELECT COALESCE(value, default_value) FROM global_settings WHERE name = ?1")
                .setParameter(1, name)
                .getResultList();
        // No matching row, or a row with both columns NULL, gives null; when several rows match,
        // the first one returned is used.
        return values.isEmpty() || values.get(0) == null ? null : values.get(0).toString();
    }
}
