/*
 * DomainException subtype named for a denied site logo update; it keeps nothing beyond the error
 * code and message it forwards.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class SiteLogoUpdatePermissionDeniedException extends DomainException {

    public SiteLogoUpdatePermissionDeniedException(IErrorCode error, String message) {
        super(error, message);
    }
}
