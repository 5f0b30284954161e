/*
 * Getters for a record holding its own id, a user id and a site id, plus its JSON form.
 */
package com.elverel.domain.multiinstance;

import java.util.UUID;

public interface IUserData {
  public UUID getId();

  public String getUserId();

  public String getSiteId();

  public String toJsonString();
}
