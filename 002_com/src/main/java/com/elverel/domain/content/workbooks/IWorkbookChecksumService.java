/*
 * Validates, stores and expires workbook checksums. A checksum can be checked against a workbook
 * id, recorded from a workbook file, and purged in batches of entries older than a date. The purge
 * reports its outcome through the nested result class, so a caller can repeat it while entries
 * remain.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.util.Date;

public interface IWorkbookChecksumService {
    boolean doesWorkbookHaveValidChecksum(IAuthenticatedUser authenticatedUser, int workbookId, String checksum);
    void addWorkbookChecksum(IAuthenticatedUser user, int workbookId, File workbookFile);

    /**
     * Deletes no more than numberOfEntriesToDeleteAtMost entries per call. The result's
     * areMoreEntriesRemaining tells the caller whether another call is needed.
     */
    DeleteWorkbookChecksumsResult deleteExpiredWorkbookChecksums(IAuthenticatedUser user,
            int numberOfEntriesToDeleteAtMost,
            Date expirationDate);

    /**
     * An immutable value object; the constructor sets all three fields once.
     */
    class DeleteWorkbookChecksumsResult {
        private final Date m_expirationTime;
        private final boolean m_moreEntriesRemaining;
        private final int m_numberOfEntriesDeleted;

        public DeleteWorkbookChecksumsResult(final Date expirationTime,
                                             final boolean moreEntriesRemaining,
                                             final int numberOfEntriesDeleted) {
            m_expirationTime = expirationTime;
            m_moreEntriesRemaining = moreEntriesRemaining;
            m_numberOfEntriesDeleted = numberOfEntriesDeleted;
        }

        public Date getExpirationTimeUsedForSelectingExpiredEntries() {
            return m_expirationTime;
        }

        public boolean areMoreEntriesRemaining() {
            return m_moreEntriesRemaining;
        }

        public int getNumberOfEntriesDeleted() {
            return m_numberOfEntriesDeleted;
        }
    }
}
