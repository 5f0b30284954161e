/*
 * Builds a notification link by joining an origin query parameter, taken from the notification
 * type, after an ampersand.
 */
package com.elverel.domain.content.sharing.notifications.askdata;

public class AskDataSharingNotificationUtils {
  public static String appendOriginToUrl(String url, AskDataSharingNotificationConstants.NotificationType notificationType) {
    return url + "&origin=" + notificationType.getOrigin();
  }
}
