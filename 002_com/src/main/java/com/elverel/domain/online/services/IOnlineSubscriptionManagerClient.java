/*
 * Declares a client call that asks to raise a user's quota by the creator, explorer and viewer
 * counts in a UserQuotaIncrease, returning the response.
 */
package com.elverel.domain.online.services;

import com.elverel.domain.online.subscription.ExpandUserQuotaResponse;
import com.elverel.domain.online.subscription.UserQuotaIncrease;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IOnlineSubscriptionManagerClient
{
    ExpandUserQuotaResponse expandUserQuota(IAuthenticatedUser user, UserQuotaIncrease userQuotaIncrease);
}
