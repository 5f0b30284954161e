/*
 * Maps one row of flow_user_settings, which records whether embed mode is on for a given flow,
 * user and site. Every column is a primitive, so none is ever null and each is written on insert
 * even under DynamicInsert.
 */
package com.elverel.domain.content.flows.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name="flow_user_settings")
public class FlowUserSettings implements Serializable {

    private int m_id;
    private int m_flowId;
    private int m_userId;
    private int m_siteId;
    /**
     * This flag defaults to false on a new instance, so settings saved without a call to
     * setEmbedMode store embed_mode as false.
     */
    private boolean m_embedMode;

    /**
     * The sequence supplies the id on insert; before that, the primitive field reads 0.
     */
    @SequenceGenerator(name = "FlowUserSettingsIdGenerator", sequenceName = "flow_user_settings_id_seq")
    @Id
    @GeneratedValue(generator = "FlowUserSettingsIdGenerator")
    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    @Column(name="flow_id")
    public int getFlowId() {
        return m_flowId;
    }

    public void setFlowId(int flowID) {
        m_flowId = flowID;
    }

    @Column(name="user_id")
    public int getUserId() {
        return m_userId;
    }

    public void setUserId(int userId) {
        m_userId = userId;
    }

    @Column(name="embed_mode")
    public boolean getEmbedMode() {
        return m_embedMode;
    }

    public void setEmbedMode(boolean embedMode) {
        m_embedMode = embedMode;
    }

    @Column(name="site_id")
    public int getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        m_siteId = siteId;
    }

}
