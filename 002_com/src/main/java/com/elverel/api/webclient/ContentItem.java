/*
 * Mutable pair of a content id and its content type; the no-argument constructor leaves both null.
 */
package com.elverel.api.webclient;

public class ContentItem {
  public String contentId;
  public String contentType;

  public ContentItem() { }

  public ContentItem(String contentId, String contentType) {
    this.contentId = contentId;
    this.contentType = contentType;
  }
}
