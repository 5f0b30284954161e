/*
 * Carries a favorite's id and the id of the favorite it should be placed after, as public strings
 * with matching getters.
 */
package com.elverel.api.webclient.viewmodels;

public class FavoriteOrderingViewModel
{
    public String getFavoriteId()
    {
        return favoriteId;
    }

    public String getFavoriteIdToMoveAfter()
    {
        return favoriteIdToMoveAfter;
    }

    public String favoriteId;
    public String favoriteIdToMoveAfter;
}
