/*
 * Holds what a descriptor check found and is compared by value, so two results with the same
 * entity id and the same messages in the same order are equal. ValidationMessage pairs a kind with
 * its text. Its Kind falls back to INVALID for names it lacks only when read by a mapper with
 * unknown-enum defaults turned on, as the site SAML client's mapper is.
 */
package com.elverel.sitesaml.shared.model;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * What the site SAML service found when it checked an IdP's entity descriptor: the IdP's entity
 * id and the problems, each of a kind.
 */
public class EntityDescriptorValidationResult {
    private String identityProviderEntityId;
    /**
     * Starts empty, so a result whose JSON leaves out this field has an empty list rather than
     * null.
     */
    private List<ValidationMessage> validationMessages = new ArrayList<>();

    public String getIdentityProviderEntityId() {
        return identityProviderEntityId;
    }

    public List<ValidationMessage> getValidationMessages() {
        // Returns the live list, so any change a caller makes alters this result's equals and
        // hashCode.
        return validationMessages;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EntityDescriptorValidationResult)) {
            return false;
        }
        EntityDescriptorValidationResult that = (EntityDescriptorValidationResult) o;
        // List equality is ordered: messages [A, B] and [B, A] make two results unequal.
        return Objects.equals(identityProviderEntityId, that.identityProviderEntityId)
                && Objects.equals(validationMessages, that.validationMessages);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identityProviderEntityId, validationMessages);
    }

    public static class ValidationMessage {
        /**
         * Kinds this server treats specially; any other kind reads as INVALID.
         */
        public enum Kind {
            INSECURE_ENDPOINT,
            LOGOUT_NOT_SUPPORTED,
            @JsonEnumDefaultValue
            INVALID
        }

        private Kind kind;
        private String message;

        public Kind getKind() {
            return kind;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ValidationMessage)) {
                return false;
            }
            ValidationMessage that = (ValidationMessage) o;
            return kind == that.kind && Objects.equals(message, that.message);
        }

        @Override
        public int hashCode() {
            return Objects.hash(kind, message);
        }
    }
}
