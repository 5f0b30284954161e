package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _SuccessfulLogin_QNAME = new QName("", "successful_login");
    private final static QName _SessionInfo_QNAME = new QName("", "session_info");
    private final static QName _SiteSamlLoginInfo_QNAME = new QName("", "site_saml_login_info");
    private final static QName _Group_QNAME = new QName("", "group");
    private final static QName _Project_QNAME = new QName("", "project");
    private final static QName _Projects_QNAME = new QName("", "projects");
    private final static QName _Workbook_QNAME = new QName("", "workbook");
    private final static QName _Workbooks_QNAME = new QName("", "workbooks");
    private final static QName _WorkbookPublishCheck_QNAME = new QName("", "workbook_publish_check");
    private final static QName _View_QNAME = new QName("", "view");
    private final static QName _Views_QNAME = new QName("", "views");
    private final static QName _Datasource_QNAME = new QName("", "datasource");
    private final static QName _Datasources_QNAME = new QName("", "datasources");
    private final static QName _DatasourcePrecheck_QNAME = new QName("", "datasource_precheck");
    private final static QName _DatasourcePublishCheck_QNAME = new QName("", "datasource_publish_check");
    private final static QName _DatasourcePublishChecks_QNAME = new QName("", "datasource_publish_checks");
    private final static QName _CertificationDetails_QNAME = new QName("", "certification_details");
    private final static QName _Schedules_QNAME = new QName("", "schedules");
    private final static QName _Tags_QNAME = new QName("", "tags");
    private final static QName _Results_QNAME = new QName("", "results");
    private final static QName _Site_QNAME = new QName("", "site");
    private final static QName _Sites_QNAME = new QName("", "sites");
    private final static QName _Domain_QNAME = new QName("", "domain");
    private final static QName _Domains_QNAME = new QName("", "domains");
    private final static QName _Lexicon_QNAME = new QName("", "lexicon");
    /**
     * This name and the next two use hyphens, while every other name in this class uses
     * underscores. Element matching is exact and case-sensitive, so workbook_permissions would not
     * resolve to this declaration.
     */
    private final static QName _WorkbookPermissions_QNAME = new QName("", "workbook-permissions");
    private final static QName _ProjectPermissions_QNAME = new QName("", "project-permissions");
    private final static QName _DatasourcePermissions_QNAME = new QName("", "datasource-permissions");
    private final static QName _Keyinfo_QNAME = new QName("", "keyinfo");
    /**
     * This name differs from results only by the trailing letter, and the two map to different
     * classes.
     */
    private final static QName _Result_QNAME = new QName("", "result");
    private final static QName _Error_QNAME = new QName("", "error");
    private final static QName _Keychain_QNAME = new QName("", "keychain");
    private final static QName _File_QNAME = new QName("", "file");
    private final static QName _Systeminfo_QNAME = new QName("", "systeminfo");
    private final static QName _JobStatus_QNAME = new QName("", "job_status");
    private final static QName _SiteUser_QNAME = new QName("", "site_user");
    private final static QName _User_QNAME = new QName("", "user");
    private final static QName _Users_QNAME = new QName("", "users");
    private final static QName _GroupMembers_QNAME = new QName("", "group_members");
    private final static QName _Identities_QNAME = new QName("", "identities");
    private final static QName _Credentials_QNAME = new QName("", "credentials");
    private final static QName _Quotas_QNAME = new QName("", "quotas");
    private final static QName _Valid_QNAME = new QName("", "valid");
    private final static QName _WorkbookValidationResult_QNAME = new QName("", "workbook_validation_result");
    private final static QName _SystemStatus_QNAME = new QName("", "system_status");
    private final static QName _DesktopTrial_QNAME = new QName("", "desktop_trial");
    private final static QName _DatasourceRefreshOptions_QNAME = new QName("", "datasource_refresh_options");
    private final static QName _CreatedJob_QNAME = new QName("", "created_job");
    private final static QName _TableRelevanceRecommendations_QNAME = new QName("", "table_relevance_recommendations");
    private final static QName _TransformCapabilities_QNAME = new QName("", "transform_capabilities");


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.elverel.api.clientxml.viewmodels
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link JoinRelationResponseViewModel }
     * 
     */
    public JoinRelationResponseViewModel createJoinRelationResponseViewModel() {
        // Each no-arg create method returns a new instance on every call. Nothing is cached or
        // shared between callers. A bare instance carries no element name of its own unless its
        // class declares one. To write it as a document root, wrap it with the matching element
        // method below.
        return new JoinRelationResponseViewModel();
    }

    /**
     * Create an instance of {@link RankedTableViewModel }
     * 
     */
    public RankedTableViewModel createRankedTableViewModel() {
        return new RankedTableViewModel();
    }

    /**
     * Create an instance of {@link RankedTableViewModel.Details }
     * 
     */
    public RankedTableViewModel.Details createRankedTableViewModelDetails() {
        // A nested class's method name joins the outer and inner simple names. For example,
        // RankedTableViewModel.Details becomes createRankedTableViewModelDetails.
        return new RankedTableViewModel.Details();
    }

    /**
     * Create an instance of {@link ErrorViewModel }
     * 
     */
    public ErrorViewModel createErrorViewModel() {
        return new ErrorViewModel();
    }

    /**
     * Create an instance of {@link ErrorViewModel.Sites }
     * 
     */
    public ErrorViewModel.Sites createErrorViewModelSites() {
        return new ErrorViewModel.Sites();
    }

    /**
     * Create an instance of {@link LinkListViewModel }
     * 
     */
    public LinkListViewModel createLinkListViewModel() {
        return new LinkListViewModel();
    }

    /**
     * Create an instance of {@link WorkerViewModel }
     * 
     */
    public WorkerViewModel createWorkerViewModel() {
        // WorkerViewModel has one nested class per entry built at 924 through 1044, and each has
        // its own create method.
        return new WorkerViewModel();
    }

    /**
     * Create an instance of {@link DatasourcePermissionsViewModel }
     * 
     */
    public DatasourcePermissionsViewModel createDatasourcePermissionsViewModel() {
        // DatasourcePermissionsViewModel is a different class from DatasourceLexiconViewModel,
        // which is the type bound to the datasource-permissions element.
        return new DatasourcePermissionsViewModel();
    }

    /**
     * Create an instance of {@link DatasourcePermissionsViewModel.Datasources }
     * 
     */
    public DatasourcePermissionsViewModel.Datasources createDatasourcePermissionsViewModelDatasources() {
        return new DatasourcePermissionsViewModel.Datasources();
    }

    /**
     * Create an instance of {@link WorkbookPermissionsViewModel }
     * 
     */
    public WorkbookPermissionsViewModel createWorkbookPermissionsViewModel() {
        // WorkbookPermissionsViewModel is not the type of the workbook-permissions element. That
        // element is bound to WorkbookLexiconViewModel at 1454.
        return new WorkbookPermissionsViewModel();
    }

    /**
     * Create an instance of {@link WorkbookPermissionsViewModel.Views }
     * 
     */
    public WorkbookPermissionsViewModel.Views createWorkbookPermissionsViewModelViews() {
        return new WorkbookPermissionsViewModel.Views();
    }

    /**
     * Create an instance of {@link ProjectPermissionsViewModel }
     * 
     */
    public ProjectPermissionsViewModel createProjectPermissionsViewModel() {
        // ProjectPermissionsViewModel is not the type of the project-permissions element. That
        // element is bound to ProjectLexiconViewModel at 1467.
        return new ProjectPermissionsViewModel();
    }

    /**
     * Create an instance of {@link ProjectPermissionsViewModel.Projects }
     * 
     */
    public ProjectPermissionsViewModel.Projects createProjectPermissionsViewModelProjects() {
        return new ProjectPermissionsViewModel.Projects();
    }

    /**
     * Create an instance of {@link AllowedConnectionsList }
     * 
     */
    public AllowedConnectionsList createAllowedConnectionsList() {
        // AllowedConnectionsList has no element declaration in this factory. Its nested Allowance
        // class is built at 1076.
        return new AllowedConnectionsList();
    }

    /**
     * Create an instance of {@link TableRelevanceRecommendationsViewModel }
     * 
     */
    public TableRelevanceRecommendationsViewModel createTableRelevanceRecommendationsViewModel() {
        return new TableRelevanceRecommendationsViewModel();
    }

    /**
     * Create an instance of {@link IdentityViewModel }
     * 
     */
    public IdentityViewModel createIdentityViewModel() {
        return new IdentityViewModel();
    }

    /**
     * Create an instance of {@link SystemInfoViewModel }
     * 
     */
    public SystemInfoViewModel createSystemInfoViewModel() {
        return new SystemInfoViewModel();
    }

    /**
     * Create an instance of {@link LexiconViewModel }
     * 
     */
    public LexiconViewModel createLexiconViewModel() {
        return new LexiconViewModel();
    }

    /**
     * Create an instance of {@link Authinfo }
     * 
     */
    public Authinfo createAuthinfo() {
        return new Authinfo();
    }

    /**
     * Create an instance of {@link VersionViewModel }
     * 
     */
    public VersionViewModel createVersionViewModel() {
        return new VersionViewModel();
    }

    /**
     * Create an instance of {@link MethodListViewModel }
     * 
     */
    public MethodListViewModel createMethodListViewModel() {
        return new MethodListViewModel();
    }

    /**
     * Create an instance of {@link QuotaViewModel }
     * 
     */
    public QuotaViewModel createQuotaViewModel() {
        return new QuotaViewModel();
    }

    /**
     * Create an instance of {@link SystemStatusViewModel }
     * 
     */
    public SystemStatusViewModel createSystemStatusViewModel() {
        return new SystemStatusViewModel();
    }

    /**
     * Create an instance of {@link SimpleSiteUserViewModel }
     * 
     */
    public SimpleSiteUserViewModel createSimpleSiteUserViewModel() {
        return new SimpleSiteUserViewModel();
    }

    /**
     * Create an instance of {@link SettingsViewModel }
     * 
     */
    public SettingsViewModel createSettingsViewModel() {
        return new SettingsViewModel();
    }

    /**
     * Create an instance of {@link AuthenticationListViewModel }
     * 
     */
    public AuthenticationListViewModel createAuthenticationListViewModel() {
        return new AuthenticationListViewModel();
    }

    /**
     * Create an instance of {@link LoginResponseViewModel }
     * 
     */
    public LoginResponseViewModel createLoginResponseViewModel() {
        return new LoginResponseViewModel();
    }

    /**
     * Create an instance of {@link SessionInfoViewModel }
     * 
     */
    public SessionInfoViewModel createSessionInfoViewModel() {
        return new SessionInfoViewModel();
    }

    /**
     * Create an instance of {@link SiteSamlLoginViewModel }
     * 
     */
    public SiteSamlLoginViewModel createSiteSamlLoginViewModel() {
        return new SiteSamlLoginViewModel();
    }

    /**
     * Create an instance of {@link GroupViewModel }
     * 
     */
    public GroupViewModel createGroupViewModel() {
        return new GroupViewModel();
    }

    /**
     * Create an instance of {@link ProjectViewModel }
     * 
     */
    public ProjectViewModel createProjectViewModel() {
        return new ProjectViewModel();
    }

    /**
     * Create an instance of {@link ProjectViewModelList }
     * 
     */
    public ProjectViewModelList createProjectViewModelList() {
        return new ProjectViewModelList();
    }

    /**
     * Create an instance of {@link WorkbookViewModel }
     * 
     */
    public WorkbookViewModel createWorkbookViewModel() {
        return new WorkbookViewModel();
    }

    /**
     * Create an instance of {@link WorkbookViewModelList }
     * 
     */
    public WorkbookViewModelList createWorkbookViewModelList() {
        return new WorkbookViewModelList();
    }

    /**
     * Create an instance of {@link WorkbookPublishCheckViewModel }
     * 
     */
    public WorkbookPublishCheckViewModel createWorkbookPublishCheckViewModel() {
        return new WorkbookPublishCheckViewModel();
    }

    /**
     * Create an instance of {@link ViewViewModel }
     * 
     */
    public ViewViewModel createViewViewModel() {
        return new ViewViewModel();
    }

    /**
     * Create an instance of {@link ViewViewModelList }
     * 
     */
    public ViewViewModelList createViewViewModelList() {
        return new ViewViewModelList();
    }

    /**
     * Create an instance of {@link DatasourceViewModel }
     * 
     */
    public DatasourceViewModel createDatasourceViewModel() {
        return new DatasourceViewModel();
    }

    /**
     * Create an instance of {@link DatasourceViewModelList }
     * 
     */
    public DatasourceViewModelList createDatasourceViewModelList() {
        return new DatasourceViewModelList();
    }

    /**
     * Create an instance of {@link DatasourcePrecheckViewModel }
     * 
     */
    public DatasourcePrecheckViewModel createDatasourcePrecheckViewModel() {
        return new DatasourcePrecheckViewModel();
    }

    /**
     * Create an instance of {@link DatasourcePublishCheckViewModel }
     * 
     */
    public DatasourcePublishCheckViewModel createDatasourcePublishCheckViewModel() {
        return new DatasourcePublishCheckViewModel();
    }

    /**
     * Create an instance of {@link DatasourcePublishCheckViewModelList }
     * 
     */
    public DatasourcePublishCheckViewModelList createDatasourcePublishCheckViewModelList() {
        return new DatasourcePublishCheckViewModelList();
    }

    /**
     * Create an instance of {@link CertificationDetailsViewModel }
     * 
     */
    public CertificationDetailsViewModel createCertificationDetailsViewModel() {
        return new CertificationDetailsViewModel();
    }

    /**
     * Create an instance of {@link ScheduleViewModelList }
     * 
     */
    public ScheduleViewModelList createScheduleViewModelList() {
        return new ScheduleViewModelList();
    }

    /**
     * Create an instance of {@link TagModelList }
     * 
     */
    public TagModelList createTagModelList() {
        return new TagModelList();
    }

    /**
     * Create an instance of {@link SearchResultViewModel }
     * 
     */
    public SearchResultViewModel createSearchResultViewModel() {
        return new SearchResultViewModel();
    }

    /**
     * Create an instance of {@link SiteViewModel }
     * 
     */
    public SiteViewModel createSiteViewModel() {
        return new SiteViewModel();
    }

    /**
     * Create an instance of {@link SiteViewModelList }
     * 
     */
    public SiteViewModelList createSiteViewModelList() {
        return new SiteViewModelList();
    }

    /**
     * Create an instance of {@link DomainViewModel }
     * 
     */
    public DomainViewModel createDomainViewModel() {
        return new DomainViewModel();
    }

    /**
     * Create an instance of {@link DomainViewModelList }
     * 
     */
    public DomainViewModelList createDomainViewModelList() {
        return new DomainViewModelList();
    }

    /**
     * Create an instance of {@link WorkbookLexiconViewModel }
     * 
     */
    public WorkbookLexiconViewModel createWorkbookLexiconViewModel() {
        return new WorkbookLexiconViewModel();
    }

    /**
     * Create an instance of {@link ProjectLexiconViewModel }
     * 
     */
    public ProjectLexiconViewModel createProjectLexiconViewModel() {
        return new ProjectLexiconViewModel();
    }

    /**
     * Create an instance of {@link DatasourceLexiconViewModel }
     * 
     */
    public DatasourceLexiconViewModel createDatasourceLexiconViewModel() {
        return new DatasourceLexiconViewModel();
    }

    /**
     * Create an instance of {@link KeyInfoViewModel }
     * 
     */
    public KeyInfoViewModel createKeyInfoViewModel() {
        return new KeyInfoViewModel();
    }

    /**
     * Create an instance of {@link FileUploadResultViewModel }
     * 
     */
    public FileUploadResultViewModel createFileUploadResultViewModel() {
        return new FileUploadResultViewModel();
    }

    /**
     * Create an instance of {@link KeychainAvailabilityViewModel }
     * 
     */
    public KeychainAvailabilityViewModel createKeychainAvailabilityViewModel() {
        return new KeychainAvailabilityViewModel();
    }

    /**
     * Create an instance of {@link MetadataViewModel }
     * 
     */
    public MetadataViewModel createMetadataViewModel() {
        return new MetadataViewModel();
    }

    /**
     * Create an instance of {@link JobStatusViewModel }
     * 
     */
    public JobStatusViewModel createJobStatusViewModel() {
        return new JobStatusViewModel();
    }

    /**
     * Create an instance of {@link SiteUserViewModel }
     * 
     */
    public SiteUserViewModel createSiteUserViewModel() {
        return new SiteUserViewModel();
    }

    /**
     * Create an instance of {@link UserViewModel }
     * 
     */
    public UserViewModel createUserViewModel() {
        return new UserViewModel();
    }

    /**
     * Create an instance of {@link SimpleUserViewModelList }
     * 
     */
    public SimpleUserViewModelList createSimpleUserViewModelList() {
        return new SimpleUserViewModelList();
    }

    /**
     * Create an instance of {@link GroupMemberViewModelList }
     * 
     */
    public GroupMemberViewModelList createGroupMemberViewModelList() {
        return new GroupMemberViewModelList();
    }

    /**
     * Create an instance of {@link CredentialsViewModel }
     * 
     */
    public CredentialsViewModel createCredentialsViewModel() {
        return new CredentialsViewModel();
    }

    /**
     * Create an instance of {@link ValidationViewModel }
     * 
     */
    public ValidationViewModel createValidationViewModel() {
        return new ValidationViewModel();
    }

    /**
     * Create an instance of {@link WorkbookValidationViewModel }
     * 
     */
    public WorkbookValidationViewModel createWorkbookValidationViewModel() {
        return new WorkbookValidationViewModel();
    }

    /**
     * Create an instance of {@link DesktopTrialViewModel }
     * 
     */
    public DesktopTrialViewModel createDesktopTrialViewModel() {
        return new DesktopTrialViewModel();
    }

    /**
     * Create an instance of {@link RefreshOptionViewModel }
     * 
     */
    public RefreshOptionViewModel createRefreshOptionViewModel() {
        return new RefreshOptionViewModel();
    }

    /**
     * Create an instance of {@link CreatedJobViewModel }
     * 
     */
    public CreatedJobViewModel createCreatedJobViewModel() {
        return new CreatedJobViewModel();
    }

    /**
     * Create an instance of {@link TransformCapabilitiesViewModel }
     * 
     */
    public TransformCapabilitiesViewModel createTransformCapabilitiesViewModel() {
        return new TransformCapabilitiesViewModel();
    }

    /**
     * Create an instance of {@link CredentialsGroupUserNameViewModel }
     * 
     */
    public CredentialsGroupUserNameViewModel createCredentialsGroupUserNameViewModel() {
        return new CredentialsGroupUserNameViewModel();
    }

    /**
     * Create an instance of {@link CredentialsGroupViewModel }
     * 
     */
    public CredentialsGroupViewModel createCredentialsGroupViewModel() {
        return new CredentialsGroupViewModel();
    }

    /**
     * Create an instance of {@link IdViewModelList }
     * 
     */
    public IdViewModelList createIdViewModelList() {
        return new IdViewModelList();
    }

    /**
     * Create an instance of {@link ConnectionViewModel }
     * 
     */
    public ConnectionViewModel createConnectionViewModel() {
        return new ConnectionViewModel();
    }

    /**
     * Create an instance of {@link ConnectionViewModelList }
     * 
     */
    public ConnectionViewModelList createConnectionViewModelList() {
        return new ConnectionViewModelList();
    }

    /**
     * Create an instance of {@link ScheduleViewModel }
     * 
     */
    public ScheduleViewModel createScheduleViewModel() {
        return new ScheduleViewModel();
    }

    /**
     * Create an instance of {@link TaskViewModel }
     * 
     */
    public TaskViewModel createTaskViewModel() {
        return new TaskViewModel();
    }

    /**
     * Create an instance of {@link TaskViewModelList }
     * 
     */
    public TaskViewModelList createTaskViewModelList() {
        return new TaskViewModelList();
    }

    /**
     * Create an instance of {@link TagViewModelList }
     * 
     */
    public TagViewModelList createTagViewModelList() {
        return new TagViewModelList();
    }

    /**
     * Create an instance of {@link TagViewModel }
     * 
     */
    public TagViewModel createTagViewModel() {
        return new TagViewModel();
    }

    /**
     * Create an instance of {@link GrantedCapabilityViewModel }
     * 
     */
    public GrantedCapabilityViewModel createGrantedCapabilityViewModel() {
        return new GrantedCapabilityViewModel();
    }

    /**
     * Create an instance of {@link GrantedCapabilityViewModelList }
     * 
     */
    public GrantedCapabilityViewModelList createGrantedCapabilityViewModelList() {
        return new GrantedCapabilityViewModelList();
    }

    /**
     * Create an instance of {@link GranteeViewModel }
     * 
     */
    public GranteeViewModel createGranteeViewModel() {
        return new GranteeViewModel();
    }

    /**
     * Create an instance of {@link GranteesViewModel }
     * 
     */
    public GranteesViewModel createGranteesViewModel() {
        return new GranteesViewModel();
    }

    /**
     * Create an instance of {@link CapabilityViewModel }
     * 
     */
    public CapabilityViewModel createCapabilityViewModel() {
        return new CapabilityViewModel();
    }

    /**
     * Create an instance of {@link CapabilityViewModelList }
     * 
     */
    public CapabilityViewModelList createCapabilityViewModelList() {
        return new CapabilityViewModelList();
    }

    /**
     * Create an instance of {@link RoleViewModel }
     * 
     */
    public RoleViewModel createRoleViewModel() {
        return new RoleViewModel();
    }

    /**
     * Create an instance of {@link RoleViewModelList }
     * 
     */
    public RoleViewModelList createRoleViewModelList() {
        return new RoleViewModelList();
    }

    /**
     * Create an instance of {@link EmbeddedCredentialsViewModelList }
     * 
     */
    public EmbeddedCredentialsViewModelList createEmbeddedCredentialsViewModelList() {
        return new EmbeddedCredentialsViewModelList();
    }

    /**
     * Create an instance of {@link ConnectionAuthInfoViewModel }
     * 
     */
    public ConnectionAuthInfoViewModel createConnectionAuthInfoViewModel() {
        return new ConnectionAuthInfoViewModel();
    }

    /**
     * Create an instance of {@link ThumbnailUserContentViewModel }
     * 
     */
    public ThumbnailUserContentViewModel createThumbnailUserContentViewModel() {
        return new ThumbnailUserContentViewModel();
    }

    /**
     * Create an instance of {@link ThumbnailUserViewModel }
     * 
     */
    public ThumbnailUserViewModel createThumbnailUserViewModel() {
        return new ThumbnailUserViewModel();
    }

    /**
     * Create an instance of {@link GroupMemberViewModel }
     * 
     */
    public GroupMemberViewModel createGroupMemberViewModel() {
        return new GroupMemberViewModel();
    }

    /**
     * Create an instance of {@link OwnerReferenceViewModel }
     * 
     */
    public OwnerReferenceViewModel createOwnerReferenceViewModel() {
        return new OwnerReferenceViewModel();
    }

    /**
     * Create an instance of {@link SimpleUserViewModel }
     * 
     */
    public SimpleUserViewModel createSimpleUserViewModel() {
        return new SimpleUserViewModel();
    }

    /**
     * Create an instance of {@link UserViewModelList }
     * 
     */
    public UserViewModelList createUserViewModelList() {
        return new UserViewModelList();
    }

    /**
     * Create an instance of {@link GroupViewModelList }
     * 
     */
    public GroupViewModelList createGroupViewModelList() {
        return new GroupViewModelList();
    }

    /**
     * Create an instance of {@link WorkerViewModelList }
     * 
     */
    public WorkerViewModelList createWorkerViewModelList() {
        return new WorkerViewModelList();
    }

    /**
     * Create an instance of {@link JobStatusErrorViewModel }
     * 
     */
    public JobStatusErrorViewModel createJobStatusErrorViewModel() {
        return new JobStatusErrorViewModel();
    }

    /**
     * Create an instance of {@link PublishingJobStatusErrorViewModel }
     * 
     */
    public PublishingJobStatusErrorViewModel createPublishingJobStatusErrorViewModel() {
        return new PublishingJobStatusErrorViewModel();
    }

    /**
     * Create an instance of {@link PublishingErrorViewModel }
     * 
     */
    public PublishingErrorViewModel createPublishingErrorViewModel() {
        return new PublishingErrorViewModel();
    }

    /**
     * Create an instance of {@link JoinExpressionResponseViewModel }
     * 
     */
    public JoinExpressionResponseViewModel createJoinExpressionResponseViewModel() {
        return new JoinExpressionResponseViewModel();
    }

    /**
     * Create an instance of {@link JoinRelationResponseViewModel.Clause }
     * 
     */
    public JoinRelationResponseViewModel.Clause createJoinRelationResponseViewModelClause() {
        // JoinRelationResponseViewModel.Clause has its factory method here, apart from the
        // top-level class built at 76.
        return new JoinRelationResponseViewModel.Clause();
    }

    /**
     * Create an instance of {@link RankedTableViewModel.Join }
     * 
     */
    public RankedTableViewModel.Join createRankedTableViewModelJoin() {
        return new RankedTableViewModel.Join();
    }

    /**
     * Create an instance of {@link RankedTableViewModel.Details.Entry }
     * 
     */
    public RankedTableViewModel.Details.Entry createRankedTableViewModelDetailsEntry() {
        // Two levels of nesting join three names. RankedTableViewModel.Details.Entry becomes
        // createRankedTableViewModelDetailsEntry.
        return new RankedTableViewModel.Details.Entry();
    }

    /**
     * Create an instance of {@link ErrorViewModel.Sites.Site }
     * 
     */
    public ErrorViewModel.Sites.Site createErrorViewModelSitesSite() {
        return new ErrorViewModel.Sites.Site();
    }

    /**
     * Create an instance of {@link LinkListViewModel.Link }
     * 
     */
    public LinkListViewModel.Link createLinkListViewModelLink() {
        return new LinkListViewModel.Link();
    }

    /**
     * Create an instance of {@link WorkerViewModel.Repository }
     * 
     */
    public WorkerViewModel.Repository createWorkerViewModelRepository() {
        return new WorkerViewModel.Repository();
    }

    /**
     * Create an instance of {@link WorkerViewModel.Dataengine }
     * 
     */
    public WorkerViewModel.Dataengine createWorkerViewModelDataengine() {
        return new WorkerViewModel.Dataengine();
    }

    /**
     * Create an instance of {@link WorkerViewModel.Applicationserver }
     * 
     */
    public WorkerViewModel.Applicationserver createWorkerViewModelApplicationserver() {
        return new WorkerViewModel.Applicationserver();
    }

    /**
     * Create an instance of {@link WorkerViewModel.Apiserver }
     * 
     */
    public WorkerViewModel.Apiserver createWorkerViewModelApiserver() {
        return new WorkerViewModel.Apiserver();
    }

    /**
     * Create an instance of {@link WorkerViewModel.Vizqlserver }
     * 
     */
    public WorkerViewModel.Vizqlserver createWorkerViewModelVizqlserver() {
        return new WorkerViewModel.Vizqlserver();
    }

    /**
     * Create an instance of {@link WorkerViewModel.Dataserver }
     * 
     */
    public WorkerViewModel.Dataserver createWorkerViewModelDataserver() {
        return new WorkerViewModel.Dataserver();
    }

    /**
     * Create an instance of {@link WorkerViewModel.Backgrounder }
     * 
     */
    public WorkerViewModel.Backgrounder createWorkerViewModelBackgrounder() {
        return new WorkerViewModel.Backgrounder();
    }

    /**
     * Create an instance of {@link WorkerViewModel.Flowprocessor }
     * 
     */
    public WorkerViewModel.Flowprocessor createWorkerViewModelFlowprocessor() {
        return new WorkerViewModel.Flowprocessor();
    }

    /**
     * Create an instance of {@link WorkerViewModel.Gateway }
     * 
     */
    public WorkerViewModel.Gateway createWorkerViewModelGateway() {
        return new WorkerViewModel.Gateway();
    }

    /**
     * Create an instance of {@link WorkerViewModel.Hyper }
     * 
     */
    public WorkerViewModel.Hyper createWorkerViewModelHyper() {
        return new WorkerViewModel.Hyper();
    }

    /**
     * Create an instance of {@link WorkerViewModel.Searchandbrowse }
     * 
     */
    public WorkerViewModel.Searchandbrowse createWorkerViewModelSearchandbrowse() {
        return new WorkerViewModel.Searchandbrowse();
    }

    /**
     * Create an instance of {@link WorkerViewModel.Cacheserver }
     * 
     */
    public WorkerViewModel.Cacheserver createWorkerViewModelCacheserver() {
        return new WorkerViewModel.Cacheserver();
    }

    /**
     * Create an instance of {@link WorkerViewModel.Filestore }
     * 
     */
    public WorkerViewModel.Filestore createWorkerViewModelFilestore() {
        return new WorkerViewModel.Filestore();
    }

    /**
     * Create an instance of {@link WorkerViewModel.Clustercontroller }
     * 
     */
    public WorkerViewModel.Clustercontroller createWorkerViewModelClustercontroller() {
        return new WorkerViewModel.Clustercontroller();
    }

    /**
     * Create an instance of {@link WorkerViewModel.Coordination }
     * 
     */
    public WorkerViewModel.Coordination createWorkerViewModelCoordination() {
        return new WorkerViewModel.Coordination();
    }

    /**
     * Create an instance of {@link WorkerViewModel.Metrics }
     * 
     */
    public WorkerViewModel.Metrics createWorkerViewModelMetrics() {
        // This is the last of the WorkerViewModel nested classes. Adding another nested class
        // follows the same outer-plus-inner naming.
        return new WorkerViewModel.Metrics();
    }

    /**
     * Create an instance of {@link DatasourcePermissionsViewModel.Datasources.Datasource }
     * 
     */
    public DatasourcePermissionsViewModel.Datasources.Datasource createDatasourcePermissionsViewModelDatasourcesDatasource() {
        // This three-level nested class has only this factory method and no element declaration.
        return new DatasourcePermissionsViewModel.Datasources.Datasource();
    }

    /**
     * Create an instance of {@link WorkbookPermissionsViewModel.Views.View }
     * 
     */
    public WorkbookPermissionsViewModel.Views.View createWorkbookPermissionsViewModelViewsView() {
        // WorkbookPermissionsViewModel.Views.View follows the same three-level naming as 1052.
        return new WorkbookPermissionsViewModel.Views.View();
    }

    /**
     * Create an instance of {@link ProjectPermissionsViewModel.Projects.Project }
     * 
     */
    public ProjectPermissionsViewModel.Projects.Project createProjectPermissionsViewModelProjectsProject() {
        // ProjectPermissionsViewModel.Projects.Project follows the same three-level naming as
        // 1052.
        return new ProjectPermissionsViewModel.Projects.Project();
    }

    /**
     * Create an instance of {@link AllowedConnectionsList.Allowance }
     * 
     */
    public AllowedConnectionsList.Allowance createAllowedConnectionsListAllowance() {
        return new AllowedConnectionsList.Allowance();
    }

    /**
     * Create an instance of {@link TableRelevanceRecommendationsViewModel.RankedTables }
     * 
     */
    public TableRelevanceRecommendationsViewModel.RankedTables createTableRelevanceRecommendationsViewModelRankedTables() {
        return new TableRelevanceRecommendationsViewModel.RankedTables();
    }

    /**
     * Create an instance of {@link IdentityViewModel.Groups }
     * 
     */
    public IdentityViewModel.Groups createIdentityViewModelGroups() {
        // IdentityViewModel.Groups and IdentityViewModel.Users, at 1100, are nested inside the
        // type bound to the identities element.
        return new IdentityViewModel.Groups();
    }

    /**
     * Create an instance of {@link IdentityViewModel.Users }
     * 
     */
    public IdentityViewModel.Users createIdentityViewModelUsers() {
        return new IdentityViewModel.Users();
    }

    /**
     * Create an instance of {@link SystemInfoViewModel.Service }
     * 
     */
    public SystemInfoViewModel.Service createSystemInfoViewModelService() {
        // SystemInfoViewModel.Service is nested inside the type bound to the systeminfo element at
        // 1558.
        return new SystemInfoViewModel.Service();
    }

    /**
     * Create an instance of {@link LexiconViewModel.GroupsAndUsersDomain }
     * 
     */
    public LexiconViewModel.GroupsAndUsersDomain createLexiconViewModelGroupsAndUsersDomain() {
        // LexiconViewModel.GroupsAndUsersDomain is nested inside the type bound to the lexicon
        // element at 1441.
        return new LexiconViewModel.GroupsAndUsersDomain();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LoginResponseViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link LoginResponseViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "successful_login")
    public JAXBElement<LoginResponseViewModel> createSuccessfulLogin(LoginResponseViewModel value) {
        // The element name successful_login does not echo its class name, LoginResponseViewModel.
        // The only link between them is this declaration. A null scope makes the element global,
        // so it can stand as a document root. LoginResponseViewModel.class is the declared type.
        // If the value's runtime class is a subclass, JAXB marks the written element with
        // xsi:type.
        return new JAXBElement<LoginResponseViewModel>(_SuccessfulLogin_QNAME, LoginResponseViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SessionInfoViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link SessionInfoViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "session_info")
    public JAXBElement<SessionInfoViewModel> createSessionInfo(SessionInfoViewModel value) {
        // Nothing here checks value. A null value yields an element whose isNil() reports true.
        return new JAXBElement<SessionInfoViewModel>(_SessionInfo_QNAME, SessionInfoViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SiteSamlLoginViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link SiteSamlLoginViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "site_saml_login_info")
    public JAXBElement<SiteSamlLoginViewModel> createSiteSamlLoginInfo(SiteSamlLoginViewModel value) {
        return new JAXBElement<SiteSamlLoginViewModel>(_SiteSamlLoginInfo_QNAME, SiteSamlLoginViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GroupViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link GroupViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "group")
    public JAXBElement<GroupViewModel> createGroup(GroupViewModel value) {
        return new JAXBElement<GroupViewModel>(_Group_QNAME, GroupViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ProjectViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link ProjectViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "project")
    public JAXBElement<ProjectViewModel> createProject(ProjectViewModel value) {
        return new JAXBElement<ProjectViewModel>(_Project_QNAME, ProjectViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ProjectViewModelList }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link ProjectViewModelList }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "projects")
    public JAXBElement<ProjectViewModelList> createProjects(ProjectViewModelList value) {
        // The plural names projects, workbooks, views, datasources, sites and domains each pair
        // with a ...ViewModelList class. The singular names pair with the plain view model.
        return new JAXBElement<ProjectViewModelList>(_Projects_QNAME, ProjectViewModelList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WorkbookViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link WorkbookViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "workbook")
    public JAXBElement<WorkbookViewModel> createWorkbook(WorkbookViewModel value) {
        return new JAXBElement<WorkbookViewModel>(_Workbook_QNAME, WorkbookViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WorkbookViewModelList }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link WorkbookViewModelList }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "workbooks")
    public JAXBElement<WorkbookViewModelList> createWorkbooks(WorkbookViewModelList value) {
        return new JAXBElement<WorkbookViewModelList>(_Workbooks_QNAME, WorkbookViewModelList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WorkbookPublishCheckViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link WorkbookPublishCheckViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "workbook_publish_check")
    public JAXBElement<WorkbookPublishCheckViewModel> createWorkbookPublishCheck(WorkbookPublishCheckViewModel value) {
        return new JAXBElement<WorkbookPublishCheckViewModel>(_WorkbookPublishCheck_QNAME, WorkbookPublishCheckViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ViewViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link ViewViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "view")
    public JAXBElement<ViewViewModel> createView(ViewViewModel value) {
        return new JAXBElement<ViewViewModel>(_View_QNAME, ViewViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ViewViewModelList }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link ViewViewModelList }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "views")
    public JAXBElement<ViewViewModelList> createViews(ViewViewModelList value) {
        return new JAXBElement<ViewViewModelList>(_Views_QNAME, ViewViewModelList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DatasourceViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link DatasourceViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "datasource")
    public JAXBElement<DatasourceViewModel> createDatasource(DatasourceViewModel value) {
        return new JAXBElement<DatasourceViewModel>(_Datasource_QNAME, DatasourceViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DatasourceViewModelList }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link DatasourceViewModelList }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "datasources")
    public JAXBElement<DatasourceViewModelList> createDatasources(DatasourceViewModelList value) {
        return new JAXBElement<DatasourceViewModelList>(_Datasources_QNAME, DatasourceViewModelList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DatasourcePrecheckViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link DatasourcePrecheckViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "datasource_precheck")
    public JAXBElement<DatasourcePrecheckViewModel> createDatasourcePrecheck(DatasourcePrecheckViewModel value) {
        // The datasource_precheck element has its own type, separate from the publish-check types
        // declared next to it.
        return new JAXBElement<DatasourcePrecheckViewModel>(_DatasourcePrecheck_QNAME, DatasourcePrecheckViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DatasourcePublishCheckViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link DatasourcePublishCheckViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "datasource_publish_check")
    public JAXBElement<DatasourcePublishCheckViewModel> createDatasourcePublishCheck(DatasourcePublishCheckViewModel value) {
        // The singular datasource_publish_check element carries one
        // DatasourcePublishCheckViewModel, and the plural at 1324 carries the list class.
        return new JAXBElement<DatasourcePublishCheckViewModel>(_DatasourcePublishCheck_QNAME, DatasourcePublishCheckViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DatasourcePublishCheckViewModelList }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link DatasourcePublishCheckViewModelList }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "datasource_publish_checks")
    public JAXBElement<DatasourcePublishCheckViewModelList> createDatasourcePublishChecks(DatasourcePublishCheckViewModelList value) {
        return new JAXBElement<DatasourcePublishCheckViewModelList>(_DatasourcePublishChecks_QNAME, DatasourcePublishCheckViewModelList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CertificationDetailsViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link CertificationDetailsViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "certification_details")
    public JAXBElement<CertificationDetailsViewModel> createCertificationDetails(CertificationDetailsViewModel value) {
        return new JAXBElement<CertificationDetailsViewModel>(_CertificationDetails_QNAME, CertificationDetailsViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ScheduleViewModelList }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link ScheduleViewModelList }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "schedules")
    public JAXBElement<ScheduleViewModelList> createSchedules(ScheduleViewModelList value) {
        // The schedules element carries ScheduleViewModelList. No schedule element is declared,
        // although ScheduleViewModel is built at 668.
        return new JAXBElement<ScheduleViewModelList>(_Schedules_QNAME, ScheduleViewModelList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TagModelList }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link TagModelList }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "tags")
    public JAXBElement<TagModelList> createTags(TagModelList value) {
        // The tags element is bound to TagModelList. TagViewModelList is a separate class, built
        // at 692, with no element declaration here.
        return new JAXBElement<TagModelList>(_Tags_QNAME, TagModelList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SearchResultViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link SearchResultViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "results")
    public JAXBElement<SearchResultViewModel> createResults(SearchResultViewModel value) {
        // The results element carries SearchResultViewModel, not a list class.
        return new JAXBElement<SearchResultViewModel>(_Results_QNAME, SearchResultViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SiteViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link SiteViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "site")
    public JAXBElement<SiteViewModel> createSite(SiteViewModel value) {
        return new JAXBElement<SiteViewModel>(_Site_QNAME, SiteViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SiteViewModelList }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link SiteViewModelList }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "sites")
    public JAXBElement<SiteViewModelList> createSites(SiteViewModelList value) {
        return new JAXBElement<SiteViewModelList>(_Sites_QNAME, SiteViewModelList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DomainViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link DomainViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "domain")
    public JAXBElement<DomainViewModel> createDomain(DomainViewModel value) {
        return new JAXBElement<DomainViewModel>(_Domain_QNAME, DomainViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DomainViewModelList }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link DomainViewModelList }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "domains")
    public JAXBElement<DomainViewModelList> createDomains(DomainViewModelList value) {
        return new JAXBElement<DomainViewModelList>(_Domains_QNAME, DomainViewModelList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LexiconViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link LexiconViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "lexicon")
    public JAXBElement<LexiconViewModel> createLexicon(LexiconViewModel value) {
        return new JAXBElement<LexiconViewModel>(_Lexicon_QNAME, LexiconViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WorkbookLexiconViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link WorkbookLexiconViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "workbook-permissions")
    public JAXBElement<WorkbookLexiconViewModel> createWorkbookPermissions(WorkbookLexiconViewModel value) {
        // The workbook-permissions element is bound to WorkbookLexiconViewModel, and
        // WorkbookPermissionsViewModel gets no element declaration in this factory. Unmarshalling
        // a workbook-permissions element through this registry therefore yields a lexicon model.
        // Changing the class named here changes the Java type that every reader of this element
        // receives.
        return new JAXBElement<WorkbookLexiconViewModel>(_WorkbookPermissions_QNAME, WorkbookLexiconViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ProjectLexiconViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link ProjectLexiconViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "project-permissions")
    public JAXBElement<ProjectLexiconViewModel> createProjectPermissions(ProjectLexiconViewModel value) {
        // The project-permissions element is bound to ProjectLexiconViewModel.
        // ProjectPermissionsViewModel and its nested Projects classes have only the no-arg factory
        // methods above, so this declaration alone decides the type a project-permissions document
        // becomes.
        return new JAXBElement<ProjectLexiconViewModel>(_ProjectPermissions_QNAME, ProjectLexiconViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DatasourceLexiconViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link DatasourceLexiconViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "datasource-permissions")
    public JAXBElement<DatasourceLexiconViewModel> createDatasourcePermissions(DatasourceLexiconViewModel value) {
        // The datasource-permissions element is bound to DatasourceLexiconViewModel. The type
        // parameter, the class literal and the declared name must all change together, or the
        // JAXBElement built here and the declaration the context reads will disagree.
        return new JAXBElement<DatasourceLexiconViewModel>(_DatasourcePermissions_QNAME, DatasourceLexiconViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link KeyInfoViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link KeyInfoViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "keyinfo")
    public JAXBElement<KeyInfoViewModel> createKeyinfo(KeyInfoViewModel value) {
        // The local part is all lowercase, keyinfo, while the class is KeyInfoViewModel. Only the
        // element name string takes part in matching.
        return new JAXBElement<KeyInfoViewModel>(_Keyinfo_QNAME, KeyInfoViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FileUploadResultViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link FileUploadResultViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "result")
    public JAXBElement<FileUploadResultViewModel> createResult(FileUploadResultViewModel value) {
        // The singular result element is bound to FileUploadResultViewModel, and the plural
        // results element is bound to SearchResultViewModel. Because both are declared, a document
        // with the wrong one of these two names still unmarshals without error, but it lands in
        // the other, unrelated type.
        return new JAXBElement<FileUploadResultViewModel>(_Result_QNAME, FileUploadResultViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ErrorViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link ErrorViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "error")
    public JAXBElement<ErrorViewModel> createError(ErrorViewModel value) {
        // The error element carries ErrorViewModel. Its nested Sites and Sites.Site classes are
        // built at 108 and 908.
        return new JAXBElement<ErrorViewModel>(_Error_QNAME, ErrorViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link KeychainAvailabilityViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link KeychainAvailabilityViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "keychain")
    public JAXBElement<KeychainAvailabilityViewModel> createKeychain(KeychainAvailabilityViewModel value) {
        // The keychain element is bound to KeychainAvailabilityViewModel.
        return new JAXBElement<KeychainAvailabilityViewModel>(_Keychain_QNAME, KeychainAvailabilityViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MetadataViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link MetadataViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "file")
    public JAXBElement<MetadataViewModel> createFile(MetadataViewModel value) {
        // The file element is bound to MetadataViewModel. FileUploadResultViewModel belongs to the
        // result element instead. The element name here does not follow the class name, so a
        // search by either name alone will not connect them.
        return new JAXBElement<MetadataViewModel>(_File_QNAME, MetadataViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SystemInfoViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link SystemInfoViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "systeminfo")
    public JAXBElement<SystemInfoViewModel> createSysteminfo(SystemInfoViewModel value) {
        // The local part is systeminfo, with no separator, while system_status at 1701 uses an
        // underscore. Each must be spelled exactly as declared.
        return new JAXBElement<SystemInfoViewModel>(_Systeminfo_QNAME, SystemInfoViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link JobStatusViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link JobStatusViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "job_status")
    public JAXBElement<JobStatusViewModel> createJobStatus(JobStatusViewModel value) {
        return new JAXBElement<JobStatusViewModel>(_JobStatus_QNAME, JobStatusViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SiteUserViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link SiteUserViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "site_user")
    public JAXBElement<SiteUserViewModel> createSiteUser(SiteUserViewModel value) {
        // The site_user and user elements are declared separately, with SiteUserViewModel and
        // UserViewModel as their types. One does not stand in for the other.
        return new JAXBElement<SiteUserViewModel>(_SiteUser_QNAME, SiteUserViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UserViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link UserViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "user")
    public JAXBElement<UserViewModel> createUser(UserViewModel value) {
        return new JAXBElement<UserViewModel>(_User_QNAME, UserViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SimpleUserViewModelList }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link SimpleUserViewModelList }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "users")
    public JAXBElement<SimpleUserViewModelList> createUsers(SimpleUserViewModelList value) {
        // The users element is bound to SimpleUserViewModelList, so users elements read through
        // this declaration become that type. UserViewModelList, built at 828, has no element
        // declaration in this factory.
        return new JAXBElement<SimpleUserViewModelList>(_Users_QNAME, SimpleUserViewModelList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GroupMemberViewModelList }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link GroupMemberViewModelList }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "group_members")
    public JAXBElement<GroupMemberViewModelList> createGroupMembers(GroupMemberViewModelList value) {
        // The group_members element carries GroupMemberViewModelList, while group at 1168 carries
        // a single GroupViewModel.
        return new JAXBElement<GroupMemberViewModelList>(_GroupMembers_QNAME, GroupMemberViewModelList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link IdentityViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link IdentityViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "identities")
    public JAXBElement<IdentityViewModel> createIdentities(IdentityViewModel value) {
        // The identities element carries a single IdentityViewModel even though the name is
        // plural. The plural does not imply a list class here.
        return new JAXBElement<IdentityViewModel>(_Identities_QNAME, IdentityViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CredentialsViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link CredentialsViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "credentials")
    public JAXBElement<CredentialsViewModel> createCredentials(CredentialsViewModel value) {
        return new JAXBElement<CredentialsViewModel>(_Credentials_QNAME, CredentialsViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link QuotaViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link QuotaViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "quotas")
    public JAXBElement<QuotaViewModel> createQuotas(QuotaViewModel value) {
        // The quotas element carries a single QuotaViewModel, not a list type.
        return new JAXBElement<QuotaViewModel>(_Quotas_QNAME, QuotaViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ValidationViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link ValidationViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "valid")
    public JAXBElement<ValidationViewModel> createValid(ValidationViewModel value) {
        // The valid element is bound to ValidationViewModel, while workbook_validation_result has
        // its own type at 1688.
        return new JAXBElement<ValidationViewModel>(_Valid_QNAME, ValidationViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WorkbookValidationViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link WorkbookValidationViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "workbook_validation_result")
    public JAXBElement<WorkbookValidationViewModel> createWorkbookValidationResult(WorkbookValidationViewModel value) {
        // The element name ends in _result, but the type is WorkbookValidationViewModel, not a
        // result class.
        return new JAXBElement<WorkbookValidationViewModel>(_WorkbookValidationResult_QNAME, WorkbookValidationViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SystemStatusViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link SystemStatusViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "system_status")
    public JAXBElement<SystemStatusViewModel> createSystemStatus(SystemStatusViewModel value) {
        return new JAXBElement<SystemStatusViewModel>(_SystemStatus_QNAME, SystemStatusViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DesktopTrialViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link DesktopTrialViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "desktop_trial")
    public JAXBElement<DesktopTrialViewModel> createDesktopTrial(DesktopTrialViewModel value) {
        return new JAXBElement<DesktopTrialViewModel>(_DesktopTrial_QNAME, DesktopTrialViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RefreshOptionViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link RefreshOptionViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "datasource_refresh_options")
    public JAXBElement<RefreshOptionViewModel> createDatasourceRefreshOptions(RefreshOptionViewModel value) {
        // The datasource_refresh_options element, plural, carries one RefreshOptionViewModel.
        return new JAXBElement<RefreshOptionViewModel>(_DatasourceRefreshOptions_QNAME, RefreshOptionViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreatedJobViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link CreatedJobViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "created_job")
    public JAXBElement<CreatedJobViewModel> createCreatedJob(CreatedJobViewModel value) {
        return new JAXBElement<CreatedJobViewModel>(_CreatedJob_QNAME, CreatedJobViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TableRelevanceRecommendationsViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link TableRelevanceRecommendationsViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "table_relevance_recommendations")
    public JAXBElement<TableRelevanceRecommendationsViewModel> createTableRelevanceRecommendations(TableRelevanceRecommendationsViewModel value) {
        // The element name uses the plural recommendations, while RankedTables at 1084 is the
        // nested class inside the model.
        return new JAXBElement<TableRelevanceRecommendationsViewModel>(_TableRelevanceRecommendations_QNAME, TableRelevanceRecommendationsViewModel.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TransformCapabilitiesViewModel }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link TransformCapabilitiesViewModel }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "transform_capabilities")
    public JAXBElement<TransformCapabilitiesViewModel> createTransformCapabilities(TransformCapabilitiesViewModel value) {
        // This is the last element declaration. Its name and type follow the pattern of the
        // others: the constant, the @XmlElementDecl name and the class literal all agree.
        return new JAXBElement<TransformCapabilitiesViewModel>(_TransformCapabilities_QNAME, TransformCapabilitiesViewModel.class, null, value);
    }

}
