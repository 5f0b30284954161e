/*
 * Holds one page of items together with the token for fetching the next page. Both are stored as
 * given, and the list is returned by reference without a copy.
 */
package com.elverel.model.workgroup.recommendations.proxies;

import com.elverel.recommendations.remoteservices.IRemotePagedResponse;

import java.util.List;

public class PagedResponseProxy<ItemType, TokenType> implements IRemotePagedResponse<ItemType, TokenType>
{
  public PagedResponseProxy( List<ItemType> items, TokenType nextPageToken )
  {
    m_items = items;
    m_nextPageToken = nextPageToken;
  }

  @Override
  public List<ItemType> getItems()
  {
    return m_items;
  }

  @Override
  public TokenType getNextPageToken()
  {
    return m_nextPageToken;
  }

  private final List<ItemType> m_items;
  private final TokenType m_nextPageToken; 
}
