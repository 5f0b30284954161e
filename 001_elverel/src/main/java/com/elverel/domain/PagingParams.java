package com.elverel.domain;

public class PagingParams {
    /**
     * Both fields are boxed and stay null after the no-argument constructor.
     */
    public Integer startIndex;
    public Integer maxItems;

    public PagingParams() {
    }

    public PagingParams(Integer startIndex, Integer maxItems) {
        this.startIndex = startIndex;
        this.maxItems = maxItems;
    }

    /**
     * The most items a page holds (maxItems); null when not given.
     */
    public Integer getPageSize() {
        return maxItems;
    }
}
