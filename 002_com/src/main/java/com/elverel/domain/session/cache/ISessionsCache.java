/*
 * Declares a session cache: lookups return an Optional Session by session identifier or numeric
 * id, an ISession can be resolved for a Session, and entries are added or evicted.
 */
package com.elverel.domain.session.cache;

import com.elverel.domain.session.entity.Session;
import com.elverel.domain.user.auth.ISession;

import java.util.Optional;

public interface ISessionsCache {
    Optional<Session> findBySessionId(String sessionId);

    Optional<Session> findById(int id);

    Optional<ISession> findISessionBySession(Session session);

    void evict(Session session);

    void evict(ISession session);

    void evictAll();

    void put(Session session);
}
