/*
 * Throttles progress reports for an Active Directory group import or sync, and formats a summary
 * of its results. Callers invoke reportProgress repeatedly. It passes the call to the subclass
 * hook reportProgressImpl only when forced, or when more than m_updateIntervalMillis has passed
 * since the last report that went through; the first report is timed from construction. Subclasses
 * can call setProgressNote to write the counters and per-key errors of an
 * ActiveDirectoryGroupSyncResults into a job progress handler's notes.
 */
package com.elverel.domain.user;

import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.exceptions.DomainException;

import java.util.Map;

public abstract class ActiveDirectoryGroupSyncProgressReporter {

	// The default update interval generally results in > 1 sec minimum
	// between progress updates.
	protected long m_updateIntervalMillis = 1000L;

	// Time of the last reported progress update
	private long m_start = System.currentTimeMillis();

	/**
	 * Reports progress on an import or sync operation with Active Directory
	 */
	public final void reportProgress(IAuthenticatedUser authenticatedUser,
			ActiveDirectoryGroupSyncResults syncResults, boolean forceUpdate) {
		long now = System.currentTimeMillis();
		// The test is strictly greater: with the 1000 ms default, a call 1000 ms after the last
		// report is skipped and a call at 1001 ms goes through.
		if (forceUpdate || (now - m_start) > m_updateIntervalMillis) {
			reportProgressImpl(authenticatedUser, syncResults);
			// The timestamp moves only after a report, so skipped calls do not push back the next
			// one.
			m_start = now;
		}
	}

	protected abstract void reportProgressImpl(IAuthenticatedUser authenticatedUser,
			ActiveDirectoryGroupSyncResults syncResults);

	protected void setProgressNote(boolean toImport, ActiveDirectoryGroupSyncResults syncResults,
			IJobProgressHandler jobProgress) {
		StringBuffer errorMsg = new StringBuffer();
		// An empty error map leaves errorMsg empty, so the notes end right after the
		// unlicensed-users line.
		if (!syncResults.exceptions.isEmpty()) {
			errorMsg.append(String.format("Errors:%n"));
			for (Map.Entry<String, DomainException> entry : syncResults.exceptions.entrySet()) {
				errorMsg.append((String.format("  %s: %s%n", entry.getKey(), entry.getValue()
						.getMessage())));
			}
		}

		jobProgress
				.setNotes(
						"Summary of %s of group '%s':%nUsers added to group: %d%nUsers added to site: %d%nUsers with insufficient licenses: %d%nUsers in Active Directory group: %d%nUsers processed: %d%nUsers skipped: %d%nUsers with information updated: %d%nUsers with site role updated: %d%nUsers removed from group: %d%nUsers unlicensed: %d%n%s",
						toImport ? "import" : "sync", syncResults.groupName,
						syncResults.countOfUsersAddedToGroup, syncResults.countOfUsersAddedToSite,
						syncResults.countOfUsersWithInsufficientLicenses,
						syncResults.countOfUsersInActiveDirectoryGroup,
						syncResults.countOfUsersProcessed, syncResults.countOfUsersSkipped,
						syncResults.countOfUsersInformationUpdated,
						syncResults.countOfUsersSiteRoleUpdated,
						syncResults.countOfUsersRemovedFromGroup,
						syncResults.countOfUsersUnlicensed, errorMsg.toString());
	}
}
