/*
 * Adapts a client-side favorite record to IFavorite, converting its string site, owner and content
 * ids to ints and its long position to an Integer. The content type is parsed once in the
 * constructor, while the id getters validate and parse on each call. The getters for target owner,
 * parent project and update time throw NotImplementedException.
 */
package com.elverel.domain.collections;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IFavorite;

import java.util.Date;

import org.apache.commons.lang.NotImplementedException;

/**
 * Implementation of {@link com.elverel.domain.user.IFavorite} that is backed by a
 * {@link com.vallalor.collections.client.data.Favorite} object.
 */
public class Favorite implements IFavorite {
    private com.vallalor.collections.client.data.Favorite m_favorite;
    // Content type is resolved once, at construction.
    private final ContentType m_type;

    public Favorite(com.vallalor.collections.client.data.Favorite favorite) {
        m_favorite = favorite;
        // getContentType is read immediately, so a null favorite fails here with
        // NullPointerException.
        m_type = ContentType.fromString(favorite.getContentType());
    }

    @Override
    public int getId() {
        // intValue narrows without a range check, unlike getPosition, whose toIntExact throws on
        // overflow.
        return m_favorite.getId().intValue();
    }

    @Override
    public int getSiteId() {
        // A missing site id throws IllegalArgumentException with this message; a non-numeric
        // string instead makes parseInt throw NumberFormatException, while "12" gives 12.
        Preconditions.checkArgument(m_favorite.getSiteId() != null, "Site id cannot be null");
        return Integer.parseInt(m_favorite.getSiteId());
    }

    @Override
    public ContentType getType() {
        return m_type;
    }

    @Override
    public int getOwnerId() {
        Preconditions.checkArgument(m_favorite.getOwnerId() != null, "Owner id cannot be null");
        return Integer.parseInt(m_favorite.getOwnerId());
    }

    @Override
    public int getTargetId() {
        Preconditions.checkArgument(m_favorite.getContentId() != null, "Content id cannot be null");
        return Integer.parseInt(m_favorite.getContentId());
    }

    @Override
    public String getTargetLuid() {
        // Returns null for every favorite; no LUID is read from the wrapped record.
        return null;
    }

    @Override
    public String getTargetName() {
        return m_favorite.getContentName();
    }

    @Override
    public String getTargetOwnerName() {
        // This getter and the four after it throw the unchecked commons-lang
        // NotImplementedException, not the lang3 one.
        throw new NotImplementedException("getTargetOwnerName is not implemented for a non-Solr type.");
    }

    @Override
    public Integer getTargetOwnerId() {
        throw new NotImplementedException("getTargetOwnerId is not implemented for a non-Solr type.");
    }

    @Override
    public String getParentProjectName() {
        throw new NotImplementedException("getTargetProjectName is not implemented for a non-Solr type.");
    }

    @Override
    public Integer getParentProjectId() {
        throw new NotImplementedException("getTargetProjectId is not implemented for a non-Solr type.");
    }

    @Override
    public Date getTargetUpdatedAt() {
        throw new NotImplementedException("getTargetUpdatedAt is not implemented for a non-Solr type.");
    }

    @Override
    public Integer getPosition() {
        // A null position stays null; otherwise toIntExact converts it, so 3L gives 3, and a value
        // outside int range throws ArithmeticException.
        return m_favorite.getPosition() == null ? null : Math.toIntExact(m_favorite.getPosition());
    }

    @Override
    public Date getDateAdded() {
        return m_favorite.getDateAdded();
    }
}
