package com.vallalor.modules.dataquality.subscriptions;

import java.net.URI;

/**
 * A data quality warning on content upstream of a subscribed view or workbook. The message, the
 * asset's link and its name are null when the recipient may not see them.
 */
public final class Warning {
    private final boolean m_severe;
    private final String m_warningType;
    private final String m_message;
    private final URI m_assetUrl;
    private final String m_assetName;

    public Warning(boolean severe, String warningType, String message, URI assetUrl, String assetName) {
        m_severe = severe;
        m_warningType = warningType;
        m_message = message;
        m_assetUrl = assetUrl;
        m_assetName = assetName;
    }

    public boolean isSevere() {
        return m_severe;
    }

    public String getWarningType() {
        return m_warningType;
    }

    public String getMessage() {
        return m_message;
    }

    public URI getAssetUrl() {
        return m_assetUrl;
    }

    public String getAssetName() {
        return m_assetName;
    }
}
