package com.elverel.domain.containerservice.sitesettings;

// Represents a site setting which an operation may require to be enabled.
public enum RequiredSiteSetting {
    /**
     * NONE means no setting is required, so no lookup is made.
     */
    NONE ,
    PERSONAL_SPACE
}
