package com.elverel.automatedinsights.python.process;

import com.vallalor.utils.PasswordGenerator;

import org.springframework.stereotype.Component;

/**
 * A service for generating passwords.
 */
@Component
public class PasswordGeneratorService {
    /**
     * Generate a password.
     * @return a generated password
     */
    public String generatePassword() {
        // A Spring component around the static generator, so password creation can be injected
        // wherever a component needs it.
        return PasswordGenerator.generatePassword();
    }
}
