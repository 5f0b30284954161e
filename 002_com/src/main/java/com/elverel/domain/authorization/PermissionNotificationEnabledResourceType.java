package com.elverel.domain.authorization;

import com.elverel.domain.content.ContentType;

/**
 * The kinds of resource whose permission changes are announced, as named to the authorization
 * service's callers. FLOWDRAFT and FLOW_DRAFT are two spellings of the same kind.
 */
public enum PermissionNotificationEnabledResourceType {
    PROJECT(ContentType.PROJECT),
    WORKBOOK(ContentType.WORKBOOK),
    VIEW(ContentType.VIEW),
    DATABASE(ContentType.DATABASE),
    TABLE(ContentType.TABLE),
    FLOW(ContentType.FLOW),
    FLOWDRAFT(ContentType.FLOW_DRAFT),
    FLOW_DRAFT(ContentType.FLOW_DRAFT),
    DATAROLE(ContentType.DATAROLE),
    LENS(ContentType.LENS),
    DATASOURCE(ContentType.DATASOURCE),
    DATACONNECTION(ContentType.DATACONNECTION),
    METRIC(ContentType.METRIC),
    VIRTUALCONNECTION(ContentType.VIRTUALCONNECTION),
    VIRTUALCONNECTIONTABLE(ContentType.VIRTUALCONNECTIONTABLE),
    COLLECTION(ContentType.COLLECTION);

    private final ContentType m_contentType;

    PermissionNotificationEnabledResourceType(ContentType contentType) {
        m_contentType = contentType;
    }

    public ContentType getContentType() {
        return m_contentType;
    }

    public static ContentType getContentTypeFromResourceType(PermissionNotificationEnabledResourceType resourceType) {
        return resourceType.getContentType();
    }

    /**
     * The kind announced for an authorizable; published connections are announced as virtual
     * connections.
     *
     * @throws IllegalArgumentException for an authorizable whose permission changes are not announced
     */
    public static PermissionNotificationEnabledResourceType getResourceTypeFromAuthorizable(AuthorizableType authorizableType) {
        switch (authorizableType) {
            case PROJECT: return PROJECT;
            case WORKBOOK: return WORKBOOK;
            case DATASOURCE: return DATASOURCE;
            case VIEW: return VIEW;
            case METRIC: return METRIC;
            case FLOW: return FLOW;
            case FLOW_DRAFT: return FLOW_DRAFT;
            case DATAROLE: return DATAROLE;
            case LENS: return LENS;
            case DATABASE: return DATABASE;
            case TABLE: return TABLE;
            case PUBLISHEDCONNECTION:
            case VIRTUALCONNECTION: return VIRTUALCONNECTION;
            case PUBLISHEDCONNECTIONTABLE:
            case VIRTUALCONNECTIONTABLE: return VIRTUALCONNECTIONTABLE;
            case COLLECTION: return COLLECTION;
            default:
                throw new IllegalArgumentException("Permission changes are not announced for " + authorizableType);
        }
    }
}
