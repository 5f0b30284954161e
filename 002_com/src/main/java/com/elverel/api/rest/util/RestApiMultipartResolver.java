package com.elverel.api.rest.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * Parses the multipart bodies of REST API requests (a request payload part plus a file part)
 * with Commons FileUpload, so that handlers can take them as {@code @RequestPart} arguments.
 * A multipart body is parsed whatever the method: appending to a file upload is a PUT
 * ({@code RestApiFileUploadController.appendFileUpload}).
 */
@Component
public class RestApiMultipartResolver extends CommonsMultipartResolver {

    @Override
    public boolean isMultipart(HttpServletRequest request) {
        final String contentType = request.getContentType();
        return contentType != null && contentType.toLowerCase(java.util.Locale.ROOT).startsWith("multipart/");
    }
}
