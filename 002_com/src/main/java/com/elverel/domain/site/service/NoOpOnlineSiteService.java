/*
 * Implements IOnlineSiteService with no behaviour at all: the LUID update ignores its arguments.
 */
package com.elverel.domain.site.service;

import com.elverel.domain.site.IOnlineSiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class NoOpOnlineSiteService implements IOnlineSiteService
{
  @Override
  public void updateSiteLuid(IAuthenticatedUser authenticatedUser, int siteId, String luid)
  {
    // no op
  }

  @Override
  public Map<String, Integer> requestOnDemandSamples(IAuthenticatedUser authenticatedUser, String feature) {
    // The sample request returns a new empty map on each call, so a caller may change it without
    // affecting other callers.
    return new HashMap<>();
  }
}
