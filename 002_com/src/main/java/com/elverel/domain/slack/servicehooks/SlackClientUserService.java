/*
 * Looks up users of one site and returns a map from each user id to that user's email address. The
 * users are fetched through the domain user service as the site's service-process user. That call
 * is wrapped by CheckedExceptionHandler.wrapUserVisibilityException. Each user becomes an id-email
 * entry, and entries without an email are dropped. The request and the ids actually returned are
 * both logged.
 */
package com.elverel.domain.slack.servicehooks;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.slack.logging.LogVocabulary;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class SlackClientUserService implements IUserService
{
  private final Logger                 m_logger                 = LoggerFactory.getLogger(getClass());

  private final IAuthorizationService  m_authorizationService;

  private final com.elverel.domain.user.IUserService m_userService;

  @Autowired
  public SlackClientUserService(final IAuthorizationService authorizationService,
                                final com.elverel.domain.user.IUserService userService)
  {
    m_authorizationService = authorizationService;
    m_userService = userService;
  }

  @Override
  public Map<Integer, String> getEmailsOfUsers(final int siteId,
                                               final Collection<Integer> userIds)
  {
    m_logger.info("{}={} {}={} {}={}",
                  LogVocabulary.Message,
                  "getEmailsOfUsers called with",
                  LogVocabulary.SiteId,
                  siteId,
                  LogVocabulary.UserIds,
                  userIds);
    // Every lookup in this method uses the site's service-process identity rather than any
    // identity passed in by the caller.
    final IAuthenticatedUser authUser =
        m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

    // The null-email filter below also keeps Collectors.toMap from throwing NullPointerException
    // on a null value. If getUsers ever returned the same id twice, toMap would throw
    // IllegalStateException.
    final List<IUser> users =
        CheckedExceptionHandler.wrapUserVisibilityException(() ->
                                                            m_userService.getUsers(authUser, userIds));
    // users without an email (unlicensed) are left out of the result
    final Map<Integer, String> map =
        users.stream()
             .map(this::getUserIdAndEmailEntry)
             .filter(e -> e.getValue() != null)
             .collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey,
                                       AbstractMap.SimpleEntry::getValue));

    // Only the ids that kept an email are logged here, so comparing this line with the first log
    // shows which ids were dropped.
    m_logger.info("{}={} {}={} {}={}",
                  LogVocabulary.Message,
                  "getEmailsOfUsers returning emails of",
                  LogVocabulary.SiteId,
                  siteId,
                  LogVocabulary.UserIds,
                  map.keySet());
    return map;
  }

  /**
   * A licensed user keeps getEmail() as it is, which may itself be null and is then filtered out
   * too. For example, licensed user 7 gives (7, email), while unlicensed user 9 gives (9, null).
   */
  private AbstractMap.SimpleEntry<Integer, String> getUserIdAndEmailEntry(final IUser user)
  {
    String email = null;
    if (!user.isUnlicensed())
    {
      email = user.getEmail();
    }
    return new AbstractMap.SimpleEntry<Integer, String>(user.getId(), email);
  }

}
