package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tsRequest complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tsRequest", propOrder = {"actions", "broadcastViewSend", "column", "connectedApplication", "connection", "connections", "contentList", "contentLocationRequest", "dataAlert", "dataAlerts", "dataQualityIndicator", "dataQualityTrigger", "dataQualityWarning", "dataRole", "database", "databaseAnchor", "databaseGroup", "datasource", "datasources", "distinctValues", "domain", "extensionsServerSettings", "extensionsSiteSettings", "favorite", "favoriteOrderings", "field", "fieldConcept", "flow", "flowRunSpec", "group", "metric", "permissions", "powerToolActivation", "powerToolLicensing", "powerToolRegistration", "project", "recommendationDismissal", "schedule", "site", "sites", "subscription", "table", "tagBatch", "tags", "task", "user", "userActivation", "userNotificationsPreferences", "view", "viewOption", "webhook", "workbook", "credentials"})
@XmlRootElement(name = "tsRequest")
public class TsRequest {

    protected List<DataUpdateActionType> actions;
    protected BroadcastViewSendType broadcastViewSend;
    protected ColumnType column;
    protected ConnectedApplicationType connectedApplication;
    protected ConnectionType connection;
    protected ConnectionListType connections;
    protected ContentListType contentList;
    protected ContentLocationRequestType contentLocationRequest;
    protected DataAlertType dataAlert;
    protected DataAlertListType dataAlerts;
    protected DataQualityIndicatorType dataQualityIndicator;
    protected DataQualityTriggerType dataQualityTrigger;
    protected DataQualityWarningType dataQualityWarning;
    protected DataRoleType dataRole;
    protected DatabaseType database;
    protected DatabaseAnchorRequestType databaseAnchor;
    protected DatabaseGroupType databaseGroup;
    protected DataSourceType datasource;
    protected DataSourceListType datasources;
    protected DistinctValueListType distinctValues;
    protected DomainDirectiveType domain;
    protected ExtensionsServerSettingsType extensionsServerSettings;
    protected ExtensionsSiteSettingsType extensionsSiteSettings;
    protected FavoriteType favorite;
    protected FavoriteOrderingListType favoriteOrderings;
    protected FieldType field;
    protected FieldConceptType fieldConcept;
    protected FlowType flow;
    protected FlowRunSpecType flowRunSpec;
    protected GroupType group;
    protected MetricType metric;
    protected PermissionsType permissions;
    protected PowerToolActivationType powerToolActivation;
    protected PowerToolLicensingType powerToolLicensing;
    protected PowerToolRegistrationType powerToolRegistration;
    protected ProjectType project;
    protected RecommendationDismissalType recommendationDismissal;
    protected ScheduleType schedule;
    protected SiteType site;
    protected SiteListType sites;
    protected SubscriptionType subscription;
    protected TableType table;
    protected TagBatchType tagBatch;
    // Public because the tag handlers read it directly as tsRequest.tags.
    public TagListType tags;
    protected TaskType task;
    protected UserType user;
    protected UserActivationType userActivation;
    protected UserNotificationsPreferenceListType userNotificationsPreferences;
    protected ViewType view;
    protected ViewOptionType viewOption;
    protected WebhookType webhook;
    protected WorkbookType workbook;
    protected TableauCredentialsType credentials;

    /**
     * Gets the value of the actions property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<DataUpdateActionType> getActions() {
        if (actions == null) {
            actions = new ArrayList<DataUpdateActionType>();
        }
        return this.actions;
    }

    /**
     * Gets the value of the broadcastViewSend property.
     */
    public BroadcastViewSendType getBroadcastViewSend() {
        return broadcastViewSend;
    }

    /**
     * Sets the value of the broadcastViewSend property.
     */
    public void setBroadcastViewSend(BroadcastViewSendType value) {
        this.broadcastViewSend = value;
    }

    /**
     * Gets the value of the column property.
     */
    public ColumnType getColumn() {
        return column;
    }

    /**
     * Sets the value of the column property.
     */
    public void setColumn(ColumnType value) {
        this.column = value;
    }

    /**
     * Gets the value of the connectedApplication property.
     */
    public ConnectedApplicationType getConnectedApplication() {
        return connectedApplication;
    }

    /**
     * Sets the value of the connectedApplication property.
     */
    public void setConnectedApplication(ConnectedApplicationType value) {
        this.connectedApplication = value;
    }

    /**
     * Gets the value of the connection property.
     */
    public ConnectionType getConnection() {
        return connection;
    }

    /**
     * Sets the value of the connection property.
     */
    public void setConnection(ConnectionType value) {
        this.connection = value;
    }

    /**
     * Gets the value of the connections property.
     */
    public ConnectionListType getConnections() {
        return connections;
    }

    /**
     * Sets the value of the connections property.
     */
    public void setConnections(ConnectionListType value) {
        this.connections = value;
    }

    /**
     * Gets the value of the contentList property.
     */
    public ContentListType getContentList() {
        return contentList;
    }

    /**
     * Sets the value of the contentList property.
     */
    public void setContentList(ContentListType value) {
        this.contentList = value;
    }

    /**
     * Gets the value of the contentLocationRequest property.
     */
    public ContentLocationRequestType getContentLocationRequest() {
        return contentLocationRequest;
    }

    /**
     * Sets the value of the contentLocationRequest property.
     */
    public void setContentLocationRequest(ContentLocationRequestType value) {
        this.contentLocationRequest = value;
    }

    /**
     * Gets the value of the dataAlert property.
     */
    public DataAlertType getDataAlert() {
        return dataAlert;
    }

    /**
     * Sets the value of the dataAlert property.
     */
    public void setDataAlert(DataAlertType value) {
        this.dataAlert = value;
    }

    /**
     * Gets the value of the dataAlerts property.
     */
    public DataAlertListType getDataAlerts() {
        return dataAlerts;
    }

    /**
     * Sets the value of the dataAlerts property.
     */
    public void setDataAlerts(DataAlertListType value) {
        this.dataAlerts = value;
    }

    /**
     * Gets the value of the dataQualityIndicator property.
     */
    public DataQualityIndicatorType getDataQualityIndicator() {
        return dataQualityIndicator;
    }

    /**
     * Sets the value of the dataQualityIndicator property.
     */
    public void setDataQualityIndicator(DataQualityIndicatorType value) {
        this.dataQualityIndicator = value;
    }

    /**
     * Gets the value of the dataQualityTrigger property.
     */
    public DataQualityTriggerType getDataQualityTrigger() {
        return dataQualityTrigger;
    }

    /**
     * Sets the value of the dataQualityTrigger property.
     */
    public void setDataQualityTrigger(DataQualityTriggerType value) {
        this.dataQualityTrigger = value;
    }

    /**
     * Gets the value of the dataQualityWarning property.
     */
    public DataQualityWarningType getDataQualityWarning() {
        return dataQualityWarning;
    }

    /**
     * Sets the value of the dataQualityWarning property.
     */
    public void setDataQualityWarning(DataQualityWarningType value) {
        this.dataQualityWarning = value;
    }

    /**
     * Gets the value of the dataRole property.
     */
    public DataRoleType getDataRole() {
        return dataRole;
    }

    /**
     * Sets the value of the dataRole property.
     */
    public void setDataRole(DataRoleType value) {
        this.dataRole = value;
    }

    /**
     * Gets the value of the database property.
     */
    public DatabaseType getDatabase() {
        return database;
    }

    /**
     * Sets the value of the database property.
     */
    public void setDatabase(DatabaseType value) {
        this.database = value;
    }

    /**
     * Gets the value of the databaseAnchor property.
     */
    public DatabaseAnchorRequestType getDatabaseAnchor() {
        return databaseAnchor;
    }

    /**
     * Sets the value of the databaseAnchor property.
     */
    public void setDatabaseAnchor(DatabaseAnchorRequestType value) {
        this.databaseAnchor = value;
    }

    /**
     * Gets the value of the databaseGroup property.
     */
    public DatabaseGroupType getDatabaseGroup() {
        return databaseGroup;
    }

    /**
     * Sets the value of the databaseGroup property.
     */
    public void setDatabaseGroup(DatabaseGroupType value) {
        this.databaseGroup = value;
    }

    /**
     * Gets the value of the datasource property.
     */
    public DataSourceType getDatasource() {
        return datasource;
    }

    /**
     * Sets the value of the datasource property.
     */
    public void setDatasource(DataSourceType value) {
        this.datasource = value;
    }

    /**
     * Gets the value of the datasources property.
     */
    public DataSourceListType getDatasources() {
        return datasources;
    }

    /**
     * Sets the value of the datasources property.
     */
    public void setDatasources(DataSourceListType value) {
        this.datasources = value;
    }

    /**
     * Gets the value of the distinctValues property.
     */
    public DistinctValueListType getDistinctValues() {
        return distinctValues;
    }

    /**
     * Sets the value of the distinctValues property.
     */
    public void setDistinctValues(DistinctValueListType value) {
        this.distinctValues = value;
    }

    /**
     * Gets the value of the domain property.
     */
    public DomainDirectiveType getDomain() {
        return domain;
    }

    /**
     * Sets the value of the domain property.
     */
    public void setDomain(DomainDirectiveType value) {
        this.domain = value;
    }

    /**
     * Gets the value of the extensionsServerSettings property.
     */
    public ExtensionsServerSettingsType getExtensionsServerSettings() {
        return extensionsServerSettings;
    }

    /**
     * Sets the value of the extensionsServerSettings property.
     */
    public void setExtensionsServerSettings(ExtensionsServerSettingsType value) {
        this.extensionsServerSettings = value;
    }

    /**
     * Gets the value of the extensionsSiteSettings property.
     */
    public ExtensionsSiteSettingsType getExtensionsSiteSettings() {
        return extensionsSiteSettings;
    }

    /**
     * Sets the value of the extensionsSiteSettings property.
     */
    public void setExtensionsSiteSettings(ExtensionsSiteSettingsType value) {
        this.extensionsSiteSettings = value;
    }

    /**
     * Gets the value of the favorite property.
     */
    public FavoriteType getFavorite() {
        return favorite;
    }

    /**
     * Sets the value of the favorite property.
     */
    public void setFavorite(FavoriteType value) {
        this.favorite = value;
    }

    /**
     * Gets the value of the favoriteOrderings property.
     */
    public FavoriteOrderingListType getFavoriteOrderings() {
        return favoriteOrderings;
    }

    /**
     * Sets the value of the favoriteOrderings property.
     */
    public void setFavoriteOrderings(FavoriteOrderingListType value) {
        this.favoriteOrderings = value;
    }

    /**
     * Gets the value of the field property.
     */
    public FieldType getField() {
        return field;
    }

    /**
     * Sets the value of the field property.
     */
    public void setField(FieldType value) {
        this.field = value;
    }

    /**
     * Gets the value of the fieldConcept property.
     */
    public FieldConceptType getFieldConcept() {
        return fieldConcept;
    }

    /**
     * Sets the value of the fieldConcept property.
     */
    public void setFieldConcept(FieldConceptType value) {
        this.fieldConcept = value;
    }

    /**
     * Gets the value of the flow property.
     */
    public FlowType getFlow() {
        return flow;
    }

    /**
     * Sets the value of the flow property.
     */
    public void setFlow(FlowType value) {
        this.flow = value;
    }

    /**
     * Gets the value of the flowRunSpec property.
     */
    public FlowRunSpecType getFlowRunSpec() {
        return flowRunSpec;
    }

    /**
     * Sets the value of the flowRunSpec property.
     */
    public void setFlowRunSpec(FlowRunSpecType value) {
        this.flowRunSpec = value;
    }

    /**
     * Gets the value of the group property.
     */
    public GroupType getGroup() {
        return group;
    }

    /**
     * Sets the value of the group property.
     */
    public void setGroup(GroupType value) {
        this.group = value;
    }

    /**
     * Gets the value of the metric property.
     */
    public MetricType getMetric() {
        return metric;
    }

    /**
     * Sets the value of the metric property.
     */
    public void setMetric(MetricType value) {
        this.metric = value;
    }

    /**
     * Gets the value of the permissions property.
     */
    public PermissionsType getPermissions() {
        return permissions;
    }

    /**
     * Sets the value of the permissions property.
     */
    public void setPermissions(PermissionsType value) {
        this.permissions = value;
    }

    /**
     * Gets the value of the powerToolActivation property.
     */
    public PowerToolActivationType getPowerToolActivation() {
        return powerToolActivation;
    }

    /**
     * Sets the value of the powerToolActivation property.
     */
    public void setPowerToolActivation(PowerToolActivationType value) {
        this.powerToolActivation = value;
    }

    /**
     * Gets the value of the powerToolLicensing property.
     */
    public PowerToolLicensingType getPowerToolLicensing() {
        return powerToolLicensing;
    }

    /**
     * Sets the value of the powerToolLicensing property.
     */
    public void setPowerToolLicensing(PowerToolLicensingType value) {
        this.powerToolLicensing = value;
    }

    /**
     * Gets the value of the powerToolRegistration property.
     */
    public PowerToolRegistrationType getPowerToolRegistration() {
        return powerToolRegistration;
    }

    /**
     * Sets the value of the powerToolRegistration property.
     */
    public void setPowerToolRegistration(PowerToolRegistrationType value) {
        this.powerToolRegistration = value;
    }

    /**
     * Gets the value of the project property.
     */
    public ProjectType getProject() {
        return project;
    }

    /**
     * Sets the value of the project property.
     */
    public void setProject(ProjectType value) {
        this.project = value;
    }

    /**
     * Gets the value of the recommendationDismissal property.
     */
    public RecommendationDismissalType getRecommendationDismissal() {
        return recommendationDismissal;
    }

    /**
     * Sets the value of the recommendationDismissal property.
     */
    public void setRecommendationDismissal(RecommendationDismissalType value) {
        this.recommendationDismissal = value;
    }

    /**
     * Gets the value of the schedule property.
     */
    public ScheduleType getSchedule() {
        return schedule;
    }

    /**
     * Sets the value of the schedule property.
     */
    public void setSchedule(ScheduleType value) {
        this.schedule = value;
    }

    /**
     * Gets the value of the site property.
     */
    public SiteType getSite() {
        return site;
    }

    /**
     * Sets the value of the site property.
     */
    public void setSite(SiteType value) {
        this.site = value;
    }

    /**
     * Gets the value of the sites property.
     */
    public SiteListType getSites() {
        return sites;
    }

    /**
     * Sets the value of the sites property.
     */
    public void setSites(SiteListType value) {
        this.sites = value;
    }

    /**
     * Gets the value of the subscription property.
     */
    public SubscriptionType getSubscription() {
        return subscription;
    }

    /**
     * Sets the value of the subscription property.
     */
    public void setSubscription(SubscriptionType value) {
        this.subscription = value;
    }

    /**
     * Gets the value of the table property.
     */
    public TableType getTable() {
        return table;
    }

    /**
     * Sets the value of the table property.
     */
    public void setTable(TableType value) {
        this.table = value;
    }

    /**
     * Gets the value of the tagBatch property.
     */
    public TagBatchType getTagBatch() {
        return tagBatch;
    }

    /**
     * Sets the value of the tagBatch property.
     */
    public void setTagBatch(TagBatchType value) {
        this.tagBatch = value;
    }

    /**
     * Gets the value of the tags property.
     */
    public TagListType getTags() {
        return tags;
    }

    /**
     * Sets the value of the tags property.
     */
    public void setTags(TagListType value) {
        this.tags = value;
    }

    /**
     * Gets the value of the task property.
     */
    public TaskType getTask() {
        return task;
    }

    /**
     * Sets the value of the task property.
     */
    public void setTask(TaskType value) {
        this.task = value;
    }

    /**
     * Gets the value of the user property.
     */
    public UserType getUser() {
        return user;
    }

    /**
     * Sets the value of the user property.
     */
    public void setUser(UserType value) {
        this.user = value;
    }

    /**
     * Gets the value of the userActivation property.
     */
    public UserActivationType getUserActivation() {
        return userActivation;
    }

    /**
     * Sets the value of the userActivation property.
     */
    public void setUserActivation(UserActivationType value) {
        this.userActivation = value;
    }

    /**
     * Gets the value of the userNotificationsPreferences property.
     */
    public UserNotificationsPreferenceListType getUserNotificationsPreferences() {
        return userNotificationsPreferences;
    }

    /**
     * Sets the value of the userNotificationsPreferences property.
     */
    public void setUserNotificationsPreferences(UserNotificationsPreferenceListType value) {
        this.userNotificationsPreferences = value;
    }

    /**
     * Gets the value of the view property.
     */
    public ViewType getView() {
        return view;
    }

    /**
     * Sets the value of the view property.
     */
    public void setView(ViewType value) {
        this.view = value;
    }

    /**
     * Gets the value of the viewOption property.
     */
    public ViewOptionType getViewOption() {
        return viewOption;
    }

    /**
     * Sets the value of the viewOption property.
     */
    public void setViewOption(ViewOptionType value) {
        this.viewOption = value;
    }

    /**
     * Gets the value of the webhook property.
     */
    public WebhookType getWebhook() {
        return webhook;
    }

    /**
     * Sets the value of the webhook property.
     */
    public void setWebhook(WebhookType value) {
        this.webhook = value;
    }

    /**
     * Gets the value of the workbook property.
     */
    public WorkbookType getWorkbook() {
        return workbook;
    }

    /**
     * Sets the value of the workbook property.
     */
    public void setWorkbook(WorkbookType value) {
        this.workbook = value;
    }

    /**
     * Gets the value of the credentials property.
     */
    public TableauCredentialsType getCredentials() {
        return credentials;
    }

    /**
     * Sets the value of the credentials property.
     */
    public void setCredentials(TableauCredentialsType value) {
        this.credentials = value;
    }
}
