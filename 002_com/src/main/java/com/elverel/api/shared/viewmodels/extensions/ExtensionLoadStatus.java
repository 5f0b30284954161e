/*
 * Lists the outcomes of checking whether an extension may load and turns the validation service's
 * status into one of them; JSON carries each constant's string value rather than its name.
 */
package com.elverel.api.shared.viewmodels.extensions;

import com.fasterxml.jackson.annotation.JsonValue;
import com.vallalor.extensions.grpc.interfaces.validation.IExtensionsValidationService;

public enum ExtensionLoadStatus {
    DISABLED_ON_SERVER("disabledOnServer"),
    BLOCKED_BY_SERVER("blockedByServer"),
    DISABLED_ON_SITE("disabledOnSite"),
    NOT_IN_SITE_SAFE_LIST("notInSafeList"),
    VIOLATES_SAFE_LIST_PERMISSION("safeListViolation"),
    PROMPT_USER("promptUser"),
    LOAD("load"),
    ERROR("error");

    private final String m_value;

    ExtensionLoadStatus(String value) {
       m_value = value;
    }

    @JsonValue
    public String getValue() {
       return m_value;
    }

    /**
     * Maps each validation status to the constant of the same name. Any status not listed falls to
     * ERROR, and a null argument throws NullPointerException from the switch.
     */
    public static ExtensionLoadStatus convert(IExtensionsValidationService.ExtensionsValidationStatus validation) {
        switch (validation) {
           case DISABLED_ON_SERVER:
              return ExtensionLoadStatus.DISABLED_ON_SERVER;
           case BLOCKED_BY_SERVER:
              return ExtensionLoadStatus.BLOCKED_BY_SERVER;
           case DISABLED_ON_SITE:
              return ExtensionLoadStatus.DISABLED_ON_SITE;
           case NOT_IN_SITE_SAFE_LIST:
              return ExtensionLoadStatus.NOT_IN_SITE_SAFE_LIST;
           case VIOLATES_SAFE_LIST_PERMISSION:
              return ExtensionLoadStatus.VIOLATES_SAFE_LIST_PERMISSION;
           case PROMPT_USER:
              return ExtensionLoadStatus.PROMPT_USER;
           case LOAD:
              return ExtensionLoadStatus.LOAD;
           default:
              return ExtensionLoadStatus.ERROR;
        }
    }
}
