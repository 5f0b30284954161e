/*
 * Declares the subscription operations offered to callers: listing and paging, single, bulk and
 * self-service creation, editing, suspending, resuming, deleting, running, ownership transfer and
 * site-level checks. Most methods take the acting IAuthenticatedUser first. The ones that do not
 * are checkSubscriptionsSuspendedAndFilter, both isSubscriptionSuspended overloads,
 * hasUnderlyingWorkbookBeenUpdated, isSuspendSubscriptionEnabled,
 * getSubscriptionConsecutiveFailureThreshold, createManageWorkbookSubscriptionsLink and
 * setSubscriptionContentHasUserReferences.
 */
package com.elverel.domain.subscription;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface ISubscriptionService {
  /**
   * The types of content for which we have subscriptions.
   */
  enum SubscriptionTargetType {
    /**
     * Holds only WORKBOOK and VIEW, whereas ISubscription.TargetType also has FLOW. Flow
     * subscriptions have their own methods below, such as getSubscriptionsForFlow and
     * deleteAllSubscriptionsForFlow.
     */
    WORKBOOK,
    VIEW,
  }

  /**
   * Simple function that takes a paged list of items and a method to extract a subscription and returns
   * a new paged list of items where any items with a subscription ID that has been suspended has been filtered out.
   * It will also set the totalCount to reflect the number of items remaining in the paged list.
   *
   * @param items A list of items of some type.
   * @param subscriptionFunction A method to apply to each item to generate the associated subscription.
   * @param suspendedSubscriptionIds A map of ids to booleans where true means that the subscription is suspended.
   * @param <T> item type
   * @return The same items page but with suspended subscriptions filtered out and totalCount reset to reflect the number of non-suspended subs.
   */
  <T> PageOfItems<T> checkSubscriptionsSuspendedAndFilter(PageOfItems<T> items, Function<T, ISubscription> subscriptionFunction, Map<Integer, Boolean> suspendedSubscriptionIds);

  /**
   * Paged only by PagingParams. The job-run-details variant below also accepts filters and sort
   * clauses.
   */
  PageOfItems<ISubscription> getSubscriptions(IAuthenticatedUser user, PagingParams pagingParams);

  PageOfItems<ISubscriptionWithJobRunDetails> getSubscriptionsWithJobRunDetails(IAuthenticatedUser user,
      FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

  /**
   * Looks a subscription up by its luid string. findById takes the numeric id instead.
   */
  ISubscription getSubscriptionByLuid(IAuthenticatedUser user, String subLuid);

  /**
   * Returns target ids for one ContentType, narrowed by FilterParams. The next method narrows by
   * site instead.
   */
  List<Integer> getSubscriptionTargetIds(IAuthenticatedUser currentUser,
                                         ContentType contentType,
                                         FilterParams filterParams);

  List<Integer> getSubscriptionTargetIdsBySiteIdAndType(IAuthenticatedUser currentUser,
                                                        int siteId,
                                                        ContentType type);

  /**
   * Fetches a count of subscriptions for each target id.
   */
  Map<Integer, Long> getSubscriptionCountPerTargetIdBySiteIdAndType(IAuthenticatedUser currentUser,
                                                              int siteId,
                                                              ContentType targetType);

  /**
   * Uses ISubscription.TargetType rather than ContentType and takes a list of target ids, so
   * several targets are queried in one call.
   */
  List<Integer> getExtractRefreshSubscriptionsBySiteIdTargetIdsAndTargetType(IAuthenticatedUser currentUser,
                                                                             List<Integer> targetIds,
                                                                             ISubscription.TargetType targetType,
                                                                             int siteId);

  /**
   * Has the same shape as getSubscriptionsForFlow: one content id plus filter, sort and paging
   * arguments, returning subscriptions joined with job-run details.
   */
  PageOfItems<ISubscriptionWithJobRunDetails> getSubscriptionsForWorkbook(IAuthenticatedUser user,
                                                                          Integer workbookId,
                                                                          FilterParams filterParams,
                                                                          List<SortOrderClause> sortClauses,
                                                                          PagingParams pagingParams);

  PageOfItems<ISubscriptionWithJobRunDetails> getSubscriptionsForFlow(IAuthenticatedUser user,
                                                                          Integer flowId,
                                                                          FilterParams filterParams,
                                                                          List<SortOrderClause> sortClauses,
                                                                          PagingParams pagingParams);

  /**
   * Two overloads: one reads a subscription joined with its job-run details, the other a bare
   * ISubscription.
   */
  boolean isSubscriptionSuspended(ISubscriptionWithJobRunDetails subDetail);

  boolean isSubscriptionSuspended(ISubscription sub);

  /**
   * Takes a collection of view ids, so one call covers subscriptions on several views and their
   * customized views.
   */
  void deleteViewAndCustomizedViewSubscriptions(IAuthenticatedUser user, Collection<Integer> viewIds);

  void deleteSubscriptions(IAuthenticatedUser user, List<Integer> subIds);

  void deleteAllSubscriptionsForCustomizedView(IAuthenticatedUser user, int customizedViewId);

  void deleteAllSubscriptionsForWorkbook(IAuthenticatedUser user, int workbookId);

  /**
   * Returns an int, unlike the other delete methods, which return nothing.
   */
  int deleteAllSubscriptionsForFlow(IAuthenticatedUser user, int flowId);

  void deleteAllSubscriptionsForSchedule(IAuthenticatedUser user, int scheduleId);

  void deleteSubscription(IAuthenticatedUser user, int subscriptionId);

  /**
   * Associate a subscription with a schedule.
   */
  void setScheduleForSubscription(IAuthenticatedUser user, int subscriptionId, int scheduleId, Boolean asAdmin);

  /**
   * Associate a list of subscriptions with a schedule; returns a map of subscription luid to the
   * exception for each subscription that could not be changed.
   */
  Map<String, Exception> setSelfServiceScheduleForSubscription(IAuthenticatedUser user, List<String> subIds, ScheduleAttributes schedule, Boolean asAdmin);

  /**
   * Takes the target as a ContentType. ISubscription.TargetType.fromResourceType maps only VIEW,
   * WORKBOOK and FLOW and throws for any other type. The three attachment flags are boxed
   * Booleans, so null values are representable.
   */
  ISubscription createSubscription(IAuthenticatedUser user,
      int siteId,
      String subject,
      String message,
      ContentType targetType,
      int targetId,
      Integer customViewId,
      int scheduleId,
      ISubscription.DataConditionType dataConditionType,
      Boolean attachImage,
      Boolean attachPdf,
      Boolean refreshExtractTriggered,
      PageOrientation pageOrientation,
      PageSizeOption pageSizeOption);

  /**
   * Takes a SubscriptionParameter carrying both user and group ids. The SubscriptionResult
   * separates the subscriptions created from the per-user failures.
   */
  SubscriptionResult createSubscriptions(IAuthenticatedUser user, SubscriptionParameter subscriptionParameter);

  /**
   * Takes explicit recipient user ids and a plain message string, and returns an int rather than
   * an ISubscription.
   */
  int createSubscriptionLegacy(IAuthenticatedUser user, int siteId, String subject, List<Integer> userIds, ContentType targetType, int targetId, String message, ISubscription.DataConditionType dataConditionType);

  /**
   * Uses an existing schedule id. The self-service variant below takes ScheduleAttributes instead.
   */
  int createSubscriptionForWorkbook(IAuthenticatedUser user,
      int scheduleId,
      String subject,
      Integer customViewId,
      int workbookId);

  int createSelfServiceSubscriptionForWorkbook(IAuthenticatedUser user,
                                               ScheduleAttributes schedule,
                                               String subject,
                                               Integer customViewId,
                                               int workbookId);

  /**
   * Differs from the workbook variant only by the target id and the extra DataConditionType.
   */
  int createSubscriptionForView(IAuthenticatedUser user,
      int scheduleId,
      String subject,
      Integer customViewId,
      int viewId,
      ISubscription.DataConditionType dataConditionType);

  int createSelfServiceSubscriptionForView(IAuthenticatedUser user,
                                           ScheduleAttributes schedule,
                                           String subject,
                                           Integer customViewId,
                                           int viewId,
                                           ISubscription.DataConditionType dataConditionType);

  void setSubscriptionSubject(IAuthenticatedUser user, int subscriptionId, String subject);

  void setSubscriptionDataCondition(IAuthenticatedUser user, int subscriptionId, ISubscription.DataConditionType dataConditionType);

  /**
   * Every optional field is boxed, so null values are representable. It also accepts an orphan
   * flag, which none of the create methods take.
   */
  ISubscription updateSubscription(IAuthenticatedUser user, int subscriptionId, String subject,
                                   Integer customViewId, Integer scheduleId, ISubscription.DataConditionType dataConditionType,
                                   Boolean attachImage, Boolean attachPdf, Boolean refreshExtractTriggered, Boolean orphan,
                                   PageOrientation pageOrientation, PageSizeOption pageSizeOption);

  /**
   * Takes the ISubscriptionStatus of a run, the same argument
   * sendSuspendSubscriptionEmailIfNecessary receives.
   */
  void suspendSubscription(IAuthenticatedUser user, int subscriptionId, ISubscriptionStatus subscriptionStatus);

  void resumeSubscription(IAuthenticatedUser user, int subscriptionId);

  /**
   * Answers for many subscriptions at once as a map from subscription id to a Boolean.
   */
  Map<Integer, Boolean> canUserManageSubscriptions(IAuthenticatedUser currentUser, List<Integer> subscriptionIds);

  SubscriptionResult createSelfServiceSubscriptions(IAuthenticatedUser currentUser, ScheduleAttributes scheduleAttrs, SubscriptionParameter subscriptionParameter);

  ISubscription findById(IAuthenticatedUser currentUser, int subscriptionId);

  Integer getSubscriptionSerialId(IAuthenticatedUser currentUser, int siteId, int subscriptionId);

  /**
   * Takes no user, only a subscription id and the lastSentAt date to compare against.
   */
  boolean hasUnderlyingWorkbookBeenUpdated(int subscriptionId, Date lastSentAt);

  int runSubscriptionsForServerSchedule(IAuthenticatedUser currentUser, int scheduleId);

  int runSubscriptionsForSchedule(IAuthenticatedUser currentUser, int scheduleId);

  /**
   * runSubscriptionsNow selects whether matching subscriptions run immediately. The
   * published-datasource variant below has the same parameters.
   */
  void runExtractRefreshSubscriptionsForEmbeddedDatasource(IAuthenticatedUser currentUser,
                                                           int siteId,
                                                           boolean runSubscriptionsNow,
                                                           int datasourceId);

  void runExtractRefreshSubscriptionsForPublishedDatasource(IAuthenticatedUser currentUser,
                                                            int siteId,
                                                            boolean runSubscriptionsNow,
                                                            int datasourceId);

  /**
   * Returns an Optional, so a missing run date can be represented without null.
   */
  Optional<Date> getMostRecentSubscriptionRun(IAuthenticatedUser currentUser, int subscriptionId);

  /**
   * succeeded is a boxed Boolean, so a run result without a success value can be passed.
   */
  void updateMostRecentSubscriptionRunResult(IAuthenticatedUser currentUser,
                                             int siteId,
                                             int subscriptionId,
                                             Boolean succeeded,
                                             String message,
                                             Date ranAt);

  boolean isSuspendSubscriptionEnabled();

  /**
   * An int threshold for consecutive failures. ISubscriptionWithJobRunDetails exposes each
   * subscription's consecutive failure count.
   */
  int getSubscriptionConsecutiveFailureThreshold();

  String createManageWorkbookSubscriptionsLink(int siteId, int workbookId);

  void sendSuspendSubscriptionEmailIfNecessary(IAuthenticatedUser currentUser, int subscriptionId, ISubscriptionStatus subscriptionStatus);

  void deleteByUser(IAuthenticatedUser currentUser, Integer userId);

  void setSubscriptionContentHasUserReferences(int contentId, boolean contentHasUserReferences);

  boolean deleteIfOrphan(IAuthenticatedUser currentUser, int subscriptionId);

  boolean isExtractRefreshSubscription(IAuthenticatedUser currentUser, int subscriptionId);

  /**
   * Sets the same four format values that createSubscription and updateSubscription accept.
   */
  void setSubscriptionFormat(IAuthenticatedUser currentUser,
                             int subscriptionId,
                             Boolean attachImage,
                             Boolean attachPdf,
                             PageOrientation pageOrientation,
                             PageSizeOption pageSizeOption);

  boolean isSubscriptionAttachmentsEnabled(IAuthenticatedUser currentUser);

  boolean canScheduleWithExtractRefresh(IAuthenticatedUser currentUser,
                                        int siteId,
                                        ISubscription.TargetType viewTargetType);

  /**
   * Takes the resource type as an int rather than a ContentType.
   */
  IWorkbook getTargetWorkbook(IAuthenticatedUser currentUser,
                              int resourceId,
                              int resourceType);

  boolean hasCreatedSubscriptions(IAuthenticatedUser currentUser, int userId);

  /**
   * Moves ownership from oldUserId to newUserId.
   */
  void transferOwnership(IAuthenticatedUser currentUser,
                         int oldUserId,
                         int newUserId);

  boolean isSubscriptionWorkbookInNonRecipientPersonalSpace(IAuthenticatedUser currentUser, int subscriptionId);
}
