/*
 * Bundles what is needed to build one flow subscription email: subject, message, recipient user
 * ids, the optional output id and the delivery options. Two constructors fill the same final
 * fields. The shorter one takes the attachment format as text and supplies an empty recipient
 * list, and the longer one takes the enum and an explicit list.
 */
package com.elverel.domain.content.flows.subscriptions;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * DTO that contains all the data required to generate an email send for a flow subscription
 */
public class SubscriptionFlowEmailContent {
    private final String m_subject;
    private final String m_message;
    private final List<Integer> m_userIds;

    private final Integer m_outputId;
    private final boolean m_includeOutputData;
    private final boolean m_includeLinkToOutputData;
    private final boolean m_showRowsInEmailBody;
    private final boolean m_attachOutputData;
    private final ISubscriptionFlow.AttachedOutputFormat m_attachedOutputDataFormat;
    
	/**
	 * Delegates to the full constructor. The format string goes through Enum.valueOf, which
	 * matches constant names exactly: "EXCEL" gives EXCEL, while "excel" or any other text throws
	 * IllegalArgumentException and null throws NullPointerException, so no object is built.
	 */
	public SubscriptionFlowEmailContent(
	        final String subject,
	        final String message,
	        final Integer outputId,
	        final boolean includeOutputData,
	        final boolean includeLinkToOutputData,
	        final boolean showRowsInEmailBody,
	        final boolean attachOutputData,
	        final String attachedOutputDataFormat) {
        // ImmutableList.of() gives an empty list that rejects changes. Objects built this way
        // therefore return an empty, unmodifiable list from getUserIds.
        this(subject, message, outputId, includeOutputData, includeLinkToOutputData, showRowsInEmailBody, attachOutputData, ISubscriptionFlow.AttachedOutputFormat.valueOf(attachedOutputDataFormat), ImmutableList.<Integer>of());
    }

	public SubscriptionFlowEmailContent(
	        final String subject,
	        final String message,
	        final Integer outputId,
	        final boolean includeOutputData,
            final boolean includeLinkToOutputData,
            final boolean showRowsInEmailBody,
            final boolean attachOutputData,
            final ISubscriptionFlow.AttachedOutputFormat attachedOutputDataFormat,
            final List<Integer> userIds) {
	    m_subject = subject;
	    m_message = message;
	    m_outputId = outputId;
	    m_includeOutputData = includeOutputData;
	    m_includeLinkToOutputData = includeLinkToOutputData;
	    m_showRowsInEmailBody = showRowsInEmailBody;
	    m_attachOutputData = attachOutputData;
	    m_attachedOutputDataFormat = attachedOutputDataFormat;
	    // Stored without a copy. For this constructor the list is whatever the caller passed, and
	    // it may be mutable or null.
	    m_userIds = userIds;
   	}
	
	public String getSubject() {
		return m_subject;
	}

	public String getMessage() {
		return m_message;
	}

   	public List<Integer> getUserIds() {
   		return m_userIds;
   	}

    public Integer getOutputId() {
        return m_outputId;
    }

    public boolean getIncludeOutputData() {
        return m_includeOutputData;
    }

    public boolean getIncludeLinkToOutputData() {
        return m_includeLinkToOutputData;
    }

    public boolean getShowRowsInEmailBody() {
        return m_showRowsInEmailBody;
    }

    public boolean getAttachOutputData() {
        return m_attachOutputData;
    }

    public ISubscriptionFlow.AttachedOutputFormat getAttachedOutputDataFormat() {
        return m_attachedOutputDataFormat;
    }
}
