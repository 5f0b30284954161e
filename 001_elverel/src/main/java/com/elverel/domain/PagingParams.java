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
}
