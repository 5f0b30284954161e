package com.elverel.domain.usernotifications.servicehooks;

import com.elverel.domain.usernotifications.models.RecipientGroup;

import java.util.Set;

/**
 *  Interface to resolve recipient groups
 */
public interface IRecipientGroupResolver {

  /**
   * @param siteId The site id
   * @param group Recipient group
   * @return A set of user ids
   */
  Set<Integer> getUserIds(int siteId, RecipientGroup group);
}
