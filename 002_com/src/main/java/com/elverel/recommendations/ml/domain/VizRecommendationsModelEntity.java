/*
 * JPA mapping of one row of recommendations.ML_VIZ_RECOMMENDATIONS_MODELS: a generated id, the
 * model contents as bytes, and the site and user ids. The id has no accessor, so only the
 * persistence provider sets or reads it.
 */
package com.elverel.recommendations.ml.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * One user's viz recommendations model of a site, stored as the UTF-8 bytes of its serialized form.
 */
@Entity
@Table(name = "ML_VIZ_RECOMMENDATIONS_MODELS", schema = "recommendations")
public class VizRecommendationsModelEntity implements Serializable {

    public byte[] getContents() { return contents; }

    public void setContents(byte[] contents) { this.contents = contents; }

    public Integer getSiteId() { return siteId; }

    public void setSiteId(Integer siteId) { this.siteId = siteId; }

    public Integer getUserId() { return userId; }

    public void setUserId(Integer userId) { this.userId = userId; }

    /**
     * allocationSize 1 makes each new row ask the named sequence for its id, so ids follow the
     * sequence's values one for one.
     */
    @Column(name = "ID")
    @Id
    @SequenceGenerator(name = "VizRecommendationsModelsSeq", sequenceName = "recommendations.ml_viz_recommendations_models_id_seq", allocationSize = 1)
    @GeneratedValue(generator = "VizRecommendationsModelsSeq")
    private int id;

    /**
     * BinaryType maps the whole array to one binary column value.
     */
    @Type(type = "org.hibernate.type.BinaryType")
    @Column(name = "CONTENTS")
    private byte[] contents;

    /**
     * Integer rather than int, so a row without a site or user reads back as null.
     */
    @Column(name = "SITE_ID")
    private Integer siteId;

    @Column(name = "USER_ID")
    private Integer userId;
}
