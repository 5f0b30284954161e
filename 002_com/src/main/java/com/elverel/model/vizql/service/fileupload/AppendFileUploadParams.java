/*
 * Holds the caller, the id of an existing upload, and the chunk stream that the append operation
 * adds to that upload.
 */
package com.elverel.model.vizql.service.fileupload;

import com.elverel.domain.user.IAuthenticatedUser;

import java.io.InputStream;

public class AppendFileUploadParams {
    public final IAuthenticatedUser user;
    public final String uploadId;
    public final InputStream contents;

    public AppendFileUploadParams(IAuthenticatedUser user, String uploadId, InputStream contents) {
        this.user = user;
        this.uploadId = uploadId;
        this.contents = contents;
    }

}
