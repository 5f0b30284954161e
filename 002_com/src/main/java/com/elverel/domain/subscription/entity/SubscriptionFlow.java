/*
 * Persists one subscription's flow-output settings as a row of subscriptions_flows, mapped through
 * its getters so Hibernate reads and writes each column through the matching setter. The row links
 * one-to-one to its Subscription. It also carries a site id and a LUID that is stored as a UUID
 * column but exposed as a string. Its flags and enum choose how output data reaches the email, and
 * equals(SubscriptionFlowDetailsParams) lets callers check whether submitted details differ from
 * any of these stored output settings.
 */
package com.elverel.domain.subscription.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowDetailsParams;

import java.util.Objects;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "subscriptions_flows")
public class SubscriptionFlow extends BaseEntity
{
    private int m_id;
    private UUID m_luid;
    private int m_siteId;
    /**
     * Integer rather than int, so a flow with no run spec is stored as NULL; equals treats null as
     * its own value that matches only another null.
     */
    private Integer m_flowRunSpecId;
    private Subscription m_subscription;
    private Integer m_outputId;
    private boolean m_includeOutputData;
    private boolean m_includeLinkToOutputData;
    private boolean m_showRowsInEmailBody;
    private boolean m_attachOutputData;
    private ISubscriptionFlow.AttachedOutputFormat m_attachedOutputDataFormat;
    
    /**
     * The annotations sit on getters, so JPA uses property access for every mapped column here,
     * including the private getLuidUUID, and fills each one through its setter.
     */
    @Id
    @SequenceGenerator(name = "SubscriptionFlowIdGenerator", sequenceName = "subscriptions_flows_id_seq")
    @GeneratedValue(generator = "SubscriptionFlowIdGenerator")
    public Integer getId()
    {
        return m_id;
    }
    
    public void setId(int id)
    {
        m_id = id;
    }
    
    /**
     * Eager fetch loads the owning Subscription together with the flow, so getSubscription needs
     * no later lazy load.
     */
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "subscription_id")
    public Subscription getSubscription()
    {
        return m_subscription;
    }
    
    public void setSubscription(Subscription subscription)
    {
        this.m_subscription = subscription;
    }
    
    @Column(name = "flow_run_spec_id")
    public Integer getFlowRunSpecId()
    {
        return m_flowRunSpecId;
    }
    
    public void setFlowRunSpecId(Integer flowRunSpecId)
    {
        this.m_flowRunSpecId = flowRunSpecId;
    }
    
    @Column(name = "output_id")
    public Integer getOutputId()
    {
        return m_outputId;
    }
    
    public void setOutputId(Integer outputId)
    {
        this.m_outputId = outputId;
    }
    
    @Column(name = "include_output_data")
    public boolean getIncludeOutputData()
    {
        return m_includeOutputData;
    }
    
    public void setIncludeOutputData(boolean includeOutputData)
    {
        this.m_includeOutputData = includeOutputData;
    }
    
    @Column(name = "include_link_to_output_data")
    public boolean getIncludeLinkToOutputData()
    {
        return m_includeLinkToOutputData;
    }
    
    public void setIncludeLinkToOutputData(boolean includeLinkToOutputData)
    {
        this.m_includeLinkToOutputData = includeLinkToOutputData;
    }
    
    @Column(name = "show_rows_in_email_body")
    public boolean getShowRowsInEmailBody()
    {
        return m_showRowsInEmailBody;
    }
    
    public void setShowRowsInEmailBody(boolean showRowsInEmailBody)
    {
        this.m_showRowsInEmailBody = showRowsInEmailBody;
    }
    
    @Column(name = "attach_output_data")
    public boolean getAttachOutputData()
    {
        return m_attachOutputData;
    }
    
    public void setAttachOutputData(boolean attachOutputData)
    {
        this.m_attachOutputData = attachOutputData;
    }
    
    /**
     * The column holds the enum constant's name, so renaming a constant breaks the mapping of rows
     * already stored under the old name.
     */
    @Column(name = "attached_output_data_format")
    @Enumerated(EnumType.STRING)
    public ISubscriptionFlow.AttachedOutputFormat getAttachedOutputDataFormat()
    {
        return m_attachedOutputDataFormat;
    }
    
    public void setAttachedOutputDataFormat(ISubscriptionFlow.AttachedOutputFormat attachedOutputDataFormat)
    {
        this.m_attachedOutputDataFormat = attachedOutputDataFormat;
    }
    
    @Column(name = "site_id")
    public int getSiteId()
    {
        return m_siteId;
    }
    
    public void setSiteId(int siteId)
    {
        m_siteId = siteId;
    }
    
    @Transient
    public String getLuid()
    {
        // Throws NullPointerException when no LUID has been set, because toString is called
        // directly on the raw field value.
        return getLuidUUID().toString();
    }
    
    @Transient
    public void setLuid(String luid)
    {
        // UUID.fromString throws IllegalArgumentException for text that is not in UUID form, so a
        // malformed LUID never reaches the field.
        setLuidUUID(UUID.fromString(luid));
    }
    
    // Private getter for neatly remapping LUID from UUID to String.
    @Type(type = "pg-uuid")
    @Column(name="luid")
    private UUID getLuidUUID()
    {
        return m_luid;
    }
    
    public void setLuidUUID(UUID luid)
    {
        this.m_luid = luid;
    }

    /**
     * Compares only the output settings with the submitted params; id, site id, LUID and
     * subscription are ignored. The Integer ids match when both are null or equal by value: 7
     * against 7 passes, while null against 7 or 7 against null fails. Booleans must match exactly.
     * The method returns false at the first mismatch and true only after all seven checks pass.
     */
    public boolean equals(SubscriptionFlowDetailsParams other) {
        if(other == null)
        {
            return false;   
        }

        if(m_flowRunSpecId == null && other.getFlowRunSpecId() != null ||
           m_flowRunSpecId != null && !m_flowRunSpecId.equals(other.getFlowRunSpecId()))
        {
            return false;
        }

        if(m_outputId == null && other.getOutputId() != null ||
           m_outputId != null && !m_outputId.equals(other.getOutputId()))
        {
            return false;
        }

        if(m_includeOutputData != other.getIncludeOutputData()){
            return false;
        }

        if(m_includeLinkToOutputData != other.getIncludeLinkToOutputData()){
            return false;
        }

        if(m_showRowsInEmailBody != other.getShowRowsInEmailBody()){
            return false;
        }

        if(m_attachOutputData != other.getAttachOutputData()){
            return false;
        }

        // Null-safe comparison: two null formats match, and null against a value does not.
        if(!Objects.equals(m_attachedOutputDataFormat, other.getAttachedOutputDataFormat())){
            return false;
        }

        return true;
    }
}
