/*
 * Builds the web client's subscription-flow info view model from a subscription flow domain
 * object, and returns an empty model when the flow is null. Only the subscriber count, the output
 * id, the include, link, rows-in-body and attach flags, and the attachment format are copied; the
 * remaining constructor slots are filled with null.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.SubscriptionFlowDetailsViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowInfoViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowMetadataViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowViewModel;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;

/**
 * Converts {@link ISubscriptionFlow} domain entities into {@link SubscriptionFlowInfoViewModel} web client view models.
 */
public class SubscriptionFlowInfoViewModelAdapter {

  public static SubscriptionFlowInfoViewModel createSubscriptionFlowInfoViewModel(ISubscriptionFlow subscriptionFlow) {
    if (subscriptionFlow == null) {
      return new SubscriptionFlowInfoViewModel();
    }

    SubscriptionFlowMetadataViewModel metadata = new SubscriptionFlowMetadataViewModel(
        null, null, null, subscriptionFlow.getSubscriberCount());
    // The output id becomes a string only when present, so a missing id stays null instead of
    // becoming the text "null". The attachment format must be non-null because toString is called
    // on it.
    SubscriptionFlowDetailsViewModel details = new SubscriptionFlowDetailsViewModel(
        subscriptionFlow.getOutputId() == null ? null: String.valueOf(subscriptionFlow.getOutputId()),
        null, null, null, subscriptionFlow.includeOutputData(),
        subscriptionFlow.includeLinkToOutputData(), subscriptionFlow.showRowsInEmailBody(),
        subscriptionFlow.attachOutputData(), subscriptionFlow.attachedOutputDataFormat().toString());

    SubscriptionFlowViewModel sv = new SubscriptionFlowViewModel(metadata, details);

    return new SubscriptionFlowInfoViewModel(sv);
  }

}
