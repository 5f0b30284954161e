/*
 * Page size plus continuation token; size is a boxed Integer, so it stays null when unset.
 */
package com.elverel.api.webclient;

public class PagingParamsWithToken {
  public Integer size;
  public String token;

  public PagingParamsWithToken() { }

  public PagingParamsWithToken(int size, String token) {
    this.size = size;
    this.token = token;
  }
}
