package com.vallalor.collections.client.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A move in a user's favorites list: the favorite goes right after another one.
 */
public final class FavoriteOrdering {

    private final int m_favoriteId;
    private final int m_favoriteIdToMoveAfter;

    public FavoriteOrdering(int favoriteId, int favoriteIdToMoveAfter) {
        m_favoriteId = favoriteId;
        m_favoriteIdToMoveAfter = favoriteIdToMoveAfter;
    }

    @JsonProperty("favoriteId")
    public int getFavoriteId() {
        return m_favoriteId;
    }

    @JsonProperty("favoriteIdToMoveAfter")
    public int getFavoriteIdToMoveAfter() {
        return m_favoriteIdToMoveAfter;
    }
}
