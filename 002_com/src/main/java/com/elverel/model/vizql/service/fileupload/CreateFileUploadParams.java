/*
 * Holds the caller and the declared total size, which create checks against the byte limit before
 * any upload exists.
 */
package com.elverel.model.vizql.service.fileupload;

import com.elverel.domain.user.IAuthenticatedUser;

public class CreateFileUploadParams {
    public final IAuthenticatedUser user;
    public final long totalFileSize;

    public CreateFileUploadParams(IAuthenticatedUser user, long totalFileSize) {
        this.user = user;
        this.totalFileSize = totalFileSize;
    }
}
