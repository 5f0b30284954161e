/*
 * Picks the sender address for a site invite email: the site's custom reply-to address when set,
 * else the configured server from-address.
 */
package com.elverel.domain.siteinvitenotifications.emailAttributes;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.site.ISite;

public class EmailSenderAddress {

  public static String getSenderEmail(ISite site, IAppConfig app) {
    String fromAddress = site.getCustomReplyToEmail();
    // Only null triggers the fallback; an empty custom address is returned as is.
    if (fromAddress == null) {
      fromAddress = getDefaultServerAddress(app);
    }
    return fromAddress;
  }

  private static String getDefaultServerAddress(IAppConfig app) {
    return app.getString("svcmonitor.notification.smtp.from_address");
  }
}
