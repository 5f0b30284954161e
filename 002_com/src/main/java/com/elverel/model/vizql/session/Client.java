package com.elverel.model.vizql.session;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.elverel.nativeapi.session.VqlSessionId;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tracks sessions per client mapping in least-recently-used order. Every read and write of the map
 * and the id counter happens under m_lock.
 */
final class Client {
    /**
     * Placeholder returned when no session matches a client number.
     */
    private static final VqlSessionId S_EMPTY_SESSION_ID = VqlSessionId.build("");

    /**
     * static class to manage client ID.
     */
    public static class ClientIdAndCount {
        public static final int INITIAL_CLIENT_ID = -1;
        protected static final int INITIAL_CLIENT_COUNT = 0;

        /**
         * Fields are final, so every newDefault() call shares this one instance.
         */
        private static final ClientIdAndCount DEFAULT_CLIENT_ID = new ClientIdAndCount(INITIAL_CLIENT_ID, INITIAL_CLIENT_COUNT);
        private final int m_clientId;
        private final int m_count;

        public ClientIdAndCount(int clientId, int count) {
            m_clientId = clientId;
            m_count = count;
        }

        public ClientIdAndCount(int clientId) {
            this(clientId, INITIAL_CLIENT_COUNT);
        }

        public static ClientIdAndCount newDefault() {
            return DEFAULT_CLIENT_ID;
        }

        public int getClientNum() {
            return m_clientId;
        }

        public int getClientCount() {
            return m_count;
        }
    }

    /**
     * static class to manage and return session IDs and client IDs together
     */
    public static class SessionIdAndClientId {
        private final VqlSessionId m_sessionId;
        private final int m_clientId;

        public SessionIdAndClientId(VqlSessionId sessionId, int clientId) {
            m_sessionId = sessionId;
            m_clientId = clientId;
        }

        public static SessionIdAndClientId newDefault(final VqlSessionId sessionId) {
            return new SessionIdAndClientId(sessionId, ClientIdAndCount.INITIAL_CLIENT_ID);
        }

        public int getClientNum() {
            return m_clientId;
        }

        public VqlSessionId getSessionId() {
            return m_sessionId;
        }
    }
    
    /**
     * Maps each client mapping to its sessions, kept in least-recently-used order,
     * with the client id assigned to each session.
     */
    private final Map<String, LinkedHashMap<VqlSessionId, Integer>> m_clientMappingToSessions;
    private final Object m_lock;
    /**
     * Shared by all mappings and pre-incremented in addSession. The first id handed out is 1, ids
     * are never reset, and INITIAL_CLIENT_ID (-1) is not produced by counting up from 0.
     */
    private int m_currentIID;

    public Client() {
        m_clientMappingToSessions = Maps.newHashMap();
        m_lock = new Object();
        m_currentIID = 0;
    }

    /**
     * removes the session from the given mapping
     */
    public boolean forgetSession(String userMappingId, VqlSessionId sessionId) {
        // sessionId must be non-null. Returns true whenever the mapping exists, even if the
        // session was not in it.
        if (Strings.isNullOrEmpty(userMappingId) || sessionId.isEmpty()) return false;

        synchronized(m_lock) {
            LinkedHashMap<VqlSessionId, Integer> sessionsMap = m_clientMappingToSessions.get(userMappingId);
            if (sessionsMap != null) {
                sessionsMap.remove(sessionId);
                // Empty maps are dropped so isEmpty() is true exactly when no mapping holds a
                // session.
                if (sessionsMap.isEmpty()) {
                    m_clientMappingToSessions.remove(userMappingId);
                }
                return true;
            }

            return false;
        }
    }

    /**
     * Moves sessionId to the end of LinkedHashMap in the map to keep it as most recently used for LRU.
     * @return   false if unable to update the session, true otherwise. Caller should treat as dead (i.e. invalidate) when false is returned
     */
    public boolean updateSession(String userMappingId, VqlSessionId sessionId) {
        if (Strings.isNullOrEmpty(userMappingId) || sessionId.isEmpty()) return false;

        synchronized (m_lock) {
            final LinkedHashMap<VqlSessionId, Integer> sessions = m_clientMappingToSessions.get(userMappingId);
            if (sessions == null) {
                return false;
            }

            // Remove-then-put moves the entry to the end. A plain put on an existing key keeps its
            // insertion position and would not refresh the LRU order.
            final Integer val = sessions.remove(sessionId);
            if (val == null) {
                return false;
            }

            sessions.put(sessionId, val);
            return true;
        }
    }

    /**
     * adds the session for the specific userMappingId
     *
     * @return the client ID and count, or null if this cannot be added.
     */
    public ClientIdAndCount addSession(String userMappingId, VqlSessionId sessionId) {
        if (Strings.isNullOrEmpty(userMappingId) || sessionId.isEmpty()) return null;

        synchronized (m_lock) {
            LinkedHashMap<VqlSessionId, Integer> sessions = m_clientMappingToSessions.get(userMappingId);
            if (sessions == null) {
                // Insertion-ordered, not access-ordered: order changes only through the remove and
                // put in updateSession.
                sessions = new LinkedHashMap<>();
                m_clientMappingToSessions.put(userMappingId, sessions);
            }

            ++m_currentIID;
            // Re-adding a known sessionId replaces its client id but keeps its position. The count
            // is the mapping's session total, including this one.
            sessions.put(sessionId, m_currentIID);
            return new ClientIdAndCount(m_currentIID, sessions.size());
        }
    }

    /**
     * Map client 'clientNum' to sessionId. If client is -1, or no session has that client, return the empty (placeholder) session ID.
     */
    private VqlSessionId findSessionIdFromClientMapping(LinkedHashMap<VqlSessionId, Integer> sessionMappings, int clientNum) {
        // Never matches a stored entry, since assigned ids start at 1.
        if (clientNum == ClientIdAndCount.INITIAL_CLIENT_ID) {
            return Client.S_EMPTY_SESSION_ID;
        }

        // Linear scan over the mapping's sessions; the first entry with the client number wins.
        for (Map.Entry<VqlSessionId, Integer> ent : sessionMappings.entrySet()) {
            if (ent.getValue().equals(clientNum)) {
                return ent.getKey();
            }
        }

        return Client.S_EMPTY_SESSION_ID;
    }


    /**
     * Returns the session id for the provided client number and marks it most recently used, or null if there is none.
     */
    public SessionIdAndClientId getSession(String mapping, int clientNum) {
        if (Strings.isNullOrEmpty(mapping)) return null;

        synchronized (m_lock) {
            final LinkedHashMap<VqlSessionId, Integer> sessionMapping = m_clientMappingToSessions.get(mapping);
            if (sessionMapping == null) {
                return null;
            }
            final VqlSessionId sessionId = findSessionIdFromClientMapping(sessionMapping, clientNum);
            // Calls updateSession while holding m_lock. This works because Java monitors are
            // reentrant on the same thread. An unmatched client yields the placeholder id, and the
            // result depends on whether updateSession accepts it.
            if (updateSession(mapping, sessionId)) {
            	// successfully updated, return the session ID
                return new SessionIdAndClientId(sessionId, clientNum);
            }
            return null;
        }
    }

    public boolean isEmpty() {
        synchronized (m_lock) {
            return m_clientMappingToSessions.isEmpty();
        }
    }
}
