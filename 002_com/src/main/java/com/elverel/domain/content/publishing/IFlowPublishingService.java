/*
 * Declares the single operation that publishes a flow for an authenticated user from the given
 * parameters.
 */
package com.elverel.domain.content.publishing;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.PublishFlowParams;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IFlowPublishingService
{
    /**
     * Publish a flow.
     */
    IFlow publishFlow(IAuthenticatedUser user, PublishFlowParams params);
}
