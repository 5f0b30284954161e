/*
 * Presents a stored favorite and the searchable content it points at as one IFavorite. The
 * Favorite supplies the id, site, type, owner, target id, position and date added. The searchable
 * content supplies the target's title, luid, owner, project and modified time. Optional target
 * details are read by casting the content to a field-set interface and catching ClassCastException
 * when the content lacks that set. That case yields null, or an empty string for the project name.
 */
package com.elverel.domain.collections;

import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.ISearchableView;
import com.vallalor.voltron.types.fieldsets.IModifiedContent;
import com.vallalor.voltron.types.fieldsets.IOwnedContent;
import com.vallalor.voltron.types.fieldsets.IParentProjectContent;
import com.vallalor.voltron.types.fieldsets.IUseTableauIdentifiers;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IFavorite;

import java.util.Date;

public class SearchFavorite implements IFavorite {

    /**
     * Both fields are set once in the constructor and never null-checked, so a null argument only
     * shows up later as a NullPointerException from the getters that read it.
     */
    private Favorite m_favorite;
    private ISearchableContent m_searchableContent;

    public SearchFavorite( Favorite favorite, ISearchableContent searchableContent ){
        m_favorite = favorite;
        m_searchableContent = searchableContent;
    }

    @Override
    public int getId() {
        return m_favorite.getId();
    }

    @Override
    public int getSiteId() {
        return m_favorite.getSiteId();
    }

    @Override
    public ContentType getType() {
        return m_favorite.getType();
    }

    @Override
    public int getOwnerId() {
        return m_favorite.getOwnerId();
    }

    @Override
    public int getTargetId() {
        return m_favorite.getTargetId();
    }

    @Override
    public String getTargetLuid() {
        try {
            // A null m_searchableContent passes the cast and then throws NullPointerException,
            // which this catch does not handle.
            return ((IUseTableauIdentifiers) m_searchableContent).getLuid();
        } catch (ClassCastException e){
            // The type of the content does not have a Luid
            return null;
        }
    }

    @Override
    public String getTargetName() {
        return m_searchableContent.getTitle();
    }

    @Override
    public String getTargetOwnerName() {
        try {
            return ((IOwnedContent) m_searchableContent).getOwnerName();
        } catch (ClassCastException e){
            // The type of the content does not have an Owner
            return null;
        }
    }

    @Override
    public Integer getTargetOwnerId() {
        try {
            IOwnedContent ownedContent = ((IOwnedContent) m_searchableContent);
            // A null owner id stays null instead of being unboxed, and a present one is narrowed
            // to int through intValue.
            return ownedContent.getOwnerId() == null ? null : ownedContent.getOwnerId().intValue();
        } catch (ClassCastException e){
            // The type of the content does not have an Owner
            return null;
        }
    }

    @Override
    public String getParentProjectName() {
        try {
            // The project name comes from ISearchableView, while getParentProjectId below uses
            // IParentProjectContent, so content can support one without the other.
            return ((ISearchableView) m_searchableContent).getProjectName();
        } catch (ClassCastException e){
            // The type of the content does not have a parentProjectName
            return "";
        }
    }

    @Override
    public Integer getParentProjectId() {
        try {
            IParentProjectContent parentProjectContent = ((IParentProjectContent) m_searchableContent);
            // getParentProjectId is called twice, once for the null test and once for the value,
            // so both reads must agree.
            return parentProjectContent.getParentProjectId() == null ? null : parentProjectContent.getParentProjectId().intValue();
        } catch (ClassCastException e){
            // The type of the content does not have a Parent Project Id
            return null;
        }
    }

    @Override
    public Date getTargetUpdatedAt() {
        try {
            IModifiedContent modifiedContent = ((IModifiedContent) m_searchableContent);
            // The modified time is converted through its Instant into a java.util.Date, keeping
            // the same moment; a null time stays null.
            return modifiedContent.getModifiedTime() == null ? null : Date.from(modifiedContent.getModifiedTime().toInstant());
        } catch (ClassCastException e){
            // The type of the content does not have a ModifiedTime
            return null;
        }
    }

    @Override
    public Integer getPosition() {
        // Position and date added come straight from the stored favorite and do not depend on the
        // searchable content.
        return m_favorite.getPosition();
    }

    @Override
    public Date getDateAdded() {
        return m_favorite.getDateAdded();
    }
}
