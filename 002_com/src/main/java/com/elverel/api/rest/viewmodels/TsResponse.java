package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tsResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tsResponse", propOrder = {"datasource", "fieldConcept", "fieldMatches", "fileUpload", "flow", "group", "job", "listFieldConcepts", "notificationUpdateResult", "project", "site", "subscription", "user", "webhook", "workbook", "backgroundJobs", "broadcastView", "broadcastViews", "column", "columns", "connectedApplication", "connectedApplicationSecret", "connectedApplications", "connection", "connections", "contentLocation", "credentials", "dataAccelerationReport", "dataAlert", "dataAlertUpdateResults", "dataAlerts", "dataQualityIndicator", "dataQualityIndicatorList", "dataQualityTrigger", "dataQualityTriggerList", "dataQualityWarning", "dataQualityWarningList", "dataRole", "database", "databaseAnchors", "databases", "datasources", "domain", "domainList", "downgradeInfo", "error", "extensionUrlStatus", "extensionsServerSettings", "extensionsSiteSettings", "extracts", "favorites", "flowOutputSteps", "flowRun", "flowRuns", "flowWarnings", "flows", "getIndexingStatus", "groups", "linkedTask", "linkedTaskJob", "linkedTasks", "listDataRoles", "listValueConcepts", "metric", "metrics", "mobileSecuritySettingsList", "pagination", "permissions", "personalSpace", "projects", "recents", "recommendations", "revisions", "schedule", "schedules", "serverInfo", "session", "sites", "subscriptions", "table", "tables", "tagBatch", "tags", "task", "tasks", "ungroupedDatabases", "userActivation", "userNotificationsPreferences", "users", "valueConceptCount", "valueMatches", "view", "viewOptions", "viewOptionsPermissions", "views", "warnings", "webhookTestResult", "webhooks", "workbooks", "licenseInfo"})
@XmlRootElement(name = "tsResponse")
public class TsResponse {

    protected DataSourceType datasource;
    protected FieldConceptType fieldConcept;
    protected FieldMatchListType fieldMatches;
    protected FileUploadType fileUpload;
    protected FlowType flow;
    protected GroupType group;
    protected JobType job;
    protected ListFieldConceptsType listFieldConcepts;
    protected NotificationsPreferenceUpdateStatusListType notificationUpdateResult;
    protected ProjectType project;
    protected SiteType site;
    protected SubscriptionType subscription;
    protected UserType user;
    protected WebhookType webhook;
    protected WorkbookType workbook;
    protected BackgroundJobListType backgroundJobs;
    protected BroadcastViewType broadcastView;
    protected BroadcastViewListType broadcastViews;
    protected ColumnType column;
    protected ColumnListType columns;
    protected ConnectedApplicationType connectedApplication;
    protected ConnectedApplicationSecretType connectedApplicationSecret;
    protected ConnectedApplicationListType connectedApplications;
    protected ConnectionType connection;
    protected ConnectionListType connections;
    protected LocationType contentLocation;
    protected TableauCredentialsType credentials;
    protected DataAccelerationComparisonListType dataAccelerationReport;
    protected DataAlertType dataAlert;
    protected DataAlertUpdateStatusListType dataAlertUpdateResults;
    protected DataAlertListType dataAlerts;
    protected DataQualityIndicatorType dataQualityIndicator;
    protected DataQualityIndicatorListType dataQualityIndicatorList;
    protected DataQualityTriggerType dataQualityTrigger;
    protected DataQualityTriggerListType dataQualityTriggerList;
    protected DataQualityWarningType dataQualityWarning;
    protected DataQualityWarningListType dataQualityWarningList;
    protected DataRoleType dataRole;
    protected DatabaseType database;
    protected DatabaseAnchorResponseListType databaseAnchors;
    protected DatabaseListType databases;
    protected DataSourceListType datasources;
    protected DomainDirectiveType domain;
    protected DomainDirectiveListType domainList;
    protected DegradationListType downgradeInfo;
    protected ErrorType error;
    protected ExtensionUrlStatusType extensionUrlStatus;
    protected ExtensionsServerSettingsType extensionsServerSettings;
    protected ExtensionsSiteSettingsType extensionsSiteSettings;
    protected ExtractListType extracts;
    protected FavoriteListType favorites;
    protected FlowOutputStepListType flowOutputSteps;
    protected FlowRunType flowRun;
    protected FlowRunListType flowRuns;
    protected FlowWarningsListContainerType flowWarnings;
    protected FlowListType flows;
    protected IndexingStatusType getIndexingStatus;
    protected GroupListType groups;
    protected LinkedTaskType linkedTask;
    protected LinkedTaskJobType linkedTaskJob;
    protected LinkedTaskListType linkedTasks;
    protected ListDataRolesType listDataRoles;
    protected ListValueConceptsType listValueConcepts;
    protected MetricType metric;
    protected MetricListType metrics;
    protected MobileSecuritySettingsListType mobileSecuritySettingsList;
    protected PaginationType pagination;
    protected PermissionsType permissions;
    protected PersonalSpaceType personalSpace;
    protected ProjectListType projects;
    protected RecentListType recents;
    protected RecommendationListType recommendations;
    protected RevisionListType revisions;
    protected ScheduleType schedule;
    protected ScheduleListType schedules;
    protected ServerInfo serverInfo;
    protected SessionType session;
    protected SiteListType sites;
    @XmlAttribute(name = "status")
    protected String status;
    protected SubscriptionListType subscriptions;
    protected TableType table;
    protected TableListType tables;
    protected TagBatchType tagBatch;
    protected TagListType tags;
    protected TaskType task;
    protected TaskListType tasks;
    protected DatabaseIdListType ungroupedDatabases;
    protected UserActivationType userActivation;
    protected UserNotificationsPreferenceListType userNotificationsPreferences;
    protected UserListType users;
    protected ValueConceptCountType valueConceptCount;
    protected MatchValuesResultType valueMatches;
    protected ViewType view;
    protected ViewOptionsType viewOptions;
    protected ViewOptionsPermissionsType viewOptionsPermissions;
    protected ViewListType views;
    protected WarningListType warnings;
    protected WebhookTestResultType webhookTestResult;
    protected WebhookListType webhooks;
    protected WorkbookListType workbooks;
    protected LicenseInfoType licenseInfo;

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
     * Gets the value of the fieldMatches property.
     */
    public FieldMatchListType getFieldMatches() {
        return fieldMatches;
    }

    /**
     * Sets the value of the fieldMatches property.
     */
    public void setFieldMatches(FieldMatchListType value) {
        this.fieldMatches = value;
    }

    /**
     * Gets the value of the fileUpload property.
     */
    public FileUploadType getFileUpload() {
        return fileUpload;
    }

    /**
     * Sets the value of the fileUpload property.
     */
    public void setFileUpload(FileUploadType value) {
        this.fileUpload = value;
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
     * Gets the value of the job property.
     */
    public JobType getJob() {
        return job;
    }

    /**
     * Sets the value of the job property.
     */
    public void setJob(JobType value) {
        this.job = value;
    }

    /**
     * Gets the value of the listFieldConcepts property.
     */
    public ListFieldConceptsType getListFieldConcepts() {
        return listFieldConcepts;
    }

    /**
     * Sets the value of the listFieldConcepts property.
     */
    public void setListFieldConcepts(ListFieldConceptsType value) {
        this.listFieldConcepts = value;
    }

    /**
     * Gets the value of the notificationUpdateResult property.
     */
    public NotificationsPreferenceUpdateStatusListType getNotificationUpdateResult() {
        return notificationUpdateResult;
    }

    /**
     * Sets the value of the notificationUpdateResult property.
     */
    public void setNotificationUpdateResult(NotificationsPreferenceUpdateStatusListType value) {
        this.notificationUpdateResult = value;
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
     * Gets the value of the backgroundJobs property.
     */
    public BackgroundJobListType getBackgroundJobs() {
        return backgroundJobs;
    }

    /**
     * Sets the value of the backgroundJobs property.
     */
    public void setBackgroundJobs(BackgroundJobListType value) {
        this.backgroundJobs = value;
    }

    /**
     * Gets the value of the broadcastView property.
     */
    public BroadcastViewType getBroadcastView() {
        return broadcastView;
    }

    /**
     * Sets the value of the broadcastView property.
     */
    public void setBroadcastView(BroadcastViewType value) {
        this.broadcastView = value;
    }

    /**
     * Gets the value of the broadcastViews property.
     */
    public BroadcastViewListType getBroadcastViews() {
        return broadcastViews;
    }

    /**
     * Sets the value of the broadcastViews property.
     */
    public void setBroadcastViews(BroadcastViewListType value) {
        this.broadcastViews = value;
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
     * Gets the value of the columns property.
     */
    public ColumnListType getColumns() {
        return columns;
    }

    /**
     * Sets the value of the columns property.
     */
    public void setColumns(ColumnListType value) {
        this.columns = value;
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
     * Gets the value of the connectedApplicationSecret property.
     */
    public ConnectedApplicationSecretType getConnectedApplicationSecret() {
        return connectedApplicationSecret;
    }

    /**
     * Sets the value of the connectedApplicationSecret property.
     */
    public void setConnectedApplicationSecret(ConnectedApplicationSecretType value) {
        this.connectedApplicationSecret = value;
    }

    /**
     * Gets the value of the connectedApplications property.
     */
    public ConnectedApplicationListType getConnectedApplications() {
        return connectedApplications;
    }

    /**
     * Sets the value of the connectedApplications property.
     */
    public void setConnectedApplications(ConnectedApplicationListType value) {
        this.connectedApplications = value;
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
     * Gets the value of the contentLocation property.
     */
    public LocationType getContentLocation() {
        return contentLocation;
    }

    /**
     * Sets the value of the contentLocation property.
     */
    public void setContentLocation(LocationType value) {
        this.contentLocation = value;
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

    /**
     * Gets the value of the dataAccelerationReport property.
     */
    public DataAccelerationComparisonListType getDataAccelerationReport() {
        return dataAccelerationReport;
    }

    /**
     * Sets the value of the dataAccelerationReport property.
     */
    public void setDataAccelerationReport(DataAccelerationComparisonListType value) {
        this.dataAccelerationReport = value;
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
     * Gets the value of the dataAlertUpdateResults property.
     */
    public DataAlertUpdateStatusListType getDataAlertUpdateResults() {
        return dataAlertUpdateResults;
    }

    /**
     * Sets the value of the dataAlertUpdateResults property.
     */
    public void setDataAlertUpdateResults(DataAlertUpdateStatusListType value) {
        this.dataAlertUpdateResults = value;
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
     * Gets the value of the dataQualityIndicatorList property.
     */
    public DataQualityIndicatorListType getDataQualityIndicatorList() {
        return dataQualityIndicatorList;
    }

    /**
     * Sets the value of the dataQualityIndicatorList property.
     */
    public void setDataQualityIndicatorList(DataQualityIndicatorListType value) {
        this.dataQualityIndicatorList = value;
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
     * Gets the value of the dataQualityTriggerList property.
     */
    public DataQualityTriggerListType getDataQualityTriggerList() {
        return dataQualityTriggerList;
    }

    /**
     * Sets the value of the dataQualityTriggerList property.
     */
    public void setDataQualityTriggerList(DataQualityTriggerListType value) {
        this.dataQualityTriggerList = value;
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
     * Gets the value of the dataQualityWarningList property.
     */
    public DataQualityWarningListType getDataQualityWarningList() {
        return dataQualityWarningList;
    }

    /**
     * Sets the value of the dataQualityWarningList property.
     */
    public void setDataQualityWarningList(DataQualityWarningListType value) {
        this.dataQualityWarningList = value;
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
     * Gets the value of the databaseAnchors property.
     */
    public DatabaseAnchorResponseListType getDatabaseAnchors() {
        return databaseAnchors;
    }

    /**
     * Sets the value of the databaseAnchors property.
     */
    public void setDatabaseAnchors(DatabaseAnchorResponseListType value) {
        this.databaseAnchors = value;
    }

    /**
     * Gets the value of the databases property.
     */
    public DatabaseListType getDatabases() {
        return databases;
    }

    /**
     * Sets the value of the databases property.
     */
    public void setDatabases(DatabaseListType value) {
        this.databases = value;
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
     * Gets the value of the domainList property.
     */
    public DomainDirectiveListType getDomainList() {
        return domainList;
    }

    /**
     * Sets the value of the domainList property.
     */
    public void setDomainList(DomainDirectiveListType value) {
        this.domainList = value;
    }

    /**
     * Gets the value of the downgradeInfo property.
     */
    public DegradationListType getDowngradeInfo() {
        return downgradeInfo;
    }

    /**
     * Sets the value of the downgradeInfo property.
     */
    public void setDowngradeInfo(DegradationListType value) {
        this.downgradeInfo = value;
    }

    /**
     * Gets the value of the error property.
     */
    public ErrorType getError() {
        return error;
    }

    /**
     * Sets the value of the error property.
     */
    public void setError(ErrorType value) {
        this.error = value;
    }

    /**
     * Gets the value of the extensionUrlStatus property.
     */
    public ExtensionUrlStatusType getExtensionUrlStatus() {
        return extensionUrlStatus;
    }

    /**
     * Sets the value of the extensionUrlStatus property.
     */
    public void setExtensionUrlStatus(ExtensionUrlStatusType value) {
        this.extensionUrlStatus = value;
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
     * Gets the value of the extracts property.
     */
    public ExtractListType getExtracts() {
        return extracts;
    }

    /**
     * Sets the value of the extracts property.
     */
    public void setExtracts(ExtractListType value) {
        this.extracts = value;
    }

    /**
     * Gets the value of the favorites property.
     */
    public FavoriteListType getFavorites() {
        return favorites;
    }

    /**
     * Sets the value of the favorites property.
     */
    public void setFavorites(FavoriteListType value) {
        this.favorites = value;
    }

    /**
     * Gets the value of the flowOutputSteps property.
     */
    public FlowOutputStepListType getFlowOutputSteps() {
        return flowOutputSteps;
    }

    /**
     * Sets the value of the flowOutputSteps property.
     */
    public void setFlowOutputSteps(FlowOutputStepListType value) {
        this.flowOutputSteps = value;
    }

    /**
     * Gets the value of the flowRun property.
     */
    public FlowRunType getFlowRun() {
        return flowRun;
    }

    /**
     * Sets the value of the flowRun property.
     */
    public void setFlowRun(FlowRunType value) {
        this.flowRun = value;
    }

    /**
     * Gets the value of the flowRuns property.
     */
    public FlowRunListType getFlowRuns() {
        return flowRuns;
    }

    /**
     * Sets the value of the flowRuns property.
     */
    public void setFlowRuns(FlowRunListType value) {
        this.flowRuns = value;
    }

    /**
     * Gets the value of the flowWarnings property.
     */
    public FlowWarningsListContainerType getFlowWarnings() {
        return flowWarnings;
    }

    /**
     * Sets the value of the flowWarnings property.
     */
    public void setFlowWarnings(FlowWarningsListContainerType value) {
        this.flowWarnings = value;
    }

    /**
     * Gets the value of the flows property.
     */
    public FlowListType getFlows() {
        return flows;
    }

    /**
     * Sets the value of the flows property.
     */
    public void setFlows(FlowListType value) {
        this.flows = value;
    }

    /**
     * Gets the value of the getIndexingStatus property.
     */
    public IndexingStatusType getGetIndexingStatus() {
        return getIndexingStatus;
    }

    /**
     * Sets the value of the getIndexingStatus property.
     */
    public void setGetIndexingStatus(IndexingStatusType value) {
        this.getIndexingStatus = value;
    }

    /**
     * Gets the value of the groups property.
     */
    public GroupListType getGroups() {
        return groups;
    }

    /**
     * Sets the value of the groups property.
     */
    public void setGroups(GroupListType value) {
        this.groups = value;
    }

    /**
     * Gets the value of the linkedTask property.
     */
    public LinkedTaskType getLinkedTask() {
        return linkedTask;
    }

    /**
     * Sets the value of the linkedTask property.
     */
    public void setLinkedTask(LinkedTaskType value) {
        this.linkedTask = value;
    }

    /**
     * Gets the value of the linkedTaskJob property.
     */
    public LinkedTaskJobType getLinkedTaskJob() {
        return linkedTaskJob;
    }

    /**
     * Sets the value of the linkedTaskJob property.
     */
    public void setLinkedTaskJob(LinkedTaskJobType value) {
        this.linkedTaskJob = value;
    }

    /**
     * Gets the value of the linkedTasks property.
     */
    public LinkedTaskListType getLinkedTasks() {
        return linkedTasks;
    }

    /**
     * Sets the value of the linkedTasks property.
     */
    public void setLinkedTasks(LinkedTaskListType value) {
        this.linkedTasks = value;
    }

    /**
     * Gets the value of the listDataRoles property.
     */
    public ListDataRolesType getListDataRoles() {
        return listDataRoles;
    }

    /**
     * Sets the value of the listDataRoles property.
     */
    public void setListDataRoles(ListDataRolesType value) {
        this.listDataRoles = value;
    }

    /**
     * Gets the value of the listValueConcepts property.
     */
    public ListValueConceptsType getListValueConcepts() {
        return listValueConcepts;
    }

    /**
     * Sets the value of the listValueConcepts property.
     */
    public void setListValueConcepts(ListValueConceptsType value) {
        this.listValueConcepts = value;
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
     * Gets the value of the metrics property.
     */
    public MetricListType getMetrics() {
        return metrics;
    }

    /**
     * Sets the value of the metrics property.
     */
    public void setMetrics(MetricListType value) {
        this.metrics = value;
    }

    /**
     * Gets the value of the mobileSecuritySettingsList property.
     */
    public MobileSecuritySettingsListType getMobileSecuritySettingsList() {
        return mobileSecuritySettingsList;
    }

    /**
     * Sets the value of the mobileSecuritySettingsList property.
     */
    public void setMobileSecuritySettingsList(MobileSecuritySettingsListType value) {
        this.mobileSecuritySettingsList = value;
    }

    /**
     * Gets the value of the pagination property.
     */
    public PaginationType getPagination() {
        return pagination;
    }

    /**
     * Sets the value of the pagination property.
     */
    public void setPagination(PaginationType value) {
        this.pagination = value;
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
     * Gets the value of the personalSpace property.
     */
    public PersonalSpaceType getPersonalSpace() {
        return personalSpace;
    }

    /**
     * Sets the value of the personalSpace property.
     */
    public void setPersonalSpace(PersonalSpaceType value) {
        this.personalSpace = value;
    }

    /**
     * Gets the value of the projects property.
     */
    public ProjectListType getProjects() {
        return projects;
    }

    /**
     * Sets the value of the projects property.
     */
    public void setProjects(ProjectListType value) {
        this.projects = value;
    }

    /**
     * Gets the value of the recents property.
     */
    public RecentListType getRecents() {
        return recents;
    }

    /**
     * Sets the value of the recents property.
     */
    public void setRecents(RecentListType value) {
        this.recents = value;
    }

    /**
     * Gets the value of the recommendations property.
     */
    public RecommendationListType getRecommendations() {
        return recommendations;
    }

    /**
     * Sets the value of the recommendations property.
     */
    public void setRecommendations(RecommendationListType value) {
        this.recommendations = value;
    }

    /**
     * Gets the value of the revisions property.
     */
    public RevisionListType getRevisions() {
        return revisions;
    }

    /**
     * Sets the value of the revisions property.
     */
    public void setRevisions(RevisionListType value) {
        this.revisions = value;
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
     * Gets the value of the schedules property.
     */
    public ScheduleListType getSchedules() {
        return schedules;
    }

    /**
     * Sets the value of the schedules property.
     */
    public void setSchedules(ScheduleListType value) {
        this.schedules = value;
    }

    /**
     * Gets the value of the serverInfo property.
     */
    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    /**
     * Sets the value of the serverInfo property.
     */
    public void setServerInfo(ServerInfo value) {
        this.serverInfo = value;
    }

    /**
     * Gets the value of the session property.
     */
    public SessionType getSession() {
        return session;
    }

    /**
     * Sets the value of the session property.
     */
    public void setSession(SessionType value) {
        this.session = value;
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
     * Gets the value of the status property.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     */
    public void setStatus(String value) {
        this.status = value;
    }

    /**
     * Gets the value of the subscriptions property.
     */
    public SubscriptionListType getSubscriptions() {
        return subscriptions;
    }

    /**
     * Sets the value of the subscriptions property.
     */
    public void setSubscriptions(SubscriptionListType value) {
        this.subscriptions = value;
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
     * Gets the value of the tables property.
     */
    public TableListType getTables() {
        return tables;
    }

    /**
     * Sets the value of the tables property.
     */
    public void setTables(TableListType value) {
        this.tables = value;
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
     * Gets the value of the tasks property.
     */
    public TaskListType getTasks() {
        return tasks;
    }

    /**
     * Sets the value of the tasks property.
     */
    public void setTasks(TaskListType value) {
        this.tasks = value;
    }

    /**
     * Gets the value of the ungroupedDatabases property.
     */
    public DatabaseIdListType getUngroupedDatabases() {
        return ungroupedDatabases;
    }

    /**
     * Sets the value of the ungroupedDatabases property.
     */
    public void setUngroupedDatabases(DatabaseIdListType value) {
        this.ungroupedDatabases = value;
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
     * Gets the value of the users property.
     */
    public UserListType getUsers() {
        return users;
    }

    /**
     * Sets the value of the users property.
     */
    public void setUsers(UserListType value) {
        this.users = value;
    }

    /**
     * Gets the value of the valueConceptCount property.
     */
    public ValueConceptCountType getValueConceptCount() {
        return valueConceptCount;
    }

    /**
     * Sets the value of the valueConceptCount property.
     */
    public void setValueConceptCount(ValueConceptCountType value) {
        this.valueConceptCount = value;
    }

    /**
     * Gets the value of the valueMatches property.
     */
    public MatchValuesResultType getValueMatches() {
        return valueMatches;
    }

    /**
     * Sets the value of the valueMatches property.
     */
    public void setValueMatches(MatchValuesResultType value) {
        this.valueMatches = value;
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
     * Gets the value of the viewOptions property.
     */
    public ViewOptionsType getViewOptions() {
        return viewOptions;
    }

    /**
     * Sets the value of the viewOptions property.
     */
    public void setViewOptions(ViewOptionsType value) {
        this.viewOptions = value;
    }

    /**
     * Gets the value of the viewOptionsPermissions property.
     */
    public ViewOptionsPermissionsType getViewOptionsPermissions() {
        return viewOptionsPermissions;
    }

    /**
     * Sets the value of the viewOptionsPermissions property.
     */
    public void setViewOptionsPermissions(ViewOptionsPermissionsType value) {
        this.viewOptionsPermissions = value;
    }

    /**
     * Gets the value of the views property.
     */
    public ViewListType getViews() {
        return views;
    }

    /**
     * Sets the value of the views property.
     */
    public void setViews(ViewListType value) {
        this.views = value;
    }

    /**
     * Gets the value of the warnings property.
     */
    public WarningListType getWarnings() {
        return warnings;
    }

    /**
     * Sets the value of the warnings property.
     */
    public void setWarnings(WarningListType value) {
        this.warnings = value;
    }

    /**
     * Gets the value of the webhookTestResult property.
     */
    public WebhookTestResultType getWebhookTestResult() {
        return webhookTestResult;
    }

    /**
     * Sets the value of the webhookTestResult property.
     */
    public void setWebhookTestResult(WebhookTestResultType value) {
        this.webhookTestResult = value;
    }

    /**
     * Gets the value of the webhooks property.
     */
    public WebhookListType getWebhooks() {
        return webhooks;
    }

    /**
     * Sets the value of the webhooks property.
     */
    public void setWebhooks(WebhookListType value) {
        this.webhooks = value;
    }

    /**
     * Gets the value of the workbooks property.
     */
    public WorkbookListType getWorkbooks() {
        return workbooks;
    }

    /**
     * Sets the value of the workbooks property.
     */
    public void setWorkbooks(WorkbookListType value) {
        this.workbooks = value;
    }

    /**
     * Gets the value of the licenseInfo property.
     */
    public LicenseInfoType getLicenseInfo() {
        return licenseInfo;
    }

    /**
     * Sets the value of the licenseInfo property.
     */
    public void setLicenseInfo(LicenseInfoType value) {
        this.licenseInfo = value;
    }
}
