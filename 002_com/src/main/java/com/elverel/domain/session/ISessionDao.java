package com.elverel.domain.session;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.session.entity.Session;
import com.elverel.domain.user.SystemUserId;

import java.util.Date;

/**
 * Session persistence. The delete and update methods run as bulk statements, not through loaded
 * entities.
 */
public interface ISessionDao extends IBaseDao<Session> {

    Session findBySessionId(String sessionId);

    void updateVizqlSessionInformationById(Integer sessionRecordId, String vizqlInformation);

    /**
     * Deletes the sessions of every user, keeping only the row with the given record id.
     */
    void deleteAllOtherSessions(Integer sessionRecordId);

    void deleteAllUserSessions(Integer userId);

    void deleteAllSystemUserSessions(SystemUserId systemUserId);

    void deleteAllSessions();

    /**
     * Returns the number of sessions deleted, as does deleteSessionsCreatedBefore.
     */
    int deleteSessionsUpdatedBefore(Date date);

    int deleteSessionsCreatedBefore(Date date);

    // Delete all sessions for a site; system admins' sessions are kept unless includingSystemAdmins is set
    void deleteAllSiteSessions(Integer siteId, boolean includingSystemAdmins);

    // Remove all sessions from given site except the ones
    // associated with the given userId
    void deleteAllOtherSiteSessions(int siteId, int userId);

    void deleteBySessionId(String sessionId);

    void updateOAuthState(String sessionId, String oauthState);
}
