/*
 * Declares the session side of extract storage: many operations name a session by its id string,
 * many with an IExtractSession.SessionType, and pass extracts as an ExtractStorageItemSet; the
 * clean operations and deleteSessionsCreatedBeforeDBStart return an int.
 */
package com.elverel.domain.extracts.storage;

import com.elverel.domain.user.IAuthenticatedUser;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface IExtractSessionService {
    void deleteExtractSession(String sessionId, IExtractSession.SessionType sessionType);

    Optional<ExtractStorageItemSet> getExtractsAssociatedWithSession(String sessionId, IExtractSession.SessionType sessionType);

    int deleteSessionsCreatedBeforeDBStart();

    void deleteDeadExtractSessions(List<String> sessionIds, IExtractSession.SessionType sessionType);

    void associateExtractsWithSession(IAuthenticatedUser user, ExtractStorageItemSet extracts, String sessionId, IExtractSession.SessionType sessionType, boolean passToNativeSession);

    void setNativeSessionExtracts(int siteId, ExtractStorageItemSet extracts, String sessionId);

    /**
     * Overload of the set form that takes the extracts as ExtractPointer values keyed by Integer
     * instead of storage item objects.
     */
    void setNativeSessionExtracts(int siteId, Map<Integer, ExtractPointer> extracts, String sessionId);

    Object getSetSessionExtractsPresModel(int siteId, ExtractStorageItemSet extracts);

    int cleanInactiveExtractSessions(int intervalInDays);

    int cleanInactiveExtractSessions(int intervalInDays, IExtractSession.SessionType sessionType);

    int cleanOldExtractSessions(int olderThanHours, IExtractSession.SessionType sessionType);

}
