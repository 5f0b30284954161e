/*
 * Gives getSite's answer a concrete type whose record is the parsed Site; status and error
 * handling come from Response.
 */
package com.vallalor.zeus.message.site;

import com.vallalor.zeus.domain.ZeusError;
import com.vallalor.zeus.domain.site.Site;
import com.vallalor.zeus.message.Response;

import java.util.List;

import org.springframework.http.HttpStatus;

public final class GetSiteResponse extends Response<Site> {

    public GetSiteResponse(HttpStatus httpStatus, Site site, List<ZeusError> errors) {
        super(httpStatus, site, errors);
    }
}
