package com.elverel.api.rest.groups;

import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.user.ActiveDirectoryGroupSyncProgressReporter;
import com.elverel.domain.user.ActiveDirectoryGroupSyncResults;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Reports Active Directory group sync progress to a job handler as a whole percentage, plus a JSON
 * status string that holds every counter.
 */
public class ActiveDirectoryGroupSyncProgressReporterRestAPI extends
        ActiveDirectoryGroupSyncProgressReporter {

    private IJobProgressHandler m_jobProgress;
    private boolean m_isImport;

    public ActiveDirectoryGroupSyncProgressReporterRestAPI(boolean isImport, IJobProgressHandler jobProgress)
    {
        m_isImport = isImport;
        m_jobProgress = jobProgress;
    }

    /**
     * Reports progress of the group sync.
     *
     * @param authenticatedUser The authenticated user.
     * @param syncResults The group synchronization results to report.
     */
    @Override
    public void reportProgressImpl(IAuthenticatedUser authenticatedUser, ActiveDirectoryGroupSyncResults syncResults) {
        int progress = 0;

        // Only compute a percentage when the group has a positive user count;
        // otherwise report 0 to avoid a negative progress or a division by zero.
        if (syncResults.countOfUsersInActiveDirectoryGroup > 0)
        {
            // Integer division truncates. For example, 37 of 200 users processed gives 3700 / 200
            // = 18.
            progress = 100 * syncResults.countOfUsersProcessed / syncResults.countOfUsersInActiveDirectoryGroup;
        }

        // Serialize the results for reporting to the client.
        m_jobProgress.setProgress(progress);
        // Backslashes in the group name are doubled so that a domain-qualified name such as
        // corp\sales stays a valid JSON string literal.
        m_jobProgress.setDetailedStatus(String.format("{\"groupName\":\"%s\",\"CountOfUsersAddedToGroup\":%d,\"CountOfUsersAddedToSite\":%d," +
                "\"CountOfUsersWithInsufficientLicenses\":%d,\"CountOfUsersInActiveDirectoryGroup\":%d," +
                        "\"CountOfUsersProcessed\":%d,\"CountOfUsersSkipped\":%d,\"CountOfUsersInformationUpdated\":%d," +
                "\"CountOfUsersSiteRoleUpdated\":%d,\"CountOfUsersRemovedFromGroup\":%d,\"CountOfUsersUnlicensed\":%d}",
                syncResults.groupName.replace("\\", "\\\\"), syncResults.countOfUsersAddedToGroup, syncResults.countOfUsersAddedToSite, syncResults.countOfUsersWithInsufficientLicenses,
                syncResults.countOfUsersInActiveDirectoryGroup, syncResults.countOfUsersProcessed, syncResults.countOfUsersSkipped, syncResults.countOfUsersInformationUpdated,
                syncResults.countOfUsersSiteRoleUpdated, syncResults.countOfUsersRemovedFromGroup, syncResults.countOfUsersUnlicensed)
        );

        // This runs after the percentage and detailed status are set, and passes the import flag
        // through.
        setProgressNote(m_isImport, syncResults, m_jobProgress);
    }
}
