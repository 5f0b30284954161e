package com.elverel.api.clientxml.impl;

import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.user.ActiveDirectoryGroupSyncProgressReporter;
import com.elverel.domain.user.ActiveDirectoryGroupSyncResults;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Reports the progress of an Active Directory group import or sync started through the client XML
 * API on the async job that runs it: the share of users processed and the summary note.
 */
class ActiveDirectoryGroupSyncProgressReporterXmlApi extends ActiveDirectoryGroupSyncProgressReporter {

    private final IJobProgressHandler m_jobProgress;

    private final boolean m_toImport;

    ActiveDirectoryGroupSyncProgressReporterXmlApi(IJobProgressHandler jobProgress, boolean toImport) {
        m_jobProgress = jobProgress;
        m_toImport = toImport;
    }

    @Override
    protected void reportProgressImpl(IAuthenticatedUser authenticatedUser, ActiveDirectoryGroupSyncResults syncResults) {
        int total = syncResults.countOfUsersInActiveDirectoryGroup;
        if (total > 0) {
            m_jobProgress.setProgress(Math.min(100, syncResults.countOfUsersProcessed * 100 / total));
        }
        setProgressNote(m_toImport, syncResults, m_jobProgress);
    }
}
