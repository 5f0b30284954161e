/*
 * Holds the outcome of IDatasourceService.precheckDatasource: a warning given as localizable
 * details, and flags for whether the datasource can be published, needs an extract and needs
 * credentials. The class has no setters, so values change only through the constructor.
 */
package com.elverel.domain.content;

import com.elverel.domain.LocalizableStringDetails;

public class DatasourcePrecheckResultData {

    private LocalizableStringDetails m_warningMessageDetails;

    private boolean m_publishable;

    private boolean m_extractRequired;

    private boolean m_credentialsRequired;

    /**
     * The three booleans are positional: publishable, then extractRequired, then
     * credentialsRequired. Swapped arguments still compile.
     */
    public DatasourcePrecheckResultData(LocalizableStringDetails warningMessageDetails,
                                        boolean publishable,
                                        boolean extractRequired,
                                        boolean credentialsRequired) {
        m_warningMessageDetails = warningMessageDetails;
        m_publishable = publishable;
        m_extractRequired = extractRequired;
        m_credentialsRequired = credentialsRequired;
    }

    public LocalizableStringDetails getWarningMessageDetails() {
        return m_warningMessageDetails;
    }

    public boolean isPublishable() {
        return m_publishable;
    }

    public boolean isExtractRequired() {
        return m_extractRequired;
    }

    public boolean isCredentialsRequired() {
        return m_credentialsRequired;
    }
}
