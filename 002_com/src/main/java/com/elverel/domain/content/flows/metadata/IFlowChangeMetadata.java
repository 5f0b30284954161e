package com.elverel.domain.content.flows.metadata;

import com.elverel.domain.content.flows.IFlow;

/**
 * This is the message type that IFlowChangeObserver.notify receives. getChangeEventType tells
 * which of the four lifecycle events it carries. getCancelRequesterId and getUserId return boxed
 * Integer, so null is possible. Callers should check before unboxing, unlike the primitive ids in
 * IFlowRunDetails.
 */
public interface IFlowChangeMetadata
{
	/**
	 * Returns change event type based on the Flow change event to define the message context for clients
	 * @return FlowLifeCycleEventType
	 */
	FlowLifeCycleEventType getChangeEventType();

	/**
	 * Returns flow object
	 * @return IFlow
	 **/
	IFlow getFlow ();

	/**
	 * Returns the site luid in the context of host environment
	 * @return String
	 */
	String getSiteLuid();

	/**
	 * Returns Flow name
	 * @return String
	 */
	String getFlowName();

	/**
	 * Returns site name
	 * @return String
	 */
	String getSiteName();

	/**
	 * Returns Flow luid
	 * @return String
	 */
	String getFlowLuid();

	/**
	 * Returns Flow Run Specific Details
	 * @return IFlowRunDetails
	 */
	IFlowRunDetails getFlowRunDetails();

	/**
	* Returns Requester's id who requested to cancel the flow
	 * @return Integer
	**/
	Integer getCancelRequesterId();

	/**
	* Returns the reason for the cancellation
	 * @return String
	**/
	String getCancellationReason();

	/**
	* Return project path under which the Flow resides
	 * @return String
	**/
	String getProjectName();

	/**
	 * Returns schedule name associated with the flow that gets triggered for the run requested id
	 *  @return String
	 */
	String getScheduleName();

		/**
	 * Returns owner user id in the context of a site
	 * @return Integer
	 */
	Integer getUserId();


	/**
	* Return the sos snapshot luid of the attachment document
	* @return String
	**/
	String getAttachmentSosLuid();

}
