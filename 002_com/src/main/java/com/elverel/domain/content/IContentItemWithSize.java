/*
 * A content item that also reports a size, which may be null.
 */
package com.elverel.domain.content;

public interface IContentItemWithSize extends IContentItem {
    Long getSize();
}
