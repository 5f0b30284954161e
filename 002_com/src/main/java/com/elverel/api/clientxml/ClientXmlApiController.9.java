package com.elverel.api.clientxml;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.api.clientxml.util.PagingParam;
import com.elverel.api.clientxml.util.SortOrderClause;
import com.elverel.api.clientxml.util.SortingParam;
import com.elverel.api.clientxml.viewmodels.DesktopTrialViewModel;
import com.elverel.api.clientxml.viewmodels.IdentityViewModel;
import com.elverel.api.clientxml.viewmodels.JobStatusViewModel;
import com.elverel.api.clientxml.viewmodels.SearchResultViewModel;
import com.elverel.api.clientxml.viewmodels.SimpleUserViewModelList;
import com.elverel.api.clientxml.viewmodels.SystemInfoViewModel;
import com.elverel.api.clientxml.viewmodels.TagModelList;
import com.elverel.api.clientxml.viewmodels.UserViewModel;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBElement;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Serves the Client XML API under /api/clientxml. Every handler returns a JAXBElement written as
 * UTF-8 XML, and most also declare the client types and API version they were added in.
 */
@Controller
@RequestMapping(value = "/api/clientxml", produces = "application/xml;charset=utf-8")
@ApiRegistry (teamAlias="devplat")
@ClientXmlApiMethodCollection (prefix = "vizportal.urlprefix")
public class ClientXmlApiController
{
  /**
   * Find information about the current user
   *
   * @param authenticatedUser
   * @param userName
   * @param paging
   */
  @ClientXmlApiMethod (value="UsersUrl",
                      clients={ClientType.DESKTOP},
                      addedIn= ApiVersion.V026,
                      url="/users")
  @RequestMapping(value="/users/{userName}", method= RequestMethod.GET)
  @ResponseBody
  @ApiRegistry(
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    teamAlias="usrgrplicensemgmt",
    supports = "(?) unclear if ClientXML API is used in Desktop, Mobile or some other client"
  )
  @Instrumented ("api.clientXmlApi.getUserInfo")
  public JAXBElement<UserViewModel> getUserInfo(IAuthenticatedUser authenticatedUser,
                                                @PathVariable (value = "userName") String userName,
                                                @PagingParam ClientXmlPagingParams paging,
                                                @LanguageCodeParam LanguageCode lc,
                                                HttpServletRequest request)
    throws Exception
  {
    // The path user must match the caller. Any other name is rejected before a view model is
    // built, so this endpoint never returns another user's details.
    if (!doesMatchUserIdentifier(authenticatedUser, userName))
    {
      throw new UnsupportedOperationException(
        "Support for cross-site User lookups is not currently supported by the Client XMl API");
    }
    // Anonymous callers get the parameterless response, so paging and language are ignored for
    // them.
    JAXBElement<UserViewModel> response = authenticatedUser.isAnonymous() ?
                                          UserViewModel.getResponse() :
                                          UserViewModel.getResponse(
                                            authenticatedUser, getViewModelSerializations(), paging.paging(), lc.languageCode()
                                          );
    // This takes the built response, so it must run after the response is final.
    setResponseContentLength(request, response);
    return response;
  }


  /**
   * Request for trial for desktop
   */
  @ClientXmlApiMethod (value="RequestTrialUrl",
                      clients={ClientType.DESKTOP},
                      addedIn= ApiVersion.V031,
                      url="/request_trial")
  @RequestMapping(value = "/request_trial", method = RequestMethod.GET)
  @ResponseBody
  @ApiRegistry(
    latencyProfile = ApiRegistry.LatencyProfile.SLOW,
    teamAlias="Licensing"
  )
  @Instrumented ("api.clientXmlApi.requestTrial")
  public JAXBElement<DesktopTrialViewModel> requestTrial(
    IAuthenticatedUser authenticatedUser,
    @LanguageCodeParam LanguageCode lc,
    HttpServletRequest request) throws Exception {
        // Every call gets the no-trial response, whatever the user or language.
        return DesktopTrialViewModel.getNoTrialResponse();
  }
  
  /**
   * Get recently touched tags, between users and groups.
   */
  @ClientXmlApiMethod(value = "TagsUrl",
                     clients={ClientType.DESKTOP},
                     addedIn= ApiVersion.V026,
                     url = "/recents/tags")
  @RequestMapping(value = "/recents/tags", method = RequestMethod.GET)
  @ResponseBody
  @ApiRegistry(
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    teamAlias="stylish",
    supports = "ClientXML"
  )
  @Instrumented ("api.clientXmlApi.getRecentTags")
  public JAXBElement<TagModelList> getRecentTags(IAuthenticatedUser authenticatedUser, @LanguageCodeParam LanguageCode lc) throws Exception
  {
    // Recent tags are built for the calling user in the requested language.
    return TagModelList.getResponse(authenticatedUser, getViewModelSerializations(), lc.languageCode());
  }

  /**
   * Get the workbook owners, as user for filtering in the open dialog.
   *
   * @param authenticatedUser
   */
  @ClientXmlApiMethod(value = "ListUsersUrl",
                     clients={ClientType.DESKTOP},
                     addedIn= ApiVersion.V026,
                     url="/by_publisher/workbooks")
  @RequestMapping(value = "/by_publisher/workbooks", method = RequestMethod.GET)
  @ResponseBody
  @Instrumented ("api.clientXmlApi.getWorkbookPublishers")
  public JAXBElement<SimpleUserViewModelList> getWorkbookPublishers(IAuthenticatedUser authenticatedUser,
                                                                    @PagingParam ClientXmlPagingParams paging, @LanguageCodeParam LanguageCode lc)
          throws Exception
  {
    // Publishers are scoped to the caller's content URL and limited by the paging parameters.
    List<IUserDomainModel> users = m_vizportalDomainService.getWorkbookPublishers(
      authenticatedUser.getContentUrl(),
      paging.paging()
    );
    // The user list is rendered in the requested language without further paging.
    return SimpleUserViewModelList.getResponse(users, lc.languageCode());
  }

  /**
   * Get information about the current job.
   */
  @ClientXmlApiMethod (value="GetJobStatusUrl",
                      clients={ClientType.DESKTOP, ClientType.TABCMD},
                      addedIn= ApiVersion.V031,
                      url="/get_job_status")
  @RequestMapping(value = "/get_job_status", method = RequestMethod.GET)
  @ResponseBody
  @ApiRegistry(
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    teamAlias="schedules-team",
    supports = "BackgroundJob"
  )
  @Instrumented ("api.clientXmlApi.getJobStatus")
  public JAXBElement<JobStatusViewModel> getJobStatus(IAuthenticatedUser authenticatedUser,
                                                      @RequestParam(value = "job_id", required = false) String id,
                                                      @RequestParam(value = "job_luid", required = false) String luid,
                                                      @RequestParam(value = "job_type", required = true) String type,
                                                      @LanguageCodeParam LanguageCode lc)
          throws Exception
  {
    // job_id and job_luid are both optional, so either or both may be null. Only job_type is
    // required.
    JAXBElement<JobStatusViewModel> response = JobStatusViewModel.getResponse(id, luid, type, authenticatedUser, lc.languageCode());
    return response;
  }

  /**
   * Search for workbooks and datasources.
   *
   * @param authenticatedUser
   * @param intent
   * @param query text contained in the objects we are searching for
   * @param paging
   * @param sortClauses
   */
  @ClientXmlApiMethod (value="SearchUrlT",
                      clients={ClientType.DESKTOP},
                      addedIn= ApiVersion.V026,
                      url="/searches?&query=%s&intent=%s")
  @RequestMapping(value = "/searches", method = RequestMethod.GET)
  @ResponseBody
  @Instrumented ("api.clientXmlApi.searchWorkbooksOrDatasources")
  public JAXBElement<SearchResultViewModel> searchWorkbooksOrDatasources(
      IAuthenticatedUser authenticatedUser,
      @RequestParam Intent intent,
      @RequestParam String query,
      @PagingParam ClientXmlPagingParams paging,
      @SortingParam List<SortOrderClause> sortClauses, @LanguageCodeParam LanguageCode lc) throws Exception
  {
    // The metric is submitted before the intent is checked, so requests with an unsupported intent
    // are counted too.
    ClientXmlApiMetrics.ClientXmlLegacyFilterMetric.submitUse("searchWorkbooksOrDatasources");

    if (intent.equals(Intent.datasources))
    {
      ArrayList<IWorksheetDomainModel> datasources = new ArrayList<>();

      // TODO: we dont support paging yet, so just pull back everything.
      ContentSearchResponse response = null;
      // This is declared outside the try so the final response after the try can use it.
      List<SearchModel> serializedResults = new ArrayList<>();
      try
      {
        ContentSearchBuilder builder = new ContentSearchBuilder(authenticatedUser)
          .withString(Operator.ContainsText, query)
          .withContentType(SearchModel.ContentTypes.Datasource);

        // This must run before build(). The returned clauses are applied after filtering and are
        // passed to searchContent separately from the built options.
        List<SortClauseDto> postFilterSortClauses = builder.withSortClauses(sortClauses);

        ContentSearchOptions contentSearchOptions = builder.build();

        // Validate Search Options
        if (contentSearchOptions.getFilterClauses().getClauses().isEmpty()) // NO Filter Clauses
        {
          // When the options have no filter clauses, no search is run and the caller gets an empty
          // list with the spec's paging options.
          return SearchResultViewModel
            .getResponse(new ArrayList<>(), contentSearchOptions.getSpecPagingOptions(),
                         authenticatedUser, getViewModelSerializations(), lc.languageCode());
        }

        // Do Content Search
        response = m_contentSearchService
          .searchContent(contentSearchOptions,
                         false, // do AND mode like TWB
                         false, // preferOwner
                         authenticatedUser,
                         postFilterSortClauses);

        // Process result - Filter on Datasource Content Type
        List<IContentSearchModel> filteredResult = new ArrayList<>();
        // Only datasource results are kept, even though the search was already limited to that
        // content type.
        for (IContentSearchModel contentSearchModel : response.getResults())
        {
          if(SearchModel.ContentTypes.Datasource == contentSearchModel.getType())
          {
            filteredResult.add(contentSearchModel);
          }
        }

        // Map matched search result to the original serialized object
        Map<Integer, ISerializedObjectDomainModel> rawResultsMap
          = addSerializedObjectsToResponse(filteredResult, serializedResults, response);

        // Compress the raw result data
        for (SearchModel model: serializedResults)
        {
          // A result with no raw object in the map is returned without data.
          ISerializedObjectDomainModel serializedObjectDomainModel = rawResultsMap.get(model.getId());
          if (serializedObjectDomainModel != null)
          {
            byte[] data = serializedObjectDomainModel.getData();
            // Null data passes through uncompressed, so data is either compressed or null.
            byte[] compressData = (data != null ? Zip.compress(data) : data);
            model.setData(compressData);
          }
        }
      }
      catch (Exception ex)
      {
        final String exceptionMessage = "Failed to search for datasources";
        log.warn(exceptionMessage);
        // A VizportalException is rethrown as is so it is not wrapped twice. Any other failure,
        // including one from the early return path, is wrapped with the datasource message.
        if (ex instanceof VizportalException)
        {
          throw (VizportalException) ex;
        }
        throw new VizportalException(exceptionMessage, ex);
      }
      // Here response is always non-null: the only path that skips the search returns early, and
      // every failure leaves by a throw.
      return SearchResultViewModel
        .getResponse(serializedResults, response.getPagingOptions(), authenticatedUser,
                     getViewModelSerializations(), lc.languageCode());
    }
    else
    {
      // Any intent other than workbooks or datasources is rejected here. This happens outside the
      // try, so the error reaches the caller as a ClientXmlApiException rather than a
      // VizportalException.
      if (!intent.equals(Intent.workbooks))
      {
        throw new ClientXmlApiException("API only support searching for workbooks or datasources (lowercase)");
      }

      // TODO: we dont support paging yet, so just pull back everything.
      ContentSearchResponse response = null;
      try
      {
        ContentSearchBuilder builder = new ContentSearchBuilder(authenticatedUser)
          .withString(Operator.ContainsText, query)
          .withContentType(SearchModel.ContentTypes.Workbook);

        List<SortClauseDto> postFilterSortClauses = builder.withSortClauses(sortClauses);

        ContentSearchOptions contentSearchOptions = builder.build();

        // Do Content search
        response = m_contentSearchService
          .searchContent(contentSearchOptions,
                         false, // do AND mode like TWB
                         false, // preferOwner
                         authenticatedUser,
                         postFilterSortClauses);

        // Map matched search result to the original serialized object
        List<SearchModel> serializedResults = new ArrayList<>();
        // Unlike the datasource branch, results are neither filtered by type nor compressed, and
        // the returned map is not used.
        addSerializedObjectsToResponse(response.getResults(), serializedResults, response);
        return SearchResultViewModel
          .getResponse(serializedResults, response.getPagingOptions(), authenticatedUser,
                       getViewModelSerializations(), lc.languageCode());
      }
      catch (Exception ex)
      {
        final String exceptionMessage = "Failed to search for workbooks";
        log.warn(exceptionMessage);
        // VizportalException is passed through unchanged. Any other failure is wrapped with the
        // workbook message.
        if (ex instanceof VizportalException)
        {
          throw (VizportalException) ex;
        }

        throw new VizportalException(exceptionMessage, ex);
      }
    }
  }

  /**
   * Get status of server.
   *
   * @param authenticatedUser
   * @param request
   * @throws Exception
   */
  @ApiRegistry(teamAlias="vpmon")
  @RequestMapping(value = "/admin/systeminfo", method = RequestMethod.GET)
  @ResponseBody
  @WithAuthenticatedUser (required=false)
  @Instrumented ("api.clientXmlApi.getSystemInfo")
  public JAXBElement<SystemInfoViewModel> getSystemStatus(
    IAuthenticatedUser authenticatedUser,
    HttpServletRequest request) throws Exception
  {
    // The endpoint is marked as not requiring an authenticated user, so getSystemInfo is reached
    // whether or not a caller is signed in.
    JAXBElement<SystemInfoViewModel> response = SystemInfoViewModel.getSystemInfo(authenticatedUser);

    // default this to 0
    response.getValue().setContentLength(0);

    // The content length on the returned model is always 0.
    return response;
  }

  /**
   * Search for groups and users.
   *
   * @param authenticatedUser
   * @param lookup
   * @param noguest
   * @param lc
   */
  @ClientXmlApiMethod (value = "SearchIdentitiesUrlT",
                      clients={ClientType.DESKTOP},
                      addedIn= ApiVersion.V028,
                      url="/groupsandusers?s=%s")
  @RequestMapping(value = "/groupsandusers", method = RequestMethod.GET)
  @ResponseBody
  @ApiRegistry(
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = "SearchService",
    teamAlias="usrgrplicensemgmt",
    supports = "(?) unclear if ClientXML API is used in Desktop, Mobile or some other client"
  )
  @Instrumented ("api.clientXmlApi.searchIdentities")
  public JAXBElement<IdentityViewModel> searchIdentities(
    IAuthenticatedUser authenticatedUser,
    @RequestParam("s") String lookup,
    @RequestParam(value = "noguest", defaultValue = "false", required = false) boolean noguest,
    @LanguageCodeParam LanguageCode lc) throws Exception {
    // noguest defaults to false when omitted, so guest identities are not excluded unless asked.
    JAXBElement<IdentityViewModel> response = IdentityViewModel
      .searchIdentities(authenticatedUser, lookup, noguest, lc.languageCode(), getViewModelSerializations(),
        ViewModelModes.SimpleIdentity);
    return response;
  }


  /**
   * Look up the given groups and users.
   *
   * @param authenticatedUser
   * @param models
   * @param lc
   */
  @ClientXmlApiMethod (value = "LookupIdentitiesUrl",
                      clients={ClientType.DESKTOP},
                      addedIn= ApiVersion.V028,
                      url="/lookupgroupsandusers")
  @RequestMapping(value = "/lookupgroupsandusers", method = RequestMethod.POST)
  @ResponseBody
  @ApiRegistry(
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    teamAlias="usrgrplicensemgmt",
    supports = "(?) unclear if ClientXML API is used in Desktop, Mobile or some other client"
  )
  @Instrumented ("api.clientXmlApi.lookupIdentities")
  public JAXBElement<IdentityViewModel> lookupIdentities(
    IAuthenticatedUser authenticatedUser,
    @RequestPart("identities") JAXBElement<IdentityViewModel> models,
    @LanguageCodeParam LanguageCode lc)
  {
    // This runs first, and getResponse then reads the same model object from models. Any return
    // value is not used.
    IdentityViewModel.lookupIdentities(models.getValue(), authenticatedUser, m_vizportalDomainService);
    JAXBElement<IdentityViewModel>  response = IdentityViewModel.getResponse(models.getValue(), authenticatedUser,
          getViewModelSerializations(), lc.languageCode(), ViewModelModes.SimpleIdentity);
    return response;
  }
}
