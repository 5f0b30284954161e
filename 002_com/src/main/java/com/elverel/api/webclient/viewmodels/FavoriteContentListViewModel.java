package com.elverel.api.webclient.viewmodels;

import com.google.common.collect.Lists;

import java.util.Collection;

/**
 * View model container for a list of favorite content
 */
public class FavoriteContentListViewModel {

    /**
     * Constructor for a favorite content list view model
     * @param totalCount number of items in favorites
     * @param moreItems indicates if there are more items to be paged in
     * @param content the list of paged favorite content
     */
    public FavoriteContentListViewModel(int totalCount, boolean moreItems, Collection<FavoriteContentViewModel> content){
        // The int is boxed, so neither constructor leaves totalCount null.
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.content = content;
    }

    /**
     * Constructor for default FavoriteContentListViewModel with empty content
     */
    public FavoriteContentListViewModel() {
        // moreItems keeps its default of false, so an empty result reports no further pages.
        this.content = Lists.newArrayList();
        this.totalCount = 0;
    }
    /**
     * Total number of items in content
     */
    public Integer totalCount;

    /**
     * Boolean value to determine if there are more items to be paged in or not
     */
    public boolean moreItems;

    /**
     * Collection of favorite content
     */
    public Collection<FavoriteContentViewModel> content;

}
