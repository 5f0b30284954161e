/*
 * Declares batch start and completion operations for throttling requests, keyed by site.
 */
package com.elverel.api.throttling;

import java.util.List;

public interface IApiThrottlingService
{
   void attemptStartRequests(List<ThrottlingRequest> a_requests, String a_siteUUID);

   void completeRequests(List<ThrottlingRequest> a_requests, String a_siteUUID);
}
