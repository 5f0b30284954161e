package com.elverel.domain.solr;

/**
 * Solr field names that can be used in user facet queries.
 */
public enum PublicField {

    /**
     * AlertCreatedAt is the field that represents a datetime when the alert was created.
     */
    ALERT_CREATED_AT("alertCreatedAt"),

    /**
     * Only the string passed here reaches Solr. Renaming the constant leaves the queried field
     * unchanged, while editing the string changes it.
     */
    AUTHENTICATION_TYPE("authenticationType"),
    /**
     * Caption is the field that represents a caption.
     */
    CAPTION("caption"),

    /**
     * ConnectedViewName is the field that represents view (sheet) name in workbook.
     */
    CONNECTED_VIEW_NAME("connectedViewName"),

    /**
     * ConnectedViewPath is the field that represents the path to view (sheet).
     */
    CONNECTED_VIEW_PATH("connectedViewPath"),

    /**
     * ConnectedWorkbooksCount is the field that represents a count of connected workbooks.
     */
    CONNECTED_WORKBOOKS_COUNT("connectedWorkbooksCount"),

    /**
     * Separate from CONNECTION_TYPE and CONNECTION_TYPE_DISPLAY_NAME below.
     */
    CONNECTION_TO("connectionTo"),

    /**
     * ConnectionType is the field that represents a datasource connection type.
     */
    CONNECTION_TYPE("connectionType"),

    /**
     * ConnectionTypeDisplayName is the field that represents a datasource connection type name to display in ui.
     */
    CONNECTION_TYPE_DISPLAY_NAME("connectionTypeDisplayName"),

    /**
     * ContainerName is the field that represents a container name.
     */
    CONTAINER_NAME("containerName"),

    /**
     * Contains the content type.
     */
    CONTENT_TYPE("contentType"),
    /**
     * ContentTypeOrder is the field that represents an order of type by priority for specific sorting cases.
     */
    CONTENT_TYPE_ORDER("contentTypeOrder"),

    /**
     * The id and luid forms are separate field strings, so a filter on one never matches values
     * held under the other.
     */
    CONTROLLING_PERMISSIONS_PROJECT_ID("controllingPermissionsProjectId"),

    /**
     * Luid counterpart of the constant above. Pick the one that matches the kind of identifier
     * being filtered.
     */
    CONTROLLING_PERMISSIONS_PROJECT_LUID("controllingPermissionsProjectLuid"),

    /**
     * When the item was created
     */
    CREATED_AT("createdAt"),

    /**
     * Contains the database name of the datasource.
     */
    DATABASE_NAME("databaseName"),

    /**
     * Contains the database username which being used in connections.
     */
    DATABASE_USERNAME("databaseUsername"),

    DATASOURCE_ID("datasourceId"),

    /**
     * "dateAdded" and "createdAt" are separate field strings.
     */
    DATE_ADDED("dateAdded"),

    /**
     * Contains the content description.
     */
    DESCRIPTION("description"),

    /**
     * Contains the display name of the object.
     */
    DISPLAY_NAME("displayName"),

    /**
     * Contains True or false to show that workbooks tabs should be displayed
     */
    DISPLAY_TABS("displayTabs"),

    /**
     * Domain for site (auth)
     */
    DOMAIN_ID("domainId"),

    /**
     * Domain name for site
     */
    DOMAIN_NAME("domainName"),

    /**
     * Domain short name (nickname) for site
     */
    DOMAIN_NICKNAME("domainNickname"),

    /**
     * ExtractEncryptionState is the field that represent if extracts are encrypted on site.
     */
    EXTRACT_ENCRYPTION_STATE("extractEncryptionState"),

    /**
     * ExtractCreationPending is the field that represent if content with endcrypted extract are waiting for job to be executed.
     */
    EXTRACT_CREATION_PENDING("extractCreationPending"),

    FIELDS("fields"),

    /**
     * Distinct from NAME, DISPLAY_NAME and TITLE, each mapped to its own field string.
     */
    FRIENDLY_NAME("friendlyName"),

    GRANT_LICENSE_MODE("grantLicenseMode"),

    /**
     * Group Count is the field that represents the number of people linked to a specific group.
     */
    GROUP_COUNT("groupCount"),

    /**
     * Group Ids is the field that represents the list of ids of groups that user linked to him.
     */
    GROUP_IDS("groupIds"),

    /**
     * HasAlert is the field restricting the search result to items with alerts
     */
    HAS_ALERT("hasAlert"),

    /**
     * If workbook contain datasource with embedded password.
     */
    HAS_EMBEDDED_PASSWORD("hasEmbeddedPassword"),

    /**
     * HasEncryptableExtracts site property
     */
    HAS_ENCRYPTABLE_EXTRACTS("hasEncryptableExtracts"),

    /**
     * boolean field if asset has extract
     */
    HAS_EXTRACTS("hasExtracts"),

    /**
     * Separate from HAS_EXTRACTS, under its own "hasLiveConnection" string.
     */
    HAS_LIVE_CONNECTION("hasLiveConnection"),

    /**
     * If datasource from vizql is connected to published datasource.
     */
    HAS_PUBLISHED_DATASOURCE("hasPublishedDatasource"),

    /**
     * Total hits in last two weeks is the field representing the number of hits for an asset in the last two weeks
     */
    HITS_LAST_TWO_WEEKS_TOTAL("hitsLastTwoWeeksTotal"),

    /**
     * Total hits in the last month is the field representing the number of hits for an asset in the last month
     */
    HITS_LAST_ONE_MONTH_TOTAL("hitsLastOneMonthTotal"),

    /**
     * Total hits in last three months is the field representing the number of hits for an asset in the last three months
     */
    HITS_LAST_THREE_MONTHS_TOTAL("hitsLastThreeMonthsTotal"),

    /**
     * Total hits in the last twelve months is the field representing the number of hits for an asset in the last twelve months
     */
    HITS_LAST_TWELVE_MONTHS_TOTAL("hitsLastTwelveMonthsTotal"),

    /**
     * Total hits is the field representing lifetime hits for an asset.
     */
    HITS_TOTAL("hitsTotal"),

    /**
     * Contains the id of the object.
     */
    ID("id"),

    /**
     * Contains the index of the object in the parent (workbook) that contains this content (e.g. the order in which a viz/table index appears in a workbook)
     */
    INDEX("index"),

    /**
     * Instance Url is the field that represents site URL.
     */
    INSTANCE_URL("instanceUrl"),

    IS_CERTIFIED("isCertified"),

    /**
     * Denotes if database is Reachable.
     */
    IS_CONNECTABLE("isConnectable"),

    /**
     * Denotes if database port is default.
     */
    IS_DEFAULT_PORT("isDefaultPort"),

    /**
     * Check if the group is hierarchical by querying against field
     */
    IS_HIERARCHICAL("isHierarchical"),

    /**
     * Denotes if flow is a local flow.
     */
    IS_LOCAL("isLocal"),

    IS_PUBLISHED("isPublished"),

    /**
     * Contains the last time the item was refreshed
     */
    LAST_REFRESHED_AT("lastRefreshedAt"),

    /**
     * Denotes last sign in for site
     */
    LAST_SIGN_IN("lastSignIn"),

    /**
     * Contains the luid of the object.
     */
    LUID("luid"),

    /**
     * Maximum and minimum site role are separate field strings, so a filter on one does not
     * constrain the other.
     */
    MAX_SITE_ROLE("maxSiteRole"),

    /**
     * minimumSiteRole for a user is the field that represents the minimum SiteRole.
     */
    MINIMUM_SITE_ROLE("minimumSiteRole"),

    /**
     * Contains the name of the object.
     */
    NAME("name"),

    /**
     * "numSheets" and "sheetCount" are separate field strings, so filters on one do not see the
     * other.
     */
    NUM_SHEETS("numSheets"),

    /**
     * Domain Name of the owner is the field that represents domain name part of user email.
     */
    OWNER_DOMAIN("ownerDomain"),

    /**
     * User email is the field that represents the email of the the content's owner.
     */
    OWNER_EMAIL("ownerEmail"),

    /**
     * Contains the owner id of the object.
     */
    OWNER_ID("ownerId"),

    /**
     * Distinct from OWNER_ID and OWNER_EMAIL, each its own field string.
     */
    OWNER_NAME("ownerName"),

    /**
     * Distinct from PARENT_PROJECT_ID: "parentId" has no project qualifier in its string.
     */
    PARENT_ID("parentId"),

    /**
     * ID of the project you are currently nested in.
     */
    PARENT_PROJECT_ID("parentProjectId"),

    /**
     * ID of the project you are currently nested in.
     */
    PARENT_PROJECT_LUID("parentProjectLuid"),

    /**
     * Path to the given value.
     */
    PATH("path"),
    /**
     * Distinct from INDEX and SHEET_NUMBER, under its own "position" string.
     */
    POSITION("position"),

    /**
     * Same id/luid split as the controlling-permissions pair, under "projectId".
     */
    PROJECT_ID("projectId"),

    /**
     * Luid counterpart of PROJECT_ID, under its own "projectLuid" string.
     */
    PROJECT_LUID("projectLuid"),

    /**
     * The human readable name of the project, for display purposes.
     */
    PROJECT_NAME("projectName"),

    /**
     * Item's score, provided by the search implementation that returned this asset in a set of results. Higher values are more relevant.
     */
    RELEVANCY("relevancy"),

    /**
     * The repository url field
     */
    REPOSITORY_URL("repositoryUrl"),

    /**
     * Distinct from SITE_ROLE, MAX_SITE_ROLE and MINIMUM_SITE_ROLE, each its own field string.
     */
    ROLE("role"),
    /**
     * Separate from SUBSCRIPTION_LICENSING_ROLE below, under its own "seatLicensingRole" string.
     */
    SEAT_LICENSING_ROLE("seatLicensingRole"),

    /**
     * Contains the server name of the datasource.
     */
    SERVER_NAME("serverName"),

    /**
     * Contains the server port of the datasource.
     */
    SERVER_PORT("serverPort"),

    /**
     * Number of sheets in workbook.
     */
    SHEET_COUNT("sheetCount"),

    /**
     * Number of sheet (e.g. the order in which a viz/table appears in a workbook)
     */
    SHEET_NUMBER("sheetNumber"),

    /**
     * Contains a sheet id value.
     */
    SHEET_ID("sheetId"),

    /**
     * Contains type of sheet (viz)
     */
    SHEET_TYPE("sheetType"),

    /**
     * siteCount is the field that represents how many sites are on the server.
     */
    SITE_COUNT("siteCount"),


    /**
     * Id of the site
     */
    SITE_ID("siteId"),

    /**
     * siteRole is the field that represents a user site role.
     */
    SITE_ROLE("siteRole"),

    SIZE("size"),

    /**
     * Separate from SEAT_LICENSING_ROLE, under its own "subscriptionLicensingRole" string.
     */
    SUBSCRIPTION_LICENSING_ROLE("subscriptionLicensingRole"),

    /**
     * Contains the table name of the datasource.
     */
    TABLE_NAME("tableName"),

    /**
     * Distinct from TARGET_TAGS, which is the reference-asset field.
     */
    TAGS("tags"),

    /**
     * Used for reference assets. Id of asset.
     */
    TARGET_ID("targetId"),

    /**
     * Used for reference assets. Name of  asset.
     */
    TARGET_NAME("targetName"),

    /**
     * Used for reference assets. Owner ID to asset references
     */
    TARGET_OWNER_ID("targetOwnerId"),

    /**
     * Used for reference assets. Owner owner name.
     */
    TARGET_OWNER_NAME("targetOwnerName"),

    /**
     * Used for reference assets. Id of asset parent.
     */
    TARGET_PARENT_ID("targetParentId"),

    /**
     * Reference-asset counterpart of TAGS, under its own "targetTags" string.
     */
    TARGET_TAGS("targetTags"),

    /**
     * Used for reference assets. Type of asset.
     */
    TARGET_TYPE("targetType"),

    /**
     * Used for reference assets. Contains the last updated timestamp of the object.
     */
    TARGET_UPDATED_AT("targetUpdatedAt"),

    /**
     * Contains the content title of the object
     */
    TITLE("title"),

    /**
     * The title string of the top level project.
     */
    TOP_LEVEL_PROJECT("topLevelProject"),

    /**
     * Contains the last updated timestamp of the object
     */
    UPDATED_AT("updatedAt"),

    /**
     * Contains the url name of the object.
     */
    URL_NAME("urlName"),

    /**
     * Contains the number of users in the given group.
     */
    USER_COUNT("userCount"),

    /**
     * The constants after this one break alphabetical order. Inserting a constant anywhere shifts
     * ordinal() and the values() position of every constant after it.
     */
    USERNAME("username"),

    /**
     * workbook description
     */
    WORKBOOK_DESCRIPTION("workbookDescription"),

    /**
     * workbook id
     */
    WORKBOOK_ID("workbookId"),

    /**
     * workbook name
     */
    WORKBOOK_NAME("workbookName"),

    /**
     * modifiedBy username of the user who last modified the workbook
     */
    MODIFIED_BY("modifiedBy"),

    /**
     * modifiedByUserId user id of the user who last modified the workbook
     */
    MODIFIED_BY_USER_ID("modifiedByUserId"),

    /**
     * Denotes whether a database connection needs embedded auth
     */
    NEEDS_AUTH("needsAuth"),

    /**
     * Denotes whether a views acceleration was enabled or not
     */
    IS_ACCELERATED("isAccelerated"),

    /**
     *  Denotes whether acceleration can be enabled for a view
     */
    CAN_BE_ACCELERATED("canBeAccelerated");

    /**
     * Set once in the constructor and final, so a constant's field string cannot change at
     * runtime.
     */
    private final String m_name;

    /**
     * Each constant passes its own field string here. Two constants given the same string would
     * address the same field.
     */
    PublicField(String name) {
        m_name = name;
    }

    /**
     * Returns the lowercase-first field string, e.g. "ownerId" for OWNER_ID. Enum name() would
     * instead give "OWNER_ID", which is not the field string.
     */
    public String getName() {
        return m_name;
    }

}
