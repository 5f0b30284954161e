package com.elverel.api.rest;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import javax.servlet.http.HttpServletResponse;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every route here sits under the API version segment, and each response is rendered as UTF-8 XML
 * or JSON, whichever the request negotiates.
 */
@RestController
@RequestMapping(value = "/{apiVersion}",
                produces = { "application/xml;charset=utf-8",
                             "application/json;charset=utf-8"
                           }
               )
public class RestApiController {

    // The four tag handlers differ only in resource type and version floor: flows from V3_3,
    // databases, tables and columns from V3_9. Only the resource luid and the request body reach
    // the service; siteLuid is matched by the path but never passed on.
    @ApiRegistry(
            teamAlias = "stylish",
            supports = {"Tags"},
            dependencies = "postgres",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/flows/{flowLuid}/tags",  method = RequestMethod.PUT)
    @Instrumented("api.rest.addTagsToFlow")
    public IRestApiResponse addTagsToFlow(@RestApiVersionParam RestApiVersion apiVersion,
                                          IAuthenticatedUser authUser,
                                          @PathVariable String flowLuid,
                                          @RequestBody TsRequest tsRequest) throws Exception
    { return new RestApiResponse(restApiService.addTagsToFlow(flowLuid, tsRequest)); }

    @ApiRegistry(
            teamAlias = "stylish",
            supports = {"Tags"},
            dependencies = "postgres",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/databases/{databaseLuid}/tags",  method = RequestMethod.PUT)
    @Instrumented("api.rest.addTagsToDatabase")
    public IRestApiResponse addTagsToDatabase(@RestApiVersionParam RestApiVersion apiVersion,
                                          IAuthenticatedUser authUser,
                                          @PathVariable String databaseLuid,
                                          @RequestBody TsRequest tsRequest) throws Exception
    { return new RestApiResponse(restApiService.addTagsToDatabase(databaseLuid, tsRequest)); }

    @ApiRegistry(
            teamAlias = "stylish",
            supports = {"Tags"},
            dependencies = "postgres",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/tables/{tableLuid}/tags",  method = RequestMethod.PUT)
    @Instrumented("api.rest.addTagsToTable")
    public IRestApiResponse addTagsToTable(@RestApiVersionParam RestApiVersion apiVersion,
                                              IAuthenticatedUser authUser,
                                              @PathVariable String tableLuid,
                                              @RequestBody TsRequest tsRequest) throws Exception
    { return new RestApiResponse(restApiService.addTagsToTable(tableLuid, tsRequest)); }

    @ApiRegistry(
            teamAlias = "stylish",
            supports = {"Tags"},
            dependencies = "postgres",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/columns/{columnLuid}/tags",  method = RequestMethod.PUT)
    @Instrumented("api.rest.addTagsToColumn")
    public IRestApiResponse addTagsToColumn(@RestApiVersionParam RestApiVersion apiVersion,
                                               IAuthenticatedUser authUser,
                                               @PathVariable String columnLuid,
                                               @RequestBody TsRequest tsRequest) throws Exception
    { return new RestApiResponse(restApiService.addTagsToColumn(columnLuid, tsRequest)); }

    // The ":batchCreate" suffix is a literal part of the path, so this route never clashes with
    // the per-resource tag routes above.
    @ApiRegistry(
            teamAlias = "datacatalog"
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/tags:batchCreate",  method = RequestMethod.PUT)
    @Instrumented("api.rest.batchCreateTags")
    public IRestApiResponse batchCreateTags(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @RequestBody TsRequest tsRequest) throws Exception
    {
        // The request body alone carries the batch of tags and their targets, since the path names
        // no resource.
        return new RestApiResponse(restApiService.batchCreateTags(tsRequest));
    }

    // Both schedule handlers use PUT on the schedule's collection and answer 200, with only the
    // schedule luid and the body forwarded.
    @ApiRegistry(
            teamAlias = "extractmanagement",
            supports = {"Extract Management"},
            dependencies = "postgres",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_8)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/schedules/{scheduleLuid}/workbooks",  method = RequestMethod.PUT)
    @Instrumented("api.rest.AddWorkbookToSchedule")
    public IRestApiResponse addWorkbookToSchedule(@RestApiVersionParam RestApiVersion apiVersion,
                                                  IAuthenticatedUser authUser,
                                                  @PathVariable String scheduleLuid,
                                                  @RequestBody TsRequest tsRequest,
                                                  @LanguageCodeParam LanguageCode languageCode) throws Exception
    {
        // The bound language code does not reach the service call.
        return new RestApiResponse(restApiService.addWorkbookToSchedule(scheduleLuid, tsRequest));
    }

    @ApiRegistry(
            teamAlias = "extractmanagement",
            supports = {"Extract Management"},
            dependencies = "postgres",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_8)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/schedules/{scheduleLuid}/datasources",  method = RequestMethod.PUT)
    @Instrumented("api.rest.AddDatasourceToSchedule")
    public IRestApiResponse addDatasourceToSchedule(@RestApiVersionParam RestApiVersion apiVersion,
                                                    IAuthenticatedUser authUser,
                                                    @PathVariable String scheduleLuid,
                                                    @RequestBody TsRequest tsRequest) throws Exception
    {
        return new RestApiResponse(restApiService.addDatasourceToSchedule(scheduleLuid, tsRequest));
    }

    // Project creation answers 201 rather than the 200 used by the other non-delete handlers.
    @ApiRegistry(
            teamAlias = "contentspaces",
            supports = {"Project Management"},
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.CREATED)
    @RequestMapping(value = "/sites/{siteLuid}/projects", method = RequestMethod.POST)
    @Instrumented("api.rest.createProject")
    public IRestApiResponse createProject(@RestApiVersionParam RestApiVersion apiVersion,
                                          @RequestBody TsRequest tsRequest,
                                          IAuthenticatedUser authUser,
                                          @RequestParam(
                                                  value = "publishSamples",
                                                  required = false,
                                                  defaultValue = "false"
                                          ) String publishSamples,
                                          HttpServletResponse response,
                                          @PathVariable String siteLuid) throws Exception
    {
        // The service already returns an IRestApiResponse, so it is not wrapped in RestApiResponse
        // the way the other handlers wrap theirs. publishSamples goes through as the raw query
        // string, "false" when it is absent, and is not parsed here.
        return restApiService.createProject(apiVersion, tsRequest, publishSamples);
    }


    // Deletion answers 204 with no body, so the void return is deliberate and the produces types
    // never apply to a successful response.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteDatasource")
    public void deleteDatasource(@RestApiVersionParam RestApiVersion version,
                                 IAuthenticatedUser authUser,
                                 @PathVariable String datasourceLuid)
    {
        // This handler declares no checked exceptions, unlike the others, so every failure from
        // the service, checked or not, must leave through the catch below.
        try {
            restApiService.deleteDatasource(datasourceLuid);
        } catch (Throwable thrown) {
            // Propagates any failure without declaring it
            throw rethrow$(thrown);
        }
    }

}
