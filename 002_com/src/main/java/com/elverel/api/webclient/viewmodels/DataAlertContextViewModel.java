/*
 * Describes the view a data alert targets, pairing the alert with a path supplied by the caller.
 * The id is the alert's integer target id as a string, and getType classifies the view from two
 * alert flags.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.api.webclient.impl.AssociatedContent;
import com.elverel.domain.content.dataalerts.IDataAlert;

public class DataAlertContextViewModel {
    private final IDataAlert m_dataAlert;
    private final String m_targetPath;

    public DataAlertContextViewModel(IDataAlert dataAlert, String targetPath) {
        m_dataAlert = dataAlert;
        m_targetPath = targetPath;
    }

    /**
     * With a customized-view owner id, a modified view gives HIDDEN_VIEW and an unmodified one
     * gives CUSTOMIZED_VIEW; with no owner id the modified flag is ignored and VIEW results.
     */
    public String getType() {
        if (m_dataAlert.getCustomizedViewOwnerId() != null) {
            if (m_dataAlert.getIsModifiedView()) {
                return AssociatedContent.AssociatedContentType.HIDDEN_VIEW.toString();
            } else {
                return AssociatedContent.AssociatedContentType.CUSTOMIZED_VIEW.toString();
            }
        } else {
            return AssociatedContent.AssociatedContentType.VIEW.toString();
        }
    }

    public String getId() {
        return Integer.toString(m_dataAlert.getTargetId());
    }

    public String getName() {
        return m_dataAlert.getTargetName();
    }

    public String getPath() {
        return m_targetPath;
    }

    public boolean getIsViewModified() {
        return m_dataAlert.getIsModifiedView();
    }

    public String getTargetUrlId() {
        return m_dataAlert.getTargetUrlId();
    }
}
