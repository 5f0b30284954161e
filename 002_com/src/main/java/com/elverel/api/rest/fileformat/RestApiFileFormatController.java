/*
 * Exposes the workbook downgrade-info endpoint, answering GET
 * /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}/downgradeInfo in XML or JSON with UTF-8.
 * The handler passes the authenticated user, workbook LUID and required productVersion to the file
 * format app service, then wraps the result with the request's API version. Error mapping happens
 * in the app service, so this class does nothing beyond delegation and logging.
 */
package com.elverel.api.rest.fileformat;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for managing the tableau server REST File Format API.
 */
@ApiRegistry(teamAlias = "ssasContentManagement")
@RestController
@RequestMapping(value = "/{apiVersion}/sites/{siteLuid}/workbooks", produces = {MediaType.APPLICATION_XML_VALUE + ";charset=utf-8", MediaType.APPLICATION_JSON_VALUE + ";charset=utf-8"})
public class RestApiFileFormatController {
    // The app service performs the lookup and turns domain errors into REST exceptions.
    private final IRestApiFileFormatAppService m_appService;
    private final Logger m_logger = LoggerFactory.getLogger(RestApiFileFormatController.class);

    @Autowired
    public RestApiFileFormatController(IRestApiFileFormatAppService appService) throws Exception {
        m_appService = appService;
    }

    // Only logs that the controller is ready; Spring calls it once, after construction and
    // injection.
    @PostConstruct
    public void setUp() throws InterruptedException {
        m_logger.info("REST API: FileFormat Controller initialized");
    }

    // The endpoint is accepted only from API version 3.5 onward.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_5)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{workbookLuid}/downgradeInfo", method = RequestMethod.GET)
    @Instrumented("api.rest.getWorkbookDegradations")
    public IRestApiResponse getWorkbookDegradations(@RestApiVersionParam RestApiVersion apiVersion,
                                                    IAuthenticatedUser authUser,
                                                    @PathVariable String workbookLuid,
                                                    @RequestParam(value = "productVersion", required = true) String productVersion
    ) {
        // A missing productVersion never reaches here, since the parameter is marked required and
        // Spring rejects such a request before invoking this method.
        TsResponse retVal = m_appService.getWorkbookDegradations(authUser, workbookLuid, productVersion);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, retVal);
    }
}
