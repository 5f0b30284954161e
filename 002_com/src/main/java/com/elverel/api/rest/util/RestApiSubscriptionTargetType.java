/*
 * Pairs each REST subscription target label with a content type and a subscription target type,
 * and converts in both directions. The static block fills a map from subscription target type and
 * a map from lowercased label in one pass over values(). Both lookups are therefore direct map
 * gets that return null when nothing matches.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.subscription.ISubscription;

import java.util.Map;

/**
 * This enum describes the types of resources that a subscription target may have. These are
 * described by two types: ContentType and the subscription's own TargetType.
 */
public enum RestApiSubscriptionTargetType {
    WORKBOOK(ContentType.WORKBOOK, ISubscription.TargetType.WORKBOOK, "Workbook"),
    VIEW(ContentType.VIEW, ISubscription.TargetType.VIEW, "View");

    private final ContentType m_contentType;
    private final ISubscription.TargetType m_subscriptionTargetType;
    private final String m_name;
    private static final Map<ISubscription.TargetType,RestApiSubscriptionTargetType> ISUBSCRIPTION_TARGET_TYPE_TO_REST_API_SUBSCRIPTION_TARGET_TYPE;
    private static final Map<String,RestApiSubscriptionTargetType> STRING_TO_REST_API_SUBSCRIPTION_TARGET_TYPE;

    static {
        ISUBSCRIPTION_TARGET_TYPE_TO_REST_API_SUBSCRIPTION_TARGET_TYPE = Maps.newHashMap();
        STRING_TO_REST_API_SUBSCRIPTION_TARGET_TYPE  = Maps.newHashMap();
        for(RestApiSubscriptionTargetType restApiSubscriptionTargetType : values()) {
            // Two constants with the same target type or label would overwrite each other here,
            // the later one winning.
            ISUBSCRIPTION_TARGET_TYPE_TO_REST_API_SUBSCRIPTION_TARGET_TYPE.put(restApiSubscriptionTargetType.getSubscriptionTargetType(),restApiSubscriptionTargetType);
            STRING_TO_REST_API_SUBSCRIPTION_TARGET_TYPE.put(restApiSubscriptionTargetType.getName().toLowerCase(), restApiSubscriptionTargetType);
        }

    }

    RestApiSubscriptionTargetType(ContentType contentType,ISubscription.TargetType subscriptionTargetType, String name) {
        m_contentType = contentType;
        m_subscriptionTargetType = subscriptionTargetType;
        m_name = name;
    }

    /**
     * Any target type other than WORKBOOK or VIEW, or null, returns null.
     */
    static public RestApiSubscriptionTargetType fromSubscriptionTargetType(ISubscription.TargetType resourceType) {
        return  ISUBSCRIPTION_TARGET_TYPE_TO_REST_API_SUBSCRIPTION_TARGET_TYPE.get(resourceType);
    }

    /**
     * Gives the ContentType paired with this constant, such as ContentType.VIEW for VIEW.
     */
    public ContentType getResourceType() {
        return m_contentType;
    }

    public ISubscription.TargetType getSubscriptionTargetType() {
        return m_subscriptionTargetType;
    }

    public String getName() {
        return m_name;
    }

    /**
     * Case-insensitive: workbook, Workbook and WORKBOOK all give WORKBOOK; the argument must be
     * non-null.
     */
    public static RestApiSubscriptionTargetType fromString(String restApiSubscriptionTargetTypeStr) {
        return STRING_TO_REST_API_SUBSCRIPTION_TARGET_TYPE.get(restApiSubscriptionTargetTypeStr.toLowerCase());
    }

}
