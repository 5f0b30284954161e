/*
 * Builds the JAXB view models that the client XML API serializes. It turns domain objects such as
 * projects, users, sites, datasources, workbooks, views, schedules, jobs and keychain entries into
 * flat models and, where a response needs a root, wraps them in JAXBElement roots. Most methods
 * take an empty model from the shared ObjectFactory, copy fields into it, convert dates through
 * getXMLDate and localize names through the i18n and localized-strings services. Composite
 * builders such as the lexicon, permission and list methods call the smaller builders here and
 * attach their results, so callers build the parts first and then wrap the finished model with the
 * matching root method. Apart from the constructor, no method assigns a field, so calls share no
 * per-request state.
 */
package com.elverel.api.clientxml.viewmodels;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.clientxml.impl.DatasourceResult;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.admin.IWorkerFilestoreProcessStatus;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ICapability;
import com.elverel.domain.authorization.IRole;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.RefreshOptions;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.projects.IDestinationProject;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.keychain.IKeychainEntry;
import com.elverel.domain.licensing.LicensingRoleType;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.publishing.shared.PublishingJobStatusError;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IDomain;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.IUserStorageQuota;
import com.elverel.domain.user.SiteRole;
import com.elverel.utils.ListUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.NoSuchMessageException;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component, so by default the container creates one instance and injects
 * its five collaborators through the annotated constructor; callers obtain it by injection.
 */
@Component
public class ViewObjectFactory {
  /**
   * Licensing level reported for all three explorer-style site roles. It is a plain string, not a
   * LicensingRoleType name, and it is package-visible so other classes in this package can compare
   * against it.
   */
  final static String INTERACTOR_LICENSING_LEVEL_NAME = "Interactor";

  /**
   * One JAXB ObjectFactory shared by every builder. It creates the empty model objects and wraps
   * finished models in the JAXBElement that names their XML element.
   */
  private final ObjectFactory m_objectFactory = new ObjectFactory();
  /**
   * Created once in the constructor, because DatatypeFactory.newInstance looks up an
   * implementation and can throw. getXMLDate reuses it for every date conversion.
   */
  private final DatatypeFactory m_datatypeFactory;

  private final ILocalizedStrings m_localizedStrings;
  private final IInternationalizationService m_i18nService;
  private final IGroupService m_groupService;
  private final IUserService m_userService;
  private final IAppConfig m_app;
  /**
   * Turns a schedule into localized description text. It is built from m_localizedStrings in the
   * constructor and used by both schedule builders.
   */
  private ScheduleDescriptionHelper m_scheduleDescriptionHelper;
  /**
   * Used only when a publishing job's detailed status cannot be read as JSON, to record the
   * fallback at info level.
   */
  private final Logger m_logger = LoggerFactory.getLogger(ViewObjectFactory.class);
  /**
   * Static Jackson mapper shared by all instances. It is only read from, to parse
   * PublishingJobStatusError JSON inside createJobStatusViewModel.
   */
  private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

  /**
   * Spring calls this with the injected services. It declares Exception because
   * DatatypeFactory.newInstance can throw DatatypeConfigurationException, which then stops the
   * bean from being created. The schedule helper is built last because it receives
   * m_localizedStrings, which must already be assigned.
   */
  @Autowired
  public ViewObjectFactory(
      ILocalizedStrings localizedStrings,
      IInternationalizationService i18nService,
      IGroupService groupService,
      IUserService userService,
      IAppConfig app) throws Exception {
    m_localizedStrings = localizedStrings;
    m_i18nService = i18nService;
    m_groupService = groupService;
    m_userService = userService;
    m_app = app;
    m_datatypeFactory = DatatypeFactory.newInstance();

    m_scheduleDescriptionHelper = new ScheduleDescriptionHelper(m_localizedStrings);
  }

  /**
   * Minimal project model built from a name and an id only. The name passes through the i18n
   * service for languageCode, and isWritable is set to null so the flag carries no value. Dates,
   * owner and description stay unset; the datasource list builder uses this overload for each
   * row's project.
   */
  public ProjectViewModel createProjectViewModel(final String projectName, final int projectId, final LanguageCode languageCode) {
    ProjectViewModel projectViewModel = m_objectFactory.createProjectViewModel();
    projectViewModel.setName(m_i18nService.getProjectName(projectName, languageCode));
    projectViewModel.setId(projectId);
    projectViewModel.setIsWritable(null);
    return projectViewModel;
  }

  /**
   * Delegates to the five-argument overload with a null child count, so childProjectsCount is left
   * null.
   */
  public ProjectViewModel createProjectViewModel(IProject project, IUser projectOwner, final LanguageCode languageCode, final Integer parentProjectId) {
    return createProjectViewModel(project, projectOwner, languageCode, null, parentProjectId);
  }

  /**
   * Full project model. The name is localized, and both timestamps go through getXMLDate, so null
   * dates stay null. The owner is either a brief user model or, when no owner object is given, the
   * raw owner id taken from the project. Parent id and child count are copied as given, and
   * isWritable is cleared to null.
   */
  public ProjectViewModel createProjectViewModel(
      final IProject project,
      final IUser projectOwner,
      final LanguageCode languageCode,
      final Integer childProjectCount,
      final Integer parentProjectId) {
    ProjectViewModel projectViewModel = m_objectFactory.createProjectViewModel();
    projectViewModel.setName(m_i18nService.getProjectName(project.getName(), languageCode));
    projectViewModel.setDescription(project.getDescription());
    projectViewModel.setCreatedAt(getXMLDate(project.getCreatedAt()));
    projectViewModel.setId(project.getId());
    projectViewModel.setUpdatedAt(getXMLDate(project.getUpdatedAt()));
    // projectOwner may be null; we still show the ownerId then
    if (projectOwner != null) {
      OwnerReferenceViewModel userView = createBriefUserViewModel(projectOwner);
      projectViewModel.setOwner(userView);
    } else {
      projectViewModel.setOwnerId(project.getOwnerId());
    }

    projectViewModel.setParentProjectId(parentProjectId);
    projectViewModel.setChildProjectsCount(childProjectCount);

    projectViewModel.setIsWritable(null);
    return projectViewModel;
  }

  /**
   * Variant for a destination project. Unlike the IProject overloads, the child count comes from
   * the project itself and isWritable is derived: it is true only when the project's status is
   * VALID and false for every other status.
   */
  public ProjectViewModel createProjectViewModel(final IDestinationProject project, final IUser projectOwner, final LanguageCode languageCode, final Integer parentProjectId) {
    ProjectViewModel projectViewModel = m_objectFactory.createProjectViewModel();
    projectViewModel.setName(m_i18nService.getProjectName(project.getName(), languageCode));
    projectViewModel.setDescription(project.getDescription());
    projectViewModel.setCreatedAt(getXMLDate(project.getCreatedAt()));
    projectViewModel.setId(project.getId());
    projectViewModel.setUpdatedAt(getXMLDate(project.getUpdatedAt()));

    // projectOwner may be null; we still show the ownerId then
    if (projectOwner != null) {
      OwnerReferenceViewModel userView = createBriefUserViewModel(projectOwner);
      projectViewModel.setOwner(userView);
    } else {
      projectViewModel.setOwnerId(project.getOwnerId());
    }

    projectViewModel.setParentProjectId(parentProjectId);

    projectViewModel.setChildProjectsCount(project.getChildProjectCount());
    projectViewModel.setIsWritable(project.getStatus() == IDestinationProject.Status.VALID);
    return projectViewModel;
  }

  /*
   * A brief view of the project
   */
  public ProjectViewModel createProjectViewModel(IProject project, final LanguageCode languageCode, final Integer parentProjectId) {
    ProjectViewModel projectViewModel = m_objectFactory.createProjectViewModel();
    projectViewModel.setName(m_i18nService.getProjectName(project.getName(), languageCode));
    projectViewModel.setDescription(project.getDescription());
    projectViewModel.setCreatedAt(getXMLDate(project.getCreatedAt()));
    projectViewModel.setId(project.getId());
    projectViewModel.setUpdatedAt(getXMLDate(project.getUpdatedAt()));
    projectViewModel.setParentProjectId(parentProjectId);
    projectViewModel.setIsWritable(null);
    return projectViewModel;
  }

  /*
   * This method only populates fields of user view that are required for a
   * user ownership view
   */
  public OwnerReferenceViewModel createBriefUserViewModel(IUser user) {
    OwnerReferenceViewModel userViewModel = m_objectFactory.createOwnerReferenceViewModel();

    userViewModel.setId(user.getId());
    userViewModel.setLuid(user.getLuid());

    return userViewModel;
  }

  /**
   * Wraps the site-user model in its root element. Any exception raised while building the quota
   * section propagates unchanged.
   */
  public JAXBElement<SiteUserViewModel> createSiteUserViewModelRootElement(IUser user, ISite site, boolean canPublish)
    throws Exception {
    return m_objectFactory.createSiteUser(createSiteUserViewModel(user, site, canPublish));
  }

  /**
   * Combines user, site and storage quota into the signed-in user's site profile. The name is the
   * fully qualified name looked up by user id, and loginAt is the time of this call, not a stored
   * value. The quota section is read fresh through createQuotaViewModel, which may throw.
   */
  public SiteUserViewModel createSiteUserViewModel(IUser user, ISite site, boolean canPublish)
      throws Exception {
      SiteUserViewModel userInfoViewModel = m_objectFactory.createSiteUserViewModel();
      userInfoViewModel.setId(user.getId());
      userInfoViewModel.setSitePrefix(site.getPrefix());
      userInfoViewModel.setSiteNamespace(site.getUrlNamespace());
      userInfoViewModel.setSiteDisplayname(site.getName());
      // Quota counts as enabled only for a positive limit. A null, 0 or negative limit gives
      // false; a limit of 500 gives true.
      if (null != user.getStorageLimit() && (user.getStorageLimit() > 0)) {
        userInfoViewModel.setSiteQuotaEnabled(true);
      } else {
        userInfoViewModel.setSiteQuotaEnabled(false);
      }

      userInfoViewModel.setName(m_userService.getFullyQualifiedName(user.getId()));
      userInfoViewModel.setFriendlyName(user.getSystemUser().getFriendlyName());
      userInfoViewModel.setLoginAt(getXMLDate(new Date()));
      userInfoViewModel.setEmail(user.getSystemUser().getEmail());
      userInfoViewModel.setLicensingLevel(getLicensingLevelName(user.getSiteRole()));
      userInfoViewModel.setAdministrator(user.isAdmin());
      // System admin is checked first, so a user who is both system and site admin reports system.
      // A user who is neither gets no adminType at all, while setAdministrator above still
      // reflects isAdmin.
      if (user.isSystemAdmin()) {
          userInfoViewModel.setAdminType(IUser.AdminLevel.system.toString());
      } else if (user.isSiteAdmin()) {
          userInfoViewModel.setAdminType(IUser.AdminLevel.site.toString());
      }
      userInfoViewModel.setPublisher(canPublish);

      // Always reported as false
      userInfoViewModel.setRawDataSuppressor(false);
      userInfoViewModel.setQuotas(createQuotaViewModel(user.getId(), null, null));
      userInfoViewModel.setUserId(user.getLuid());
      userInfoViewModel.setSiteId(site.getLuid());
      return userInfoViewModel;
  }

  /**
   * Maps a site role to the licensing level name sent to clients. Both creator roles give the
   * CREATOR name, the three explorer-style roles give Interactor, support users give SUPPORT,
   * guests give GUEST, and viewers and any unlisted role give UNLICENSED. For example,
   * EXPLORER_CAN_PUBLISH returns Interactor. Switching on a null siteRole throws
   * NullPointerException before any case is reached.
   */
  @VisibleForTesting
  static String getLicensingLevelName(SiteRole siteRole) {
    switch (siteRole) {
    case SITE_ADMIN_CREATOR:
        return LicensingRoleType.CREATOR.getName();
    case SITE_ADMIN_EXPLORER:
        return INTERACTOR_LICENSING_LEVEL_NAME;
    case SUPPORT_USER:
        return LicensingRoleType.SUPPORT.getName();
    case CREATOR:
        return LicensingRoleType.CREATOR.getName();
    case EXPLORER_CAN_PUBLISH:
        return INTERACTOR_LICENSING_LEVEL_NAME;
    case EXPLORER:
        return INTERACTOR_LICENSING_LEVEL_NAME;
    case VIEWER:
        return LicensingRoleType.UNLICENSED.getName();
    case GUEST:
        return LicensingRoleType.GUEST.getName();
    default:
        return LicensingRoleType.UNLICENSED.getName();
    }
  }

  /**
   * Reads the user's storage quota once and copies it into the model. The row limit becomes a
   * decimal string, and the storage limit, used and available values are copied as given. The
   * allowed-connections list is rebuilt from configuration on every call.
   */
  public QuotaViewModel createQuotaViewModel(int userId, String fullKeychainKey, String datetime) throws Exception {
    IUserStorageQuota storageQuota = m_userService.getUserQuota(userId);

    QuotaViewModel quotaViewModel = m_objectFactory.createQuotaViewModel();

    if (m_app.getBool("public.enabled")) {
      String rowLimit = Integer.toString(storageQuota.rowLimit());
      quotaViewModel.setRowLimit(rowLimit);
    } else {
      quotaViewModel.setRowLimit(Integer.toString(storageQuota.rowLimit()));
    }

    quotaViewModel.setStorageLimit(storageQuota.storageLimit());
    quotaViewModel.setStorageUsed(storageQuota.storageUsed());
    quotaViewModel.setStorageAvailable(storageQuota.storageAvailable());

    // Encoded as an integer, not a boolean: true becomes 1 and false becomes 0.
    if (storageQuota.extractsRequired()) {
      quotaViewModel.setExtractsRequired(1);
    } else {
      quotaViewModel.setExtractsRequired(0);
    }

    AllowedConnectionsList allowedConnections = createAllowedConnectionsList();
    quotaViewModel.setAllowedConnections(allowedConnections);

    return quotaViewModel;
  }

  /**
   * Reads the comma-separated live-database list once and appends it to the workbook and
   * datasource contexts. The refresh_extract context gets an empty extra list, so only its own
   * configured entries appear.
   */
  private AllowedConnectionsList createAllowedConnectionsList() {
    final List<String> liveDbConnections = ListUtil.splitStringAtCommas(m_app.getString("wgserver.publish.allowed_connections.livedb"));

    AllowedConnectionsList allowedConnections = m_objectFactory.createAllowedConnectionsList();

    addAllowedConnections(allowedConnections, "workbook", liveDbConnections);
    addAllowedConnections(allowedConnections, "datasource", liveDbConnections);
    addAllowedConnections(allowedConnections, "refresh_extract", Collections.<String>emptyList());

    return allowedConnections;
  }

  /**
   * Appends one allowance for each entry of the property
   * wgserver.publish.allowed_connections.<context>, followed by the given live-database entries,
   * each tagged with context. If the context's own property is blank, nothing is added, not even
   * the live-database entries. Example: context datasource with property "a, b" and live list [c]
   * yields allowances a, b and c, all with context datasource.
   */
  void addAllowedConnections(
      final AllowedConnectionsList allowedConnections,
      final String context,
      final List<String> liveDBConnections) {
    final String propertyName = "wgserver.publish.allowed_connections." + context;
    final String property = m_app.getString(propertyName);
    if (StringUtils.isNotBlank(property)) {
      final List<String> connections = ListUtil.splitStringAtCommas(property);

      // We always allow live DB connections, so add them
      connections.addAll(liveDBConnections);

      for (String connection : connections) {
        final AllowedConnectionsList.Allowance allowance = m_objectFactory.createAllowedConnectionsListAllowance();

        // Trimming strips the spaces left around commas, so an entry written as " b" is stored as
        // "b".
        allowance.setValue(connection.trim());
        allowance.setContext(context);

        allowedConnections.getAllowance().add(allowance);
      }
    }
  }

  /**
   * Short user model with id, the system user's plain name and the email. Unlike the two-argument
   * overload, it sets no luid, login time or friendly name, and the name is not domain-qualified.
   */
  public UserViewModel createUserViewModel(IUser user) {
    UserViewModel userViewModel = m_objectFactory.createUserViewModel();
    userViewModel.setId(user.getId());
    userViewModel.setName(user.getSystemUser().getName());
    userViewModel.setEmail(user.getEmail());

    return userViewModel;
  }

  /**
   * Root wrappers such as this one add no data; the JAXBElement only supplies the XML element name
   * for a model that is already built.
   */
  public JAXBElement<UserViewModel> createUserRootElement(UserViewModel userView) {
    return m_objectFactory.createUser(userView);
  }

  /**
   * Wraps a validation result under the element created by createValid; the model is passed
   * through as given.
   */
  public JAXBElement<ValidationViewModel> createValidationResult(ValidationViewModel validationView) {
    return m_objectFactory.createValid(validationView);
  }

  public JAXBElement<WorkbookValidationViewModel> createWorkbookValidationResult(WorkbookValidationViewModel workbookValidationView) {
    return m_objectFactory.createWorkbookValidationResult(workbookValidationView);
  }

  /**
   * Fuller user model used for the lexicon's user list. The name is the fully qualified name the
   * caller computed, and loginAt stays null when getLoginAt returns null, because getXMLDate maps
   * null to null.
   */
  public UserViewModel createUserViewModel(final IUser user, final String fullyQualifiedName) {
    UserViewModel userViewModel = m_objectFactory.createUserViewModel();
    userViewModel.setId(user.getId());
    userViewModel.setLuid(user.getLuid());
    userViewModel.setLoginAt(getXMLDate(user.getLoginAt()));
    userViewModel.setName(fullyQualifiedName);
    userViewModel.setFriendlyName(user.getSystemUser().getFriendlyName());
    userViewModel.setEmail(user.getEmail());

    return userViewModel;
  }

  public JAXBElement<ProjectViewModel> createProjectRootElement(ProjectViewModel projectView) {
    return m_objectFactory.createProject(projectView);
  }

  /**
   * Adds the project models in list order and records totalCount as a string. totalCount is
   * independent of the list size, so it can count every match while the list holds a single page.
   */
  public JAXBElement<ProjectViewModelList> createProjectListRootElement(
      final List<ProjectViewModel> projectViewModels,
      final int totalCount) {
    ProjectViewModelList projectViewModelList = m_objectFactory.createProjectViewModelList();
    projectViewModelList.getProject().addAll(projectViewModels);
    projectViewModelList.setTotalCount(Integer.toString(totalCount));
    
     return m_objectFactory.createProjects(projectViewModelList);
  }

  /**
   * Creates an empty identity root; createGroupsAndUsersIdentities fills its users and groups
   * afterwards.
   */
  public JAXBElement<IdentityViewModel> createIdentityRootElement() {
    IdentityViewModel identityViewModel = m_objectFactory.createIdentityViewModel();
    return m_objectFactory.createIdentities(identityViewModel);
  }

  /**
   * Returns an empty search-result root for the caller to fill.
   */
  public JAXBElement<SearchResultViewModel> createSearchResultRootElement() {
    SearchResultViewModel searchResultViewModel = m_objectFactory.createSearchResultViewModel();
    return m_objectFactory.createResults(searchResultViewModel);
  }

  public JAXBElement<DesktopTrialViewModel> createDesktopTrialRootElement(DesktopTrialViewModel viewModel) {
    return m_objectFactory.createDesktopTrial(viewModel);
  }

  public JAXBElement<ErrorViewModel> createErrorRootElement(ErrorViewModel errorViewModel) {
    return m_objectFactory.createError(errorViewModel);
  }

  /**
   * Copies code, message, details and request id verbatim; no lookup or localization is applied to
   * the message.
   */
  public ErrorViewModel createErrorElement(final int code, final String message, final String detail, final String request) {
    ErrorViewModel errorViewModel = m_objectFactory.createErrorViewModel();
    errorViewModel.setCode(code);
    errorViewModel.setMessage(message);
    errorViewModel.setDetails(detail);
    errorViewModel.setRequestid(request);
    return errorViewModel;
  }

  /**
   * Uses the same error element as createErrorRootElement. createError accepts the argument as an
   * ErrorViewModel, so a PublishingErrorViewModel is assignable to that type.
   */
  public JAXBElement<ErrorViewModel> createPublishingErrorViewModel(final PublishingErrorViewModel publishingErrorViewModel) {
    return m_objectFactory.createError(publishingErrorViewModel);
  }

  /**
   * Builds the error model through createErrorElement and wraps it in the error root in one step.
   */
  public JAXBElement<ErrorViewModel> createErrorResponse(final int code, final String message, final String detail, final String requestId, LanguageCode languageCode) {
    ErrorViewModel errorElement = createErrorElement(code, message, detail, requestId);
    return m_objectFactory.createError(errorElement);
  }

  /**
   * Copies the links in list order. An empty list gives an empty link list, and a null list throws
   * when the loop starts.
   */
  public LinkListViewModel createLinkListViewModel(List<LinkListViewModel.Link> links) {
    LinkListViewModel linkListViewModel = m_objectFactory.createLinkListViewModel();
    for (LinkListViewModel.Link link : links) {
      linkListViewModel.getLink().add(link);
    }
    return linkListViewModel;
  }

  /**
   * Builds one row per search result, taking each row's owner and project from caller-supplied
   * maps. Owner, connectable and downloadable are keyed by the result's IDatasource object, so
   * lookups rely on that type's equals and hashCode, while the project map is keyed by datasource
   * id. Every result needs both an owner and a project entry, because both are dereferenced
   * without a check. totalCount is recorded separately from the number of rows.
   */
  public JAXBElement<DatasourceViewModelList> createDatasourceListRootElement(
       final List<DatasourceResult> datasources,
       final Map<IDatasource, IUser> datasourceToOwnerMap,
       final Map<Integer, IProject> datasourceToProjectMap,
       final Map<IDatasource, Boolean> connectableMap,
       final Map<IDatasource, Boolean> downloadableMap,
       final IUserService userService,
       final LanguageCode languageCode,
       final int totalCount) {
    final DatasourceViewModelList datasourceViewModelList = m_objectFactory.createDatasourceViewModelList();
    datasourceViewModelList.setTotalCount(Integer.toString(totalCount));

    for (DatasourceResult datasource : datasources) {
      final IUser owner = datasourceToOwnerMap.get(datasource.result);
      final SimpleUserViewModel datasourceOwnerViewModel = m_objectFactory.createSimpleUserViewModel();
      // The owner's name is domain-qualified through the userService argument, not the injected
      // field; the friendly name comes from the owner's system user.
      datasourceOwnerViewModel.setName(userService.getFullyQualifiedName(owner.getId()));
      datasourceOwnerViewModel.setFriendlyName(owner.getSystemUser().getFriendlyName());

      final IProject project = datasourceToProjectMap.get(datasource.result.getId());
      // Uses the minimal project overload, so each row's project carries only its localized name
      // and id.
      final ProjectViewModel projectViewModel = createProjectViewModel(project.getName(), project.getId(), languageCode);

      final DatasourceViewModel datasourceViewModel = createDatasourceViewModel(datasource.result);
      datasourceViewModel.setOffset(datasource.offset);
      datasourceViewModel.setOwner(datasourceOwnerViewModel);
      datasourceViewModel.setProject(projectViewModel);
      datasourceViewModel.setConnectable(connectableMap.get(datasource.result));
      datasourceViewModel.setDownloadable(downloadableMap.get(datasource.result));
      datasourceViewModel.setRepositoryUrl(datasource.result.getRepositoryUrl());
      // Boolean.TRUE.equals treats a null certification flag as false, so certified is never left
      // null.
      datasourceViewModel.setCertified(Boolean.TRUE.equals(datasource.result.getIsCertified()));

      datasourceViewModelList.getDatasource().add(datasourceViewModel);
    }

    return m_objectFactory.createDatasources(datasourceViewModelList);
  }

  /**
   * Builds a full model for each schedule in list order: priority, enabled flag, the three
   * timestamps, and the type and action values. The description comes from the schedule helper for
   * the given language string. Unlike createScheduleViewModel, this method does not allow null:
   * every schedule in the list must be non-null.
   */
  public JAXBElement<ScheduleViewModelList> createScheduleListRootElement(final List<ISchedule> schedules, final String language) {
    ScheduleViewModelList scheduleViewModelList = m_objectFactory.createScheduleViewModelList();
    for (ISchedule schedule : schedules) {
      ScheduleViewModel scheduleViewModel = m_objectFactory.createScheduleViewModel();
      scheduleViewModel.setName(schedule.getName());
      scheduleViewModel.setId(schedule.getId());
      scheduleViewModel.setDescription(m_scheduleDescriptionHelper.getDescription(schedule, language));
      scheduleViewModel.setPriority(schedule.getPriority());
      scheduleViewModel.setEnabled(schedule.isActive());
      scheduleViewModel.setRunNextAt(getXMLDate(schedule.getRunNextAt()));
      scheduleViewModel.setUpdatedAt(getXMLDate(schedule.getUpdatedAt()));
      scheduleViewModel.setCreatedAt(getXMLDate(schedule.getCreatedAt()));
      scheduleViewModel.setScheduleType(schedule.getScheduleType().getValue());
      scheduleViewModel.setScheduledAction(schedule.getScheduledAction().getValue());
      scheduleViewModelList.getSchedule().add(scheduleViewModel);
    }


    return m_objectFactory.createSchedules(scheduleViewModelList);
  }

  /**
   * A null collection gives an empty tag list. Otherwise each tag becomes a TagViewModel holding
   * only its name, in the collection's iteration order.
   */
  public TagViewModelList createTagViewModelList(Collection<String> tags) {
    TagViewModelList tagViewModelList = m_objectFactory.createTagViewModelList();
    if (tags != null) {
      for (String tag : tags) {
        tagViewModelList.getTag().add(createTagViewModel(tag));
      }
    }
    return tagViewModelList;
  }

  /**
   * Same null handling as createTagViewModelList, but tags are stored as plain strings under the
   * tags root rather than as TagViewModel objects.
   */
  public JAXBElement<TagModelList> createTagsListRootElement(Collection<String> tags) {
    TagModelList tagModelList = m_objectFactory.createTagModelList();
    if (tags != null) {
      for (String tag : tags) {
        tagModelList.getTag().add(tag);
      }
    }
    return m_objectFactory.createTags(tagModelList);
  }

  public TaskViewModelList createTaskViewModelList() {
    return m_objectFactory.createTaskViewModelList();
  }

  /**
   * Accepts null: a null schedule gives an empty model instead of throwing. Otherwise only name,
   * id and description are filled, without the timestamps or priority the list builder adds.
   */
  public ScheduleViewModel createScheduleViewModel(ISchedule schedule, String language) {
    ScheduleViewModel scheduleViewModel = m_objectFactory.createScheduleViewModel();
    if (schedule != null) {
      scheduleViewModel.setName(schedule.getName());
      scheduleViewModel.setId(schedule.getId());
      scheduleViewModel.setDescription(m_scheduleDescriptionHelper.getDescription(schedule, language));
    }
    return scheduleViewModel;
  }

  /**
   * The task name is the task type's string form. The schedule model is attached as given and may
   * be the empty one returned by createScheduleViewModel for a null schedule.
   */
  public TaskViewModel createTaskViewModel(ITask task, ScheduleViewModel scheduleViewModel) {
    TaskViewModel taskViewModel = m_objectFactory.createTaskViewModel();
    taskViewModel.setName(task.getType().toString());
    taskViewModel.setSchedule(scheduleViewModel);
    return taskViewModel;
  }

  public TagViewModel createTagViewModel(String name) {
    TagViewModel tagViewModel = m_objectFactory.createTagViewModel();
    tagViewModel.setName(name);
    return tagViewModel;
  }

  /**
   * The name is the capability constant's string form. The display name is its localized label,
   * falling back to that same string when no label exists.
   */
  public CapabilityViewModel createCapabilityViewModel(ICapability capability, LanguageCode languageCode) {
    CapabilityViewModel capabilityViewModel = m_objectFactory.createCapabilityViewModel();

    capabilityViewModel.setId(capability.getId());
    capabilityViewModel.setName(capability.getCap().toString());
    capabilityViewModel.setDisplayName(getLocalizedCapabilityDisplayString(capability.getCap(), languageCode));
    capabilityViewModel.setDisplayOrder(capability.getDisplayOrder());

    return capabilityViewModel;
  }

  /**
   * Looks up the key permissions.labels.roles. followed by the role name. If the bundle has no
   * such key, the raw role name is returned, so a role named Editor with no label shows as Editor.
   * Only NoSuchMessageException is caught.
   */
  private String getLocalizedRoleName(String roleName, final LanguageCode languageCode) {
    try {
      return m_localizedStrings.get("permissions.labels.roles." + roleName, languageCode);
    } catch (NoSuchMessageException exc) {
      return roleName;
    }
  }

  /**
   * Same fallback pattern for capabilities, using the prefix permissions.labels.capabilities. Any
   * lookup failure other than a missing key propagates to the caller.
   */
  private String getLocalizedCapabilityDisplayString(Cap cap, final LanguageCode languageCode) {
    try {
      String capability = cap.toString();
      return m_localizedStrings.get("permissions.labels.capabilities." + capability, languageCode);
    } catch (NoSuchMessageException exc) {
      return cap.toString();
    }
  }

  /**
   * Assembles the lexicon: the default domain name, every capability, every role with its own
   * capabilities, groups, users and, optionally, the domain size. Capabilities and roles must be
   * non-null because they are iterated directly; null groups or users give empty lists. Roles and
   * capabilities are labeled through the localized-strings fallbacks, groups through the i18n
   * service, and user names are qualified through the userService argument.
   */
  public LexiconViewModel createLexiconViewModel(final String defaultDomainName,
      Integer domainSize,
      List<IRole> roles,
      List<ICapability> capabilities,
      List<IUser> users, List<IGroup> groups,
      IUserService userService, final LanguageCode languageCode) {
    LexiconViewModel lexiconView = m_objectFactory.createLexiconViewModel();
    lexiconView.setDefaultDomain(defaultDomainName);

    // capabilities
    com.elverel.api.clientxml.viewmodels.CapabilityViewModelList capabilityViewModelList =
        m_objectFactory.createCapabilityViewModelList();
    for (ICapability capability : capabilities) {
      capabilityViewModelList.getCapability().add(
          createCapabilityViewModel(capability, languageCode));
    }

    lexiconView.setCapabilities(capabilityViewModelList);

    // roles
    com.elverel.api.clientxml.viewmodels.RoleViewModelList roleViewModelList =
        m_objectFactory.createRoleViewModelList();
    for (IRole role : roles) {
      RoleViewModel roleViewModel = m_objectFactory.createRoleViewModel();

      roleViewModel.setDisplayName(getLocalizedRoleName(role.getName(), languageCode));
      roleViewModel.setName(role.getName());
      roleViewModel.setId(role.getId());

      com.elverel.api.clientxml.viewmodels.CapabilityViewModelList capabilityRoleViewModelList =
          m_objectFactory.createCapabilityViewModelList();
      // A role whose capabilities are null still gets an empty capability list, so every role
      // element carries one.
      if (role.getCapabilities() != null) {
        for (ICapability capability : role.getCapabilities()) {
          capabilityRoleViewModelList.getCapability().add(
              createCapabilityViewModel(capability, languageCode));
        }
      }

      roleViewModel.setCapabilities(capabilityRoleViewModelList);

      roleViewModelList.getRole().add(roleViewModel);
    }

    lexiconView.setRoles(roleViewModelList);

    // groups
    GroupViewModelList groupViewModelList = m_objectFactory.createGroupViewModelList();

    if (null != groups) {
      for (final IGroup group : groups) {
        GroupViewModel groupViewModel = m_objectFactory.createGroupViewModel();
        // The friendly name is the localized group name. The name is built from the group's domain
        // name and raw group name, so every group must have a non-null domain.
        groupViewModel.setFriendlyName(m_i18nService.getGroupName(group.getName(), languageCode));
        groupViewModel.setId(group.getId());
        groupViewModel.setName(m_groupService.constructFullyQualifiedName(group.getDomain().getName(), group.getName()));

        groupViewModelList.getGroup().add(groupViewModel);
      }
    }

    lexiconView.setGroups(groupViewModelList);

    // users
    SimpleUserViewModelList userViewModelList = m_objectFactory.createSimpleUserViewModelList();
    if (null != users) {
      for (final IUser user : users) {
        final String fullyQualifiedName = userService.getFullyQualifiedName(user.getId());

        // The two-argument createUserViewModel returns a UserViewModel, stored here as a
        // SimpleUserViewModel. The object added still carries the luid, login time and email set
        // there.
        SimpleUserViewModel userViewModel = createUserViewModel(user, fullyQualifiedName);
        userViewModelList.getUser().add(userViewModel);
      }
    }

    lexiconView.setUsers(userViewModelList);

    // A null domainSize leaves out the groups-and-users domain element entirely, instead of
    // writing a size of zero.
    if (null != domainSize) {
      LexiconViewModel.GroupsAndUsersDomain groupsAndUsersDomain =
        m_objectFactory.createLexiconViewModelGroupsAndUsersDomain();
      groupsAndUsersDomain.setSize(domainSize);
      lexiconView.setGroupsAndUsersDomain(groupsAndUsersDomain);
    }

    return lexiconView;
  }
  /**
   * Lists one page of users, while the size field records the total across all pages from
   * users.totalCount. If the i18n service returns the system user name unchanged, the stored
   * friendly name is used; if it returns other text, that localized text is used. For example, a
   * system name u1 that localizes to u1 shows its stored friendly name.
   */
  public JAXBElement<GroupMemberViewModelList> createGroupMemberViewModelList(
      PageOfItems<IUser> users, final LanguageCode languageCode) {
    GroupMemberViewModelList groupMemberViewModelList =
      m_objectFactory.createGroupMemberViewModelList();

    groupMemberViewModelList.setSize(users.totalCount);

    for (IUser user : users.itemsInPage) {
      GroupMemberViewModel groupMemberViewModel = m_objectFactory.createGroupMemberViewModel();
      groupMemberViewModel.setId(user.getId());

      final String sysUserFriendlyName = user.getSystemUser().getFriendlyName();
      final String sysUserName = user.getSystemUser().getName();
      final String sysUserLocalizedName = m_i18nService.getSystemUserName(sysUserName, languageCode);
      groupMemberViewModel.setFriendlyName(sysUserName.equals(sysUserLocalizedName) ? sysUserFriendlyName : sysUserLocalizedName);

      groupMemberViewModelList.getUser().add(groupMemberViewModel);
    }

    return m_objectFactory.createGroupMembers(groupMemberViewModelList);
  }

  /**
   * Lists every capability in allCapabilities, in order, with isAllowed left null, so no grant or
   * denial is stated. The capability list is attached before the loop, so getCapabilities is
   * non-null inside it.
   */
  public GranteeViewModel createGranteeViewModel(
      List<ICapability> allCapabilities,
      boolean isGroup,
      int id,
      String name,
      String friendlyName) {

    GranteeViewModel granteeViewModel = m_objectFactory.createGranteeViewModel();
    granteeViewModel.setIsGroup(isGroup);
    granteeViewModel.setId(id);
    granteeViewModel.setName(name);
    granteeViewModel.setFriendlyName(friendlyName);
    granteeViewModel.setCapabilities(m_objectFactory.createGrantedCapabilityViewModelList());

    for (ICapability cap : allCapabilities) {
      GrantedCapabilityViewModel grantedCap = m_objectFactory.createGrantedCapabilityViewModel();
      grantedCap.setId(cap.getId());
      grantedCap.setName(cap.getCap().toString());
      grantedCap.setIsAllowed(null);
      granteeViewModel.getCapabilities().getCapability().add(grantedCap);
    }
    return granteeViewModel;
  }

  public JAXBElement<LexiconViewModel> createLexiconRootElement(
      LexiconViewModel lexiconView) {
    return m_objectFactory.createLexicon(lexiconView);
  }

  /**
   * Returns a skeleton holding exactly one project with an empty grantees model; the count is
   * fixed at 1 to match. The caller fills the project's details and grantees.
   */
  public ProjectPermissionsViewModel createProjectPermissionsViewModel() {
    ProjectPermissionsViewModel permsViewModel = m_objectFactory.createProjectPermissionsViewModel();
    ProjectPermissionsViewModel.Projects projects = m_objectFactory.createProjectPermissionsViewModelProjects();
    permsViewModel.setProjects(projects);
    projects.setCount(1);
    projects.setProject(m_objectFactory.createProjectPermissionsViewModelProjectsProject());
    projects.getProject().setGrantees(m_objectFactory.createGranteesViewModel());
    return permsViewModel;
  }

  /**
   * Creates a skeleton whose first entry is an unnamed view carrying the workbook-level grantees.
   * One named entry follows for each view, with its name, repository URL and empty grantees. The
   * count is taken after the loop, so it is the number of views plus one: three views give 4, and
   * a null collection gives 1.
   */
  public WorkbookPermissionsViewModel createWorkbookPermissionsViewModel(Collection<IView> views) {
    WorkbookPermissionsViewModel permsViewModel = m_objectFactory.createWorkbookPermissionsViewModel();
    WorkbookPermissionsViewModel.Views permsViewModelViews = m_objectFactory.createWorkbookPermissionsViewModelViews();

    // Create workbook instance with empty grantees
    WorkbookPermissionsViewModel.Views.View workbookView = m_objectFactory.createWorkbookPermissionsViewModelViewsView();
    workbookView.setGrantees(m_objectFactory.createGranteesViewModel());
    permsViewModelViews.getView().add(workbookView);

    if (views != null) {
      for (IView view : views) {
        WorkbookPermissionsViewModel.Views.View permsView = m_objectFactory.createWorkbookPermissionsViewModelViewsView();
        permsView.setName(view.getName());
        permsView.setRepositoryUrl(view.getRepositoryUrl());
        // stub out empty grantees for view
        permsView.setGrantees(m_objectFactory.createGranteesViewModel());
        //add the view instance to our list
        permsViewModelViews.getView().add(permsView);
      }
    }
    permsViewModel.setViews(permsViewModelViews);
    permsViewModelViews.setCount(permsViewModelViews.getView().size());
    return permsViewModel;
  }

  public GranteesViewModel createGranteesViewModel() {
    return m_objectFactory.createGranteesViewModel();
  }

  /**
   * Same single-entry skeleton as createProjectPermissionsViewModel, here for one datasource with
   * empty grantees and a count of 1.
   */
  public DatasourcePermissionsViewModel createDatasourcePermissionsViewModel() {
    DatasourcePermissionsViewModel permsViewModel = m_objectFactory.createDatasourcePermissionsViewModel();
    DatasourcePermissionsViewModel.Datasources datasources = m_objectFactory.createDatasourcePermissionsViewModelDatasources();
    permsViewModel.setDatasources(datasources);
    datasources.setCount(1);
    datasources.setDatasource(m_objectFactory.createDatasourcePermissionsViewModelDatasourcesDatasource());
    datasources.getDatasource().setGrantees(m_objectFactory.createGranteesViewModel());
    return permsViewModel;
  }

  /**
   * Joins a permissions skeleton, a lexicon and a project model under one model, together with the
   * project's id and localized name.
   */
  public ProjectLexiconViewModel createProjectLexiconViewModel(
      IProject project,
      ProjectPermissionsViewModel projectPermissionsViewModel,
      LexiconViewModel lexiconViewModel,
      ProjectViewModel projectViewModel, final LanguageCode languageCode) {
    ProjectLexiconViewModel projectLexiconViewModel =
      m_objectFactory.createProjectLexiconViewModel();

    projectLexiconViewModel.setId(project.getId());
    projectLexiconViewModel.setName(m_i18nService.getProjectName(project.getName(), languageCode));
    projectLexiconViewModel.setPermissions(projectPermissionsViewModel);
    projectLexiconViewModel.setLexicon(lexiconViewModel);
    projectLexiconViewModel.setProject(projectViewModel);

    return projectLexiconViewModel;
  }

  /**
   * Builds one model per view, using the workbook's owner as each view's owner and the workbook's
   * repository URL as workbookUrl. A null collection gives an empty list. When there is at least
   * one view, workbook and workbookOwner must be non-null.
   */
  public ViewViewModelList createViewViewModelList(
      IWorkbook workbook,
      Collection<IView> views,
      IUser workbookOwner,
      String previewUrlTemplate) {
    ViewViewModelList viewViewModelList = m_objectFactory.createViewViewModelList();

    if (views != null) {
      for (IView view : views) {
        // A new owner model is created for each view, so each view element holds its own instance.
        OwnerReferenceViewModel userViewModel = createBriefUserViewModel(workbookOwner);

        ViewViewModel viewViewModel = m_objectFactory.createViewViewModel();
        viewViewModel.setId(view.getId());
      viewViewModel.setName(view.getName());
      viewViewModel.setTitle(view.getTitle());
      // Shifts the stored position down by one, so a view with index 1 is reported as index 0.
      viewViewModel.setIndex(view.getIndex() - 1);
      viewViewModel.setCreatedAt(getXMLDate(view.getCreatedAt()));
      viewViewModel.setUpdatedAt(getXMLDate(view.getUpdatedAt()));
      // previewUrlTemplate is a String.format pattern that receives the sheet id as its only
      // argument. A template with no format specifier ignores the id, and one that needs more than
      // one argument throws.
      viewViewModel.setPreviewUrl(String.format(previewUrlTemplate, view.getSheetId()));
      viewViewModel.setRepositoryUrl(view.getRepositoryUrl());
      viewViewModel.setWorkbookUrl(workbook.getRepositoryUrl());
      viewViewModel.setOwner(userViewModel);

      Collection<String> tags = view.getTags();
      // Tags are set only when there is at least one, so a view without tags has no tags list at
      // all rather than an empty one.
      if (tags != null && !tags.isEmpty()) {
        viewViewModel.setTags(createTagViewModelList(tags));
      }

      viewViewModelList.getView().add(viewViewModel);
      }
    }
    return viewViewModelList;
  }

  /**
   * Lists, in list order, the names of data connections that have a password; connections without
   * one are left out. The username is added only for connections holding an embedded custom OAuth
   * credential, so other password connections send only their name. A null list throws when the
   * loop starts.
   */
  public EmbeddedCredentialsViewModelList createEmbeddedCredentialsViewModelList(
      List<IDataConnection> dataConnections) {

    EmbeddedCredentialsViewModelList embeddedCredentials =
      m_objectFactory.createEmbeddedCredentialsViewModelList();

    for (IDataConnection dc : dataConnections) {
      if (dc.hasPassword()) {
        ConnectionAuthInfoViewModel authInfo = new ConnectionAuthInfoViewModel();
        authInfo.setValue(dc.getName());

        if (dc.hasEmbeddedCustomOAuthCredential()) {
          authInfo.setUsername(dc.getUsername());
        }

        embeddedCredentials.getName().add(authInfo);
      }
    }
    return embeddedCredentials;
  }

  /**
   * Pairs a user model and a group thumbnail-content model under one element; each argument is
   * stored as given.
   */
  public ThumbnailUserViewModel createThumbnailUserViewModel(
      ThumbnailUserContentViewModel thumbnailUserContentUserViewModel,
      ThumbnailUserContentViewModel thumbnailUserContentGroupViewModel) {

    ThumbnailUserViewModel thumbnailUserViewModel =
      m_objectFactory.createThumbnailUserViewModel();

    thumbnailUserViewModel.setUser(thumbnailUserContentUserViewModel);
    thumbnailUserViewModel.setGroup(thumbnailUserContentGroupViewModel);

    return thumbnailUserViewModel;
  }

  /**
   * Holds only id, name and friendly name; the same type serves both the user half and the group
   * half of a thumbnail user.
   */
  public ThumbnailUserContentViewModel createThumbnailUserContentViewModel(int id,
      String name, String friendlyName) {

    ThumbnailUserContentViewModel thumbnailUserContentViewModel =
      m_objectFactory.createThumbnailUserContentViewModel();

    thumbnailUserContentViewModel.setId(id);
    thumbnailUserContentViewModel.setName(name);
    thumbnailUserContentViewModel.setFriendlyName(friendlyName);

    return thumbnailUserContentViewModel;
  }

  /**
   * Collects parts the caller built beforehand (permissions skeleton, lexicon, view list, embedded
   * credentials and thumbnail user) together with the workbook's id, name and repository URL. The
   * embedded credentials are stored as the alreadyEmbedded part.
   */
  public WorkbookLexiconViewModel createWorkbookLexiconViewModel(
      IWorkbook workbook,
      WorkbookPermissionsViewModel workbookPermissionsViewModel,
      LexiconViewModel lexiconViewModel,
      ViewViewModelList viewViewModelList,
      EmbeddedCredentialsViewModelList embeddedCredentialsViewModelList,
      ThumbnailUserViewModel thumbnailUserViewModel) {
    WorkbookLexiconViewModel workbookLexiconViewModel =
      m_objectFactory.createWorkbookLexiconViewModel();

    workbookLexiconViewModel.setId(workbook.getId());
    workbookLexiconViewModel.setName(workbook.getName());
    workbookLexiconViewModel.setPermissions(workbookPermissionsViewModel);
    workbookLexiconViewModel.setLexicon(lexiconViewModel);
    workbookLexiconViewModel.setRepositoryUrl(workbook.getRepositoryUrl());
    workbookLexiconViewModel.setAlreadyEmbedded(embeddedCredentialsViewModelList);
    workbookLexiconViewModel.setViews(viewViewModelList);
    workbookLexiconViewModel.setThumbnailUser(thumbnailUserViewModel);

    return workbookLexiconViewModel;
  }

  /**
   * Datasource counterpart of createWorkbookLexiconViewModel: it stores the datasource model in
   * place of a view list and has no thumbnail user.
   */
  public DatasourceLexiconViewModel createDatasourceLexiconViewModel(
      IDatasource datasource,
      DatasourceViewModel datasourceViewModel,
      DatasourcePermissionsViewModel datasourcePermissionsViewModel,
      LexiconViewModel lexiconViewModel,
      EmbeddedCredentialsViewModelList embeddedCredentialsViewModelList) {

    DatasourceLexiconViewModel datasourceLexiconViewModel =
      m_objectFactory.createDatasourceLexiconViewModel();

    datasourceLexiconViewModel.setId(datasource.getId());
    datasourceLexiconViewModel.setName(datasource.getName());
    datasourceLexiconViewModel.setPermissions(datasourcePermissionsViewModel);
    datasourceLexiconViewModel.setLexicon(lexiconViewModel);
    datasourceLexiconViewModel.setRepositoryUrl(datasource.getRepositoryUrl());
    datasourceLexiconViewModel.setAlreadyEmbedded(embeddedCredentialsViewModelList);
    datasourceLexiconViewModel.setDatasource(datasourceViewModel);

    return datasourceLexiconViewModel;
  }

  /**
   * The root names differ from the type names: a project lexicon is wrapped by
   * createProjectPermissions, and the workbook and datasource wrappers below follow the same
   * pattern.
   */
  public JAXBElement<ProjectLexiconViewModel> createProjectLexiconViewModelRootElement(
      final ProjectLexiconViewModel projectPermissionViewModel) {
    return m_objectFactory.createProjectPermissions(projectPermissionViewModel);
  }

  public JAXBElement<WorkbookLexiconViewModel> createWorkbookLexiconViewModelRootElement(
      final WorkbookLexiconViewModel workbookPermissionViewModel) {
    return m_objectFactory.createWorkbookPermissions(workbookPermissionViewModel);
  }

  public JAXBElement<DatasourceLexiconViewModel> createDatasourceLexiconViewModelRootElement(
      final DatasourceLexiconViewModel datasourcePermissionViewModel) {
    return m_objectFactory.createDatasourcePermissions(datasourcePermissionViewModel);
  }

  /**
   * The url argument becomes the link's url and the text argument its value.
   */
  public LinkListViewModel.Link createLink(String url, String text) {
    LinkListViewModel.Link link = m_objectFactory.createLinkListViewModelLink();
    link.setUrl(url);
    link.setValue(text);
    return link;
  }

  /**
   * Copies id, luid, name, description, size, revision and repository URL. Both timestamps and the
   * extract update time go through getXMLDate, so missing dates stay null. Certified is true only
   * for Boolean.TRUE, so a null flag reads as false.
   */
  public DatasourceViewModel createDatasourceViewModel(IDatasource datasource) {
    final DatasourceViewModel datasourceViewModel = m_objectFactory.createDatasourceViewModel();
    datasourceViewModel.setId(datasource.getId());
    datasourceViewModel.setLuid(datasource.getLuid());
    datasourceViewModel.setName(datasource.getName());
    datasourceViewModel.setDescription(datasource.getDescription());
    datasourceViewModel.setCreatedAt(getXMLDate(datasource.getCreatedAt()));
    datasourceViewModel.setUpdatedAt(getXMLDate(datasource.getUpdatedAt()));
    datasourceViewModel.setSize(datasource.getSize());
    datasourceViewModel.setRepositoryUrl(datasource.getRepositoryUrl());
    datasourceViewModel.setRevision(datasource.getRevision());
    datasourceViewModel.setExtractUpdatedAt(getXMLDate(datasource.getExtractsUpdatedAt()));
    datasourceViewModel.setCertified(Boolean.TRUE.equals(datasource.getIsCertified()));

    return datasourceViewModel;
  }

  /**
   * A null list gives an empty datasource list; totalCount is not set here.
   */
  public DatasourceViewModelList createDatasourceViewModelList(List<DatasourceViewModel> datasourceViewModels) {
    DatasourceViewModelList datasourceViewModelList = m_objectFactory.createDatasourceViewModelList();

    if (datasourceViewModels != null) {
      datasourceViewModelList.getDatasource().addAll(datasourceViewModels);
    }

    return datasourceViewModelList;
  }

  public JAXBElement<DatasourceViewModel> createDatasourceRootElement(DatasourceViewModel viewModel) {
    return m_objectFactory.createDatasource(viewModel);
  }

  public JAXBElement<DatasourcePrecheckViewModel> createDatasourcePrecheckRootElement(
      final DatasourcePrecheckViewModel datasourcePrecheckViewModel) {
    return m_objectFactory.createDatasourcePrecheck(datasourcePrecheckViewModel);
  }

  public JAXBElement<DatasourcePublishCheckViewModel> createDatasourcePublishCheckRootElement(
      final DatasourcePublishCheckViewModel datasourcePublishCheckViewModel) {
    return m_objectFactory.createDatasourcePublishCheck(datasourcePublishCheckViewModel);
  }

  /**
   * Builds certification details for a datasource. When a certifier user is given, the model
   * created first is replaced by createUserIdentity's model, which has a domain-qualified name.
   * Otherwise the id is set only if non-null and the friendly name is set from certifierName; for
   * example, a null id with a name fills only the friendly name.
   */
  public JAXBElement<CertificationDetailsViewModel> createCertificationDetailsViewModel(
      final IDatasource datasource,
      final IUser certifier,
      final Integer certifierId,
      final String certifierName) {
    final CertificationDetailsViewModel certificationDetails = m_objectFactory.createCertificationDetailsViewModel();
    certificationDetails.setId(datasource.getId());
    certificationDetails.setCertified(Boolean.TRUE.equals(datasource.getIsCertified()));
    certificationDetails.setNote(datasource.getCertificationNote());

    SimpleUserViewModel certifierViewModel = m_objectFactory.createSimpleUserViewModel();

    if (certifier != null) {
      certifierViewModel = createUserIdentity(certifier);
    } else {
      if (certifierId != null) {
        certifierViewModel.setId(certifierId);
      }
      certifierViewModel.setFriendlyName(certifierName);
    }

    certificationDetails.setCertifier(certifierViewModel);

    return m_objectFactory.createCertificationDetails(certificationDetails);
  }

  public JAXBElement<SimpleUserViewModelList> createSimpleUserViewModelListRootElement(SimpleUserViewModelList simpleUserViewModels) {
    return m_objectFactory.createUsers(simpleUserViewModels);
  }

  /**
   * Name-only workbook model; every other field stays unset.
   */
  public WorkbookViewModel createWorkbookNameViewModel(String workbookName) {
    final WorkbookViewModel workbookViewModel = m_objectFactory.createWorkbookViewModel();

    workbookViewModel.setName(workbookName);

    return workbookViewModel;
  }

  /**
   * Copies the workbook's fields, sending the display-tabs setting as tabsAllowed and the luid as
   * workbookLuid. Owner, project and views are not set.
   */
  public WorkbookViewModel createSimpleWorkbookViewModel(IWorkbook workbook) {
    final WorkbookViewModel workbookViewModel = m_objectFactory.createWorkbookViewModel();
    workbookViewModel.setId(workbook.getId());
    workbookViewModel.setName(workbook.getName());
    workbookViewModel.setDescription(workbook.getDescription());
    workbookViewModel.setCreatedAt(getXMLDate(workbook.getCreatedAt()));
    workbookViewModel.setUpdatedAt(getXMLDate(workbook.getUpdatedAt()));
    workbookViewModel.setSize(workbook.getSize());
    workbookViewModel.setRepositoryUrl(workbook.getRepositoryUrl());
    workbookViewModel.setTabsAllowed(workbook.getDisplayTabs());
    workbookViewModel.setRevision(workbook.getRevision());
    workbookViewModel.setWorkbookLuid(workbook.getLuid());

    return workbookViewModel;
  }

  /**
   * Like each entry of createViewViewModelList, with the index shifted to zero-based, but without
   * preview URL, workbook URL, owner or tags.
   */
  public ViewViewModel createSimpleViewViewModel(IView view) {
    final ViewViewModel viewViewModel = m_objectFactory.createViewViewModel();
    viewViewModel.setId(view.getId());
    viewViewModel.setName(view.getName());
    viewViewModel.setTitle(view.getTitle());
    viewViewModel.setIndex(view.getIndex() - 1);
    viewViewModel.setRepositoryUrl(view.getRepositoryUrl());
    viewViewModel.setCreatedAt(getXMLDate(view.getCreatedAt()));
    viewViewModel.setUpdatedAt(getXMLDate(view.getUpdatedAt()));

    return viewViewModel;
  }

  /**
   * Reports a created job with both its numeric id and its luid, plus the polling interval in
   * milliseconds.
   */
  public CreatedJobViewModel createCreatedJobViewModel(final int jobId, final String jobLuid, final long pollingIntervalInMillis) {
    final CreatedJobViewModel createdJobViewModel = m_objectFactory.createCreatedJobViewModel();

    createdJobViewModel.setJobId(jobId);
    createdJobViewModel.setJobLuid(jobLuid);
    createdJobViewModel.setPollingIntervalInMillis(pollingIntervalInMillis);

    return createdJobViewModel;
  }
  
  /**
   * Overload for jobs known only by luid; jobId stays unset.
   */
  public CreatedJobViewModel createCreatedJobViewModel(final String jobLuid, final long pollingIntervalInMillis) {
    final CreatedJobViewModel createdJobViewModel = m_objectFactory.createCreatedJobViewModel();

    createdJobViewModel.setJobLuid(jobLuid);
    createdJobViewModel.setPollingIntervalInMillis(pollingIntervalInMillis);

    return createdJobViewModel;
  }

  public JAXBElement<CreatedJobViewModel> createCreatedJobViewModelRootElement(final CreatedJobViewModel createdJobViewModel) {
    return m_objectFactory.createCreatedJob(createdJobViewModel);
  }

  /**
   * Converts each workbook with createSimpleWorkbookViewModel, in list order. No paging fields are
   * set, and a null list throws.
   */
  public WorkbookViewModelList createSimpleWorkbookListViewModel(List<IWorkbook> workbooks) {
    final WorkbookViewModelList workbookList = m_objectFactory.createWorkbookViewModelList();

    for (IWorkbook workbook : workbooks) {
      WorkbookViewModel workbookViewModel = createSimpleWorkbookViewModel(workbook);
      workbookList.getWorkbook().add(workbookViewModel);
    }

    return workbookList;
  }

  /**
   * Converts each datasource with createDatasourceViewModel, in list order. No paging fields are
   * set, and a null list throws.
   */
  public DatasourceViewModelList createSimpleDataSourceListViewModel(List<IDatasource> datasources) {
    final DatasourceViewModelList datasourceList = m_objectFactory.createDatasourceViewModelList();

    for (IDatasource datasource : datasources) {
      DatasourceViewModel datasourceViewModel = createDatasourceViewModel(datasource);
      datasourceList.getDatasource().add(datasourceViewModel);
    }

    return datasourceList;
  }

  /**
   * Returns an empty id list for the caller to fill; createWorkbookListRootElement can attach it.
   */
  public IdViewModelList createIdListViewMoldel() {
    return m_objectFactory.createIdViewModelList();
  }

  public WorkbookViewModelList createWorkbookListViewMoldel() {
    return m_objectFactory.createWorkbookViewModelList();
  }

  public JAXBElement<WorkbookViewModel> createWorkbookRootElement(WorkbookViewModel viewModel) {
    return m_objectFactory.createWorkbook(viewModel);
  }

  /**
   * Stores the paging numbers as decimal strings; for example, page 2 of size 25 with 60 matches
   * gives "2", "25" and "60". The id list is attached, and the workbooks added, only when they are
   * non-null.
   */
  public JAXBElement<WorkbookViewModelList> createWorkbookListRootElement(
        IdViewModelList idViewModelList,
        List<WorkbookViewModel> workbookViewModels,
        int totalCount,
        int pageSize,
        int page) {

    final WorkbookViewModelList workbookViewModelList = m_objectFactory.createWorkbookViewModelList();
    workbookViewModelList.setTotalCount(Integer.toString(totalCount));
    workbookViewModelList.setPageSize(Integer.toString(pageSize));
    workbookViewModelList.setPage(Integer.toString(page));

    if (idViewModelList != null) {
      workbookViewModelList.setIds(idViewModelList);
    }

    if (workbookViewModels != null) {
      workbookViewModelList.getWorkbook().addAll(workbookViewModels);
    }

    return m_objectFactory.createWorkbooks(workbookViewModelList);
  }

  /**
   * Groups the per-datasource publish checks under a single workbook publish check; a null list
   * throws in addAll.
   */
  public JAXBElement<WorkbookPublishCheckViewModel> createWorkbookPublishCheckRootElement(List<DatasourcePublishCheckViewModel> datasourcePublishCheckViewModels) {
    DatasourcePublishCheckViewModelList datasourcePublishCheckViewModelList = m_objectFactory.createDatasourcePublishCheckViewModelList();
    datasourcePublishCheckViewModelList.getDatasourcePublishCheck().addAll(datasourcePublishCheckViewModels);

    WorkbookPublishCheckViewModel workbookPublishCheckViewModel = new WorkbookPublishCheckViewModel();
    workbookPublishCheckViewModel.setDatasourcePublishChecks(datasourcePublishCheckViewModelList);

    return m_objectFactory.createWorkbookPublishCheck(workbookPublishCheckViewModel);
  }

  /**
   * Same paging fields as the workbook list, but here the view list must be non-null, because
   * addAll is called without a check.
   */
  public JAXBElement<ViewViewModelList> createViewListRootElement(
      List<ViewViewModel> viewViewModels,
      int totalCount,
      int pageSize,
      int page) {
    ViewViewModelList viewViewModelList = m_objectFactory.createViewViewModelList();
    viewViewModelList.setTotalCount(Integer.toString(totalCount));
    viewViewModelList.setPageSize(Integer.toString(pageSize));
    viewViewModelList.setPage(Integer.toString(page));
    viewViewModelList.getView().addAll(viewViewModels);
    return m_objectFactory.createViews(viewViewModelList);
  }

  public JAXBElement<ViewViewModel> createViewElement(ViewViewModel view) {
    return m_objectFactory.createView(view);
  }

  /**
   * Converts a Date through a GregorianCalendar in the JVM's default time zone, so the result
   * carries that zone's offset and millisecond precision. Null maps to null, which lets every
   * builder here pass optional dates straight through.
   */
  private XMLGregorianCalendar getXMLDate(Date date) {
    if (date == null) {
      return null;
    }
    GregorianCalendar c = new GregorianCalendar();
    c.setTime(date);
    return m_datatypeFactory.newXMLGregorianCalendar(c);
  }

  /**
   * Inverse of getXMLDate, for incoming values: it respects the calendar's own offset, and a null
   * argument throws NullPointerException.
   */
  static Date getDate(XMLGregorianCalendar xmlDate) {
    return xmlDate.toGregorianCalendar().getTime();
  }

  /**
   * Describes a stored file: the type is the plural resource name for the content type. An
   * unsupported type makes the whole call throw before any model is wrapped.
   */
  public JAXBElement<MetadataViewModel> createMetadataViewModel(
      final ContentType contentType,
      final int resourceId,
      final String revision,
      final Date createdAt) {

    MetadataViewModel metadataViewModel = m_objectFactory.createMetadataViewModel();
    metadataViewModel.setType(getMetadataType(contentType));
    metadataViewModel.setId(resourceId);
    metadataViewModel.setRevision(revision);
    metadataViewModel.setCreated(getXMLDate(createdAt));

    return m_objectFactory.createFile(metadataViewModel);
  }

  /**
   * Only datasources, views and workbooks are supported. Any other content type throws
   * InvalidParameterException with the code NOT_A_SUPPORTED_CONTENT_TYPE and the type named in the
   * message.
   */
  private String getMetadataType(final ContentType contentType) {
    switch (contentType) {
      case DATASOURCE:
        return "datasources";
      case VIEW:
        return "views";
      case WORKBOOK:
        return "workbooks";
      default:
        throw new InvalidParameterException(
            VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_TYPE,
            "Type " + contentType + " is not supported.");
    }
  }

  /**
   * Sites are added in the SortedSet's iteration order, so the output follows that set's
   * comparator.
   */
  public JAXBElement<SiteViewModelList> createSites(final SortedSet<ISite> sites, final LanguageCode languageCode) {
    SiteViewModelList siteViewModelList = m_objectFactory.createSiteViewModelList();

    for (ISite site : sites) {
      SiteViewModel siteViewModel = createSimpleSite(site, languageCode);
      siteViewModelList.getSite().add(siteViewModel);
    }

    return m_objectFactory.createSites(siteViewModelList);
  }

  public JAXBElement<SiteViewModel> createSite(final ISite site, final LanguageCode languageCode) {
    return m_objectFactory.createSite(createSimpleSite(site, languageCode));
  }

  public JAXBElement<DomainViewModel> createDomain(final IDomain domain) {
    return m_objectFactory.createDomain(createSimpleDomain(domain));
  }

  /**
   * Converts each domain in list order with the same simple model used for a single domain.
   */
  public JAXBElement<DomainViewModelList> createDomains(final List<IDomain> domains) {
    final DomainViewModelList domainViewModelList = m_objectFactory.createDomainViewModelList();

    for (final IDomain domain : domains) {
      final DomainViewModel domainViewModel = createSimpleDomain(domain);
      domainViewModelList.getDomain().add(domainViewModel);
    }

    return m_objectFactory.createDomains(domainViewModelList);
  }

  /**
   * Copies only id, full name and short name.
   */
  private DomainViewModel createSimpleDomain(final IDomain domain) {
    final DomainViewModel domainViewModel = m_objectFactory.createDomainViewModel();

    domainViewModel.setId(domain.getId());
    domainViewModel.setName(domain.getName());
    domainViewModel.setShortname(domain.getShortName());

    return domainViewModel;
  }

  /**
   * Copies the site's settings into the model. The name is localized, the content admin mode and
   * extract encryption mode become their API strings, and the time zone fields come from
   * getSiteSettings, which must be non-null.
   */
  private SiteViewModel createSimpleSite(ISite site, LanguageCode languageCode) {
    SiteViewModel siteViewModel = m_objectFactory.createSiteViewModel();

    siteViewModel.setId(site.getId());
    siteViewModel.setName(m_i18nService.getSiteName(site.getName(), languageCode));
    siteViewModel.setUrlNamespace(site.getUrlNamespace());
    siteViewModel.setUserQuota(site.getUserQuota());
    siteViewModel.setContentAdminMode(site.getContentAdminMode().getValue());
    siteViewModel.setStorageQuota(site.getStorageQuota());
    siteViewModel.setSheetImageEnabled(site.isSheetImageEnabled());
    siteViewModel.setExtractEncryptionMode(site.getExtractEncryptionMode().getApiName());
    setMaterializedViewsMode(site, siteViewModel);
    siteViewModel.setTimeZone(site.getSiteSettings().getTimeZone());
    siteViewModel.setUseDefaultTimeZone(site.getSiteSettings().useDefaultTimeZone());
    return siteViewModel;
  }

  /**
   * Converts the stored materialized-views value into the enum and sends the constant's name, not
   * the stored value.
   */
  private void setMaterializedViewsMode(ISite site, SiteViewModel siteViewModel) {
    String materializedViewsMode = SiteMaterializedViewsMode.fromValue(
        site.getMaterializedViewsMode()).name();
    siteViewModel.setMaterializedViewsMode(materializedViewsMode);
  }

  /**
   * Fills an identity root with all the given users and groups and sets both more flags to false,
   * so neither list signals further entries. Users get domain-qualified names built from their
   * system user; groups get their fully qualified name and a localized friendly name. Both lists
   * must be non-null.
   */
  public JAXBElement<IdentityViewModel> createGroupsAndUsersIdentities(
      List<IUser> users, List<IGroup> groups, final LanguageCode languageCode) {
    JAXBElement<IdentityViewModel> identityViewModel = createIdentityRootElement();
    IdentityViewModel.Users identityUserViewModel = new IdentityViewModel.Users();
    IdentityViewModel.Groups identityGroupViewModel = new IdentityViewModel.Groups();

    identityUserViewModel.setMore(false);
    identityGroupViewModel.setMore(false);

    // The users and groups containers are attached before they are filled. Because these same
    // objects are filled afterwards, the returned root sees every entry.
    identityViewModel.getValue().setUsers(identityUserViewModel);
    identityViewModel.getValue().setGroups(identityGroupViewModel);

    for (IUser user : users) {
      SimpleUserViewModel simpleUserViewModel = createUserIdentity(user);
      identityUserViewModel.getUser().add(simpleUserViewModel);
    }

    for (IGroup group : groups) {
      GroupViewModel groupViewModel = createGroupIdentity(group, languageCode);
      identityGroupViewModel.getGroup().add(groupViewModel);
    }

    return identityViewModel;
  }

  /**
   * Builds the name from the system user's domain name and user name through the group service, so
   * the system user and its domain must be non-null.
   */
  private SimpleUserViewModel createUserIdentity(IUser user) {
    String domainName = user.getSystemUser().getDomain().getName();
    String userName = user.getSystemUser().getName();
    String fullyQualifiedName = m_groupService.constructFullyQualifiedName(
        domainName, userName);
    SimpleUserViewModel simpleUserViewModel = new SimpleUserViewModel();
    simpleUserViewModel.setId(user.getId());
    simpleUserViewModel.setName(fullyQualifiedName);
    simpleUserViewModel.setFriendlyName(user.getSystemUser().getFriendlyName());

    return simpleUserViewModel;
  }

  /**
   * Uses the group's own fully qualified name, whereas the lexicon builds that name from the
   * domain name.
   */
  private GroupViewModel createGroupIdentity(IGroup group, final LanguageCode languageCode) {
    String localizedGroupName = m_i18nService.getGroupName(group.getName(), languageCode);
    GroupViewModel groupViewModel = new GroupViewModel();
    groupViewModel.setId(group.getId());
    groupViewModel.setName(group.getFullyQualifiedName());
    groupViewModel.setFriendlyName(localizedGroupName);

    return groupViewModel;
  }

  /**
   * Both name and friendlyName receive the localized group name, so the name here is not
   * domain-qualified.
   */
  public JAXBElement<GroupViewModel> createGroup(
      final IGroup group,
      final LanguageCode languageCode) {
    GroupViewModel groupViewModel = m_objectFactory.createGroupViewModel();
    groupViewModel.setId(group.getId());
    final String name = m_i18nService.getGroupName(group.getName(), languageCode);
    groupViewModel.setName(name);
    groupViewModel.setFriendlyName(name);

    return m_objectFactory.createGroup(groupViewModel);
  }

  /**
   * Same as the two-argument form with useLuid false, so the job is identified by its numeric id.
   */
  @Deprecated
  public JAXBElement<JobStatusViewModel> createJobStatusViewModel(IAsyncJob asyncJob) {
    return createJobStatusViewModel(asyncJob, false);
  }

  /**
   * Reports an async job's state. Exactly one of jobLuid and jobId is set, depending on useLuid;
   * the title is the type's identifier, or empty when the type is null; refreshCount is always 0.
   * For publishing jobs with a non-blank detailed status, that status is first read as
   * PublishingJobStatusError JSON and returned as a structured error. In every other case,
   * including JSON that fails to parse, the raw detailed status becomes the error message.
   */
  public JAXBElement<JobStatusViewModel> createJobStatusViewModel(IAsyncJob asyncJob, boolean useLuid) {
    JobStatusViewModel jobStatusViewModel = m_objectFactory.createJobStatusViewModel();
    if (useLuid) {
      jobStatusViewModel.setJobLuid(asyncJob.getLuid());
    } else {
      jobStatusViewModel.setJobId(asyncJob.getId());
    }

    jobStatusViewModel.setJobType("async_job");
    jobStatusViewModel.setPercentComplete(asyncJob.getProgress());
    jobStatusViewModel.setStatus(asyncJob.getNotes());
    jobStatusViewModel.setRefreshCount(0);

    final IAsyncJob.Type type = asyncJob.getType();
    final String typeName = type == null ? "" : type.getStrIdentifier();
    jobStatusViewModel.setTitle(typeName);

    jobStatusViewModel.setSuccess(asyncJob.isSucceeded());

    // Publishing jobs may store a JSON-encoded error in the detailed status
    if ((asyncJob.getType() == IAsyncJob.Type.PUBLISH_WORKBOOK
         || asyncJob.getType() == IAsyncJob.Type.PUBLISH_DATASOURCE)
        && StringUtils.isNotBlank(asyncJob.getDetailedStatus())) {
      try {

        // Any failure here, from malformed JSON to properties Jackson cannot map, lands in the
        // catch below and falls back to the string form; a status of plain text, for example,
        // fails parsing.
        final PublishingJobStatusError error =
            JSON_MAPPER.readValue(asyncJob.getDetailedStatus(), PublishingJobStatusError.class);

        final PublishingJobStatusErrorViewModel publishingErrorViewModel =
          m_objectFactory.createPublishingJobStatusErrorViewModel();
        publishingErrorViewModel.setDetails(error.getDetails());
        publishingErrorViewModel.setMessage(error.getMessage());
        publishingErrorViewModel.setCode(error.getErrorCode());
        publishingErrorViewModel.setHttpStatusCode(error.getHttpStatusCode());

        ConnectionViewModelList connectionViewModelList = new ConnectionViewModelList();

        // Connections are attached only when the JSON lists them; otherwise the error has no
        // connections part.
        if (error.getConnections() != null) {
          for (String connectionName : error.getConnections()) {
            ConnectionViewModel connectionViewModel = new ConnectionViewModel();
            connectionViewModel.setName(connectionName);
            connectionViewModelList.getConnection().add(connectionViewModel);
          }

          publishingErrorViewModel.setConnections(connectionViewModelList);
        }

        jobStatusViewModel.setError(publishingErrorViewModel);
        // Returns early so the generic string error below does not overwrite the structured one.
        return m_objectFactory.createJobStatus(jobStatusViewModel);

      } catch (Exception e) {
        //fall-through
        m_logger.info("Could not deserialize AsyncJob detailed status \"" + asyncJob.getDetailedStatus() + "\" Falling back to treating it as a String.", e);
      }
    }

    // Reached by non-publishing jobs, by blank statuses and by parse failures. It runs even for
    // successful jobs, so on this path the error element is always present and carries the
    // detailed status as its message, whether blank, null or text.
    JobStatusErrorViewModel errorViewModel = m_objectFactory.createJobStatusErrorViewModel();
    errorViewModel.setMessage(asyncJob.getDetailedStatus());
    jobStatusViewModel.setError(errorViewModel);

    return m_objectFactory.createJobStatus(jobStatusViewModel);
  }

  /**
   * Reports a background job with both its id and the string form of its luid UUID. Success is
   * true only for FinishCode.SUCCESS. The error element always carries the job's title as message
   * and its subtitle as details, whatever the outcome.
   */
  public JAXBElement<JobStatusViewModel> createJobStatusViewModel(final IBackgroundJob backgroundJob) {
    final JobStatusViewModel jobStatusViewModel = m_objectFactory.createJobStatusViewModel();
    jobStatusViewModel.setJobId(backgroundJob.getId());
    jobStatusViewModel.setJobLuid(backgroundJob.getLuidUUID().toString());

    jobStatusViewModel.setJobType("background_job");
    jobStatusViewModel.setPercentComplete(backgroundJob.getProgress());
    jobStatusViewModel.setStatus(backgroundJob.getNotes());
    jobStatusViewModel.setRefreshCount(0);

    jobStatusViewModel.setTitle(backgroundJob.getJobName());
    jobStatusViewModel.setSuccess(backgroundJob.getFinishCode() == IBackgroundJob.FinishCode.SUCCESS);


    final JobStatusErrorViewModel errorViewModel = m_objectFactory.createJobStatusErrorViewModel();
    errorViewModel.setMessage(backgroundJob.getTitle());
    errorViewModel.setDetails(backgroundJob.getSubtitle());
    jobStatusViewModel.setError(errorViewModel);

    return m_objectFactory.createJobStatus(jobStatusViewModel);
  }

  /**
   * Reports one worker's filestore state: the status value, failed and pending transfer counts,
   * and the sync time, which stays unset when null.
   */
  public WorkerViewModel.Filestore createFilestoreViewModel(IWorkerFilestoreProcessStatus filestoreStatus, final String workerString) {
    WorkerViewModel.Filestore filestore = m_objectFactory.createWorkerViewModelFilestore();
    filestore.setStatus(filestoreStatus.getStatus().getValue());
    filestore.setWorker(workerString);
    filestore.setFailedTransfers(filestoreStatus.getFailedTransfers());
    filestore.setPendingTransfers(filestoreStatus.getPendingTransfers());
    filestore.setSyncTimestamp(getXMLDate(filestoreStatus.getSyncTimestamp()));

    return filestore;
  }

  /**
   * Groups keychain entries by database class and instance URL, one group per pair, and adds each
   * entry's keychain username, alias and role to its group. It then adds an empty group for each
   * OAuth type that no entry used as its database class. Groups appear in the order of their first
   * entry, followed by the OAuth-only groups in set iteration order.
   */
  public JAXBElement<CredentialsViewModel> createCredentialsViewModel(
      final List<IKeychainEntry> keychainEntries,
      final Set<String> oAuthTypes) {

    CredentialsViewModel credentialsViewModel =
        m_objectFactory.createCredentialsViewModel();

    List<CredentialsGroupViewModel> groups = credentialsViewModel.getGroup();
    Map<String, Map<String, CredentialsGroupViewModel>> mapOfDb_InstanceToGroup =
        Maps.newHashMap();

    Set<String> dbClasses = Sets.newHashSet();
    for (IKeychainEntry keychainEntry : keychainEntries) {
      String instanceUrl = keychainEntry.getInstanceUrl();
      String dbClass = keychainEntry.getDbClass();
      String role = keychainEntry.getRole();

      // Example: entries (pg, h1), (pg, h1) and (pg, h2) create two groups, the first holding two
      // usernames. The nested map keeps each class apart, so equal URLs under different classes
      // form separate groups. HashMap accepts null keys, so a null class or URL forms its own
      // group.
      if (!mapOfDb_InstanceToGroup.containsKey(dbClass) ||
          !mapOfDb_InstanceToGroup.get(dbClass).containsKey(instanceUrl)) {

        CredentialsGroupViewModel group = new CredentialsGroupViewModel();
        group.setDbclass(dbClass);
        group.setInstanceUrl(instanceUrl);

        if (!mapOfDb_InstanceToGroup.containsKey(dbClass)) {
          mapOfDb_InstanceToGroup.put(dbClass, Maps.<String, CredentialsGroupViewModel>newHashMap());
        }
        mapOfDb_InstanceToGroup.get(dbClass).put(instanceUrl, group);

        // Recorded so the OAuth loop below can skip classes that already have a keychain group.
        dbClasses.add(dbClass);

        groups.add(group);
      }

      // Looked up after the block so that new and existing groups take the same path when the
      // username is added.
      CredentialsGroupViewModel group = mapOfDb_InstanceToGroup.get(dbClass).get(instanceUrl);
      CredentialsGroupUserNameViewModel username = new CredentialsGroupUserNameViewModel();
      username.setValue(keychainEntry.getKeychainUsername());
      username.setUsernameAlias(keychainEntry.getUsername());
      username.setRole(role);

      group.getUsername().add(username);
    }

    // An OAuth type that matches an existing database class is skipped, so no class is added
    // twice; OAuth-only groups carry no instance URL and no usernames.
    for (String oAuthType : oAuthTypes) {
      if (!dbClasses.contains(oAuthType)) {
        CredentialsGroupViewModel group = new CredentialsGroupViewModel();
        group.setDbclass(oAuthType);
        groups.add(group);
      }
    }

    return m_objectFactory.createCredentials(credentialsViewModel);
  }

  /**
   * Reports which refresh modes the datasource supports and the suggested mode as a string;
   * getSuggestion must be non-null.
   */
  public JAXBElement<RefreshOptionViewModel> createRefreshOptionViewModel(RefreshOptions refreshOption) {
    final RefreshOptionViewModel result = m_objectFactory.createRefreshOptionViewModel();
    result.setOnlineSyncSupported(refreshOption.isOnlineSyncSupported());
    result.setServerSupported(refreshOption.isServerRefreshSupported());
    result.setSuggestion(refreshOption.getSuggestion().toString());

    return m_objectFactory.createDatasourceRefreshOptions(result);
  }

  /**
   * Copies the transform names in list order; a null list throws in addAll.
   */
  public JAXBElement<TransformCapabilitiesViewModel> createTransformCapabilitiesViewModel(List<String> transformNames) {
    TransformCapabilitiesViewModel viewModel = m_objectFactory.createTransformCapabilitiesViewModel();
    viewModel.getTransformName().addAll(transformNames);
    
    return m_objectFactory.createTransformCapabilities(viewModel);
  }
}
