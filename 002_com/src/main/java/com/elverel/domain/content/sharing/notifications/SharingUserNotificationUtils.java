/*
 * Maps between the share content type strings used in share URLs and requests and the entity and
 * authorization types, and copies share context parameters out of a notification's content. Every
 * lookup checks its map first and throws InvalidParameterException with UNEXPECTED_PARAMETER_VALUE
 * for an unknown key, so callers never get a null type back. The Slack formatter uses
 * getShareContentType and getContextParams.
 */
package com.elverel.domain.content.sharing.notifications;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableMap;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.usernotifications.models.TableauEntityType;
import com.elverel.domain.usernotifications.models.UserNotification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharingUserNotificationUtils
{
    
    /**
     * A BiMap so that both directions can be looked up; ImmutableBiMap's build rejects a repeated
     * value, so each entity type may appear under only one string.
     */
    public static final BiMap<String, TableauEntityType> SHARE_NOTIFICATIONS_CONTENT_TYPE_BI_MAP = new ImmutableBiMap.Builder<String, TableauEntityType>()
            .put("datasource", TableauEntityType.DATASOURCE)
            .put("workbook", TableauEntityType.WORKBOOK)
            .put("flow", TableauEntityType.FLOW)
            .put("view", TableauEntityType.VIEW)
            .put("customizedview", TableauEntityType.CUSTOMIZED_VIEW)
            .put("project", TableauEntityType.PROJECT)
            .put("metric", TableauEntityType.METRIC)
            .put("virtualconnection", TableauEntityType.PUBLISHED_CONNECTION)
            .put("collection", TableauEntityType.COLLECTION)
            .build();
    
    /**
     * A plain map, because two strings may share a type here: both "view" and "customizedview"
     * give AuthorizableType.VIEW. Only these three content types can be authorized through this
     * map.
     */
    public static final Map<String, AuthorizableType> SHARE_NOTIFICATIONS_AUTHORIZABLE_TYPE_MAP = new ImmutableMap.Builder<String, AuthorizableType>()
            .put("workbook", AuthorizableType.WORKBOOK)
            .put("view", AuthorizableType.VIEW)
            .put("customizedview", AuthorizableType.VIEW)
            .build();
    
    /**
     * Reverse lookup, for example PUBLISHED_CONNECTION gives "virtualconnection"; any entity type
     * not listed above is rejected.
     */
    public static String getShareContentType(final TableauEntityType tableauEntityType)
    {
        if (!SHARE_NOTIFICATIONS_CONTENT_TYPE_BI_MAP.inverse().containsKey(tableauEntityType))
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Unknown TableauEntityType value: "
                    + tableauEntityType );
        }
        return SHARE_NOTIFICATIONS_CONTENT_TYPE_BI_MAP.inverse().get(tableauEntityType);
    }
    
    /**
     * Forward lookup, which is case sensitive: "view" gives VIEW, but "View" is rejected.
     */
    public static TableauEntityType getTableauEntityType(final String shareContentType)
    {
        if (!SHARE_NOTIFICATIONS_CONTENT_TYPE_BI_MAP.containsKey(shareContentType))
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Unknown ShareContentType value: "
                    + shareContentType );
        }
        return SHARE_NOTIFICATIONS_CONTENT_TYPE_BI_MAP.get(shareContentType);
    }
    
    /**
     * Throws for every share content type other than "workbook", "view" and "customizedview", even
     * ones that getTableauEntityType accepts, such as "flow".
     */
    public static AuthorizableType getAuthorizableType(final String shareContentType)
    {
        if (!SHARE_NOTIFICATIONS_AUTHORIZABLE_TYPE_MAP.containsKey(shareContentType)) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Unknown ShareContentType value: "
            + shareContentType );
        }
        return SHARE_NOTIFICATIONS_AUTHORIZABLE_TYPE_MAP.get(shareContentType);
    }
    
    /**
     * From a user notification, gets the information from the notification content to map them to a share context params map
     * @param userNotification
     * @return map containing values pulled from notification content
     */
    public static Map<String, String> getContextParams(final UserNotification userNotification) {
        final Map<String, String> stringFields = userNotification.getContent().getStringFields();
        final Map<String, List<String>> stringLists = userNotification.getContent().getStringLists();
        final Map<String, String> contextParams = new HashMap<>();
        // The string list "contextParamsKeySet" names which string fields to copy. With keys
        // ["a","b"] and fields {a:"1"} the result is {a:"1", b:null}, since a missing field still
        // gets a null entry. With no key list the map is empty but still mutable, so callers may
        // add to it.
        if (stringLists.containsKey("contextParamsKeySet") && !stringLists.get("contextParamsKeySet").isEmpty()) {
            final List<String> contextParamsKeySet = stringLists.get("contextParamsKeySet");
            for (String key : contextParamsKeySet) {
                contextParams.put(key, stringFields.get(key));
            }
        }
        return contextParams;
    }
}
