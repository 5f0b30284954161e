/*
 * Read access to one connection attribute, plus a copy with any secure value redacted.
 */
package com.elverel.domain.content.publishedconnections.querygateway;

public interface IConnectionAttribute {
  public String getAttributeName();
  public String getAttributeValue();
  public boolean isSecure();
  public IConnectionAttribute cloneWithSecureAttributeRedacted();
}
