/*
 * Holds the caller and the upload id. Cancel deletes the upload that matches both the owner and
 * the id.
 */
package com.elverel.model.vizql.service.fileupload;

import com.elverel.domain.user.IAuthenticatedUser;

public class CancelFileUploadParams {
    public final IAuthenticatedUser user;
    public final String uploadId;

    public CancelFileUploadParams(IAuthenticatedUser user, String uploadId) {
        this.user = user;
        this.uploadId = uploadId;
    }

}
