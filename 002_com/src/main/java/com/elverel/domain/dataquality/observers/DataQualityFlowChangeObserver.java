/*
 * Updates data quality indicators from flow change events, but only once a flow run has completed.
 * For a completed run, the observer looks up the service process user of the flow's site. The
 * run's finish code then decides whether the events receiver is told the flow run succeeded or
 * failed.
 */
package com.elverel.domain.dataquality.observers;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.metadata.FlowLifeCycleEventType;
import com.elverel.domain.content.flows.metadata.IFlowChangeMetadata;
import com.elverel.domain.content.flows.observers.IFlowChangeObserver;
import com.elverel.domain.dataquality.IDataQualityEventsReceiver;
import com.elverel.domain.user.IAuthenticatedUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataQualityFlowChangeObserver
		implements IFlowChangeObserver
{
	private static final Logger LOGGER = LoggerFactory.getLogger(DataQualityFlowChangeObserver.class);

	private final IDataQualityEventsReceiver m_dataQualityEventsReceiver;
	private final IAuthorizationService m_authorizationService;

	@Autowired
	public DataQualityFlowChangeObserver(
			IDataQualityEventsReceiver dataQualityEventsReceiver, IAuthorizationService authorizationService) {
		m_dataQualityEventsReceiver = dataQualityEventsReceiver;
		m_authorizationService = authorizationService;
	}

	@Override
	public void notify(IFlowChangeMetadata metadata) {
		// If flow is being interacted with but not run don't update anything
		if (metadata.getChangeEventType() != FlowLifeCycleEventType.Completed) {
			return;
		}

		IFlow flow = metadata.getFlow();
		int flowId = flow.getId();
		int siteId = flow.getSiteId();

		// Nothing in notify catches exceptions, so a failure in this lookup or in the receiver
		// reaches whoever calls notify, unlike the content deleted subscriber, which logs and
		// swallows them.
		IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
		// Only FinishCode.Success is treated as success, and every other finish code is reported
		// to the receiver as a failure.
		if (metadata.getFlowRunDetails().getFinishCode() == IFlowService.FinishCode.Success) {
			LOGGER.info("Received success message for flow with id {}", flowId);
			m_dataQualityEventsReceiver.onFlowRunSuccess(authenticatedUser, flowId);
		} else {
			LOGGER.info("Received failure message for flow with id {}", flowId);
			m_dataQualityEventsReceiver.onFlowRunFailure(authenticatedUser, flowId);
		}
	}
}
