/*
 * Source that LaunchControlCache calls to load one user's treatments for a site.
 */
package com.elverel.features.client.cache;

import com.elverel.features.model.UserTreatmentsDTO;

public interface IUserTreatmentFetcher {
  public UserTreatmentsDTO fetch(final String userLuid, final String siteLuid);
}
