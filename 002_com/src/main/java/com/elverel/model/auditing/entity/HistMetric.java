/*
 * A JPA entity for one row of hist_metrics, holding a generated id, the id of the metric it
 * records and that metric's name. The annotations sit on the getters, so the mapping uses property
 * access. With DynamicInsert and DynamicUpdate, Hibernate's SQL names only the columns that are
 * set or changed.
 */
package com.elverel.model.auditing.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Metric snapshot saved as part of "historical events", in the hist_metrics table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_metrics")
public class HistMetric implements Serializable {

    protected Integer m_id;
    protected Integer m_metricId;
    protected String m_name;

    /**
     * No-argument constructor the persistence provider needs to build instances from rows.
     */
    public HistMetric() {
    }

    /**
     * Filled from hist_metrics_id_seq when the entity is persisted, so a new instance keeps a null
     * id until then.
     */
    @Id
    @SequenceGenerator(name = "histMetricGen", sequenceName = "hist_metrics_id_seq")
    @GeneratedValue(generator = "histMetricGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    /**
     * A plain number column rather than a mapped relation, so loading a snapshot never joins or
     * loads the metric itself.
     */
    @Column(name = "metric_id")
    public Integer getMetricId() {
        return m_metricId;
    }

    public void setMetricId(Integer metricId) {
        m_metricId = metricId;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }
}
