/*
 * Outcome of a share request, splitting recipients into those that succeeded and those that
 * failed, each failure carrying an error code. Both lists are stored and returned as passed in.
 */
package com.elverel.domain.content.sharing;

import java.util.List;

public class ShareContentResult {
    private List<ShareContentRecipient> m_successfulRecipients;
    private List<FailedShareContentRecipient> m_failedRecipients;

    public ShareContentResult(List<ShareContentRecipient> successfulRecipients, List<FailedShareContentRecipient> failedRecipients) {
        m_successfulRecipients = successfulRecipients;
        m_failedRecipients = failedRecipients;
    }

    public List<ShareContentRecipient> getSuccessfulRecipients() { return m_successfulRecipients; }

    public List<FailedShareContentRecipient> getFailedRecipients() {
        return m_failedRecipients;
    }
}
