/*
 * Declares the operations for subscriptions attached to flow run specs. They find, create, look
 * up, delete and resynchronise subscriptions by flow run spec and schedule. They also expose
 * feature-flag and per-site checks for flow subscriptions, attachments and data in the email body.
 * Most operations take the acting user plus an IFlowRunSpec and a schedule id. The site checks
 * take only a site id.
 */
package com.elverel.domain.subscription;

import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowEmailContent;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

public interface ISubscriptionFlowService {

  /**
   * Returns a list of subscription ids for the spec, built from SubscriptionFlowParams.
   */
  List<Integer> findOrCreateSubscriptionFlows(
      IAuthenticatedUser user,
      IFlowRunSpec flowRunSpec,
      SubscriptionFlowParams subscriptionFlowParams);

  int deleteSubscriptionFlowsByFlowRunSpecAndSchedule(IAuthenticatedUser user,
      IFlowRunSpec flowRunSpec,
      int scheduleId);

  int deleteSubscriptionFlowsByFlowId(IAuthenticatedUser user, int flowId);

  ISubscriptionFlow getSubscriptionForFlowRunSpecAndSchedule(IAuthenticatedUser user,
      IFlowRunSpec flowRunSpec,
      int scheduleId);

  List<SubscriptionFlowEmailContent> getDistinctSubscriptionContentsForFlowRunSpecIdScheduleId(
      IAuthenticatedUser user,
      IFlowRunSpec flowRunSpec,
      int scheduleId);

  boolean isFlowSubscriptionFeatureFlagEnabled();

  boolean isFlowSubscriptionEnabledForSite(int siteId);

  boolean isFlowSubscriptionAttachmentEnabledForSite(int siteId);

  boolean isFlowSubscriptionDataInEmailBodyEnabled(int siteId);

  /**
   * Takes the current schedule and spec alongside the new ones. The ids are boxed Integers, so
   * null values are representable.
   */
  void syncSubscriptionFlows(IAuthenticatedUser user,
      final Integer scheduleId,
      final IFlowRunSpec flowRunSpec,
      final Integer newScheduleId,
      final IFlowRunSpec newFlowRunSpec);

  /**
   * Result is keyed by Integer, and each entry lists attachment output formats. The
   * subscriptionIds argument names the subscriptions to consider for the given task.
   */
  Map<Integer, List<ISubscriptionFlow.AttachedOutputFormat>> getDistinctAttachmentOutputFormatByFlowRunSpecIdTaskId(
      IAuthenticatedUser user,
      IFlowRunSpec flowRunSpec,
      int scheduleId,
      int taskId,
      List<Integer> subscriptionIds);

}
