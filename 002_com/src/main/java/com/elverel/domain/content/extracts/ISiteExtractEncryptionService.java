/*
 * Declares site-level extract encryption handling: reacting to a mode change given both the old
 * and new modes, queuing jobs after a site import, and performing an action for a site given by
 * its LUID.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.user.IAuthenticatedUser;

public interface ISiteExtractEncryptionService {
    void onSiteEncryptionModeChange(int siteId,
                                    ExtractEncryptionMode currentEncryptionMode,
                                    ExtractEncryptionMode newEncryptionMode,
                                    IAuthenticatedUser problemInitiatingUser);

    void queueJobsAfterSiteImport(int siteId);

    void performAction(IAuthenticatedUser currentUser, String siteLuid, ExtractEncryptionActionType actionType);
}
