package com.elverel.model.workgroup;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * A serial collection: the jobs of schedules that share one run one at a time. A row holds only
 * its id, which schedules and jobs refer to through serial_collection_id.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "serial_collections")
public class SerialCollection implements Serializable {

    private Integer m_id;

    public SerialCollection() {
    }

    /**
     * Drawn from serial_collections_id_seq on persist.
     */
    @Id
    @SequenceGenerator(name = "serialCollectionGen", sequenceName = "serial_collections_id_seq")
    @GeneratedValue(generator = "serialCollectionGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }
}
