/*
 * A content item that also exposes a URI as a string.
 */
package com.elverel.domain.content;

public interface IContentItemWithUri extends IContentItem {
    String getUri();
}
