/*
 * Declares one operation for sending an email with a subject and body from an authenticated user.
 */
package com.elverel.domain.feedbacktocurator;

import com.elverel.domain.user.IAuthenticatedUser;

public interface IFeedbackToCuratorEmailService {

    void sendEmail(IAuthenticatedUser fromUser, String subject, String bodyText, boolean sendContextLink);
}
