/*
 * Contract for fetching a workbook as a local File, either by actor and site or by user, workbook
 * and request URL.
 */
package com.elverel.domain.broadcast.servicehooks;

import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.util.UUID;

public interface IBroadcastWorkbookDownloader {
    File downloadWorkbook (IActor actor, UUID siteLuid);

    File downloadWorkbook(IAuthenticatedUser user, UUID workbookLuid, String requestUrl);
}
