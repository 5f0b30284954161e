package com.elverel.recommendations.remoteservices;

import java.util.List;

/**
 * A response which contains a list of items to display and a paging token used to fetch more pages
 * from the source.
 */
public interface IRemotePagedResponse<ItemType, TokenType> {

    /**
     * Gets the items to process from the response.
     */
    List<ItemType> getItems();

    /**
     * Gets the paging token used to fetch the next page from the source.
     */
    TokenType getNextPageToken();
}
