package com.elverel.domain.content.sharing;

import java.util.Date;

/**
 * POJO class responsible for holding info on shared actions.
 */
public class ShareActionWithContent {

    /**
     * A mutable holder in which everything except the name and the friendly name is fixed at
     * construction.
     */
    private int m_shareActionId;
    private String m_message;
    /**
     * The caller's Date instance is kept, and getCreatedAt returns that same instance, so a change
     * made through either side is seen by both.
     */
    private Date m_createdAt;
    private int m_sharerId;
    private boolean m_isSharerDeleted;
    private String m_name;
    private String m_friendlyName;
    private int m_contentId;
    private String m_contentType;
    /**
     * Boxed and may be null, so callers that unbox it must check for null first.
     */
    private Integer m_underhoodCustomizedViewId;
    private boolean m_isShareActivityIconVisible;

    /**
     * Constructor
     * @param shareActionId shareActionId
     * @param message message associated with this share
     * @param createdAt date/time of most recent action
     * @param sharerId Id of the user who shared a content
     * @param isSharerDeleted whether the sharer has been deleted
     * @param contentId Id of the content that has been shared
     * @param contentType Type of the content that has been shared
     * @param underhoodCustomizedViewId Id of the underhood customized view
     * @param isShareActivityIconVisible whether the share activity icon is visible
     */
    public ShareActionWithContent(int shareActionId, String message, Date createdAt, int sharerId, boolean isSharerDeleted, int contentId, 
                  String contentType, Integer underhoodCustomizedViewId, boolean isShareActivityIconVisible) {
        // The name and the friendly name are not constructor arguments, so they stay null until
        // setName and setFriendlyName are called.
        m_shareActionId = shareActionId;
        m_message = message;
        m_createdAt = createdAt;
        m_sharerId = sharerId;
        m_isSharerDeleted = isSharerDeleted;
        m_contentId = contentId;
        m_contentType = contentType;
        m_underhoodCustomizedViewId = underhoodCustomizedViewId;
        m_isShareActivityIconVisible = isShareActivityIconVisible;
    }

    /**
     * Get the name of the content that has been shared
     * @return name of the content
     */
    public String getName() {
        return m_name;
    }
    
    /**
     * Set the name of the content that has been shared
     * @param name of the content
     */
    public void setName(String name) {
        m_name = name;
    }

    /**
     * Get the friendly name of the content that has been shared
     * @return friendly name of the content
     */
    public String getFriendlyName() {
        return m_friendlyName;
    }

    /**
     * Set the friendly name of the content that has been shared
     * @param friendlyName friendly name of the content
     */
    public void setFriendlyName(String friendlyName) {
        m_friendlyName = friendlyName;
    }

    /**
     * Getter
     * @return shareActionId
     */
    public int getShareActionId() {
        return m_shareActionId;
    }

    /**
     * Getter
     * @return message
     */
    public String getMessage() {
        return m_message;
    }

    /**
     * Getter
     * @return DateTime of most recent action
     */
    public Date getCreatedAt() {
        return m_createdAt;
    }

    /**
     * Getter
     * @return Id of the sharer
     */
    public int getSharerId() {
        return m_sharerId;
    }

    /**
     * Getter
     * @return True if the sharer has been deleted
     */
    public boolean getWasSharerDeleted() {
        return m_isSharerDeleted;
    }

    /**
     * Getter
     * @return Id of the content that has been shared
     */
    public int getContentId() {
        return m_contentId;
    }

    /**
     * Getter
     * @return Type of the content that has been shared
     */
    public String getContentType() {
        return m_contentType;
    }

    /**
     * Getter
     * @return The Id of the underhood customized view
     */
    public Integer getUnderhoodCustomizedViewId() {
        return m_underhoodCustomizedViewId;
    }

    /**
     * Getter
     * @return True if this customized view should be visible in the shared activity icon, false otherwise
     */
    public boolean isShareActivityIconVisible() {
        return m_isShareActivityIconVisible;
    }
}
