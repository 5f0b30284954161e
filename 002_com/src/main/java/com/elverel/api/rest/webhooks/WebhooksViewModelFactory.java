package com.elverel.api.rest.webhooks;

import com.vallalor.extensibility.webhooks.v1.WebhooksServiceProtobuf;
import com.elverel.api.rest.viewmodels.ObjectFactory;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.UserType;
import com.elverel.api.rest.viewmodels.WebhookDestinationHttpType;
import com.elverel.api.rest.viewmodels.WebhookDestinationType;
import com.elverel.api.rest.viewmodels.WebhookListType;
import com.elverel.api.rest.viewmodels.WebhookSourceType;
import com.elverel.api.rest.viewmodels.WebhookTestResultType;
import com.elverel.api.rest.viewmodels.WebhookType;
import com.elverel.domain.user.IUser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only helpers that turn webhook proto responses into REST view models. The private
 * constructor blocks instantiation.
 */
final class WebhooksViewModelFactory {
    
     private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();
     private static final Logger S_LOGGER = LoggerFactory.getLogger(WebhooksViewModelFactory.class);
     private WebhooksViewModelFactory() { }

     /**
      * The owner comes from the user passed in, not from the response. A null user gives an owner
      * with empty name and id.
      */
     private static WebhookType convertFromCRUResponse(WebhooksServiceProtobuf.WebhookCRUResponse response, IUser user) {
        WebhookType hook = OBJECT_FACTORY.createWebhookType();
        hook.setName(response.getName());
        hook.setId(response.getWebhooksLuid());
        hook.setIsEnabled(response.getIsEnabled());
        hook.setStatusChangeReason(response.getStatusChangeReason());
        {
            UserType owner = createUserObject(user);
            hook.setOwner(owner);
        }

        // Null when the event has no matching source class. The webhook then has no source, but
        // the raw event string is still set below.
        WebhookSourceType source = fromEventType(response.getEvent());
        hook.setWebhookSource(source);

        // Event
        hook.setEvent(response.getEvent());

        // Destination Info
        {
            WebhookDestinationType dest = new WebhookDestinationType();
            WebhookDestinationHttpType t = new WebhookDestinationHttpType();
            // The destination method is always POST. Only the URL comes from the response.
            t.setMethod("POST");
            t.setUrl(response.getUrl());
            dest.setWebhookDestinationHttp(t);

            hook.setWebhookDestination(dest);
        }
        return hook;
    }

    /**
     * Converts an event string to the matching source type via reflection.
     * For "EventName" we look up a class named "WebhookSourceEventEventNameType" and call the
     * "setWebhookSourceEventEventName" method on the source with a new instance of it.
     * FOR EXAMPLE:
     * for WebhookSourceEventDataflowRefreshType, the setter is setWebhookSourceEventDataflowRefresh.
     *
     * Adding future events requires
     *   1. creating said event type in the swagger definition
     *   2. having the EventName in that definition be the same string as a valid enum for EventType
     *   3. the event string of the CRU response matching it as well, so it can be reversed
     * @param eventName
     * @return the source type, or null if the event is unsupported
     */
    public static WebhookSourceType fromEventType(String eventName) {
        WebhookSourceType source = new WebhookSourceType();

        try {
          // For the event "DataflowRefresh" this loads WebhookSourceEventDataflowRefreshType and
          // then finds setWebhookSourceEventDataflowRefresh. A null or unknown name fails here and
          // falls to the catch.
          Class<?> eventEventType = Class.forName(
              String.format("com.elverel.api.rest.viewmodels.WebhookSourceEvent%sType",
                                   eventName));

          Method setter = source.getClass().getMethod(
              String.format("setWebhookSourceEvent%s", eventName), eventEventType);

          // The event class needs an accessible no-arg constructor. Any failure in loading the
          // class, finding the setter, constructing or invoking is logged at warn level, and null
          // is returned.
          Object event = eventEventType.getDeclaredConstructor().newInstance();
          setter.invoke(source, event);
        } catch (Exception e) {
          S_LOGGER.warn(String.format("unsupported event %s attempted. ignoring", eventName), e);
          return null;
        }
        return source;
    }
    
    /**
     * See the docs for fromEventType.
     * This is the reverse mapping
     * @param sourceType
     * @return
     */
    public static WebhooksServiceProtobuf.EventType fromWebhookSourceType(WebhookSourceType sourceType) {
        // A null source maps to Unknown rather than throwing.
        if (sourceType == null) {
          return WebhooksServiceProtobuf.EventType.Unknown;
      }

      // getMethods lists only public methods, inherited ones included. Each getWebhookSourceEvent*
      // getter is invoked, and only those returning non-null are kept. A getter that throws counts
      // as unset.
      List<String> methodNames = Arrays.stream(sourceType.getClass().getMethods()).map(
                m -> {
                    try {
                        return m.getName().startsWith("getWebhookSourceEvent") && m.invoke(sourceType) != null ?
                                m.getName() : null;
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        return null;
                    }
                }
        ).filter(s -> s != null).collect(Collectors.toList());

       // Exactly one event getter must be set. Zero or several set gives Unknown.
       if (methodNames.size() != 1) {
          return WebhooksServiceProtobuf.EventType.Unknown;
       }
       // The name "getWebhookSourceEventDataflowRefresh" yields "DataflowRefresh". valueOf throws
       // IllegalArgumentException when EventType has no constant with that exact name.
       String typeName = methodNames.get(0).substring("getWebhookSourceEvent".length());
       return WebhooksServiceProtobuf.EventType.valueOf(typeName);
    }

    public static String getEventFromWebhookSourceType(WebhookSourceType sourceType) {
       // Same lookup as fromWebhookSourceType, but it returns the event name as a string. A null
       // source, or not exactly one set event, gives "Unknown".
       if (sourceType == null) {
          return "Unknown";
        }

      List<String> methodNames = Arrays.stream(sourceType.getClass().getMethods()).map(
                m -> {
                    try {
                        return m.getName().startsWith("getWebhookSourceEvent") && m.invoke(sourceType) != null ?
                                m.getName() : null;
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        return null;
                    }
                }
        ).filter(s -> s != null).collect(Collectors.toList());

       if (methodNames.size() != 1) {
          return "Unknown";
       }
       // Not checked against EventType, so any single set event name is returned as is.
       String typeName = methodNames.get(0).substring("getWebhookSourceEvent".length());
       return typeName;
    }

    /**
     * Creates a TS response given a CRU response for a CRU operation.
     * @param response
     * @param user The owner of the webhook; may be null, in which case an empty owner is set.
     * @return
     */
    public static TsResponse createWebhookFromCRUResponse(
         WebhooksServiceProtobuf.WebhookCRUResponse response, IUser user) {

        TsResponse resp = OBJECT_FACTORY.createTsResponse();

        WebhookType webhookObject = convertFromCRUResponse(response, user);

        resp.setWebhook(webhookObject);
        return resp;
    }

    /**
     * Creates a ts response given a list response
     * @param response The proto representation of the data
     * @param webhookOwners A map of the owners of the webhooks keyed by the
     *                      webhook luid. Webhooks without an entry get an
     *                      empty owner.
     * @return
     */
    public static TsResponse createWebhooksFromListResponse(
             WebhooksServiceProtobuf.WebhookListResponse response, Map<String, IUser> webhookOwners) {
        WebhookListType hooks = OBJECT_FACTORY.createWebhookListType();
        // Owners are looked up by webhook luid. A missing entry yields null and so an empty owner.
        // Webhooks keep the order of the proto list.
        hooks.getWebhook().addAll(response.getWebhooksList().stream().map(
                crudResponse -> convertFromCRUResponse(crudResponse, webhookOwners.get(crudResponse.getWebhooksLuid()))
        ).collect(Collectors.toList()));

        TsResponse resp = OBJECT_FACTORY.createTsResponse();
        resp.setWebhooks(hooks);

        return resp;
    }

     /**
      * Creates the response for a webhook test, holding the endpoint's
      * response body and status code.
      *
      * @param protoTestResponse The proto representation of the test response
      *
      * @return a TS response.
      */
     public static TsResponse createTestResponse(
          WebhooksServiceProtobuf.WebhookTestResponse protoTestResponse) {
         TsResponse resp = OBJECT_FACTORY.createTsResponse();

         WebhookTestResultType result = new WebhookTestResultType();
         // The response body bytes are decoded as UTF-8.
         result.setBody(protoTestResponse.getResponseBody().toStringUtf8());
         result.setId(protoTestResponse.getWebhooksLuid());
         result.setStatus(protoTestResponse.getResponseCode());

         resp.setWebhookTestResult(result);

         return resp;
     }

    /**
     * Creates the owner attribute for a ts response.
     *
     * @param user This is a user extracted via the domain; if null, the owner gets an empty name and id
     * @return
     */
    private static UserType createUserObject(IUser user) {
          UserType owner = OBJECT_FACTORY.createUserType();
          // A null user gets empty strings rather than null name and id, so the owner element is
          // still filled.
          if (user == null) {
            S_LOGGER.debug("The user object given as owner for this webhook is null");
            owner.setName("");
            owner.setId("");
          } else {
            // The name comes from the system user, and the id is the user's luid.
            owner.setName(user.getSystemUser().getName());
            owner.setId(user.getLuid());
          }

          return owner;
    }
}
