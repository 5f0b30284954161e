/*
 * Packages the settings save as an AspectJ around closure so the transaction logger aspect can run
 * it. The state array passed to the constructor is unpacked by position and handed to
 * RestApiUserNotificationsAppService.saveSettingsAroundBody.
 */
package com.elverel.api.rest.usernotifications;

import com.elverel.api.shared.impl.UserNotificationSettingsApiHelper;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.services.settings.Constants;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SaveSettingsClosure extends AroundClosure {

   public SaveSettingsClosure(Object[] state) {
      super(state);
   }

   /**
    * Reads state indices 0 to 8 and casts each one, so the array must be built in the service's
    * order; a wrong order or type throws ClassCastException.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return RestApiUserNotificationsAppService.saveSettingsAroundBody((RestApiUserNotificationsAppService)state[0], (UserNotificationSettingsApiHelper)state[1], (List)state[2], (IAuthenticatedUser)state[3], (Constants.Layer)state[4], (Integer)state[5], (Integer)state[6], (LanguageCode)state[7], (JoinPoint)state[8]);
   }
}
