/*
 * A content item that also exposes the URL of its repository.
 */
package com.elverel.domain.content;

public interface IContentItemWithRepoUrl extends IContentItem {
    String getRepositoryUrl();
}
