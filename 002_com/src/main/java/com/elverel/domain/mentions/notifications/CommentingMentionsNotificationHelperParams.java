/*
 * An immutable value holder that carries everything one mention notification needs: shared
 * services (localized strings, app config, user service), the recipient and site, view and
 * workbook details, the rendered comment text, its creation time, and optional image files.
 * CommentingMentionsNotificationHelperFactory fills it in, and the helper reads it through the
 * getters.
 */
package com.elverel.domain.mentions.notifications;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;

import java.io.File;

public class CommentingMentionsNotificationHelperParams {
    private final ILocalizedStrings m_localizedStrings;
    private final IAppConfig m_app;
    private final IUserService m_userService;
    private final IUser m_user;
    private final ISite m_site;
    /**
     * The factory fills this with the comment author's friendly name.
     */
    private final String m_callingUserFriendlyName;
    private final String m_viewName;
    private final String m_sheetId;
    private final String m_workbookName;
    private final String m_workbookUrl;
    /**
     * This holds text whose mention ids have already been replaced with friendly names, not the
     * raw comment text.
     */
    private final String m_commentText;
    /**
     * The value is passed through from IComment.getCreatedAt unchanged.
     */
    private final long m_commentCreatedAt;
    /**
     * Either image file may be null. MentionEmailSender passes a null thumbnail when generating it
     * fails, and a null snapshot when the comment has no snapshot attachment.
     */
    private final File m_viewThumbnail;
    private final File m_viewSnapshotImage;


    public CommentingMentionsNotificationHelperParams(final String callingUserFriendlyName,
            final ILocalizedStrings localizedStrings,
            final IAppConfig app,
            final IUserService userService,
            final IUser user, final ISite site,
            final String viewName, final String sheetId, final String workbookName,
            final String workbookUrl, final String commentText, final long commentCreatedAt,
            final File viewThumbnail, final File viewSnapshotImage) {

        m_callingUserFriendlyName = callingUserFriendlyName;

        m_localizedStrings = localizedStrings;
        m_app = app;
        m_user = user;
        m_site = site;
        m_userService = userService;
        m_viewName = viewName;
        m_sheetId = sheetId;
        m_workbookName = workbookName;
        m_workbookUrl = workbookUrl;
        m_commentText = commentText;
        m_commentCreatedAt = commentCreatedAt;
        m_viewThumbnail = viewThumbnail;
        m_viewSnapshotImage = viewSnapshotImage;
    }

    public ILocalizedStrings getLocalizedStrings() {
        return m_localizedStrings;
    }
    public IAppConfig getAppConfig() {
        return m_app;
    }
    public String getCallingUserFriendlyName() {
        return m_callingUserFriendlyName;
    }
    public IUserService getUserService() {
        return m_userService;
    }
    public IUser getUser() {
        return m_user;
    }
    public ISite getSite() {
        return m_site;
    }
    public String getCommentText() {
        return m_commentText;
    }
    /**
     * Returns the stored creation time, the same value the constructor received as
     * commentCreatedAt.
     */
    public long getCommentCreateAt() {
        return m_commentCreatedAt;
    }
    public String getViewName() {
        return m_viewName;
    }
    public String getSheetId() {
        return m_sheetId;
    }
    public String getWorkbookName() {
        return m_workbookName;
    }
    public String getWorkbookUrl() {
        return m_workbookUrl;
    }
    public File getViewThumbnail() {
        return m_viewThumbnail;
    }
    public File getViewSnapshotImage() { return m_viewSnapshotImage; }
}
