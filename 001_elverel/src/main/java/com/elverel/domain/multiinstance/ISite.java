package com.elverel.domain.multiinstance;

import java.util.UUID;

/**
 * getId is the key that IMultiInstanceData getSite and deleteSite use.
 */
public interface ISite {
  public UUID getId();
  
  public String getServerSiteId();

  public String getUri();

  public String getInstanceDomain();

  public SiteState getState();
  
  /**
   * This method will output a json string with the class variables
   * 
   * @return json string
   */
  public String toJsonString();
}
