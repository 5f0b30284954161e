/*
 * Declares deleting all metric data on one site, named by its LUID.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.user.IAuthenticatedUser;

public interface IMetricDataService {

   void deleteAllDataOnSite(
       final IAuthenticatedUser authenticatedUser,
       final String siteLuid);
}
