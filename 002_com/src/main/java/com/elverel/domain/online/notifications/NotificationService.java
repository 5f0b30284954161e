/*
 * Fetches notification payloads for each area from remote HTTP services, but only when the
 * saas.enabled flag is on. init builds one RestTemplate per NotificationArea and loads the shared
 * service credentials. Each getData call then checks the area's config and looks up the user's
 * site. It sends a GET carrying the credentials as headers and fills URL placeholders from app
 * config, user info and caller parameters. A disabled area, any exception or an empty body all
 * yield null instead of throwing, so callers must handle null.
 */
package com.elverel.domain.online.notifications;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Service
public class NotificationService implements INotificationService {
   @Autowired
   public NotificationService(IAppConfig app, ISiteService siteService) {
      m_app = app;
      m_siteService = siteService;
   }

   /**
    * Must run before any get call. When saas is on it fills m_restTemplates with one template per
    * area and sets the credentials. When saas is off m_restTemplates stays null, and the only code
    * that reads it sits behind isAreaEnabled's saas check.
    */
   @PostConstruct
   public void init() {
      m_isSaas = m_app.getBool("saas.enabled");
      if (m_isSaas) {
         m_restTemplates = new HashMap<NotificationArea, RestTemplate>();
         for(NotificationArea area : NotificationArea.values()) {
            m_restTemplates.put(area, createRestTemplate(area));
         }
         try {
            m_serviceUser = m_app.getString("saasfulfillment.serviceuser");
            m_servicePassword = m_app.getString("saasfulfillment.servicepassword");
         }
         catch (Exception ex) {
            m_logger.error("Exception occurred while trying to retrieve NotificationService username/password", ex);
            // Empty strings keep the header values set in getData non-null even when config lookup
            // fails.
            m_serviceUser = m_servicePassword = "";
         }
      }
      else {
         m_serviceUser = m_servicePassword = "";
      }
   }

   /**
    * Both keys are read from config on every call, so an area needs its .enabled flag true and a
    * non-empty .serviceUrl. Unlike the timeout, these are not fixed at init.
    */
   public boolean isAreaEnabled(NotificationArea area) {
      if (!m_isSaas) {
         return false;
      }

      boolean enabled = m_app.getBool(areaConfig(area, ".enabled"));
      String serviceUrl = m_app.getString(areaConfig(area, ".serviceUrl"));

      return enabled && !Strings.isNullOrEmpty(serviceUrl);
   }
   
   public ToastNotificationData getToastNotificationData(
           IAuthenticatedUser authUser,
           NotificationArea area, /* assumed != null */
           UserInfo u, /* if null, only app variables will be in $() */
           Map<String, String> extraParams /* if null, ignore */) {
      return getData(ToastNotificationData.class, authUser, area, u, extraParams);
   }

   public NotificationData getNotificationData(
      IAuthenticatedUser authUser,
      NotificationArea area, /* assumed != null */
      UserInfo u /* if null, only app variables will be in $() */) {
      return getNotificationData(authUser, area, u, null);
   }

   public NotificationData getNotificationData(
           IAuthenticatedUser authUser,
           NotificationArea area, /* assumed != null */
           UserInfo u, /* if null, only app variables will be in $() */
           Map<String, String> extraParams /* if null, ignore */) {
      return getData(NotificationData.class, authUser, area, u, extraParams);
   }

   /**
    * Both payload types share this path; notificationDataType tells RestTemplate which class to
    * bind the response body to.
    */
   private <T> T getData(
      Class<T> notificationDataType,
      IAuthenticatedUser authUser,
      NotificationArea area, /* assumed != null */
      UserInfo u, /* if null, only app variables will be in $() */
      Map<String, String> extraParams /* if null, ignore */) {

      if (!isAreaEnabled(area)) {
         return null;
      }

      StopWatch timer = new StopWatch();
      timer.start();

      RestTemplate rest = m_restTemplates.get(area);
      String url = getServiceUrl(area);

      try {
         // If there's a user info object with a user passed in this request, then get the site to include
         // in the request data
         ISite site = null;
         if (u != null && u.user != null) {
            site = m_siteService.getSite(authUser, u.user.getSiteId());
         }

         HttpHeaders headers = new HttpHeaders();
         headers.set("x-tableau-auth-username", m_serviceUser);
         headers.set("x-tableau-auth-password", m_servicePassword);
         // A GET with no body; the entity only carries the two credential headers.
         HttpEntity<MultiValueMap<String, String>> entityReq = new HttpEntity(null, headers);

         // The variables fill {name} placeholders in the configured URL. For example, a serviceUrl
         // ending in ?user={userId} becomes ?user=42 for user id 42. Keys the template does not
         // use are ignored.
         ResponseEntity<T> resp = rest.exchange(url, HttpMethod.GET, entityReq, notificationDataType, getUrlVariables(u, site, extraParams));
         return resp.hasBody() ? resp.getBody() : null;
      }
      catch (RestClientException e) {
         m_logger.error(String.format("error communicating service: area=%s, message=%s",
                 area.getName(), e.getMessage()), e);
      }
      catch (Exception e) {
         m_logger.error(String.format("misc service error: area=%s, message=%s",
                 area.getName(), e.getMessage()), e);
      }
      finally {
         // Runs on success and on failure, so every request's duration is logged at info level.
         timer.stop();
         String msg = String.format("Notification request (%s) took %d ms", url, timer.getTime());
         m_logger.info(msg);
      }
      return null;
   }

   /**
    * Later puts win, so a caller key such as "userId" is replaced whenever user info supplies one.
    */
   private Map<String, String> getUrlVariables(INotificationService.UserInfo userInfo, ISite site, Map<String, String> extraParams) {
      HashMap<String, String> vars = new HashMap<String, String>();

      // put in extra params first, so the app config & user info override them
      if (extraParams != null) {
         vars.putAll(extraParams);
      }

      // app
      vars.put("logicalServerInstanceId", m_app.getString("saas.logical_server_instance_id"));

      // Without user info, only the extra params and logicalServerInstanceId are sent.
      if (userInfo == null) {
         return vars;
      }

      if (userInfo.user != null) {
         IUser u = userInfo.user;
         vars.put("username", u.getSystemUser().getName());
         vars.put("userId", String.valueOf(u.getId()));
         vars.put("userAuthId", u.getSystemUser().getAuthUserId());
         vars.put("userLuid", u.getLuid());
         vars.put("siteId", String.valueOf(u.getSiteId()));
         // site must be non-null whenever userInfo.user is set. getData fetches it only when user
         // info with a user is present.
         vars.put("siteUrl", site.getUrlNamespace());
         vars.put("siteLuid", site.getLuid());
      }

      if (userInfo.language != null) {
         vars.put("userLanguage", userInfo.language.getCode());
      }

      if (userInfo.locale != null) {
         vars.put("userLocale", userInfo.locale.getCode());
      }

      if (userInfo.timeZone != null) {
         // Pattern XXX prints the zone's offset at the current instant, so daylight saving at
         // request time is reflected. For example, a zone 5.5 hours ahead gives "+05:30" and UTC
         // gives "Z".
         SimpleDateFormat f = new SimpleDateFormat("XXX");
         f.setTimeZone(userInfo.timeZone);
         vars.put("userTimeZone", f.format(new Date()));
      }

      return vars;
   }

   /**
    * Builds per-area config keys. For example, an area whose getName() returns "foo", with suffix
    * ".timeout", gives "wgserver.notifications.foo.timeout".
    */
   private static String areaConfig(NotificationArea area, String suffix) {
      return "wgserver.notifications." + area.getName() + suffix;
   }

   private RestTemplate createRestTemplate(NotificationArea area) {
      SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
      // Only the connect timeout comes from config, and it is read once at init; the read timeout
      // is left at the factory default.
      requestFactory.setConnectTimeout(m_app.getInt(areaConfig(area, ".timeout")));
      return new RestTemplate(requestFactory);
   }

   private String getServiceUrl(NotificationArea area) {
      return m_app.getString(areaConfig(area, ".serviceUrl"));
   }

   private final Logger m_logger = LoggerFactory.getLogger(NotificationService.class);
   private IAppConfig m_app;
   private ISiteService m_siteService;
   /**
    * Filled only when saas is on, with one entry per NotificationArea value.
    */
   private Map<NotificationArea, RestTemplate> m_restTemplates;
   private boolean m_isSaas;
   private String m_serviceUser;
   private String m_servicePassword;
}
