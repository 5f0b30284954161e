/*
 * Declares the service contract behind the client XML API, covering identities, projects,
 * workbooks, data sources, views, sites, domains, groups, users, schedules, extracts and jobs.
 * Most members take the caller as an IAuthenticatedUser. Many members return a JAXBElement
 * wrapping a view model, so JAXB can marshal the result to XML. Others return a File for
 * downloads, raw bytes for thumbnails, a MessageWithDetails for bulk user files, or plain ints and
 * booleans. Many members take a LanguageCode. Some declare throws Exception, some declare only
 * PermissionDeniedException, ContentNotFoundException or IOException, and the rest declare no
 * checked exceptions.
 */
package com.elverel.api.clientxml;

import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.api.clientxml.util.MessageWithDetails;
import com.elverel.domain.SortOrderClause;
import com.elverel.api.clientxml.viewmodels.CertificationDetailsViewModel;
import com.elverel.api.clientxml.viewmodels.CredentialsViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceLexiconViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModelList;
import com.elverel.api.clientxml.viewmodels.DesktopTrialViewModel;
import com.elverel.api.clientxml.viewmodels.DomainViewModel;
import com.elverel.api.clientxml.viewmodels.DomainViewModelList;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.GroupMemberViewModelList;
import com.elverel.api.clientxml.viewmodels.GroupViewModel;
import com.elverel.api.clientxml.viewmodels.IdentityViewModel;
import com.elverel.api.clientxml.viewmodels.JobStatusViewModel;
import com.elverel.api.clientxml.viewmodels.LexiconViewModel;
import com.elverel.api.clientxml.viewmodels.MetadataViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectLexiconViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectViewModelList;
import com.elverel.api.clientxml.viewmodels.RefreshOptionViewModel;
import com.elverel.api.clientxml.viewmodels.ScheduleViewModelList;
import com.elverel.api.clientxml.viewmodels.SearchResultViewModel;
import com.elverel.api.clientxml.viewmodels.SimpleUserViewModelList;
import com.elverel.api.clientxml.viewmodels.SiteUserViewModel;
import com.elverel.api.clientxml.viewmodels.SiteViewModel;
import com.elverel.api.clientxml.viewmodels.SiteViewModelList;
import com.elverel.api.clientxml.viewmodels.TagModelList;
import com.elverel.api.clientxml.viewmodels.TransformCapabilitiesViewModel;
import com.elverel.api.clientxml.viewmodels.UserViewModel;
import com.elverel.api.clientxml.viewmodels.ViewViewModel;
import com.elverel.api.clientxml.viewmodels.ViewViewModelList;
import com.elverel.api.clientxml.viewmodels.WorkbookLexiconViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookValidationViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelList;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelType;
import com.elverel.core.localization.ILanguageCode;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.workbooks.identifier.WorkbookIdentifier;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.site.SiteAdminSiteParams;
import com.elverel.domain.site.SiteParams;
import com.elverel.domain.site.TimeZoneSetting;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBElement;

public abstract interface IClientXmlAppService
{
  /**
   * Unlike most members, it takes the raw HttpServletRequest and no IAuthenticatedUser, together
   * with the username, password, display name, email and language.
   */
  public abstract void initialUser(HttpServletRequest request, String username, String password, String displayName, String email, LanguageCode languageCode);

  /**
   * Acts on one named user on behalf of the caller; resetAllOpenIdSubs below takes no username,
   * and neither method returns a value.
   */
  public abstract void resetOpenIdSub(IAuthenticatedUser user, String username);

  public abstract void resetAllOpenIdSubs(IAuthenticatedUser user);

  /**
   * includeGroups is a primitive boolean, so it can never be null; the method declares throws
   * Exception.
   */
  public abstract JAXBElement<IdentityViewModel> searchIdentities(IAuthenticatedUser user, String searchTerm, boolean includeGroups, LanguageCode languageCode)
    throws Exception;

  /**
   * Takes separate lists of group names and user names and returns the same IdentityViewModel
   * wrapper as searchIdentities, without any checked exception.
   */
  public abstract JAXBElement<IdentityViewModel> lookupGroupsAndUsers(IAuthenticatedUser user, List<String> groupNames, List<String> userNames, LanguageCode languageCode);

  /**
   * Takes no project name or id, only the caller, a detail flag and the language.
   */
  public abstract JAXBElement<ProjectViewModel> getDefaultProject(IAuthenticatedUser user, boolean includeDetails, LanguageCode languageCode);

  /**
   * Adds an Intent and an includeDetails flag to getProject's parameters; parentProjectId is a
   * boxed Integer, so null is a legal argument.
   */
  public abstract JAXBElement<ProjectViewModel> getProjectWithIntent(IAuthenticatedUser user, String projectName, Intent intent, boolean includeDetails, Integer parentProjectId, LanguageCode languageCode)
    throws Exception;

  /**
   * Identifies the project by name plus an optional numeric parent id, while
   * getProjectWithParentPath below takes a parent path string instead.
   */
  public abstract JAXBElement<ProjectViewModel> getProject(IAuthenticatedUser user, String projectName, Integer parentProjectId, LanguageCode languageCode)
    throws Exception;

  /**
   * Has the same return type as getProject, but the parent is given as a path string rather than
   * an id.
   */
  public abstract JAXBElement<ProjectViewModel> getProjectWithParentPath(IAuthenticatedUser user, String projectName, String parentPath, LanguageCode languageCode)
    throws Exception;

  /**
   * Accepts both name and id forms for the project and its parent, and all of them are reference
   * types that may be null.
   */
  public abstract JAXBElement<ProjectLexiconViewModel> getProjectLexiconViewModel(IAuthenticatedUser user, String projectName, Integer projectId, String parentPath, Integer parentProjectId, LanguageCode languageCode);

  /**
   * Takes a workbook name, a nullable boxed projectId and a workbook URL, plus a primitive
   * includeDetails flag.
   */
  public abstract JAXBElement<WorkbookLexiconViewModel> getWorkbookLexiconViewModel(IAuthenticatedUser user, String workbookName, Integer projectId, String workbookUrl, boolean includeDetails, LanguageCode languageCode);

  /**
   * Narrower than the workbook variant, it takes only a data source name and a nullable projectId.
   */
  public abstract JAXBElement<DatasourceLexiconViewModel> getDatasourceLexiconViewModel(IAuthenticatedUser user, String datasourceName, Integer projectId, LanguageCode languageCode);

  /**
   * projectId is a boxed Integer, so null is a legal argument.
   */
  public abstract JAXBElement<LexiconViewModel> getLexicon(IAuthenticatedUser user, Integer projectId, LanguageCode languageCode);

  /**
   * groupId and limit are both boxed Integers; PermissionDeniedException is the only checked
   * exception declared.
   */
  public abstract JAXBElement<GroupMemberViewModelList> getGroupMembers(IAuthenticatedUser user, Integer groupId, Integer limit, LanguageCode languageCode)
    throws PermissionDeniedException;

  /**
   * Content is addressed by a ContentType plus a string id, and no LanguageCode is taken. Both
   * permission and not-found failures are declared as checked exceptions.
   */
  public abstract JAXBElement<MetadataViewModel> getMetadata(IAuthenticatedUser user, ContentType contentType, String contentId)
    throws PermissionDeniedException, ContentNotFoundException;

  /**
   * Returns a list wrapper even though a single name is given; the result is paged by
   * ClientXmlPagingParams and ordered by a list of SortOrderClause.
   */
  public abstract JAXBElement<DatasourceViewModelList> getPublishedDatasource(IAuthenticatedUser user, String datasourceName, ClientXmlPagingParams pagingParams, List<SortOrderClause> sortOrder, LanguageCode languageCode)
    throws Exception;

  /**
   * Returns raw bytes rather than a JAXBElement and declares no checked exceptions.
   */
  public abstract byte[] getWorkbookThumbnail(IAuthenticatedUser user, String workbookUrl);

  /**
   * Needs both the workbook URL and the view URL to identify the view.
   */
  public abstract byte[] getViewThumbnail(IAuthenticatedUser user, String workbookUrl, String viewUrl);

  /**
   * Returns a File handle rather than bytes. noExtract and packaged are primitive flags, and
   * revision is passed as a String.
   */
  public abstract File getWorkbookFileDownload(IAuthenticatedUser user, String workbookUrl, boolean noExtract, String revision, boolean packaged, LanguageCode languageCode)
    throws Exception;

  /**
   * Finds the workbook through a WorkbookIdentifier object rather than a URL string; includeViews
   * is a primitive flag.
   */
  public abstract JAXBElement<WorkbookViewModel> getWorkbook(IAuthenticatedUser user, WorkbookIdentifier workbookIdentifier, boolean includeViews, LanguageCode languageCode)
    throws Exception;

  /**
   * Every filter, sort key and date bound arrives as a String. pageNumber is a primitive int, so a
   * page number must always be supplied.
   */
  public abstract JAXBElement<WorkbookViewModelList> getWorkbooks(IAuthenticatedUser user, boolean includeViews, String projectName, String ownerName, String tagName, int pageNumber, String searchTerm, String sortBy, String sortDirection, String workbookType, String startDate, String endDate, LanguageCode languageCode);

  /**
   * Pages with a primitive pageNumber like getWorkbooks, not with ClientXmlPagingParams.
   */
  public abstract JAXBElement<ViewViewModelList> getViews(IAuthenticatedUser user, String workbookUrl, String searchTerm, int pageNumber, LanguageCode languageCode);

  /**
   * Takes a primitive numeric credential id and no LanguageCode.
   */
  public abstract JAXBElement<CredentialsViewModel> getOAuthCredentials(IAuthenticatedUser user, int credentialId);

  /**
   * Mirrors getWorkbookFileDownload, but without the packaged flag or a LanguageCode.
   */
  public abstract File getDatasourceFileDownload(IAuthenticatedUser user, String datasourceUrl, boolean noExtract, String revision)
    throws Exception;

  /**
   * Addresses the data source by URL; getDatasourceByProjectIdAndName below returns the same view
   * model type from a project id and name.
   */
  public abstract JAXBElement<DatasourceViewModel> getDatasource(IAuthenticatedUser user, String datasourceUrl, LanguageCode languageCode)
    throws Exception;

  /**
   * projectId is a primitive int here, so unlike the boxed ids used elsewhere it cannot be null.
   */
  public abstract JAXBElement<DatasourceViewModel> getDatasourceByProjectIdAndName(IAuthenticatedUser user, int projectId, String datasourceName, LanguageCode languageCode)
    throws Exception;

  /**
   * Takes the data source URL and returns a certification view model; no LanguageCode is taken.
   */
  public abstract JAXBElement<CertificationDetailsViewModel> getCertificationDetailsForDatasource(IAuthenticatedUser user, String datasourceUrl)
    throws Exception;

  /**
   * Takes no filter beyond the caller and the language.
   */
  public abstract JAXBElement<TagModelList> getRecentTags(IAuthenticatedUser user, LanguageCode languageCode)
    throws Exception;

  /**
   * Combines an Intent, a nullable parent id and paging parameters.
   */
  public abstract JAXBElement<ProjectViewModelList> getProjectList(IAuthenticatedUser user, Intent intent, Integer parentProjectId, ClientXmlPagingParams pagingParams, LanguageCode languageCode);

  /**
   * Has the same shape as getProjectList, without the Intent.
   */
  public abstract JAXBElement<ProjectViewModelList> getViewableProjectsList(IAuthenticatedUser user, Integer parentProjectId, ClientXmlPagingParams pagingParams, LanguageCode languageCode);

  /**
   * Returns a single project without any name or id being supplied.
   */
  public abstract JAXBElement<ProjectViewModel> getFirstDestinationProject(IAuthenticatedUser user, LanguageCode languageCode);

  /**
   * Takes the content's type, target project, name, size as a long, and URL. It answers with an
   * ErrorViewModel wrapper rather than a boolean.
   */
  public abstract JAXBElement<ErrorViewModel> checkSiteQuota(IAuthenticatedUser user, ContentType contentType, int projectId, String contentName, long contentSize, String contentUrl, LanguageCode languageCode)
    throws PermissionDeniedException, ContentNotFoundException;

  /**
   * Takes just a username, with no language or paging, and returns a site-user view model.
   */
  public abstract JAXBElement<SiteUserViewModel> getUserDetails(IAuthenticatedUser user, String username)
    throws Exception;

  /**
   * Unlike getUserDetails, it takes paging parameters and a LanguageCode and returns a
   * UserViewModel.
   */
  public abstract JAXBElement<UserViewModel> getUserInfo(IAuthenticatedUser user, String username, ClientXmlPagingParams pagingParams, LanguageCode languageCode)
    throws Exception;

  /**
   * Takes no filter or paging, only the caller and the language.
   */
  public abstract JAXBElement<ScheduleViewModelList> getAllNonHiddenSchedules(IAuthenticatedUser user, LanguageCode languageCode);

  /**
   * Adds a WorkbookViewModelType and a revision string to the identifier-based lookup parameters
   * of getWorkbook.
   */
  public abstract JAXBElement<WorkbookViewModel> getDownloadableWorkbookByIdentifier(IAuthenticatedUser user, WorkbookIdentifier workbookIdentifier, WorkbookViewModelType workbookViewModelType, String revision, LanguageCode languageCode)
    throws Exception;

  /**
   * Paged by ClientXmlPagingParams, it returns a simple user list and declares throws Exception.
   */
  public abstract JAXBElement<SimpleUserViewModelList> getViewableWorkbookPublishers(IAuthenticatedUser user, ClientXmlPagingParams pagingParams, LanguageCode languageCode)
    throws Exception;

  /**
   * Uses the same paging and sorting parameters as getPublishedDatasource, but returns a
   * SearchResultViewModel and declares no checked exception.
   */
  public abstract JAXBElement<SearchResultViewModel> searchWorkbooks(IAuthenticatedUser user, String searchTerm, ClientXmlPagingParams pagingParams, List<SortOrderClause> sortOrder, LanguageCode languageCode);

  /**
   * Returns a site list for the caller, without paging.
   */
  public abstract JAXBElement<SiteViewModelList> listSites(IAuthenticatedUser user, LanguageCode languageCode);

  /**
   * One of the few members that take no IAuthenticatedUser; the site is given by a LUID string.
   */
  public abstract JAXBElement<SiteViewModel> findSiteByLuid(String siteLuid, LanguageCode languageCode);

  /**
   * Takes no LanguageCode, unlike most lookups here.
   */
  public abstract JAXBElement<ViewViewModel> getViewByLuid(IAuthenticatedUser user, String viewLuid);

  /**
   * The caller is the only argument.
   */
  public abstract JAXBElement<DomainViewModelList> listDomains(IAuthenticatedUser user);

  /**
   * Takes a primitive domainId together with the new name and nickname strings, and returns the
   * domain view model.
   */
  public abstract JAXBElement<DomainViewModel> editDomain(IAuthenticatedUser user, int domainId, String name, String nickname);

  /**
   * Site settings arrive bundled in SiteParams and SiteAdminSiteParams objects, in contrast to
   * updateSite's long flat parameter list.
   */
  public abstract JAXBElement<SiteViewModel> createSite(IAuthenticatedUser user, SiteParams siteParams, SiteAdminSiteParams siteAdminSiteParams, LanguageCode languageCode);

  /**
   * Most settings are boxed Booleans, Integer or Long, so each can be passed as null. languageCode
   * sits in the middle of the list rather than at its end, so positional callers must follow this
   * exact order.
   */
  public abstract JAXBElement<SiteViewModel> updateSite(IAuthenticatedUser user, String siteUrlNamespace, String siteName, String newUrlNamespace, Integer userQuota, Boolean contentAdminMode, Long storageQuota, Boolean disableSubscriptions, Boolean subscribeOthersEnabled, Boolean revisionHistoryEnabled, String adminMode, String state, Boolean guestAccessEnabled, Boolean cacheWarmupEnabled, String revisionLimit, Boolean commentingEnabled, Boolean dataAlertsEnabled, Boolean askDataEnabled, LanguageCode languageCode, Boolean flowsEnabled, Boolean webEditingEnabled, ExtractEncryptionMode extractEncryptionMode, SiteMaterializedViewsMode materializedViewsMode, Boolean catalogingEnabled, Boolean derivedPermissionsEnabled, Boolean requestAccessEnabled, TimeZoneSetting timeZoneSetting);

  /**
   * Returns an int and declares throws Exception.
   */
  public abstract int deleteSite(IAuthenticatedUser user, String siteUrlNamespace)
    throws Exception;

  /**
   * parentProjectId is a String here, not an Integer as it is in the lookup methods.
   */
  public abstract JAXBElement<ProjectViewModel> createProject(IAuthenticatedUser user, String projectName, String description, String parentProjectId, LanguageCode languageCode);

  /**
   * domainName comes after languageCode in the parameter order.
   */
  public abstract JAXBElement<GroupViewModel> createGroup(IAuthenticatedUser user, String groupName, LanguageCode languageCode, String domainName);

  /**
   * Takes the same project name and string parent id as createProject, returns a project view
   * model and declares throws Exception.
   */
  public abstract JAXBElement<ProjectViewModel> publishSamples(IAuthenticatedUser user, String projectName, String parentProjectId, LanguageCode languageCode)
    throws Exception;

  /**
   * Returns nothing and declares no checked exceptions.
   */
  public abstract void deleteGroup(IAuthenticatedUser user, String groupName);

  /**
   * Takes only a project name; deleteProject below adds a parent path.
   */
  public abstract void deleteTopLevelProject(IAuthenticatedUser user, String projectName);

  public abstract void deleteProject(IAuthenticatedUser user, String projectName, String parentPath);

  /**
   * Locates the data source by its name, a project name and a parent path, and returns no value.
   */
  public abstract void deleteDatasource(IAuthenticatedUser user, String datasourceName, String projectName, String parentPath);

  /**
   * Uses the same addressing as deleteDatasource, applied to a workbook.
   */
  public abstract void deleteWorkbook(IAuthenticatedUser user, String workbookName, String projectName, String parentPath);

  /**
   * The setting is named by a free-form string and set to a primitive boolean.
   */
  public abstract void updateBooleanServerSetting(IAuthenticatedUser user, String settingName, boolean value)
    throws Exception;

  /**
   * Takes a File of users and returns a MessageWithDetails rather than a JAXBElement; complete is
   * a primitive flag.
   */
  public abstract MessageWithDetails addUsersToGroup(IAuthenticatedUser user, String groupName, boolean complete, File usersFile)
    throws Exception;

  /**
   * Has the same parameters and result type as addUsersToGroup.
   */
  public abstract MessageWithDetails removeUsersFromGroup(IAuthenticatedUser user, String groupName, boolean complete, File usersFile)
    throws Exception;

  /**
   * Takes a File plus a LanguageCode and returns a MessageWithDetails.
   */
  public abstract MessageWithDetails deleteSystemUsers(IAuthenticatedUser user, File usersFile, LanguageCode languageCode)
    throws Exception;

  /**
   * Has the same signature as deleteSystemUsers.
   */
  public abstract MessageWithDetails deleteUsers(IAuthenticatedUser user, File usersFile, LanguageCode languageCode)
    throws Exception;

  /**
   * The schedule is named by a string, and the method returns an int.
   */
  public abstract int runSchedule(IAuthenticatedUser user, String scheduleName);

  /**
   * Returns nothing, while stopEnqueueThumbnailsUpgradeJob below returns an int and declares
   * throws Exception.
   */
  public abstract void runEnqueueThumbnailsUpgradeJob(IAuthenticatedUser user, LanguageCode languageCode);

  public abstract int stopEnqueueThumbnailsUpgradeJob(IAuthenticatedUser user, LanguageCode languageCode)
    throws Exception;

  /**
   * synchronous is a primitive flag, while addCalculations is passed as a String, not a Boolean.
   */
  public abstract JAXBElement<JobStatusViewModel> refreshDatasource(IAuthenticatedUser user, String datasourceName, String projectName, String parentPath, boolean synchronous, String addCalculations);

  /**
   * Takes both a workbook name and a workbook URL, alongside the project and parent-path
   * addressing.
   */
  public abstract JAXBElement<JobStatusViewModel> refreshWorkbook(IAuthenticatedUser user, String workbookName, String workbookUrl, String projectName, String parentPath, boolean synchronous, String addCalculations);

  /**
   * This method and the next two share one signature, taking the caller and a site URL namespace
   * and returning no value.
   */
  public abstract void reencryptSiteExtracts(IAuthenticatedUser user, String siteUrlNamespace);

  public abstract void encryptSiteExtracts(IAuthenticatedUser user, String siteUrlNamespace);

  public abstract void decryptSiteExtracts(IAuthenticatedUser user, String siteUrlNamespace);

  /**
   * A job is given by a primitive numeric id, a job type string and a LUID string.
   */
  public abstract JAXBElement<JobStatusViewModel> monitorJob(IAuthenticatedUser user, int jobId, String jobType, String jobLuid);

  /**
   * Combines the workbook URL and name, the project name and the site namespace, and declares
   * throws Exception.
   */
  public abstract JAXBElement<WorkbookValidationViewModel> validatePublicWorkbookUrl(IAuthenticatedUser user, String workbookUrl, String workbookName, String projectName, String siteUrlNamespace)
    throws Exception;

  /**
   * The caller is the only argument.
   */
  public abstract JAXBElement<DesktopTrialViewModel> requestDesktopTrial(IAuthenticatedUser user)
    throws Exception;

  /**
   * grantLicense is a boxed Boolean and may be null, while silent is primitive; the method returns
   * an int.
   */
  public abstract int syncActiveDirectoryGroup(IAuthenticatedUser user, String groupName, String domainName, boolean silent, Boolean grantLicense, String siteRole);

  /**
   * contentType is a String here, not the ContentType type used by getMetadata and checkSiteQuota.
   */
  public abstract void setFavorite(IAuthenticatedUser user, int contentId, String contentType, boolean favorite);

  /**
   * Takes ILanguageCode rather than LanguageCode; noCheck is a boxed Boolean.
   */
  public abstract int importSystemUsersFromCsv(IAuthenticatedUser user, File csvFile, String authSetting, Boolean noCheck, ILanguageCode languageCode);

  /**
   * Adds a siteRole string to the parameters of importSystemUsersFromCsv.
   */
  public abstract int importUsersFromCsv(IAuthenticatedUser user, File csvFile, String siteRole, String authSetting, Boolean noCheck, ILanguageCode languageCode);

  /**
   * Returns a primitive boolean for the named group and user.
   */
  public abstract boolean checkGroupMembership(IAuthenticatedUser user, String groupName, String username);

  /**
   * Returns a String and declares only IOException.
   */
  public abstract String getDatasourceOAuthPageUrl(IAuthenticatedUser user, LanguageCode languageCode, String connectionClass)
    throws IOException;

  /**
   * Takes no caller, only the connection class string.
   */
  public abstract boolean isRefreshTokenEnabled(String connectionClass);

  /**
   * Takes the same connection class as isRefreshTokenEnabled, adds the caller, and returns a view
   * model instead of a boolean.
   */
  public abstract JAXBElement<RefreshOptionViewModel> getPreferredRefreshOption(IAuthenticatedUser user, String connectionClass);

  /**
   * Takes no caller. errorCode is a boxed Integer, and details is a list that comes alongside the
   * single detail string.
   */
  public abstract JAXBElement<ErrorViewModel> getPublishingError(Integer errorCode, String errorName, String message, String detail, List<String> details);

  /**
   * Takes no arguments at all.
   */
  public abstract JAXBElement<TransformCapabilitiesViewModel> getCurrentTransformCapabilities();

  /**
   * enabled and allowed are separate primitive flags.
   */
  public abstract JAXBElement<ErrorViewModel> updateMaterializedViewsSettingForWorkbook(IAuthenticatedUser user, boolean enabled, boolean allowed, String workbookUrl, String siteUrlNamespace, LanguageCode languageCode);

  /**
   * encrypt is a boxed Boolean, so the signature accepts null.
   */
  public abstract JAXBElement<JobStatusViewModel> createExtractForDatasource(IAuthenticatedUser user, String datasourceName, String projectName, String parentPath, Boolean encrypt);

  /**
   * includedDatasources is a String array, and embedded and encrypt are boxed Booleans.
   */
  public abstract JAXBElement<JobStatusViewModel> createExtractForWorkbook(IAuthenticatedUser user, String workbookName, String workbookUrl, String projectName, String parentPath, Boolean embedded, String[] includedDatasources, Boolean encrypt);

  /**
   * Mirrors createExtractForDatasource, but without encrypt and without a return value.
   */
  public abstract void deleteExtractForDatasource(IAuthenticatedUser user, String datasourceName, String projectName, String parentPath);

  /**
   * Mirrors createExtractForWorkbook without encrypt, and returns nothing.
   */
  public abstract void deleteExtractForWorkbook(IAuthenticatedUser user, String workbookName, String workbookUrl, String projectName, String parentPath, Boolean embedded, String[] includedDatasources);

  /**
   * Takes arrays of site namespaces and certificates, along with a primitive pageNumber and
   * pageSize.
   */
  public abstract JAXBElement<SiteViewModelList> validateSiteSamlIdpCertificates(IAuthenticatedUser user, String[] siteUrlNamespaces, int pageNumber, int pageSize, String[] certificates, LanguageCode languageCode);
}
