package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.elverel.api.rest.viewmodels package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.elverel.api.rest.viewmodels
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link GranteeCapabilitiesType}
     * 
     */
    public GranteeCapabilitiesType createGranteeCapabilitiesType() {
        // When a JAXBContext is built from this package name, JAXB finds this class through its
        // XmlRegistry annotation and learns the bound classes from the return types of these
        // create methods. Dropping a method can leave its class unknown to such a context unless
        // another bound class refers to it.
        return new GranteeCapabilitiesType();
    }

    /**
     * Create an instance of {@link FrequencyDetailsType}
     * 
     */
    public FrequencyDetailsType createFrequencyDetailsType() {
        // Each call builds a new object and keeps no reference to it, so two callers never share
        // an instance through this factory. The factory has no fields of its own, so one factory
        // object can be reused for any number of calls.
        return new FrequencyDetailsType();
    }

    /**
     * Create an instance of {@link ViewType}
     * 
     */
    public ViewType createViewType() {
        // Only the class's own constructor sets anything on the new object. This method fills in
        // no field, so attributes the schema requires stay unset until the caller supplies them.
        return new ViewType();
    }

    /**
     * Create an instance of {@link SiteType}
     * 
     */
    public SiteType createSiteType() {
        return new SiteType();
    }

    /**
     * Create an instance of {@link FlowRunSpecType}
     * 
     */
    public FlowRunSpecType createFlowRunSpecType() {
        return new FlowRunSpecType();
    }

    /**
     * Create an instance of {@link TsRequest}
     * 
     */
    public TsRequest createTsRequest() {
        // Names follow one rule: create plus the class's simple name exactly as it stands, here
        // without a Type suffix. Renaming the class stops this line compiling. Renaming the method
        // with it keeps the rule intact for anyone searching by class name.
        return new TsRequest();
    }

    /**
     * Create an instance of {@link DataUpdateActionType}
     * 
     */
    public DataUpdateActionType createDataUpdateActionType() {
        return new DataUpdateActionType();
    }

    /**
     * Create an instance of {@link BroadcastViewSendType}
     * 
     */
    public BroadcastViewSendType createBroadcastViewSendType() {
        return new BroadcastViewSendType();
    }

    /**
     * Create an instance of {@link ColumnType}
     * 
     */
    public ColumnType createColumnType() {
        return new ColumnType();
    }

    /**
     * Create an instance of {@link ConnectedApplicationType}
     * 
     */
    public ConnectedApplicationType createConnectedApplicationType() {
        return new ConnectedApplicationType();
    }

    /**
     * Create an instance of {@link ConnectedApplicationListType}
     * 
     */
    public ConnectedApplicationListType createConnectedApplicationListType() {
        // List types and their element types each have their own method. This one adds no element
        // to the new list, so items are built separately, for instance with the method just above,
        // and attached by the caller.
        return new ConnectedApplicationListType();
    }

    /**
     * Create an instance of {@link ConnectionType}
     * 
     */
    public ConnectionType createConnectionType() {
        return new ConnectionType();
    }

    /**
     * Create an instance of {@link ConnectionListType}
     * 
     */
    public ConnectionListType createConnectionListType() {
        return new ConnectionListType();
    }

    /**
     * Create an instance of {@link ContentListType}
     * 
     */
    public ContentListType createContentListType() {
        return new ContentListType();
    }

    /**
     * Create an instance of {@link ContentMigrationManifestType}
     * 
     */
    public ContentMigrationManifestType createContentMigrationManifestType() {
        return new ContentMigrationManifestType();
    }

    /**
     * Create an instance of {@link TableauCredentialsType}
     * 
     */
    public TableauCredentialsType createTableauCredentialsType() {
        // This method copies nothing into the new credentials object, so values set on an object
        // from an earlier call never appear in this one. Each request that needs credentials fills
        // its own instance.
        return new TableauCredentialsType();
    }

    /**
     * Create an instance of {@link DatabaseType}
     * 
     */
    public DatabaseType createDatabaseType() {
        return new DatabaseType();
    }

    /**
     * Create an instance of {@link ContentLocationRequestType}
     * 
     */
    public ContentLocationRequestType createContentLocationRequestType() {
        return new ContentLocationRequestType();
    }

    /**
     * Create an instance of {@link DatabaseAnchorRequestType}
     * 
     */
    public DatabaseAnchorRequestType createDatabaseAnchorRequestType() {
        // Request and response anchor types are separate classes, each with its own method here.
        // An instance of one cannot be passed where the other is declared.
        return new DatabaseAnchorRequestType();
    }

    /**
     * Create an instance of {@link DatabaseGroupType}
     * 
     */
    public DatabaseGroupType createDatabaseGroupType() {
        return new DatabaseGroupType();
    }

    /**
     * Create an instance of {@link DataAlertType}
     * 
     */
    public DataAlertType createDataAlertType() {
        return new DataAlertType();
    }

    /**
     * Create an instance of {@link DataQualityIndicatorType}
     * 
     */
    public DataQualityIndicatorType createDataQualityIndicatorType() {
        return new DataQualityIndicatorType();
    }

    /**
     * Create an instance of {@link DataQualityTriggerType}
     * 
     */
    public DataQualityTriggerType createDataQualityTriggerType() {
        return new DataQualityTriggerType();
    }

    /**
     * Create an instance of {@link DataQualityWarningType}
     * 
     */
    public DataQualityWarningType createDataQualityWarningType() {
        return new DataQualityWarningType();
    }

    /**
     * Create an instance of {@link DataRoleType}
     * 
     */
    public DataRoleType createDataRoleType() {
        return new DataRoleType();
    }

    /**
     * Create an instance of {@link DataAlertListType }
     * 
     */
    public DataAlertListType createDataAlertListType() {
        return new DataAlertListType();
    }

    /**
     * Create an instance of {@link DataSourceListType }
     * 
     */
    public DataSourceListType createDataSourceListType() {
        return new DataSourceListType();
    }

    /**
     * Create an instance of {@link DataSourceType }
     * 
     */
    public DataSourceType createDataSourceType() {
        return new DataSourceType();
    }

    /**
     * Create an instance of {@link DistinctValueListType }
     * 
     */
    public DistinctValueListType createDistinctValueListType() {
        return new DistinctValueListType();
    }

    /**
     * Create an instance of {@link DomainDirectiveType }
     * 
     */
    public DomainDirectiveType createDomainDirectiveType() {
        return new DomainDirectiveType();
    }

    /**
     * Create an instance of {@link ExtensionsServerSettingsType }
     * 
     */
    public ExtensionsServerSettingsType createExtensionsServerSettingsType() {
        return new ExtensionsServerSettingsType();
    }

    /**
     * Create an instance of {@link ExtensionsSiteSettingsType }
     * 
     */
    public ExtensionsSiteSettingsType createExtensionsSiteSettingsType() {
        return new ExtensionsSiteSettingsType();
    }

    /**
     * Create an instance of {@link FavoriteType }
     * 
     */
    public FavoriteType createFavoriteType() {
        return new FavoriteType();
    }

    /**
     * Create an instance of {@link FavoriteOrderingListType }
     * 
     */
    public FavoriteOrderingListType createFavoriteOrderingListType() {
        return new FavoriteOrderingListType();
    }

    /**
     * Create an instance of {@link FieldType }
     * 
     */
    public FieldType createFieldType() {
        return new FieldType();
    }

    /**
     * Create an instance of {@link FieldConceptType }
     * 
     */
    public FieldConceptType createFieldConceptType() {
        return new FieldConceptType();
    }

    /**
     * Create an instance of {@link FlowType }
     * 
     */
    public FlowType createFlowType() {
        return new FlowType();
    }

    /**
     * Create an instance of {@link GroupType }
     * 
     */
    public GroupType createGroupType() {
        return new GroupType();
    }

    /**
     * Create an instance of {@link MetricType }
     * 
     */
    public MetricType createMetricType() {
        return new MetricType();
    }

    /**
     * Create an instance of {@link MobileSecuritySettingsListType }
     * 
     */
    public MobileSecuritySettingsListType createMobileSecuritySettingsListType() {
        return new MobileSecuritySettingsListType();
    }

    /**
     * Create an instance of {@link PermissionsType }
     * 
     */
    public PermissionsType createPermissionsType() {
        return new PermissionsType();
    }

    /**
     * Create an instance of {@link PowerToolActivationType }
     * 
     */
    public PowerToolActivationType createPowerToolActivationType() {
        return new PowerToolActivationType();
    }

    /**
     * Create an instance of {@link PowerToolLicensingType }
     * 
     */
    public PowerToolLicensingType createPowerToolLicensingType() {
        return new PowerToolLicensingType();
    }

    /**
     * Create an instance of {@link PowerToolRegistrationType }
     * 
     */
    public PowerToolRegistrationType createPowerToolRegistrationType() {
        return new PowerToolRegistrationType();
    }

    /**
     * Create an instance of {@link ProjectType }
     * 
     */
    public ProjectType createProjectType() {
        return new ProjectType();
    }

    /**
     * Create an instance of {@link RecommendationDismissalType }
     * 
     */
    public RecommendationDismissalType createRecommendationDismissalType() {
        return new RecommendationDismissalType();
    }

    /**
     * Create an instance of {@link ScheduleType }
     * 
     */
    public ScheduleType createScheduleType() {
        return new ScheduleType();
    }

    /**
     * Create an instance of {@link SiteListType }
     * 
     */
    public SiteListType createSiteListType() {
        return new SiteListType();
    }

    /**
     * Create an instance of {@link SubscriptionType }
     * 
     */
    public SubscriptionType createSubscriptionType() {
        return new SubscriptionType();
    }

    /**
     * Create an instance of {@link TableType }
     * 
     */
    public TableType createTableType() {
        return new TableType();
    }

    /**
     * Create an instance of {@link TagListType }
     * 
     */
    public TagListType createTagListType() {
        return new TagListType();
    }

    /**
     * Create an instance of {@link TaskType }
     * 
     */
    public TaskType createTaskType() {
        return new TaskType();
    }

    /**
     * Create an instance of {@link UserType }
     * 
     */
    public UserType createUserType() {
        return new UserType();
    }

    /**
     * Create an instance of {@link UserActivationType }
     * 
     */
    public UserActivationType createUserActivationType() {
        return new UserActivationType();
    }

    /**
     * Create an instance of {@link UserNotificationsPreferenceType }
     * 
     */
    public UserNotificationsPreferenceType createUserNotificationsPreferenceType() {
        return new UserNotificationsPreferenceType();
    }

    /**
     * Create an instance of {@link UserNotificationsPreferenceListType }
     * 
     */
    public UserNotificationsPreferenceListType createUserNotificationsPreferenceListType() {
        return new UserNotificationsPreferenceListType();
    }

    /**
     * Create an instance of {@link ViewOptionType }
     * 
     */
    public ViewOptionType createViewOptionType() {
        return new ViewOptionType();
    }

    /**
     * Create an instance of {@link ViewOptionsType }
     * 
     */
    public ViewOptionsType createViewOptionsType() {
        // ViewOptionsType and ViewOptionType just above differ only in the plural s. They are
        // separate classes with separate methods, and neither is built by the other's method.
        return new ViewOptionsType();
    }

    /**
     * Create an instance of {@link WebhookType }
     * 
     */
    public WebhookType createWebhookType() {
        return new WebhookType();
    }

    /**
     * Create an instance of {@link WorkbookType }
     * 
     */
    public WorkbookType createWorkbookType() {
        return new WorkbookType();
    }

    /**
     * Create an instance of {@link TagBatchType }
     * 
     */
    public TagBatchType createTagBatchType() {
        // Tag, tag list and tag batch are three separate classes, each with its own method. A list
        // built by the method above is not a batch, and nothing here converts between them.
        return new TagBatchType();
    }

    /**
     * Create an instance of {@link TsResponse }
     * 
     */
    public TsResponse createTsResponse() {
        // Like the request class above, this name has no Type suffix. The two are unrelated types
        // as far as this factory goes, and neither method builds or links the other.
        return new TsResponse();
    }

    /**
     * Create an instance of {@link PaginationType }
     * 
     */
    public PaginationType createPaginationType() {
        return new PaginationType();
    }

    /**
     * Create an instance of {@link ColumnListType }
     * 
     */
    public ColumnListType createColumnListType() {
        return new ColumnListType();
    }

    /**
     * Create an instance of {@link DatabaseListType }
     * 
     */
    public DatabaseListType createDatabaseListType() {
        return new DatabaseListType();
    }

    /**
     * Create an instance of {@link ExtractListType }
     * 
     */
    public ExtractListType createExtractListType() {
        return new ExtractListType();
    }

    /**
     * Create an instance of {@link FlowOutputStepListType }
     * 
     */
    public FlowOutputStepListType createFlowOutputStepListType() {
        return new FlowOutputStepListType();
    }

    /**
     * Create an instance of {@link FlowListType }
     * 
     */
    public FlowListType createFlowListType() {
        return new FlowListType();
    }

    /**
     * Create an instance of {@link FlowRunListType }
     * 
     */
    public FlowRunListType createFlowRunListType() {
        return new FlowRunListType();
    }

    /**
     * Create an instance of {@link GroupListType }
     * 
     */
    public GroupListType createGroupListType() {
        return new GroupListType();
    }

    /**
     * Create an instance of {@link LinkedTaskListType }
     * 
     */
    public LinkedTaskListType createLinkedTaskListType() {
        return new LinkedTaskListType();
    }

    /**
     * Create an instance of {@link MetricListType }
     * 
     */
    public MetricListType createMetricListType() {
        return new MetricListType();
    }

    /**
     * Create an instance of {@link ProjectListType }
     * 
     */
    public ProjectListType createProjectListType() {
        return new ProjectListType();
    }

    /**
     * Create an instance of {@link RevisionListType }
     * 
     */
    public RevisionListType createRevisionListType() {
        return new RevisionListType();
    }

    /**
     * Create an instance of {@link ScheduleListType }
     * 
     */
    public ScheduleListType createScheduleListType() {
        return new ScheduleListType();
    }

    /**
     * Create an instance of {@link SubscriptionListType }
     * 
     */
    public SubscriptionListType createSubscriptionListType() {
        return new SubscriptionListType();
    }

    /**
     * Create an instance of {@link TableListType }
     * 
     */
    public TableListType createTableListType() {
        return new TableListType();
    }

    /**
     * Create an instance of {@link UserListType }
     * 
     */
    public UserListType createUserListType() {
        return new UserListType();
    }

    /**
     * Create an instance of {@link WorkbookListType }
     * 
     */
    public WorkbookListType createWorkbookListType() {
        return new WorkbookListType();
    }

    /**
     * Create an instance of {@link BackgroundJobType }
     * 
     */
    public BackgroundJobType createBackgroundJobType() {
        return new BackgroundJobType();
    }

    /**
     * Create an instance of {@link BackgroundJobListType }
     * 
     */
    public BackgroundJobListType createBackgroundJobListType() {
        return new BackgroundJobListType();
    }

    /**
     * Create an instance of {@link BroadcastViewType }
     * 
     */
    public BroadcastViewType createBroadcastViewType() {
        return new BroadcastViewType();
    }

    /**
     * Create an instance of {@link BroadcastViewListType }
     * 
     */
    public BroadcastViewListType createBroadcastViewListType() {
        return new BroadcastViewListType();
    }

    /**
     * Create an instance of {@link ConnectedApplicationSecretType }
     * 
     */
    public ConnectedApplicationSecretType createConnectedApplicationSecretType() {
        // As with the credentials type, each call gives a new empty object. This factory keeps no
        // reference to the returned object or to anything later placed in it.
        return new ConnectedApplicationSecretType();
    }

    /**
     * Create an instance of {@link LocationType }
     * 
     */
    public LocationType createLocationType() {
        return new LocationType();
    }

    /**
     * Create an instance of {@link DataAccelerationComparisonListType}
     * 
     */
    public DataAccelerationComparisonListType createDataAccelerationComparisonListType() {
        return new DataAccelerationComparisonListType();
    }

    /**
     * Create an instance of {@link DatabaseAnchorResponseListType}
     * 
     */
    public DatabaseAnchorResponseListType createDatabaseAnchorResponseListType() {
        return new DatabaseAnchorResponseListType();
    }

    /**
     * Create an instance of {@link DataAlertsRecipientType }
     * 
     */
    public DataAlertsRecipientType createDataAlertsRecipientType() {
        // The class name here reads DataAlerts, plural, while the alert type above reads
        // DataAlert. The method name copies the class name as it stands, so both spellings must be
        // kept when calling or renaming.
        return new DataAlertsRecipientType();
    }

    /**
     * Create an instance of {@link DataAlertsRecipientListType }
     * 
     */
    public DataAlertsRecipientListType createDataAlertsRecipientListType() {
        return new DataAlertsRecipientListType();
    }

    /**
     * Create an instance of {@link DataQualityIndicatorListType }
     * 
     */
    public DataQualityIndicatorListType createDataQualityIndicatorListType() {
        return new DataQualityIndicatorListType();
    }

    /**
     * Create an instance of {@link DataQualityTriggerListType }
     * 
     */
    public DataQualityTriggerListType createDataQualityTriggerListType() {
        return new DataQualityTriggerListType();
    }

    /**
     * Create an instance of {@link DataQualityWarningListType }
     * 
     */
    public DataQualityWarningListType createDataQualityWarningListType() {
        return new DataQualityWarningListType();
    }

    /**
     * Create an instance of {@link DataAlertUpdateStatusListType }
     * 
     */
    public DataAlertUpdateStatusListType createDataAlertUpdateStatusListType() {
        return new DataAlertUpdateStatusListType();
    }

    /**
     * Create an instance of {@link DomainDirectiveListType }
     * 
     */
    public DomainDirectiveListType createDomainDirectiveListType() {
        return new DomainDirectiveListType();
    }

    /**
     * Create an instance of {@link DegradationListType }
     * 
     */
    public DegradationListType createDegradationListType() {
        return new DegradationListType();
    }

    /**
     * Create an instance of {@link ErrorType }
     * 
     */
    public ErrorType createErrorType() {
        return new ErrorType();
    }

    /**
     * Create an instance of {@link ExtensionUrlStatusType }
     * 
     */
    public ExtensionUrlStatusType createExtensionUrlStatusType() {
        return new ExtensionUrlStatusType();
    }

    /**
     * Create an instance of {@link FavoriteListType }
     * 
     */
    public FavoriteListType createFavoriteListType() {
        return new FavoriteListType();
    }

    /**
     * Create an instance of {@link FieldMatchListType }
     * 
     */
    public FieldMatchListType createFieldMatchListType() {
        return new FieldMatchListType();
    }

    /**
     * Create an instance of {@link FileUploadType }
     * 
     */
    public FileUploadType createFileUploadType() {
        return new FileUploadType();
    }

    /**
     * Create an instance of {@link FlowRunType }
     * 
     */
    public FlowRunType createFlowRunType() {
        return new FlowRunType();
    }

    /**
     * Create an instance of {@link FlowWarningsListContainerType }
     * 
     */
    public FlowWarningsListContainerType createFlowWarningsListContainerType() {
        // This container's name reads Warnings, plural, unlike WarningListType and WarningType. It
        // is a separate class, and the method name copies it exactly.
        return new FlowWarningsListContainerType();
    }

    /**
     * Create an instance of {@link JobType }
     * 
     */
    public JobType createJobType() {
        return new JobType();
    }

    /**
     * Create an instance of {@link LicenseInfoType }
     * 
     */
    public LicenseInfoType createLicenseInfoType() {
        return new LicenseInfoType();
    }

    /**
     * Create an instance of {@link LinkedTaskJobType }
     * 
     */
    public LinkedTaskJobType createLinkedTaskJobType() {
        return new LinkedTaskJobType();
    }

    /**
     * Create an instance of {@link LinkedTaskType }
     * 
     */
    public LinkedTaskType createLinkedTaskType() {
        return new LinkedTaskType();
    }

    /**
     * Create an instance of {@link ListDataRolesType }
     * 
     */
    public ListDataRolesType createListDataRolesType() {
        return new ListDataRolesType();
    }

    /**
     * Create an instance of {@link ListFieldConceptsType }
     * 
     */
    public ListFieldConceptsType createListFieldConceptsType() {
        return new ListFieldConceptsType();
    }

    /**
     * Create an instance of {@link ListValueConceptsType }
     * 
     */
    public ListValueConceptsType createListValueConceptsType() {
        return new ListValueConceptsType();
    }

    /**
     * Create an instance of {@link IndexingStatusType }
     * 
     */
    public IndexingStatusType createIndexingStatusType() {
        return new IndexingStatusType();
    }

    /**
     * Create an instance of {@link PersonalSpaceType }
     * 
     */
    public PersonalSpaceType createPersonalSpaceType() {
        return new PersonalSpaceType();
    }

    /**
     * Create an instance of {@link RecentListType }
     * 
     */
    public RecentListType createRecentListType() {
        return new RecentListType();
    }

    /**
     * Create an instance of {@link RecommendationListType }
     * 
     */
    public RecommendationListType createRecommendationListType() {
        return new RecommendationListType();
    }

    /**
     * Create an instance of {@link ServerInfo }
     * 
     */
    public ServerInfo createServerInfo() {
        // ServerInfo, ServerSettings, ProductVersion, ResourceList, ExtensionsSafeListEntry and
        // ValueConceptSignature lack the Type suffix most classes here carry. Their create methods
        // still follow the class name exactly, with no suffix added.
        return new ServerInfo();
    }

    /**
     * Create an instance of {@link ServerSettings }
     * 
     */
    public ServerSettings createServerSettings() {
        return new ServerSettings();
    }

    /**
     * Create an instance of {@link SessionType }
     * 
     */
    public SessionType createSessionType() {
        return new SessionType();
    }

    /**
     * Create an instance of {@link SessionsType }
     * 
     */
    public SessionsType createSessionsType() {
        // SessionsType and SessionType above differ by one letter and are distinct classes. The
        // compiler rejects one where a field or parameter is declared as the other, so a wrong
        // pick shows up at build time.
        return new SessionsType();
    }

    /**
     * Create an instance of {@link TaskListType }
     * 
     */
    public TaskListType createTaskListType() {
        return new TaskListType();
    }

    /**
     * Create an instance of {@link ValueConceptCountType }
     * 
     */
    public ValueConceptCountType createValueConceptCountType() {
        return new ValueConceptCountType();
    }

    /**
     * Create an instance of {@link MatchValuesResultType }
     * 
     */
    public MatchValuesResultType createMatchValuesResultType() {
        return new MatchValuesResultType();
    }

    /**
     * Create an instance of {@link ViewOptionsPermissionsType }
     * 
     */
    public ViewOptionsPermissionsType createViewOptionsPermissionsType() {
        return new ViewOptionsPermissionsType();
    }

    /**
     * Create an instance of {@link ViewListType }
     * 
     */
    public ViewListType createViewListType() {
        return new ViewListType();
    }

    /**
     * Create an instance of {@link WebhookListType }
     * 
     */
    public WebhookListType createWebhookListType() {
        return new WebhookListType();
    }

    /**
     * Create an instance of {@link WebhookTestResultType }
     * 
     */
    public WebhookTestResultType createWebhookTestResultType() {
        return new WebhookTestResultType();
    }

    /**
     * Create an instance of {@link DatabaseIdListType }
     * 
     */
    public DatabaseIdListType createDatabaseIdListType() {
        return new DatabaseIdListType();
    }

    /**
     * Create an instance of {@link NotificationsPreferenceUpdateStatusListType }
     * 
     */
    public NotificationsPreferenceUpdateStatusListType createNotificationsPreferenceUpdateStatusListType() {
        // The list class reads Notifications, plural, and the entry class below reads
        // Notification, singular. Both method names copy their class names exactly, so the
        // mismatch must be kept when calling them.
        return new NotificationsPreferenceUpdateStatusListType();
    }

    /**
     * Create an instance of {@link NotificationPreferenceUpdateStatusType }
     * 
     */
    public NotificationPreferenceUpdateStatusType createNotificationPreferenceUpdateStatusType() {
        return new NotificationPreferenceUpdateStatusType();
    }

    /**
     * Create an instance of {@link WarningListType }
     * 
     */
    public WarningListType createWarningListType() {
        return new WarningListType();
    }

    /**
     * Create an instance of {@link CapabilityType }
     * 
     */
    public CapabilityType createCapabilityType() {
        return new CapabilityType();
    }

    /**
     * Create an instance of {@link CollectionType }
     * 
     */
    public CollectionType createCollectionType() {
        return new CollectionType();
    }

    /**
     * Create an instance of {@link ConnectionCredentialsType }
     * 
     */
    public ConnectionCredentialsType createConnectionCredentialsType() {
        return new ConnectionCredentialsType();
    }

    /**
     * Create an instance of {@link ContentsCountsType }
     * 
     */
    public ContentsCountsType createContentsCountsType() {
        return new ContentsCountsType();
    }

    /**
     * Create an instance of {@link DegradationType }
     * 
     */
    public DegradationType createDegradationType() {
        return new DegradationType();
    }

    /**
     * Create an instance of {@link DataAlertUpdateStatusType }
     * 
     */
    public DataAlertUpdateStatusType createDataAlertUpdateStatusType() {
        return new DataAlertUpdateStatusType();
    }

    /**
     * Create an instance of {@link DataUpdateConditionType }
     * 
     */
    public DataUpdateConditionType createDataUpdateConditionType() {
        return new DataUpdateConditionType();
    }

    /**
     * Create an instance of {@link DataUpdateConstConditionType }
     * 
     */
    public DataUpdateConstConditionType createDataUpdateConstConditionType() {
        // The const condition and the plain condition above are separate classes. This method
        // returns the const one, and nothing here converts between them.
        return new DataUpdateConstConditionType();
    }

    /**
     * Create an instance of {@link UpdateUploadedFileJobType }
     * 
     */
    public UpdateUploadedFileJobType createUpdateUploadedFileJobType() {
        return new UpdateUploadedFileJobType();
    }

    /**
     * Create an instance of {@link ExtensionsSafeListEntry }
     * 
     */
    public ExtensionsSafeListEntry createExtensionsSafeListEntry() {
        return new ExtensionsSafeListEntry();
    }

    /**
     * Create an instance of {@link ExtractType }
     * 
     */
    public ExtractType createExtractType() {
        return new ExtractType();
    }

    /**
     * Create an instance of {@link ExtractRefreshJobType }
     * 
     */
    public ExtractRefreshJobType createExtractRefreshJobType() {
        return new ExtractRefreshJobType();
    }

    /**
     * Create an instance of {@link ExtractCreationJobType }
     * 
     */
    public ExtractCreationJobType createExtractCreationJobType() {
        return new ExtractCreationJobType();
    }

    /**
     * Create an instance of {@link FavoriteOrderingType }
     * 
     */
    public FavoriteOrderingType createFavoriteOrderingType() {
        return new FavoriteOrderingType();
    }

    /**
     * Create an instance of {@link FlowParameterListType }
     * 
     */
    public FlowParameterListType createFlowParameterListType() {
        return new FlowParameterListType();
    }

    /**
     * Create an instance of {@link FlowParameterType }
     * 
     */
    public FlowParameterType createFlowParameterType() {
        return new FlowParameterType();
    }

    /**
     * Create an instance of {@link FlowParameterAnyDomainType }
     * 
     */
    public FlowParameterAnyDomainType createFlowParameterAnyDomainType() {
        // Each flow parameter domain kind has its own class and method: any, binary, range and
        // list. This factory takes no argument to choose among them, so the caller picks the kind
        // by picking the method.
        return new FlowParameterAnyDomainType();
    }

    /**
     * Create an instance of {@link FlowParameterBinaryDomainType }
     * 
     */
    public FlowParameterBinaryDomainType createFlowParameterBinaryDomainType() {
        return new FlowParameterBinaryDomainType();
    }

    /**
     * Create an instance of {@link FlowParameterRangeDomainType }
     * 
     */
    public FlowParameterRangeDomainType createFlowParameterRangeDomainType() {
        return new FlowParameterRangeDomainType();
    }

    /**
     * Create an instance of {@link FlowParameterListDomainType }
     * 
     */
    public FlowParameterListDomainType createFlowParameterListDomainType() {
        return new FlowParameterListDomainType();
    }

    /**
     * Create an instance of {@link FlowParameterListValueListType }
     * 
     */
    public FlowParameterListValueListType createFlowParameterListValueListType() {
        return new FlowParameterListValueListType();
    }

    /**
     * Create an instance of {@link FlowOutputStepType }
     * 
     */
    public FlowOutputStepType createFlowOutputStepType() {
        // This top-level step type is a different class from the nested
        // FlowRunSpecType.FlowOutputSteps built near the end. Objects of one cannot stand in for
        // the other.
        return new FlowOutputStepType();
    }

    /**
     * Create an instance of {@link FlowParameterSpecType }
     * 
     */
    public FlowParameterSpecType createFlowParameterSpecType() {
        return new FlowParameterSpecType();
    }

    /**
     * Create an instance of {@link IntervalType }
     * 
     */
    public IntervalType createIntervalType() {
        return new IntervalType();
    }

    /**
     * Create an instance of {@link ImportDirectiveType }
     * 
     */
    public ImportDirectiveType createImportDirectiveType() {
        return new ImportDirectiveType();
    }

    /**
     * Create an instance of {@link DataAccelerationInfoType }
     * 
     */
    public DataAccelerationInfoType createDataAccelerationInfoType() {
        return new DataAccelerationInfoType();
    }

    /**
     * Create an instance of {@link SubscriptionJobType }
     * 
     */
    public SubscriptionJobType createSubscriptionJobType() {
        return new SubscriptionJobType();
    }

    /**
     * Create an instance of {@link RunFlowJobType }
     * 
     */
    public RunFlowJobType createRunFlowJobType() {
        return new RunFlowJobType();
    }

    /**
     * Create an instance of {@link FlowParameterRunType }
     * 
     */
    public FlowParameterRunType createFlowParameterRunType() {
        return new FlowParameterRunType();
    }

    /**
     * Create an instance of {@link FlowParameterRunListType }
     * 
     */
    public FlowParameterRunListType createFlowParameterRunListType() {
        return new FlowParameterRunListType();
    }

    /**
     * Create an instance of {@link LinkedTaskStepType }
     * 
     */
    public LinkedTaskStepType createLinkedTaskStepType() {
        return new LinkedTaskStepType();
    }

    /**
     * Create an instance of {@link LinkedTaskStepListType }
     * 
     */
    public LinkedTaskStepListType createLinkedTaskStepListType() {
        return new LinkedTaskStepListType();
    }

    /**
     * Create an instance of {@link ParentType }
     * 
     */
    public ParentType createParentType() {
        return new ParentType();
    }

    /**
     * Create an instance of {@link RecentType }
     * 
     */
    public RecentType createRecentType() {
        return new RecentType();
    }

    /**
     * Create an instance of {@link RecommendationType }
     * 
     */
    public RecommendationType createRecommendationType() {
        return new RecommendationType();
    }

    /**
     * Create an instance of {@link ExplanationType }
     * 
     */
    public ExplanationType createExplanationType() {
        return new ExplanationType();
    }

    /**
     * Create an instance of {@link RevisionType }
     * 
     */
    public RevisionType createRevisionType() {
        return new RevisionType();
    }

    /**
     * Create an instance of {@link ProductVersion }
     * 
     */
    public ProductVersion createProductVersion() {
        return new ProductVersion();
    }

    /**
     * Create an instance of {@link StatusNoteListType }
     * 
     */
    public StatusNoteListType createStatusNoteListType() {
        return new StatusNoteListType();
    }

    /**
     * Create an instance of {@link StatusNoteType }
     * 
     */
    public StatusNoteType createStatusNoteType() {
        return new StatusNoteType();
    }

    /**
     * Create an instance of {@link SubscriptionContentType }
     * 
     */
    public SubscriptionContentType createSubscriptionContentType() {
        return new SubscriptionContentType();
    }

    /**
     * Create an instance of {@link ContentTypeAndIdType }
     * 
     */
    public ContentTypeAndIdType createContentTypeAndIdType() {
        return new ContentTypeAndIdType();
    }

    /**
     * Create an instance of {@link TagType }
     * 
     */
    public TagType createTagType() {
        return new TagType();
    }

    /**
     * Create an instance of {@link TaskRunFlowType }
     * 
     */
    public TaskRunFlowType createTaskRunFlowType() {
        return new TaskRunFlowType();
    }

    /**
     * Create an instance of {@link TaskExtractRefreshType }
     * 
     */
    public TaskExtractRefreshType createTaskExtractRefreshType() {
        return new TaskExtractRefreshType();
    }

    /**
     * Create an instance of {@link TaskDataAccelerationType }
     * 
     */
    public TaskDataAccelerationType createTaskDataAccelerationType() {
        return new TaskDataAccelerationType();
    }

    /**
     * Create an instance of {@link WarningType }
     * 
     */
    public WarningType createWarningType() {
        return new WarningType();
    }

    /**
     * Create an instance of {@link WebhookDestinationType }
     * 
     */
    public WebhookDestinationType createWebhookDestinationType() {
        return new WebhookDestinationType();
    }

    /**
     * Create an instance of {@link WebhookDestinationHttpType }
     * 
     */
    public WebhookDestinationHttpType createWebhookDestinationHttpType() {
        return new WebhookDestinationHttpType();
    }

    /**
     * Create an instance of {@link WebhookSourceType }
     * 
     */
    public WebhookSourceType createWebhookSourceType() {
        return new WebhookSourceType();
    }

    /**
     * Create an instance of {@link WebhookSourceEventDatasourceCreatedType }
     * 
     */
    public WebhookSourceEventDatasourceCreatedType createWebhookSourceEventDatasourceCreatedType() {
        // Every webhook source event is its own class with its own method. A new event class needs
        // a method like these. Otherwise a context built from the package name will not know it,
        // unless another bound class refers to it.
        return new WebhookSourceEventDatasourceCreatedType();
    }

    /**
     * Create an instance of {@link WebhookSourceEventDatasourceDeletedType }
     * 
     */
    public WebhookSourceEventDatasourceDeletedType createWebhookSourceEventDatasourceDeletedType() {
        return new WebhookSourceEventDatasourceDeletedType();
    }

    /**
     * Create an instance of {@link WebhookSourceEventDatasourceRefreshFailedType }
     * 
     */
    public WebhookSourceEventDatasourceRefreshFailedType createWebhookSourceEventDatasourceRefreshFailedType() {
        return new WebhookSourceEventDatasourceRefreshFailedType();
    }

    /**
     * Create an instance of {@link WebhookSourceEventDatasourceRefreshStartedType }
     * 
     */
    public WebhookSourceEventDatasourceRefreshStartedType createWebhookSourceEventDatasourceRefreshStartedType() {
        return new WebhookSourceEventDatasourceRefreshStartedType();
    }

    /**
     * Create an instance of {@link WebhookSourceEventDatasourceRefreshSucceededType }
     * 
     */
    public WebhookSourceEventDatasourceRefreshSucceededType createWebhookSourceEventDatasourceRefreshSucceededType() {
        return new WebhookSourceEventDatasourceRefreshSucceededType();
    }

    /**
     * Create an instance of {@link WebhookSourceEventDatasourceUpdatedType }
     * 
     */
    public WebhookSourceEventDatasourceUpdatedType createWebhookSourceEventDatasourceUpdatedType() {
        return new WebhookSourceEventDatasourceUpdatedType();
    }

    /**
     * Create an instance of {@link WebhookSourceEventWorkbookCreatedType }
     * 
     */
    public WebhookSourceEventWorkbookCreatedType createWebhookSourceEventWorkbookCreatedType() {
        return new WebhookSourceEventWorkbookCreatedType();
    }

    /**
     * Create an instance of {@link WebhookSourceEventWorkbookDeletedType }
     * 
     */
    public WebhookSourceEventWorkbookDeletedType createWebhookSourceEventWorkbookDeletedType() {
        return new WebhookSourceEventWorkbookDeletedType();
    }

    /**
     * Create an instance of {@link WebhookSourceEventWorkbookUpdatedType }
     * 
     */
    public WebhookSourceEventWorkbookUpdatedType createWebhookSourceEventWorkbookUpdatedType() {
        return new WebhookSourceEventWorkbookUpdatedType();
    }

    /**
     * Create an instance of {@link WebhookSourceEventViewDeletedType }
     * 
     */
    public WebhookSourceEventViewDeletedType createWebhookSourceEventViewDeletedType() {
        return new WebhookSourceEventViewDeletedType();
    }

    /**
     * Create an instance of {@link WebhookSourceEventWorkbookRefreshStartedType }
     * 
     */
    public WebhookSourceEventWorkbookRefreshStartedType createWebhookSourceEventWorkbookRefreshStartedType() {
        return new WebhookSourceEventWorkbookRefreshStartedType();
    }

    /**
     * Create an instance of {@link WebhookSourceEventWorkbookRefreshSucceededType }
     * 
     */
    public WebhookSourceEventWorkbookRefreshSucceededType createWebhookSourceEventWorkbookRefreshSucceededType() {
        return new WebhookSourceEventWorkbookRefreshSucceededType();
    }

    /**
     * Create an instance of {@link WebhookSourceEventWorkbookRefreshFailedType }
     * 
     */
    public WebhookSourceEventWorkbookRefreshFailedType createWebhookSourceEventWorkbookRefreshFailedType() {
        return new WebhookSourceEventWorkbookRefreshFailedType();
    }

    /**
     * Create an instance of {@link WebhookSourceEventFlowCompletedType }
     * 
     */
    public WebhookSourceEventFlowCompletedType createWebhookSourceEventFlowCompletedType() {
        return new WebhookSourceEventFlowCompletedType();
    }

    /**
     * Create an instance of {@link PolicyType}
     * 
     */
    public PolicyType createPolicyType() {
        return new PolicyType();
    }

    /**
     * Create an instance of {@link DatabaseAnchorResponseType}
     * 
     */
    public DatabaseAnchorResponseType createDatabaseAnchorResponseType() {
        return new DatabaseAnchorResponseType();
    }

    /**
     * Create an instance of {@link TableAnchorType}
     * 
     */
    public TableAnchorType createTableAnchorType() {
        return new TableAnchorType();
    }

    /**
     * Create an instance of {@link TableAnchorListType}
     * 
     */
    public TableAnchorListType createTableAnchorListType() {
        return new TableAnchorListType();
    }

    /**
     * Create an instance of {@link ConnectionParamsForAnchorType}
     * 
     */
    public ConnectionParamsForAnchorType createConnectionParamsForAnchorType() {
        return new ConnectionParamsForAnchorType();
    }

    /**
     * Create an instance of {@link ResourceList }
     * 
     */
    public ResourceList createResourceList() {
        return new ResourceList();
    }

    /**
     * Create an instance of {@link DataAccelerationComparisonType}
     * 
     */
    public DataAccelerationComparisonType createDataAccelerationComparisonType() {
        return new DataAccelerationComparisonType();
    }

    /**
     * Create an instance of {@link ContentMigrationManifestEntryType}
     * 
     */
    public ContentMigrationManifestEntryType createContentMigrationManifestEntryType() {
        return new ContentMigrationManifestEntryType();
    }

    /**
     * Create an instance of {@link NameType }
     * 
     */
    public NameType createNameType() {
        return new NameType();
    }

    /**
     * Create an instance of {@link NameCharacteristicsType }
     * 
     */
    public NameCharacteristicsType createNameCharacteristicsType() {
        return new NameCharacteristicsType();
    }

    /**
     * Create an instance of {@link ValueCharacteristicsType }
     * 
     */
    public ValueCharacteristicsType createValueCharacteristicsType() {
        return new ValueCharacteristicsType();
    }

    /**
     * Create an instance of {@link TextPatternType }
     * 
     */
    public TextPatternType createTextPatternType() {
        return new TextPatternType();
    }

    /**
     * Create an instance of {@link ValueSourceType }
     * 
     */
    public ValueSourceType createValueSourceType() {
        return new ValueSourceType();
    }

    /**
     * Create an instance of {@link DataSourceValueStoreType }
     * 
     */
    public DataSourceValueStoreType createDataSourceValueStoreType() {
        return new DataSourceValueStoreType();
    }

    /**
     * Create an instance of {@link DistinctValueType }
     * 
     */
    public DistinctValueType createDistinctValueType() {
        return new DistinctValueType();
    }

    /**
     * Create an instance of {@link SemanticsValueType }
     * 
     */
    public SemanticsValueType createSemanticsValueType() {
        return new SemanticsValueType();
    }

    /**
     * Create an instance of {@link FieldMatchType }
     * 
     */
    public FieldMatchType createFieldMatchType() {
        return new FieldMatchType();
    }

    /**
     * Create an instance of {@link ValueMatchType }
     * 
     */
    public ValueMatchType createValueMatchType() {
        return new ValueMatchType();
    }

    /**
     * Create an instance of {@link ValueConceptSignature }
     * 
     */
    public ValueConceptSignature createValueConceptSignature() {
        return new ValueConceptSignature();
    }

    /**
     * Create an instance of {@link ValueConceptType }
     * 
     */
    public ValueConceptType createValueConceptType() {
        return new ValueConceptType();
    }

    /**
     * Create an instance of {@link DatabaseIdType }
     * 
     */
    public DatabaseIdType createDatabaseIdType() {
        return new DatabaseIdType();
    }

    /**
     * Create an instance of {@link NoLocationType }
     * 
     */
    public NoLocationType createNoLocationType() {
        // NoLocationType is a separate class from LocationType, and the factory offers both.
        // Neither method returns null to mean no location.
        return new NoLocationType();
    }

    /**
     * Create an instance of {@link GranteeCapabilitiesType.Capabilities }
     * 
     */
    public GranteeCapabilitiesType.Capabilities createGranteeCapabilitiesTypeCapabilities() {
        // A nested class is created here without an outer instance, which compiles only because
        // GranteeCapabilitiesType.Capabilities is a static nested class. The method name joins
        // outer and inner names, giving createGranteeCapabilitiesTypeCapabilities.
        return new GranteeCapabilitiesType.Capabilities();
    }

    /**
     * Create an instance of {@link FrequencyDetailsType.Intervals }
     * 
     */
    public FrequencyDetailsType.Intervals createFrequencyDetailsTypeIntervals() {
        // The new Intervals object is not attached to any FrequencyDetailsType. Creating it here
        // links it to nothing, so the caller has to place it in one.
        return new FrequencyDetailsType.Intervals();
    }

    /**
     * Create an instance of {@link ViewType.Usage }
     * 
     */
    public ViewType.Usage createViewTypeUsage() {
        // ViewType and SiteType both have a nested class named Usage. Java rejects two no-argument
        // methods with the same name even when their return types differ. The outer class name in
        // each method name is what keeps createViewTypeUsage and createSiteTypeUsage apart.
        return new ViewType.Usage();
    }

    /**
     * Create an instance of {@link SiteType.Usage }
     * 
     */
    public SiteType.Usage createSiteTypeUsage() {
        return new SiteType.Usage();
    }

    /**
     * Create an instance of {@link FlowRunSpecType.FlowOutputSteps }
     * 
     */
    public FlowRunSpecType.FlowOutputSteps createFlowRunSpecTypeFlowOutputSteps() {
        // FlowRunSpecType has two nested classes, each with its own method. These are not the
        // top-level FlowOutputStepListType or FlowParameterSpecType, and the compiler keeps them
        // from being mixed.
        return new FlowRunSpecType.FlowOutputSteps();
    }

    /**
     * Create an instance of {@link FlowRunSpecType.FlowParameterSpecs }
     * 
     */
    public FlowRunSpecType.FlowParameterSpecs createFlowRunSpecTypeFlowParameterSpecs() {
        return new FlowRunSpecType.FlowParameterSpecs();
    }

}
