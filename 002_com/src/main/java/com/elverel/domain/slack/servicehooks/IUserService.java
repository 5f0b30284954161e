/*
 * Contract for looking up the email addresses of a set of user ids within one site.
 */
package com.elverel.domain.slack.servicehooks;

import java.util.Collection;
import java.util.Map;

public interface IUserService {
    Map<Integer, String> getEmailsOfUsers(int siteId, Collection<Integer> userIds);
}
