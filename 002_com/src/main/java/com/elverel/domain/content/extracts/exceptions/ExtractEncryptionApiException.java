/*
 * Domain exception for extract encryption API errors; both constructors pass an error code to
 * DomainException, and the second also passes log details.
 */
package com.elverel.domain.content.extracts.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class ExtractEncryptionApiException extends DomainException {

    public ExtractEncryptionApiException(IErrorCode errorCode){
        super(errorCode);
    }

    public ExtractEncryptionApiException(IErrorCode errorCode, String logDetails){
        super(errorCode, logDetails);
    }
}
