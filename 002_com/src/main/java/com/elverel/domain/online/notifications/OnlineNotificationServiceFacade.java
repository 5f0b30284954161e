/*
 * Maps domain-level notification requests onto NotificationService areas; masthead requests go to
 * the Content area. Each request builds a UserInfo from the authenticated user and the client
 * details, then checks that the area is enabled and fetches the payload. A non-null reply is
 * wrapped in a result object; a disabled area or a null reply gives null.
 */
package com.elverel.domain.online.notifications;

import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.notifications.INotificationResult;
import com.elverel.domain.notifications.IToastNotificationResult;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OnlineNotificationServiceFacade implements com.elverel.domain.notifications.INotificationService
{
   @Autowired
   public OnlineNotificationServiceFacade(NotificationService notificationService)
   {
      m_notificationService = notificationService;
   }

   @Override
   public INotificationResult getPostLoginNotificationData(IAuthenticatedUser user, ClientDetails clientDetails)
   {
      return getNotificationData(user, clientDetails, NotificationArea.PostLogin);
   }

   @Override
   public INotificationResult getMastheadNotificationData(IAuthenticatedUser user, ClientDetails clientDetails)
   {
      // Masthead requests use the Content area, not ToastMasthead.
      return getNotificationData(user, clientDetails, NotificationArea.Content);
   }

   @Override
   public INotificationResult getGettingStartedNotificationData(IAuthenticatedUser user, ClientDetails clientDetails)
   {
      return getNotificationData(user, clientDetails, NotificationArea.GettingStarted);
   }
   
   @Override
   public IToastNotificationResult getToastNotificationData(IAuthenticatedUser user, ClientDetails clientDetails) {
      return getToastNotificationData(user, clientDetails, NotificationArea.ToastMasthead);
   }

   private INotificationResult getNotificationData(IAuthenticatedUser user, ClientDetails clientDetails,
                                                   NotificationArea notificationArea)
   {
      // UserInfo is built before the enabled check, so user and clientDetails must be non-null
      // even when the area is off.
      INotificationService.UserInfo userInfo = constructUserInfoDetails(user, clientDetails);

      // NotificationService.getData repeats this check, so a disabled area yields null by either
      // path.
      if (m_notificationService.isAreaEnabled(notificationArea))
      {
         NotificationData result = m_notificationService.getNotificationData(user, notificationArea, userInfo);
         return result == null ? null : new OnlineNotificationResult(result);
      }
      else
      {
         return null;
      }
   }

   private INotificationService.UserInfo constructUserInfoDetails(IAuthenticatedUser user, ClientDetails clientDetails)
   {
      INotificationService.UserInfo userInfo = new INotificationService.UserInfo();
      userInfo.language = new LanguageCode(clientDetails.language);
      userInfo.locale = new LocaleCode(clientDetails.locale);
      // Setting user makes getData load the user's site, which getUrlVariables reads for siteUrl
      // and siteLuid.
      userInfo.user = user.getUser();
      userInfo.timeZone = clientDetails.timeZone;
      return userInfo;
   }
   
   private IToastNotificationResult getToastNotificationData(IAuthenticatedUser user, ClientDetails clientDetails,
                                                   NotificationArea notificationArea) {
      INotificationService.UserInfo userInfo = constructUserInfoDetails(user, clientDetails);

      if (m_notificationService.isAreaEnabled(notificationArea))
      {
         // Passing null extraParams means only app and user variables fill the URL.
         ToastNotificationData result = m_notificationService.getToastNotificationData(user, notificationArea, userInfo, null);
         return result == null ? null : new OnlineToastNotificationResult(result);
      }
      else
      {
         return null;
      }
   }

   private NotificationService m_notificationService;
}
