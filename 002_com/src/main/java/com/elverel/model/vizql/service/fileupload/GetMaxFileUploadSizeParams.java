/*
 * Holds only the caller; a null user makes the size query fail with status 500.
 */
package com.elverel.model.vizql.service.fileupload;

import com.elverel.domain.user.IAuthenticatedUser;

public class GetMaxFileUploadSizeParams {
    public final IAuthenticatedUser user;

    public GetMaxFileUploadSizeParams(IAuthenticatedUser user) {
        this.user = user;
    }
}
