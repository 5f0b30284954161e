package com.elverel.api.webclient.viewmodels;

import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.user.FavoriteSearchableContent;

/**
 * Top level object for favorited content: the favorite's id together with the
 * searchable content it refers to.
 */
public class FavoriteContentViewModel {

    /**
     * Takes the favorite id and the searchable content from the input favorite object.
     *
     * @param favoriteSearchableContent the favorite object with the searchable content (content wrapper)
     */
    public FavoriteContentViewModel(FavoriteSearchableContent favoriteSearchableContent){
        // The id comes from the favorite record, not from the content. A null favorite or wrapper
        // throws here.
        this.id = favoriteSearchableContent.getFavorite().getId();
        // Content is kept as returned, so its type decides how it serializes.
        this.content = favoriteSearchableContent.getContent();
    }

    /**
     * Id of the favorite
     */
    public Integer id;

    /**
     * The actual searchable content
     */
    public ISearchableContent content;
}
