package com.elverel.domain.multiinstance;

import java.util.Set;

/**
 * getId is a String, the key that IMultiInstanceData.getUser looks up.
 */
public interface IUser {
  public String getId();

  public Set<? extends ISite> getSites();

  /**
   * This method will output the sites that the user is a part of to a json string
   * 
   * @return String with the user's userID and the site Ids its a part of
   */
  public String toJsonString();
}
