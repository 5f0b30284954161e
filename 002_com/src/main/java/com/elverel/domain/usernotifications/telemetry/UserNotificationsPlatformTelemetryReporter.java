/*
 * Reports the outcome of each notification delivery on a channel as a product-usage telemetry
 * event. When the Endeavour check on the app config passes, it also adds the outcome as an event
 * on the current tracing span. A static map, filled once at class load, gives each Channel a
 * category named after the channel. reportNotificationDelivery looks up the site LUID as the
 * site's service-process user, fills in the event properties and sends the event. Any Exception
 * raised along that path is caught and logged at info level, so it is not thrown back to the
 * caller.
 */
package com.elverel.domain.usernotifications.telemetry;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.usernotifications.interfaces.service.Channel;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.endeavour.boot.EndeavourUtils;
import com.elverel.endeavour.client.Endeavour;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryEventCategory;
import com.elverel.telemetry.helper.TelemetryHelper;

import io.opentelemetry.common.AttributeName;
import io.opentelemetry.common.AttributeValue;
import io.opentelemetry.common.Attributes;
import io.opentelemetry.trace.Span;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class UserNotificationsPlatformTelemetryReporter {

  private static final Logger LOGGER =
      LoggerFactory.getLogger(UserNotificationsPlatformTelemetryReporter.class);
  /**
   * Obtained from the app config in the constructor; its event reporter sends each
   * ProductUsageEvent built below.
   */
  private final TelemetryHelper m_telemetryHelper;
  private final IAppConfig m_appConfig;
  private final IAuthorizationService m_authorizationService;
  private final ISiteService m_siteService;

  /**
   * toString returns the key rather than the constant name, so passing LogKeys.Channel as an SLF4J
   * argument prints "unp-channel".
   */
  enum LogKeys {
    Channel("unp-channel");

    private final String m_key;

    LogKeys(String value) {
      this.m_key = value;
    }

    @Override
    public String toString() {
      return m_key;
    }
  }

  /**
   * Keyed by every Channel value, so the lookup in reportNotificationDelivery finds a category for
   * any non-null channel. The map is written only during class initialization.
   */
  private static final Map<Channel, TelemetryEventCategory> CHANNEL_TELEMETRY_EVENT_CATEGORY_HASH_MAP =
      new HashMap<>();

  static {
    // Static initializers run in textual order, so this block must stay below the map's
    // declaration; placed earlier, it would find the map still null.
    initializeTelemetryEventCategories();
  }

  /**
   * Property names shared by the telemetry event and the span attributes; RECIPIENT_ID is used
   * only on the telemetry event.
   */
  enum UserNotificationsPlatformTelemetryProperties {
    EVENT_TYPE("notification_event_type"),
    SITE_LUID("site_luid"),
    IS_DELIVERY_SUCCESS("is_success"),
    RECIPIENT_ID("recipient_id");

    private final String m_value;

    UserNotificationsPlatformTelemetryProperties(String value) {
      this.m_value = value;
    }

    String getValue() {
      return this.m_value;
    }
  }

  /**
   * The strings "true" and "false" are recorded under the is_success property, not booleans.
   */
  public enum DeliveryStatus {
    SUCCESS("true"),
    FAILURE("false");

    private final String m_value;

    DeliveryStatus(String value) {
      this.m_value = value;
    }

    String getValue() {
      return this.m_value;
    }
  }

  public UserNotificationsPlatformTelemetryReporter(
      IAppConfig appConfig,
      IAuthorizationService authorizationService,
      ISiteService siteService) {
    m_appConfig = appConfig;
    m_authorizationService = authorizationService;
    m_siteService = siteService;
    m_telemetryHelper = TelemetryHelper.getInstance(m_appConfig);
  }

  private static void initializeTelemetryEventCategories() {
    for (Channel channel : Channel.values()) {
      // Locale.ROOT keeps the lowercasing independent of the default locale; for example, a
      // constant named FOO yields category "foo_notification_delivery".
      CHANNEL_TELEMETRY_EVENT_CATEGORY_HASH_MAP.put(
          channel,
          new TelemetryEventCategory(channel.name().toLowerCase(Locale.ROOT) + "_notification_delivery"));
    }
  }

  public void reportNotificationDelivery(
      Channel channel,
      UserNotification userNotification,
      DeliveryStatus deliveryStatus,
      IUser recipient) {
    try {
      // The site lookup needs an authenticated user for the target site, so the site's
      // service-process user is fetched first.
      IAuthenticatedUser authUser =
          m_authorizationService.getAuthenticatedServiceProcessUser(
              userNotification.getTargetSiteId());
      String siteLuid =
          m_siteService.getSite(authUser, userNotification.getTargetSiteId()).getLuid();

      ProductUsageEvent event =
          new ProductUsageEvent(CHANNEL_TELEMETRY_EVENT_CATEGORY_HASH_MAP.get(channel));
      event.setProperty(
          UserNotificationsPlatformTelemetryProperties.EVENT_TYPE.getValue(),
          userNotification.getNotificationType());
      // The recipient id goes only into the telemetry event, never into the span attributes.
      event.setProperty(
          UserNotificationsPlatformTelemetryProperties.RECIPIENT_ID.getValue(), recipient.getId());
      event.setProperty(UserNotificationsPlatformTelemetryProperties.SITE_LUID.getValue(), siteLuid);
      event.setProperty(
          UserNotificationsPlatformTelemetryProperties.IS_DELIVERY_SUCCESS.getValue(),
          deliveryStatus.getValue());

      // The event is sent before any span work, so a failure in the tracing step below still
      // leaves the event reported.
      m_telemetryHelper.getEventReporter().report(event);

      if (EndeavourUtils.isEndeavourEnabled(m_appConfig)) {
        Span span = Endeavour.getTracer().getCurrentSpan();
        Attributes.Builder attributeBuilder = Attributes.newBuilder();
        attributeBuilder.setAttribute(
            AttributeName.create(UserNotificationsPlatformTelemetryProperties.EVENT_TYPE.getValue()),
            AttributeValue.stringAttributeValue(userNotification.getNotificationType()));
        // The site LUID uses the library's standard attribute name rather than the "site_luid"
        // property name used on the event.
        attributeBuilder.setAttribute(
            AttributeName.Standard.SITE_LUID, AttributeValue.stringAttributeValue(siteLuid));
        attributeBuilder.setAttribute(
            AttributeName.create(
                UserNotificationsPlatformTelemetryProperties.IS_DELIVERY_SUCCESS.getValue()),
            AttributeValue.stringAttributeValue(deliveryStatus.getValue()));

        // The span event name is built the same way as the category in the static map, so both
        // carry the same name for a given channel.
        span.addEvent(
            channel.name().toLowerCase(Locale.ROOT) + "_notification_delivery", attributeBuilder.build());
      }
    } catch (Exception e) {
      // Logged as key=value pairs at info level; the failure is not rethrown.
      LOGGER.info(
          "{}={} {}={} {}={} {}={}",
          LogVocabulary.Message,
          "Failed to report delivery telemetry event to UserNotificationsPlatformEvents",
          LogVocabulary.Exception,
          e,
          LogVocabulary.NotificationId,
          userNotification.getLuid(),
          LogKeys.Channel,
          channel.name());
    }
  }
}
