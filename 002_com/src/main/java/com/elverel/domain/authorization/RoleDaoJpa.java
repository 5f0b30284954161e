/*
 * JPA repository that loads all roles in display order, with a Hibernate session filter limiting
 * the loaded capabilities to the given ids.
 */
package com.elverel.domain.authorization;

import com.elverel.core.basedao.BaseDaoJpa;

import java.util.List;

import org.hibernate.Session;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class RoleDaoJpa extends BaseDaoJpa<com.elverel.domain.authorization.entity.Role> implements IRoleDao {

    public RoleDaoJpa() {
        super(com.elverel.domain.authorization.entity.Role.class);
    }

    @Override
    @Transactional
    public List<com.elverel.domain.authorization.entity.Role> getAllRolesInDisplayOrder(List<Integer> knownCapabilityIds) {
        // The transaction opened here also covers the private helper, so the flush and filter run
        // in the same session as the query.
        return getAllRolesInDisplayOrderInternal(knownCapabilityIds);
    }

    private List<com.elverel.domain.authorization.entity.Role> getAllRolesInDisplayOrderInternal(List<Integer> knownCapabilityIds) {
        m_entityManager.flush(); // flush EM before enabling any filters
        Session session = m_entityManager.unwrap(Session.class);
        // Hibernate filters stay enabled on the session after this returns, so later queries in
        // the same session are also restricted to these capability ids.
        session.enableFilter("filterCapabilities").setParameterList("capabilities", knownCapabilityIds);
        return queryForMultipleResults("SELECT r FROM Role r ORDER BY r.displayOrder", new Object[0]);
    }

}
