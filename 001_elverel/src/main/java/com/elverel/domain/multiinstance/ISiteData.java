/*
 * Read-only view of a site record: its ids, URI, instance domain and JSON form.
 */
package com.elverel.domain.multiinstance;

import java.util.UUID;

public interface ISiteData {
  public UUID getId();

  public String getSiteId();

  public String getUri();

  public String getInstanceDomain();

  public String toJsonString();
}
