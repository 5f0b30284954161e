/*
 * Flattens a subscription into string and boolean values for web client pages. Ids become decimal
 * strings, dates become ISO 8601 text or null, and enums become their names. The friendly target
 * name is prefixed with a label the caller supplies. Values the subscription does not carry, such
 * as the target path, the manage permission, suspension and extract-refresh convertibility, are
 * passed in at construction and stored unchanged. One constructor reads the subscription, the
 * failed flag and the detailed message from a job-run wrapper and takes an explicit creator
 * status; the other takes these separately and leaves the creator status at its default.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.api.webclient.impl.WebClientAppUtils;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionWithJobRunDetails;

/**
 * ViewModel used by the WebClient Subscription REST models to populate the Subscription relevant webClient pages
 */
public class SubscriptionViewModel
{

	/**
	 * Creator state sent to the client as a lowercase label through getName, not as the constant
	 * name.
	 */
	public enum CreatorUserStatus
	{
		PRESENT("present"),
		HIDDEN("hidden"),
		REMOVED("removed");
		
		private String m_name;
		
		CreatorUserStatus(String name) {
			m_name = name;
		}
		
		public String getName() {
			return m_name;
		}
	}
	
	private final ISubscription m_subscription;
	private final String m_path;
	private final boolean m_canManageSubscription;
	private final boolean m_isExtractRefreshConvertible;
	private final boolean m_isFailed;
	private final boolean m_isSuspended;
	private final String m_detailedMessage;
	private final String m_namedSharingCVPrefix;
	/**
	 * Starts as PRESENT, and the second constructor never assigns it, so subscriptions built that
	 * way always report "present".
	 */
	private CreatorUserStatus m_creatorUserStatus = CreatorUserStatus.PRESENT;

	/**
	 * The failed flag and detailed message are read from the wrapper once, here, and later getters
	 * use the stored values; the creator status given here replaces the PRESENT default.
	 */
	public SubscriptionViewModel( ISubscriptionWithJobRunDetails subscriptionWithJobRunDetails,
								  String path,
								  boolean canManageSubscription,
								  boolean isSuspended,
								  String namedSharingCVPrefix,
								  boolean canConvertToExtractRefreshSubscription,
								  CreatorUserStatus creatorUserStatus)
	{
		m_subscription = subscriptionWithJobRunDetails.getSubscription();
		m_path = path;
		m_canManageSubscription = canManageSubscription;
		m_isExtractRefreshConvertible = canConvertToExtractRefreshSubscription;
		m_isFailed = subscriptionWithJobRunDetails.isFailed();
		m_isSuspended = isSuspended;
		m_detailedMessage = subscriptionWithJobRunDetails.getDetailedMessage();
		m_namedSharingCVPrefix = namedSharingCVPrefix;
		m_creatorUserStatus = creatorUserStatus;
	}
	
	/**
	 * Used when the failure state and message are already known separately; the creator status
	 * stays at PRESENT.
	 */
	public SubscriptionViewModel(ISubscription subscription,
			 					  String path,
			 					  boolean canManageSubscription,
			 					  boolean isFailed,
			 					  boolean isSuspended,
			 					  String detailedMessage,
			 					  String namedSharingCVPrefix,
			 					  boolean canConvertToExtractRefreshSubscription)
{
     m_subscription = subscription;
     m_path = path;
     m_canManageSubscription = canManageSubscription;
     m_isExtractRefreshConvertible = canConvertToExtractRefreshSubscription;
     m_isFailed = isFailed;
     m_isSuspended = isSuspended;
     m_detailedMessage = detailedMessage;
     m_namedSharingCVPrefix = namedSharingCVPrefix;
}

/**
 * Numeric ids are exposed as decimal strings, so an id of 42 is sent as "42".
 */
public String getId()
	{
		return Integer.toString( m_subscription.getId() );
	}
	
	public String getScheduleId()
	{
		return Integer.toString( m_subscription.getScheduleId() );
	}
	
	public String getSiteId()
	{
		return Integer.toString( m_subscription.getSiteId() );
	}
	
	public String getUserId()
	{
		return Integer.toString( m_subscription.getUserId() );
	}
	
	public String getSubject()
	{
		return m_subscription.getSubject();
	}
	
	/**
	 * Passes null through instead of formatting, so the client gets a missing value rather than a
	 * date string when no send time is recorded.
	 */
	public String getLastSentAt()
	{
		if( m_subscription.getLastSentAt() != null )
		{
			return TimeFormats.ISO8601.formatDate( m_subscription.getLastSentAt() );
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Uses the same null pass-through as getLastSentAt when no next run time is set.
	 */
	public String getRunNextAt()
	{
		if( m_subscription.getRunNextAt() != null )
		{
			return TimeFormats.ISO8601.formatDate( m_subscription.getRunNextAt() );
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * returns the target type
	 */
	public String getTargetType()
	{
		return m_subscription.getTargetType().toString();
	}
	
	/**
	 * returns the target id
	 */
	public String getTargetId()
	{
		return m_subscription.getTargetId().toString();
	}
	
	public boolean getCanSpecifyDataCondition()
	{
		return m_subscription.getCanSpecifyDataCondition();
	}
	
	/**
	 * returns the target name for the underlying content
	 */
	public String getTargetName()
	{
		return m_subscription.getTargetName();
	}
	
	/**
	 * Joins the named-sharing prefix and the friendly name with a spaced en dash, so prefix
	 * "Shared" and name "Q3 Sales" give "Shared – Q3 Sales". A null friendly name yields null, not
	 * the prefix alone.
	 */
	public String getTargetFriendlyName()
	{
		return m_subscription.getTargetFriendlyName() != null ? String.format("%s \u2013 %s", m_namedSharingCVPrefix, m_subscription.getTargetFriendlyName()) : null;
	}
	
	/**
	 * Returns the path passed to the constructor, not a value read from the subscription.
	 */
	public String getTargetPath()
	{
		return m_path;
	}
	
	/**
	 * The creator id is a nullable Integer, so it is checked first, because unboxing null for
	 * Integer.toString would throw.
	 */
	public String getCreatorId()
	{
		if( m_subscription.getCreatorId() != null )
		{
			return Integer.toString( m_subscription.getCreatorId() );
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * WebClientAppUtils maps the raw data condition type to the name the client uses.
	 */
	public String getDataConditionType()
	{
		return WebClientAppUtils.toDataConditionTypeName( m_subscription.getDataConditionType() );
	}
	
	public boolean getCanManageSubscription()
	{
		return m_canManageSubscription;
	}
	
	public boolean isExtractRefreshConvertable()
	{
	    return m_isExtractRefreshConvertible;
	}
	
	public boolean isFailed()
	{
		return m_isFailed;
	}

	public boolean isSuspended()
	{
		return m_isSuspended;
	}

	public String getDetailedMessage()
	{
		return m_detailedMessage;
	}
	    
    public boolean isAttachImage(){
    	return m_subscription.getAttachImage();
    }

	public boolean isAttachPdf(){
		return m_subscription.getAttachPdf();
	}

	public boolean isRefreshExtractTriggered(){
		return m_subscription.getRefreshExtractTriggered();
	}

	/**
	 * Uses the enum constant's declared name, not its toString, for the page orientation and,
	 * below, the page size.
	 */
	public String getPageOrientation() {
		return m_subscription.getPageOrientation().name();
	}

	public String getPageSizeOption() {
		return m_subscription.getPageSizeOption().name();
	}

	/**
	 * Returns the lowercase label from the enum, so HIDDEN is sent as "hidden".
	 */
	public String getCreatorUserStatus() {
		return m_creatorUserStatus.getName();
	}
 }
