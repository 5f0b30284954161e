/*
 * JPA entity mapped to hist_collections, holding a collection's luid and name under an id drawn
 * from hist_collections_id_seq. With DynamicInsert and DynamicUpdate, Hibernate writes SQL for
 * each statement that inserts only non-null columns and updates only changed ones, so a name left
 * null on insert lets the database default apply.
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
 * Collection snapshot saved as part of "historical events", in the hist_collections table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_collections")
public class HistCollection implements Serializable {

    protected Integer m_id;
    protected String m_collectionLuid;
    protected String m_name;

    public HistCollection() {
    }

    /**
     * Mapping annotations on getters give property access; the id is null until persisted.
     */
    @Id
    @SequenceGenerator(name = "histCollectionGen", sequenceName = "hist_collections_id_seq")
    @GeneratedValue(generator = "histCollectionGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "collection_luid")
    public String getCollectionLuid() {
        return m_collectionLuid;
    }

    public void setCollectionLuid(String collectionLuid) {
        m_collectionLuid = collectionLuid;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }
}
