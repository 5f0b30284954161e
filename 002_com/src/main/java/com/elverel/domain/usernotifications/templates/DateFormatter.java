package com.elverel.domain.usernotifications.templates;

import com.elverel.core.localization.LocaleCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;

import java.time.Instant;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

/**
 * Responsible for converting dates (from UTC to the user's local time zone) and formatting them
 * according to the user's language.
 *
 * <p><b>Thread safety</b>: This class is thread-safe!
 */
public final class DateFormatter {
  private final IUser m_recipient;
  private final Optional<TimeZone> m_timeZone;
  private final Optional<Integer> m_timeZoneOffset;
  private final Locale m_locale;

  /**
   * Time zone, offset and locale are read once here from the recipient's system user. Later
   * changes to the user's settings are not seen by this instance. All fields are final, which lets
   * one instance be shared across threads.
   */
  DateFormatter(IUserService userService, IUser recipient) {
    m_recipient = recipient;

    final SystemUserId systemUserId = m_recipient.getSystemUser().getSystemUserId();
    m_timeZone =
        NotificationTemplate.getUserLocalTimeZone(
            userService.getLocalTimeZoneNameForSystemUser(systemUserId));
    // Both the zone name and the numeric offset are kept, and either may be empty. Both are handed
    // to formatDate on every call.
    m_timeZoneOffset = userService.getLocalTimeZoneOffsetForSystemUser(systemUserId);
    m_locale =
        new LocaleCode(userService.getLocaleForSystemUser(systemUserId)).getLocale();
  }

  /**
   * Converts the provided Date object to the user's local time zone if known, and formats using the
   * user's Locale.
   */
  public String format(final Date date) {
    return NotificationTemplate.formatDate(date, m_timeZoneOffset, m_timeZone, m_locale);
  }

  /**
   * Converts the provided Instant object to the user's local time zone if known, and formats using
   * the user's Locale.
   */
  public String format(final Instant date) {
    // Date.from throws NullPointerException for a null Instant and IllegalArgumentException for
    // one outside Date's range.
    return format(Date.from(date));
  }

  /**
   * Converts the provided Date object to the user's local time zone if known, and formats based on
   * the passed in format string.
   */
  public String format(final Date date, final String format) {
    // The caller's format pattern is used here instead of the user's locale.
    return NotificationTemplate.formatDate(date, m_timeZoneOffset, m_timeZone, format);
  }

  /**
   * Converts the provided Instant object to the user's local time zone if known, and formats based
   * on the passed in format string.
   */
  public String format(final Instant date, final String format) {
    return format(Date.from(date), format);
  }
}
