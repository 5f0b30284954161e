/*
 * Presents a favorite as strings for the web client. Ids become decimal strings, nullable numbers
 * become "" when absent, and timestamps are formatted as ISO 8601. The navigation id is supplied
 * separately from the favorite, so getObjectId and getObjectIdForFavoriting can return different
 * values for the same target.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.api.webclient.impl.WebClientAppUtils;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.user.IFavorite;

public class FavoriteViewModel
{
    public FavoriteViewModel(IFavorite favorite, Integer objectIdForNavigation){
        m_favorite = favorite;
        m_objectIdForNavigation = objectIdForNavigation;
    }

    public String getId(){
        return Integer.toString(m_favorite.getId());
    }

    public String getObjectLuid(){
        return m_favorite.getTargetLuid();
    }

    public String getObjectType(){
        // The favorite's type is converted to a string, then mapped by WebClientAppUtils to the
        // content type name sent to the client.
        return WebClientAppUtils.getContentTypeString(m_favorite.getType().toString());
    }

    public String getObjectId(){
        // A null navigation id gives "" rather than null, so the client always receives a string.
        return m_objectIdForNavigation == null ? "" : Integer.toString(m_objectIdForNavigation);
    }

    public String getObjectIdForFavoriting(){
        // Unlike getObjectId, this uses the target id stored on the favorite itself.
        return Integer.toString(m_favorite.getTargetId());
    }

    public String getObjectName(){
        return m_favorite.getTargetName();
    }

    public String getObjectOwnerId(){
        // A missing owner id becomes "". Otherwise, for example, 42 becomes "42".
        return m_favorite.getTargetOwnerId() == null ? "" : Integer.toString(m_favorite.getTargetOwnerId());
    }

    public String getObjectOwnerName(){
        return m_favorite.getTargetOwnerName();
    }

    public String getObjectProjectId(){
        return m_favorite.getParentProjectId() == null ? "" : Integer.toString(m_favorite.getParentProjectId());
    }

    public String getObjectProjectName(){
        return m_favorite.getParentProjectName();
    }

    public String getObjectUpdatedAt(){
        return TimeFormats.ISO8601.formatDate(m_favorite.getTargetUpdatedAt());
    }

    public String getPosition() {
        // A null position becomes "", and position 2 becomes "2".
        return m_favorite.getPosition() == null ? "" : Integer.toString(m_favorite.getPosition());
    }

    public String getDateAdded(){
        return TimeFormats.ISO8601.formatDate(m_favorite.getDateAdded());
    }

    final IFavorite m_favorite;
    private final Integer m_objectIdForNavigation;
}
