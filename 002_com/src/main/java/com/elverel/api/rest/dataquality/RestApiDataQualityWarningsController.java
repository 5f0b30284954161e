/*
 * Exposes a site's data quality warnings over REST by handing each request to
 * RestApiDataQualityAppService with the category fixed to QUALITY_WARNING. Read, create and update
 * calls wrap the service's TsResponse with RestApiUtils.wrapResponseWithVersion so the reply
 * matches the requested API version. Delete calls return nothing and answer with 204. Request
 * bodies carry a DataQualityWarningType, which createIndicatorType copies into the
 * category-neutral DataQualityIndicatorType before it reaches the service. Several operations are
 * reachable through two URL shapes that share one private helper. The only state is the injected
 * service and the logger, so requests share nothing else between them.
 */
package com.elverel.api.rest.dataquality;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.DataQualityIndicatorType;
import com.elverel.api.rest.viewmodels.DataQualityWarningType;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every route below sits under the versioned, site-scoped base path, and replies are produced as
 * either UTF-8 XML or UTF-8 JSON depending on content negotiation.
 */
@ApiRegistry(teamAlias = "datacatalogteam")
@RestController
@RequestMapping(
        value = "/{apiVersion}/sites/{siteLuid}/dataQualityWarnings",
    produces = {    "application/xml;charset=utf-8",
                    "application/json;charset=utf-8" }
    )
public class RestApiDataQualityWarningsController
{
    private final Logger m_logger = LoggerFactory.getLogger( RestApiDataQualityWarningsController.class );
    // Passed to every service call, so this controller only reads or changes indicators in the
    // quality-warning category, even though the service is also given the category as an argument.
    private static final IDataQualityIndicator.IndicatorCategory CATEGORY = IDataQualityIndicator.IndicatorCategory.QUALITY_WARNING;

    // The only collaborator, set once through constructor injection and never reassigned.
    private final RestApiDataQualityAppService m_restApiDataQualityAppService;

    @Autowired
    public RestApiDataQualityWarningsController( RestApiDataQualityAppService restApiDataQualityAppService )
    {
        m_restApiDataQualityAppService = restApiDataQualityAppService;
    }

    // Spring calls this once after construction and injection; it only logs that the controller is
    // up.
    @PostConstruct
    public void setUp()
    {
        m_logger.info( "Data Quality Warnings REST API controller started successfully." );
    }

    // The explicit name in the path variable is needed because the Java parameter is named
    // dataQualityIndicatorLuid, not dataQualityWarningLuid.
    @RestApiMethod( validStartingFromVersion = RestApiVersion.V3_5 )
    @ResponseStatus( HttpStatus.OK )
    @RequestMapping( value = "/{dataQualityWarningLuid}",
                        method = RequestMethod.GET )
    @Instrumented( "api.rest.getDataQualityWarning" )
    public IRestApiResponse getDataQualityWarning( @RestApiVersionParam RestApiVersion apiVersion,
                                        IAuthenticatedUser authUser,
                                        @PathVariable( "dataQualityWarningLuid" ) final String dataQualityIndicatorLuid )
    {
        // The trailing true is passed unchanged to the service on this and the other read and
        // write calls; the delete calls take no such flag.
        final TsResponse result = m_restApiDataQualityAppService.getDataQualityIndicator( authUser, dataQualityIndicatorLuid, CATEGORY, true );
        return RestApiUtils.wrapResponseWithVersion( apiVersion, result );
    }

    // This long route and the short route below both resolve to getDataQualityWarningsHelper, so
    // the same content type and luid give the same result through either URL.
    @RestApiMethod( validStartingFromVersion = RestApiVersion.V3_5 )
    @ResponseStatus( HttpStatus.OK )
    @RequestMapping( value = "/contentType/{contentType}/contentLuid/{contentLuid}",
                        method = RequestMethod.GET )
    @Instrumented( "api.rest.getDataQualityWarnings" )

    public IRestApiResponse getDataQualityWarnings( @RestApiVersionParam RestApiVersion apiVersion,
                                                            IAuthenticatedUser authUser,
                                                            @PathVariable( ) final String contentType,
                                                            @PathVariable( ) final String contentLuid )
    {
        return getDataQualityWarningsHelper( apiVersion, authUser, contentType, contentLuid );
    }

    // This route has two segments, so it does not compete with the one-segment
    // /{dataQualityWarningLuid} GET or with the four-segment long form.
    @RestApiMethod( validStartingFromVersion = RestApiVersion.V3_5 )
    @ResponseStatus( HttpStatus.OK )
    @RequestMapping( value = "/{contentType}/{contentLuid}",
                        method = RequestMethod.GET )
    @Instrumented( "api.rest.getAllDataQualityWarnings" )
    public IRestApiResponse getAllDataQualityWarnings( @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable( ) final String contentType,
            @PathVariable( ) final String contentLuid )
    {
        return getDataQualityWarningsHelper( apiVersion, authUser, contentType, contentLuid );
    }

    // Shared by both list routes, so a change to how warnings for a piece of content are fetched
    // only needs to be made here.
    private IRestApiResponse getDataQualityWarningsHelper( final RestApiVersion apiVersion,
                                                        final IAuthenticatedUser authUser,
                                                        final String contentType,
                                                        final String contentLuid )
    {
        final TsResponse result = m_restApiDataQualityAppService.getDataQualityIndicators( authUser, contentType, contentLuid, CATEGORY, true );
        return RestApiUtils.wrapResponseWithVersion( apiVersion, result );
    }

    // Answers 201 on success. The body must hold a data quality warning element, because it is
    // converted before the service is called.
    @RestApiMethod( validStartingFromVersion = RestApiVersion.V3_5 )
    @ResponseStatus( HttpStatus.CREATED )
    @RequestMapping( value = "/contentType/{contentType}/contentLuid/{contentLuid}",
                        method = RequestMethod.POST )
    @Instrumented( "api.rest.addDataQualityWarning" )
    public IRestApiResponse addDataQualityWarning( @RestApiVersionParam final RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable() final String contentType,
            @PathVariable() final String contentLuid,
            @RequestBody final TsRequest tsRequest )
    {
        // Delegates to the same helper as createDataQualityWarning, so both POST routes create
        // warnings in the same way.
        return addDataQualityIndicatorHelper( apiVersion, authUser, contentType, contentLuid, tsRequest );
    }

    // Short-form alias of addDataQualityWarning and also answers 201. The two-segment pattern does
    // not overlap the one-segment /createOrUpdate POST.
    @RestApiMethod( validStartingFromVersion = RestApiVersion.V3_5 )
    @ResponseStatus( HttpStatus.CREATED )
    @RequestMapping( value = "/{contentType}/{contentLuid}",
                        method = RequestMethod.POST )
    @Instrumented( "api.rest.createDataQualityWarning" )
    public IRestApiResponse createDataQualityWarning( @RestApiVersionParam final RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable( ) final String contentType,
            @PathVariable( ) final String contentLuid,
            @RequestBody final TsRequest tsRequest )
    {
        return addDataQualityIndicatorHelper( apiVersion, authUser, contentType, contentLuid, tsRequest );
    }

    private IRestApiResponse addDataQualityIndicatorHelper( final RestApiVersion apiVersion,
                                                            final IAuthenticatedUser authUser,
                                                            final String contentType,
                                                            final String contentLuid,
                                                            final TsRequest tsRequest )
    {
        // createIndicatorType runs first, while the argument list is being evaluated. A request
        // without a warning element therefore fails in that conversion and never reaches the
        // service.
        final TsResponse result = m_restApiDataQualityAppService.addDataQualityIndicator( authUser, contentType, contentLuid,
                                                                                        createIndicatorType( tsRequest.getDataQualityWarning() ),
                                                                                        CATEGORY, true );
        return RestApiUtils.wrapResponseWithVersion( apiVersion, result );
    }

    // Available only from V3_12. The target content is not in the path. It comes from the body's
    // content list, and the single warning in the body is applied to each entry of that list.
    @RestApiMethod( validStartingFromVersion = RestApiVersion.V3_12 )
    @ResponseStatus( HttpStatus.CREATED )
    @RequestMapping( value = "/createOrUpdate",
                        method = RequestMethod.POST )
    @Instrumented( "api.rest.createOrUpdateDataQualityWarnings" )
    public IRestApiResponse createOrUpdateDataQualityWarnings( @RestApiVersionParam final RestApiVersion apiVersion,
                                                               IAuthenticatedUser authUser,
                                                               @RequestBody final TsRequest tsRequest )
    {
        final TsResponse result = m_restApiDataQualityAppService.createOrUpdateDataQualityIndicators(
                                                                    authUser, createIndicatorType( tsRequest.getDataQualityWarning() ),
                                                                    tsRequest.getContentList(), CATEGORY, true );
        return RestApiUtils.wrapResponseWithVersion( apiVersion, result );
    }

    // PUT replaces the warning with the given luid using the converted body. It answers 200 with
    // the wrapped result, not 201.
    @RestApiMethod( validStartingFromVersion = RestApiVersion.V3_5 )
    @ResponseStatus( HttpStatus.OK )
    @RequestMapping( value = "/{dataQualityWarningLuid}",
                        method = RequestMethod.PUT )
    @Instrumented( "api.rest.updateDataQualityWarning" )
    public IRestApiResponse updateDataQualityWarning( @RestApiVersionParam final RestApiVersion apiVersion,
                                                      IAuthenticatedUser authUser,
                                                      @PathVariable ( "dataQualityWarningLuid" ) final String dataQualityIndicatorLuid,
                                                      @RequestBody final TsRequest tsRequest )
    {
        final TsResponse result = m_restApiDataQualityAppService.updateDataQualityIndicator(
                                                     authUser, dataQualityIndicatorLuid, createIndicatorType( tsRequest.getDataQualityWarning() ),
                                                     CATEGORY, true );
        return RestApiUtils.wrapResponseWithVersion( apiVersion, result );
    }

    // Answers 204 with no body, so no version wrapping is needed. Unlike the read and write calls,
    // the service call takes no trailing flag.
    @RestApiMethod( validStartingFromVersion = RestApiVersion.V3_5 )
    @ResponseStatus( HttpStatus.NO_CONTENT )
    @RequestMapping( value = "/{dataQualityWarningLuid}",
                        method = RequestMethod.DELETE )
    @Instrumented( "api.rest.deleteDataQualityWarning" )
    public void deleteDataQualityWarning( @RestApiVersionParam final RestApiVersion apiVersion,
                                                      IAuthenticatedUser authUser,
                                                      @PathVariable( "dataQualityWarningLuid" ) final String dataQualityIndicatorLuid )
    {
        m_restApiDataQualityAppService.deleteDataQualityIndicator( authUser, dataQualityIndicatorLuid, CATEGORY );
    }

    // Removes every quality-warning indicator on the given content, not just one. The short route
    // below performs the identical service call.
    @RestApiMethod( validStartingFromVersion = RestApiVersion.V3_5 )
    @ResponseStatus( HttpStatus.NO_CONTENT )
    @RequestMapping( value = "/contentType/{contentType}/contentLuid/{contentLuid}",
                        method = RequestMethod.DELETE )
    @Instrumented( "api.rest.deleteDataQualityWarnings" )
    public void deleteDataQualityWarnings( @RestApiVersionParam  RestApiVersion apiVersion,
                                                      IAuthenticatedUser authUser,
                                                      @PathVariable( ) final String contentType,
                                                      @PathVariable( ) final  String contentLuid )
    {
        m_restApiDataQualityAppService.deleteDataQualityIndicators( authUser, contentType, contentLuid, CATEGORY );
    }

    // Short-form alias of deleteDataQualityWarnings; both pass the same arguments to
    // deleteDataQualityIndicators.
    @RestApiMethod( validStartingFromVersion = RestApiVersion.V3_5 )
    @ResponseStatus( HttpStatus.NO_CONTENT )
    @RequestMapping( value = "/{contentType}/{contentLuid}",
                        method = RequestMethod.DELETE )
    @Instrumented( "api.rest.deleteAllDataQualityWarnings" )
    public void deleteAllDataQualityWarnings( @RestApiVersionParam final RestApiVersion apiVersion,
                                              IAuthenticatedUser authUser,
                                              @PathVariable( ) final String contentType,
                                              @PathVariable( ) final String contentLuid )
    {
        m_restApiDataQualityAppService.deleteDataQualityIndicators( authUser, contentType, contentLuid, CATEGORY );
    }

    // Available only from V3_12 and takes the content list from a DELETE body. Spring prefers the
    // literal /batchDelete over the /{dataQualityWarningLuid} DELETE pattern, so a request to
    // /batchDelete always lands here.
    @RestApiMethod( validStartingFromVersion = RestApiVersion.V3_12 )
    @ResponseStatus( HttpStatus.NO_CONTENT )
    @RequestMapping( value = "/batchDelete",
                        method = RequestMethod.DELETE )
    @Instrumented( "api.rest.batchDeleteDataQualityWarnings" )
    public void batchDeleteDataQualityWarnings( @RestApiVersionParam final RestApiVersion apiVersion,
                                                IAuthenticatedUser authUser,
                                                @RequestBody final TsRequest tsRequest )
    {
        m_restApiDataQualityAppService.batchDeleteDataQualityIndicators( authUser, tsRequest.getContentList(), CATEGORY );
    }

    // Copies the four fields of the request's warning into the indicator type the service expects.
    // The boolean getters are named isIsActive and isIsSevere, and the severe flag becomes
    // elevated.
    private DataQualityIndicatorType createIndicatorType( final DataQualityWarningType warningType )
    {
        final DataQualityIndicatorType indicatorType = new DataQualityIndicatorType();
        indicatorType.setType( warningType.getType() );
        indicatorType.setMessage( warningType.getMessage() );
        indicatorType.setActive( warningType.isIsActive() );
        // Severity is carried as elevated. For example, a warning sent with isSevere true and
        // isActive false produces an indicator with elevated true and active false.
        indicatorType.setElevated( warningType.isIsSevere() );

        return indicatorType;
    }

}
