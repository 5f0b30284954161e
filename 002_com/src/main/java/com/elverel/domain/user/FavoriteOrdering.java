package com.elverel.domain.user;

/**
 * Moves one favorite to just after another in the user's list of favorites.
 */
public class FavoriteOrdering {
    private final int m_favoriteId;
    private final int m_favoriteIdToMoveAfter;

    /**
     * @param favoriteIdToMoveAfter the favorite to follow; -1 moves the favorite to the top
     */
    public FavoriteOrdering(int favoriteId, int favoriteIdToMoveAfter) {
        m_favoriteId = favoriteId;
        m_favoriteIdToMoveAfter = favoriteIdToMoveAfter;
    }

    public int getFavoriteId() {
        return m_favoriteId;
    }

    public int getFavoriteIdToMoveAfter() {
        return m_favoriteIdToMoveAfter;
    }
}
