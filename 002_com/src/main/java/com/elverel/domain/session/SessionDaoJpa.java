/*
 * Reads, updates and deletes session rows for the session DAO interface. It uses JPQL on the
 * Session entity for simple filters and native SQL on the sessions, users and system_users tables
 * where a delete must join through a session's user. Every delete method and updateOAuthState
 * flush the entity manager first, so pending entity changes reach the database before the bulk
 * statement runs. Bulk statements bypass the persistence context, so Session objects already
 * loaded are not updated by them. Both update methods also set updatedAt, which feeds the age
 * check in deleteSessionsUpdatedBefore.
 */
package com.elverel.domain.session;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.session.entity.Session;
import com.elverel.domain.user.SystemUserId;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

@Repository
public class SessionDaoJpa extends BaseDaoJpa<Session> implements ISessionDao {

    public SessionDaoJpa() {
        super(Session.class);
    }

    @Override
    public Session findBySessionId(String sessionId) {
        TypedQuery<Session> query = m_entityManager
                .createQuery(" SELECT s FROM Session s "
                        + " WHERE s.sessionId = :session", Session.class)
                .setParameter("session", sessionId);
        // getResultList avoids the exception that getSingleResult throws on zero rows. No match
        // returns null, and if several rows share the session id, whichever row the query lists
        // first is returned.
        final List<Session> l = query.getResultList();
        if (!l.isEmpty()) {
            return l.get(0);
        }
        return null;
    }

    @Override
    public void updateVizqlSessionInformationById(Integer id, String info) {
        Query query = m_entityManager
                .createQuery(
                        " UPDATE Session s "
                                + " SET s.vizqlSharedData = :info, "
                                + " s.updatedAt = CURRENT_TIMESTAMP"
                                + " WHERE s.id = :id")
                .setParameter("info", info)
                .setParameter("id", id);
        query.executeUpdate();
    }

    @Override
    public void deleteAllOtherSessions(Integer id) {
        m_entityManager.flush();

        Query query = m_entityManager
                .createQuery(
                        " DELETE FROM Session s "
                                + " WHERE s.id !=  :id")
                .setParameter("id", id);
        query.executeUpdate();
    }

    @Override
    public void deleteAllSessions() {
        m_entityManager.flush();

        Query query = m_entityManager
                .createQuery(
                        " DELETE FROM Session s ");
        query.executeUpdate();
    }

    @Override
    public void deleteAllUserSessions(Integer userId) {
        m_entityManager.flush();

        Query query = m_entityManager
                .createQuery(" DELETE from Session s "
                        + " WHERE s.userId = :userId ");
        query.setParameter("userId", userId);
        query.executeUpdate();
    }

    /* @see ISessionDao#deleteAllSystemUserSessions(SystemUserId) */
    @Override
    public void deleteAllSystemUserSessions(SystemUserId systemUserId) {
        m_entityManager.flush();

        // The subquery selects the ids of sessions belonging to every users row linked to that
        // system user, and the outer delete removes exactly those.
        String query = "DELETE FROM sessions WHERE id in (SELECT sessions.id from sessions INNER JOIN users ON users.id = sessions.user_id "
                + "WHERE users.system_user_id = :systemUserId)";
        Query q = m_entityManager.createNativeQuery(query);
        q.setParameter("systemUserId", systemUserId.unsafeToInt()); // delete admin & workgroup
                                                                    // user all sessions
        q.executeUpdate();
    }

    @Override
    public int deleteSessionsUpdatedBefore(Date date) {
        m_entityManager.flush();

        // The comparison is strict, so a session updated exactly at date is kept. The returned
        // count is the number of rows deleted.
        Query query = m_entityManager
                .createQuery("DELETE FROM Session s WHERE s.updatedAt < :date");
        query.setParameter("date", date);

        return query.executeUpdate();
    }

    @Override
    public int deleteSessionsCreatedBefore(Date date) {
        m_entityManager.flush();

        Query query = m_entityManager
                .createQuery("DELETE FROM Session s WHERE s.createdAt < :date");
        query.setParameter("date", date);

        return query.executeUpdate();
    }

    @Override
    public void deleteAllSiteSessions(Integer siteId, boolean includingSystemAdmins) {
        m_entityManager.flush();

        String includingSystemAdminsQuery =
                "DELETE FROM sessions WHERE id in (SELECT sessions.id from sessions INNER JOIN users ON users.id = sessions.user_id "
                        + "WHERE users.site_id = :siteId)";

        // Besides the admin_level filter, this inner join skips sessions whose user has no
        // matching system_users row, so those sessions survive as well.
        String excludingSystemAdminsQuery =
                "DELETE FROM sessions WHERE id in (SELECT sessions.id from sessions INNER JOIN users ON users.id = sessions.user_id "
                        + "INNER JOIN system_users ON users.system_user_id = system_users.id "
                        + "WHERE users.site_id = :siteId AND system_users.admin_level <> 10)";

        Query query;
        if (includingSystemAdmins) {
            query = m_entityManager.createNativeQuery(includingSystemAdminsQuery);
        } else {
            query = m_entityManager.createNativeQuery(excludingSystemAdminsQuery);
        }
        query.setParameter("siteId", siteId);
        query.executeUpdate();
    }

    @Override
    public void deleteAllOtherSiteSessions(int siteId, int userId) {
        m_entityManager.flush();

        // Only sessions joined to a user on the site are considered, so sessions whose user_id
        // matches no users row are left alone.
        String query = "DELETE FROM sessions WHERE id in (SELECT sessions.id from sessions INNER JOIN users ON users.id = sessions.user_id "
                + "WHERE users.site_id = :siteId AND users.id <> :userId)";

        Query q = m_entityManager.createNativeQuery(query);
        q.setParameter("siteId", siteId);
        q.setParameter("userId", userId);
        q.executeUpdate();
    }

    @Override
    public void deleteBySessionId(String sessionId) {
        m_entityManager.flush();

        Query query = m_entityManager.createQuery("DELETE FROM Session s WHERE s.sessionId = :sessionId").setParameter("sessionId", sessionId);
        query.executeUpdate();

    }

    @Override
    public void updateOAuthState(String sessionId, String oauthState) {
        m_entityManager.flush();

        // Setting updatedAt here refreshes the session's age, so deleteSessionsUpdatedBefore will
        // not remove it until the cutoff passes this new time.
        Query query = m_entityManager
                .createQuery(
                        " UPDATE Session s "
                                + " SET s.oauthState = :oauthState, "
                                + " s.updatedAt = CURRENT_TIMESTAMP"
                                + " WHERE s.sessionId = :sessionId")
                .setParameter("oauthState", oauthState)
                .setParameter("sessionId", sessionId);
        query.executeUpdate();
    }
}
