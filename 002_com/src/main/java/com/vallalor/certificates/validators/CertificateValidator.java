package com.vallalor.certificates.validators;

import com.vallalor.certificates.validation.exceptions.ValidationException;

import java.security.cert.X509Certificate;

/** A rule a certificate must meet. */
public interface CertificateValidator {

    void validate(X509Certificate certificate) throws ValidationException;
}
