/*
 * Contract for the two-step file upload: initiate a session to get its id, then append streamed
 * content to that session.
 */
package com.elverel.api.rest.fileupload;

import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.InputStream;

public interface IRestApiFileUploadAppService {
    TsResponse appendFileUpload(IAuthenticatedUser authUser, String uploadSessionId, InputStream uploadInputStream) throws Exception;

    TsResponse initiateFileUpload(IAuthenticatedUser authUser);
}
