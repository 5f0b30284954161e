/*
 * Maps a row of flow_output_steps: an output step of a flow with its names, site, UUID luid,
 * deleted flag, data role, incremental settings and two output operation types. It also holds a
 * set of FlowOutputStepDataConnectionEntity rows that link it to data connections. @Id is on
 * getId, so Hibernate persists through the getters and setters. The operation types are held as
 * int codes and exposed as FlowOutputOperationType, with a conversion on each get and set. The
 * data-connection set is the inverse side of the child's flowOutputStep reference, so each child
 * must point back at this step for its link column to be written.
 */
package com.elverel.domain.content.flows.entity;

import com.elverel.domain.content.flows.FlowOutputOperationType;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "flow_output_steps")
public class FlowOutputStep implements Serializable {
    public FlowOutputStep() {
        // A new step defaults to the create operation and to append for the incremental type, so
        // both getters return a defined type before any setter is called.
        m_outputOperationType = FlowOutputOperationType.outputOperationTypeCreate.getValue();
        m_incrementalOutputOperationType = FlowOutputOperationType.outputOperationTypeAppend.getValue();
        // Starts with an empty set, so callers can add connections without a null check.
        m_flowOutputStepDataConnectionEntities = new HashSet<FlowOutputStepDataConnectionEntity>();
    }

    @SequenceGenerator(
            name = "FlowOutputStepIdGenerator",
            sequenceName = "flow_output_steps_id_seq"
    )
    @Id

    @GeneratedValue(generator = "FlowOutputStepIdGenerator")
    public int getId() {
        return m_id;
    }

    /**
     * Unboxes the Integer, so a null id throws NullPointerException.
     */
    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "step_id")
    public String getStepId() {
        return m_stepId;
    }

    public void setStepId(String stepId) {
        m_stepId = stepId;
    }

    @Column(name = "flow_id")
    public int getFlowId() {
        return m_flowId;
    }

    public void setFlowId(int flowId) {
        m_flowId = flowId;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    @Column(name = "output_name")
    public String getOutputName() {
        return m_outputName;
    }

    public void setOutputName(String outputName) {
        m_outputName = outputName;
    }

    @Column(name = "site_id")
    public int getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        m_siteId = siteId;
    }

    @Transient
    public String getLuid() {
        // Throws NullPointerException when no luid has been set, whereas FlowRun's getLuid returns
        // null in that case.
        return getLuidUUID().toString();
    }

    @Transient
    public void setLuid(String luid) {
        setLuidUUID(UUID.fromString(luid));
    }

    @Type(type = "pg-uuid") // DO NOT REMOVE
    @Column(name = "luid")
    private UUID getLuidUUID() {
        return m_luid;
    }

    public void setLuidUUID(UUID luid) {
        m_luid = luid;
    }

    @Column(name = "is_deleted")
    public boolean getIsDeleted() {
        return m_isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        m_isDeleted = isDeleted;
    }

    /**
     * These single-valued datasource and data connection columns are mapped alongside the data
     * connection set, and both are nullable Integers.
     */
    @Deprecated
    @Column(name = "datasource_id")
    public Integer getDatasourceId() {return m_datasourceId;}

    @Deprecated
    public void setDatasourceId(Integer datasourceId) {m_datasourceId = datasourceId;}

    @Deprecated
    @Column(name = "data_connection_id")
    public Integer getDataConnectionId() {
        return m_dataConnectionId;
    }

    @Deprecated
    public void setDataConnectionId(Integer dataConnectionId) {
        m_dataConnectionId = dataConnectionId;
    }

    /**
     * Cascade ALL carries persist, merge, remove and refresh of the step through to its connection
     * rows, and EAGER loads them together with the step. The child's getFlowOutputStep owns the
     * flow_output_step_id column, so an entity added here without a call to its setFlowOutputStep
     * has no link set.
     */
    @OneToMany(mappedBy = "flowOutputStep",
            cascade = CascadeType.ALL,
            fetch = FetchType.EAGER
    )
    public Set<FlowOutputStepDataConnectionEntity> getDataConnections() {
        return m_flowOutputStepDataConnectionEntities;
    }

    /**
     * Replaces the whole set reference and does not set the back-reference on the new elements.
     */
    public void setDataConnections(Set<FlowOutputStepDataConnectionEntity> flowOutputStepDataConnectionEntities) {
        m_flowOutputStepDataConnectionEntities = flowOutputStepDataConnectionEntities;
    }

    @Column(name = "datarole_id")
    public Integer getDataRoleId() { return m_dataRoleId; }

    public void setDataRoleId(Integer dataroleId) { m_dataRoleId = dataroleId; }

    @Column(name = "is_incremental_enabled")
    public boolean getIsIncrementalEnabled() {
        return m_isIncrementalEnabled;
    }

    public void setIsIncrementalEnabled(boolean isIncrementalEnabled) {
        m_isIncrementalEnabled = isIncrementalEnabled;
    }

    @Column(name = "is_incremental_default")
    public boolean getIsIncrementalDefault() {
        return m_isIncrementalDefault;
    }

    public void setIsIncrementalDefault(boolean isIncrementalDefault) {
        m_isIncrementalDefault = isIncrementalDefault;
    }

    @Column(name = "output_operation_type")
    public FlowOutputOperationType getOutputOperationType() {
        // Converts the stored int code back to the enum with fromIntValue on every call.
        return FlowOutputOperationType.fromIntValue(m_outputOperationType);
    }

    public void setOutputOperationType(FlowOutputOperationType outputOperationType) {
        // Null is rejected, so the field always holds a code from getValue, either this one or the
        // constructor's default.
        if(outputOperationType == null) {
            throw new IllegalArgumentException();
        }

        m_outputOperationType = outputOperationType.getValue();
    }

    /**
     * This second operation type defaults to append in the constructor, and its setter rejects
     * null in the same way as setOutputOperationType.
     */
    @Column(name = "incremental_output_operation_type")
    public FlowOutputOperationType getIncrementalOutputOperationType() {
        return FlowOutputOperationType.fromIntValue(m_incrementalOutputOperationType);
    }

    public void setIncrementalOutputOperationType(FlowOutputOperationType outputOperationType) {
        if(outputOperationType == null) {
            throw new IllegalArgumentException();
        }

        m_incrementalOutputOperationType = outputOperationType.getValue();
    }

    private int m_id;
    private String m_name;
    private String m_outputName;
    private UUID m_luid;
    private int m_siteId;
    private String m_stepId;
    private int m_flowId;
    private Integer m_dataConnectionId;
    private boolean m_isDeleted;
    private Integer m_datasourceId;
    private Integer m_dataRoleId;
    private boolean m_isIncrementalEnabled;
    private boolean m_isIncrementalDefault;
    private int m_outputOperationType;
    private int m_incrementalOutputOperationType;
    private Set<FlowOutputStepDataConnectionEntity> m_flowOutputStepDataConnectionEntities;

}
