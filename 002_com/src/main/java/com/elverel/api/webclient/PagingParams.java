package com.elverel.api.webclient;

public class PagingParams {
  /**
   * Boxed, so both stay null when the client leaves them out.
   */
  public Integer startIndex;
  public Integer maxItems;

  public PagingParams() { }

  public PagingParams(Integer startIndex, Integer maxItems) {
    this.startIndex = startIndex;
    this.maxItems = maxItems;
  }

  public void setMaxItems(Integer maxItems) {
    this.maxItems = maxItems;
  }
}
