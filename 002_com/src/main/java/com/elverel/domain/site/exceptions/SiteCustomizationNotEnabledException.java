/*
 * DomainException subtype named for site customization being off; it keeps nothing beyond the
 * error code and message it forwards.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class SiteCustomizationNotEnabledException extends DomainException {

    public SiteCustomizationNotEnabledException(IErrorCode error, String message) {
        super(error, message);
    }
}
