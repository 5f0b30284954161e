package com.elverel.recommendations.service;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * One page of results plus the token for the next page. An empty token means there are no further
 * pages.
 */
public class PagedResponse<T> {
  public final List<T> m_responseObjects;
  public final String m_nextPageToken;

  public PagedResponse(final List<T> responseObjects, final String nextPageToken) {
    m_responseObjects = responseObjects;
    m_nextPageToken = nextPageToken;
  }

  public static <T> PagedResponse<T> empty() {
    // The empty token makes paging loops stop after this page.
    return new PagedResponse<>(Collections.emptyList(), "");
  }

  /**
   * Given a full list of response items, return the subset of items for one page.
   *
   * The next page token is the start index of the following page, or empty when
   * there are no more items.
   *
   * @param fullList The full list of objects of response items
   * @param pageSize The number of objects to return in this response page
   * @param startIndex The starting index from which the response should start
   * @param <T> The class of response items
   * @return A PagedResponse<T> object for use by a caller of the client API
   */
  public static <T> PagedResponse<T> getPage(final List<T> fullList, final int pageSize,
      final int startIndex) {
    // A negative startIndex or pageSize makes skip or limit throw IllegalArgumentException.
    List<T> page =
        fullList.stream()
            .skip(startIndex)
            .limit(pageSize)
            .collect(Collectors.toList());

    // Example: with 5 items, pageSize 2 and startIndex 2, the page holds items 2 and 3 and the
    // token is "4". With startIndex 4 it holds one item and the token is "".
    int nextStartIndex = startIndex + page.size();
    String nextPageToken = nextStartIndex < fullList.size() ? Integer.toString(nextStartIndex) : "";

    return new PagedResponse<>(page, nextPageToken);
  }
}
