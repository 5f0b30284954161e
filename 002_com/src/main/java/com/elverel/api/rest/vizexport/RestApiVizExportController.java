/*
 * Serves GET endpoints under a site's view path that export the view as an image or as a PDF. Each
 * handler passes the signed-in user, the view id, the request language and the export properties
 * resolved from the request to the app service, which returns a finished file. The private send
 * method then opens that file and streams it into the servlet response with the content type of
 * the export type. The method annotations mark the image export valid from API version 2.5 and the
 * PDF export from 2.8.
 */
package com.elverel.api.rest.vizexport;

import com.elverel.api.rest.util.ExportUtils;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.vizexport.services.VizExportRestApiAppService;
import com.elverel.api.rest.vizexport.util.ExportTypeExtensionsHelper;
import com.elverel.api.rest.vizexport.util.ExportTypeExtensionsHelper.RestApiExportType;
import com.elverel.api.rest.vizexport.util.RestApiImageParams;
import com.elverel.api.rest.vizexport.util.RestApiImageProperties;
import com.elverel.api.rest.vizexport.util.RestApiPdfParam;
import com.elverel.api.rest.vizexport.util.RestApiPdfProperties;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST API exports of a view as an image or a PDF (VizExportRestApiAppService, with the parameters the image and PDF
 * resolvers of RestApiConfig read); the exported file is streamed back.
 */
@RestController
@RequestMapping(value = "/{apiVersion}/sites/{siteLuid}/views/{viewLuid}")
public class RestApiVizExportController {

    private final VizExportRestApiAppService m_appService;

    @Autowired
    public RestApiVizExportController(VizExportRestApiAppService appService) {
        m_appService = appService;
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_5)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/image", method = RequestMethod.GET)
    @Instrumented("api.rest.getViewImage")
    public void getViewImage(@RestApiVersionParam RestApiVersion apiVersion, @LanguageCodeParam LanguageCode language,
            IAuthenticatedUser authUser, @RestApiImageParams RestApiImageProperties properties, @PathVariable String viewLuid,
            HttpServletResponse response) throws IOException {
        // The service builds the whole export file before anything is written, so if it throws,
        // send never runs and no body is streamed.
        send(m_appService.getViewImage(authUser, viewLuid, language, properties), RestApiExportType.IMAGE, response);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_8)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/pdf", method = RequestMethod.GET)
    @Instrumented("api.rest.getViewPdf")
    public void getViewPdf(@RestApiVersionParam RestApiVersion apiVersion, @LanguageCodeParam LanguageCode language,
            IAuthenticatedUser authUser, @RestApiPdfParam RestApiPdfProperties properties, @PathVariable String viewLuid,
            HttpServletResponse response) throws IOException {
        send(m_appService.getViewPdf(authUser, viewLuid, language, properties), RestApiExportType.PDF, response);
    }

    /**
     * The try-with-resources block closes the file stream whether sendStreamToResponse returns or
     * throws, so the file handle is released either way. A file that cannot be opened makes
     * FileInputStream throw an IOException before any bytes reach the response.
     */
    private static void send(File file, RestApiExportType type, HttpServletResponse response) throws IOException {
        try (InputStream inputStream = new FileInputStream(file)) {
            // The content type comes from the export type, so the IMAGE and PDF handlers share
            // this one path and differ only in that type.
            ExportUtils.sendStreamToResponse(inputStream, ExportTypeExtensionsHelper.getContentType(type), response);
        }
    }
}
