package com.vallalor.certificates.validators;

import com.vallalor.certificates.validation.exceptions.ValidationException;

import java.security.Key;

/** A rule a key (a certificate's public key, or a private key) must meet. */
public interface KeyValidator {

    void validate(Key key) throws ValidationException;
}
