/*
 * Holds the details of one flow change event: the event type, site, flow, project, schedule, run
 * details, the users involved and cancellation data. Callers set whichever fields apply on a
 * FlowChangeMetadataBuilder and call build(), which copies the builder's current values into a new
 * FlowChangeMetadata. Any field left unset reads back as null from its getter. The outer class has
 * only getters, so the code shown never changes a value once the object is built.
 */
package com.elverel.domain.content.flows.metadata;

import com.elverel.domain.content.flows.IFlow;

/**
 * The class is final and its constructor private, so instances come only from
 * FlowChangeMetadataBuilder.build(); the fields are not final, but nothing after construction
 * assigns them.
 */
public final class FlowChangeMetadata implements IFlowChangeMetadata {
  private String m_siteLuid;
  private String m_siteName;
  private FlowLifeCycleEventType m_changeEventType;
  private String m_flowName;
  private String m_flowLuid;
  private FlowRunDetails m_flowRunDetails;
  private IFlow m_flow;
  /**
   * The ids are boxed Integers, so null can mean an id that was never set, where a primitive would
   * read as 0.
   */
  private Integer m_userId;
  private Integer m_cancelRequesterId;
  private String m_cancellationReason;
  private String m_projectName;
  private String m_scheduleName;
  private String m_attachmentSosLuid;

  /**
   * Each builder field is copied by reference, so objects such as the IFlow and FlowRunDetails are
   * shared with the builder rather than duplicated.
   */
  private FlowChangeMetadata(FlowChangeMetadataBuilder flowChangeMetadataBuilder) {
    m_changeEventType = flowChangeMetadataBuilder.m_changeEventType;
    m_siteLuid = flowChangeMetadataBuilder.m_siteLuid;
    m_flowName = flowChangeMetadataBuilder.m_flowName;
    m_siteName = flowChangeMetadataBuilder.m_siteName;
    m_flowLuid = flowChangeMetadataBuilder.m_flowLuid;
    m_flowRunDetails = flowChangeMetadataBuilder.m_flowRunDetails;
    m_flow = flowChangeMetadataBuilder.m_flow;
    m_userId = flowChangeMetadataBuilder.m_userId;
    m_cancelRequesterId = flowChangeMetadataBuilder.m_cancelRequesterId;
    m_cancellationReason = flowChangeMetadataBuilder.m_cancellationReason;
    m_projectName = flowChangeMetadataBuilder.m_projectName;
    m_scheduleName = flowChangeMetadataBuilder.m_scheduleName;
    m_attachmentSosLuid = flowChangeMetadataBuilder.m_attachmentSosLuid;
  }

  /**
   * A mutable fluent builder: each setter stores its argument, null included, and returns this for
   * chaining. No setter is required and no value is checked.
   */
  public static class FlowChangeMetadataBuilder {

    /**
     * The explicit null matches the default, so an object built without setChangeEventType returns
     * null from getChangeEventType.
     */
    private FlowLifeCycleEventType m_changeEventType = null;
    private String m_siteLuid;
    private String m_flowName;
    private String m_siteName;
    private String m_flowLuid;
    private FlowRunDetails m_flowRunDetails;
    private IFlow m_flow;
    private Integer m_userId;
    private Integer m_cancelRequesterId;
    private String m_cancellationReason;
    private String m_projectName;
    private String m_scheduleName;
    private String m_attachmentSosLuid;

    public FlowChangeMetadataBuilder() {}

    public FlowChangeMetadataBuilder setChangeEventType(FlowLifeCycleEventType changeEventType) {
      m_changeEventType = changeEventType;
      return this;
    }
    public FlowChangeMetadataBuilder setSiteLuid(String luid) {
      m_siteLuid = luid;
      return this;
    }

    public FlowChangeMetadataBuilder setFlowName(String flowName) {
      m_flowName = flowName;
      return this;
    }

    public FlowChangeMetadataBuilder setSiteName(String siteName) {
      m_siteName = siteName;
      return this;
    }

    public FlowChangeMetadataBuilder setFlowLuid(String luid) {
      m_flowLuid = luid;
      return this;
    }

    public FlowChangeMetadataBuilder setFlowRunDetails(FlowRunDetails flowRunDetails) {
      m_flowRunDetails = flowRunDetails;
      return this;
    }

    public FlowChangeMetadataBuilder setFlow(IFlow flow) {
      m_flow = flow;
      return this;
    }

    public FlowChangeMetadataBuilder setUserId(Integer siteUserToNotifyId) {
      m_userId = siteUserToNotifyId;
      return this;
    }

    public FlowChangeMetadataBuilder setCancelRequesterId(Integer systemUserCancellingId) {
      m_cancelRequesterId = systemUserCancellingId;
      return this;
    }

    public FlowChangeMetadataBuilder setCancellationReason(String cancellationReason) {
      m_cancellationReason = cancellationReason;
      return this;
    }

    public FlowChangeMetadataBuilder setProjectName(String projectName) {
      m_projectName = projectName;
      return this;
    }

    public FlowChangeMetadataBuilder setScheduleName(String scheduleName) {
      m_scheduleName = scheduleName;
      return this;
    }

    public FlowChangeMetadataBuilder setAttachmentSosLuid(String attachmentSosLuid) {
      m_attachmentSosLuid = attachmentSosLuid;
      return this;
    }

    /**
     * This may be called more than once; each call makes a new instance from the values set so
     * far, so later setter calls affect later builds but not objects already built.
     */
    public FlowChangeMetadata build() {
      return new FlowChangeMetadata(this);
    }
  }

  public FlowLifeCycleEventType getChangeEventType() {
    return m_changeEventType;
  }

  public String getSiteLuid() {
    return m_siteLuid;
  }

  public String getFlowName() {
    return m_flowName;
  }

  public String getSiteName() {
    return m_siteName;
  }

  public String getFlowLuid() {
    return m_flowLuid;
  }

  @Override
  public FlowRunDetails getFlowRunDetails() {
    return m_flowRunDetails;
  }

  public IFlow getFlow() {
    return m_flow;
  }

  public Integer getCancelRequesterId() {
    return m_cancelRequesterId;
  }

  public String getCancellationReason() {return m_cancellationReason;}

  public String getProjectName() {return m_projectName;}

  public String getScheduleName() {return m_scheduleName;}

  public Integer getUserId() {return m_userId;}

  public String getAttachmentSosLuid() { return m_attachmentSosLuid; }
}
