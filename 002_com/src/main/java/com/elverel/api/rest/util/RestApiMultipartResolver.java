package com.elverel.api.rest.util;

import org.springframework.stereotype.Component;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * Parses the multipart bodies of REST API requests (a request payload part plus a file part)
 * with Commons FileUpload, so that handlers can take them as {@code @RequestPart} arguments.
 * Appending to a file upload is a PUT ({@code RestApiFileUploadController.appendFileUpload}).
 */
@Component
public class RestApiMultipartResolver extends CommonsMultipartResolver {

    public RestApiMultipartResolver() {
        setSupportedMethods("POST", "PUT");
    }
}
