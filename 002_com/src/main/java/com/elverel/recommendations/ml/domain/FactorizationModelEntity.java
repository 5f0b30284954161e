/*
 * JPA entity for the ML_FACTORIZATION_MODELS table, holding one serialized factorization model per
 * row as a byte array, with its site and creation time. The id comes from a database sequence, one
 * value per insert.
 */
package com.elverel.recommendations.ml.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "ML_FACTORIZATION_MODELS", schema = "recommendations")
public class FactorizationModelEntity implements Serializable {

    public byte[] getContents() { return contents; }

    public void setContents(byte[] contents) { this.contents = contents; }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    @Column(name = "ID")
    @Id
    @SequenceGenerator(name = "FactorizationRulesSeq", sequenceName = "recommendations.ml_factorization_models_id_seq",  allocationSize = 1)
    @GeneratedValue(generator = "FactorizationRulesSeq")
    private int id;

    /**
     * The bytes are held as given through Hibernate's BinaryType. Whatever writes them defines
     * their format, and the declared column length is 9999.
     */
    @Type(type="org.hibernate.type.BinaryType")
    @Column(name = "CONTENTS", length = 9999)
    private byte[] contents;

    /**
     * Boxed so that a row can have no site.
     */
    @Column(name = "SITE_ID")
    private Integer siteId;

    /**
     * The time the entity is made, written with the row (the column has no default).
     */
    @Column(name = "CREATED_AT", updatable = false)
    private Date createdAt = new Date();

}
