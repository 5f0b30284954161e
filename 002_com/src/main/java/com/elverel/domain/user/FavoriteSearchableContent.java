/*
 * Immutable holder that passes an IFavorite and its ISearchableContent around as one object; the
 * constructor sets both final fields once, and each getter returns its field unchanged.
 */
package com.elverel.domain.user;

import com.vallalor.voltron.types.ISearchableContent;

/**
 * A favorite together with the searchable content it points to.
 */
public class FavoriteSearchableContent {
    private final IFavorite m_favorite;
    private final ISearchableContent m_content;

    public FavoriteSearchableContent(IFavorite favorite, ISearchableContent content) {
        m_favorite = favorite;
        m_content = content;
    }

    public IFavorite getFavorite() {
        return m_favorite;
    }

    public ISearchableContent getContent() {
        return m_content;
    }
}
