/*
 * Carries the details of one flow lifecycle change: site, flow name and LUID, event type, run
 * details and the flow object. Instances are made only through the nested
 * FlowChangeMetadataBuilder. Each fluent setter on the builder stores one value and returns the
 * builder so calls chain, and build copies those values into a new instance through the private
 * constructor. The class has no setters, and any value never set on the builder stays null. The
 * IFlowChangeMetadata accessors for cancellation, project, schedule, user and attachment always
 * return null here.
 */
package com.elverel.domain.content.flows.common.metadata;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.metadata.FlowLifeCycleEventType;
import com.elverel.domain.content.flows.metadata.IFlowChangeMetadata;

public final class FlowChangeCommonMetadata implements IFlowChangeMetadata {

  // shared attributes
  private String m_siteLuid;
  private String m_siteName;
  private FlowLifeCycleEventType m_changeEventType;

  // flow attributes
  private String m_flowName;
  private String m_flowLuid;

  // flow run attributes
  private FlowRunCommonDetails m_flowRunDetails;

  private IFlow m_flow;

  /**
   * Copies each builder field once, so setter calls on the builder after build leave this instance
   * unchanged.
   */
  private FlowChangeCommonMetadata(FlowChangeMetadataBuilder flowChangeMetadataBuilder) {
    m_changeEventType = flowChangeMetadataBuilder.m_changeEventType;
    m_siteLuid = flowChangeMetadataBuilder.m_siteLuid;
    m_flowName = flowChangeMetadataBuilder.m_flowName;
    m_siteName = flowChangeMetadataBuilder.m_siteName;
    m_flowLuid = flowChangeMetadataBuilder.m_flowLuid;
    m_flowRunDetails = flowChangeMetadataBuilder.m_flowRunDetails;
    m_flow = flowChangeMetadataBuilder.m_flow;
  }

  /**
   * No setter validates its argument, and build can be called repeatedly, each time giving a new
   * instance with the builder's current values.
   */
  public static class FlowChangeMetadataBuilder {
    /**
     * Starts as null like the other fields; a change built without setChangeEventType reports a
     * null event type.
     */
    private FlowLifeCycleEventType m_changeEventType = null;
    private String m_siteLuid;
    private String m_flowName;
    private String m_siteName;
    private String m_flowLuid;
    private FlowRunCommonDetails m_flowRunDetails;
    private IFlow m_flow;


    public FlowChangeMetadataBuilder() {}

    public FlowChangeMetadataBuilder setChangeEventType(FlowLifeCycleEventType inChangeEventType) {
      m_changeEventType = inChangeEventType;
      return this;
    }

    public FlowChangeMetadataBuilder setSiteLuid(String siteLuid) {
      this.m_siteLuid = siteLuid;
      return this;
    }

    public FlowChangeMetadataBuilder setFlowName(String flowName) {
      this.m_flowName = flowName;
      return this;
    }

    public FlowChangeMetadataBuilder setSiteName(String siteName) {
      this.m_siteName = siteName;
      return this;
    }

    public FlowChangeMetadataBuilder setFlowLuid(String flowLuid) {
      this.m_flowLuid = flowLuid;
      return this;
    }

    public FlowChangeMetadataBuilder setFlowRunDetails(FlowRunCommonDetails flowRunDetails) {
      this.m_flowRunDetails = flowRunDetails;
      return this;
    }

    public FlowChangeMetadataBuilder setFlow(IFlow inFlow) {
      this.m_flow = inFlow;
      return this;
    }

    public FlowChangeCommonMetadata build() {
      return new FlowChangeCommonMetadata(this);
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
  public FlowRunCommonDetails getFlowRunDetails() {
    return m_flowRunDetails;
  }

  public IFlow getFlow() {
    return m_flow;
  }

  /**
   * These interface accessors return null unconditionally, so callers handling this type must
   * treat null as "not provided".
   */
  @Override
  public Integer getCancelRequesterId() {
    return null;
  }

  @Override
  public String getCancellationReason() {
    return null;
  }

  @Override
  public String getProjectName() {
    return null;
  }

  @Override
  public String getScheduleName() {
    return null;
  }

  @Override
  public Integer getUserId() {
    return null;
  }

  @Override
  public String getAttachmentSosLuid() {
    return null;
  }
}
