/*
 * Read-only view of a flow subscription: its site, run spec and optional output ids, its
 * subscriber count, and the email delivery options, including the attachment format.
 */
package com.elverel.domain.content.flows.subscriptions;

/**
 * Interface for subscriptions to flows
 */
public interface ISubscriptionFlow {
    public static enum AttachedOutputFormat {
        CSV,
        EXCEL
    }

    public int getSiteId();
    public int getFlowRunSpecId();
    /**
     * Boxed, so it can be null, unlike the int ids beside it.
     */
    public Integer getOutputId();
    public boolean includeOutputData();
    public boolean includeLinkToOutputData();
    public boolean showRowsInEmailBody();
    public boolean attachOutputData();
    public AttachedOutputFormat attachedOutputDataFormat();
    public int getSubscriberCount();
}
