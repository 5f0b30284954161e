package com.elverel.auditing;

/**
 * Interface to represent a user audit history event builder.
 *
 */
public interface IUserAuditHistoryEventBuilder extends IAuditHistoryEventBuilder {
  /**
   * This method is used to set site id to the event thats being captured
   * @param siteId
   * @return an interface of IUserAuditHistoryEventBuilder
   */

  public IUserAuditHistoryEventBuilder withSiteId(int siteId);

  /**
   * This method is used to set userId to the event thats being captured
   * @param userId
   * @return an interface of IUserAuditHistoryEventBuilder
   */

  public IUserAuditHistoryEventBuilder withUserId(int userId);

  /**
   * This method is used to set effective user id to the event thats being captured
   * which could be different from user id but is depending on the config
   * @param effectiveUserId
   * @return an interface of IUserAuditHistoryEventBuilder
   */
  public IUserAuditHistoryEventBuilder withEffectiveUserId(int effectiveUserId);

}
