/*
 * Resolves the inviter's display name by trying the system user's friendly name, then the user's
 * basic name, and returns an empty string with a warning when both are blank.
 */
package com.elverel.domain.siteinvitenotifications.emailAttributes;

import com.elverel.domain.user.IAuthenticatedUser;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InviterName {
  private static final Logger LOGGER = LoggerFactory.getLogger(InviterName.class);

  public static String get(IAuthenticatedUser inviter) {
    // Prefer the friendly name of the system user.
    String friendlyName = inviter.getUser().getSystemUser().getFriendlyName();

    // isBlank treats null, empty and whitespace-only text as missing, so a name of "  " falls
    // through to the next source.
    if (!StringUtils.isBlank(friendlyName)) {
      return friendlyName;
    }

    String basicName = inviter.getName();
    if (!StringUtils.isBlank(basicName)) {
      return basicName;
    }

    LOGGER.warn(
        "Returning an empty name, because no valid name could be found for inviter with userId={}",
        inviter.getUserId());

    return StringUtils.EMPTY;
  }
}
