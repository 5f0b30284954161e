/*
 * Adapts a NotificationData reply to INotificationResult by copying only its contentUrl at
 * construction.
 */
package com.elverel.domain.online.notifications;

import com.elverel.domain.notifications.INotificationResult;

public class OnlineNotificationResult implements INotificationResult
{
   public OnlineNotificationResult(NotificationData notificationData)
   {
      m_contentUrl = notificationData.contentUrl;
   }

   @Override
   public String getContentUrl()
   {
      return m_contentUrl;
   }

   private String m_contentUrl;

}
