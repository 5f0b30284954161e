/*
 * JPA entity for a row of the FIELDS table. Each field must belong to one datasource and may be
 * used by many worksheets. Setting the datasource also registers the field with that datasource,
 * so both sides agree in memory before anything is saved. The worksheet link is stored in the
 * WORKSHEET_FIELDS join table, which the worksheet side owns, so links are made there and read
 * here.
 */
package com.elverel.recommendations.graph.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "FIELDS", schema = RecommendationsSchema.NAME)
public class RecommendationsFieldEntity {
    /**
     * With allocationSize 1, each insert takes the next sequence value, and the value stays 0
     * until the entity is persisted.
     */
    @Id
    @SequenceGenerator(name = "FieldsSeq", sequenceName = RecommendationsSchema.NAME + ".fields_id_seq", allocationSize = 1)
    @GeneratedValue(generator = "FieldsSeq")
    @Column(name = "ID")
    private int id;

    @Column(name = "NAME")
    private String name;

    @Column(name = "CAPTION")
    private String caption;

    /**
     * optional = false means a field cannot be saved without a datasource, so setDatasourceEntity
     * must be called before persist.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "REC_DATASOURCES_ID")
    private RecommendationsDatasourceEntity datasourceEntity;

    /**
     * This is the inverse side (mappedBy), so changes to this list are never written, and no
     * method here adds to it.
     */
    @ManyToMany(mappedBy = "fields")
    private Collection<RecommendationsWorksheetEntity> worksheets = new ArrayList<>();

    public RecommendationsDatasourceEntity getDatasourceEntity() {
        return this.datasourceEntity;
    }

    /**
     * The field is assigned before addField is called, so the datasource sees a field that already
     * points back to it; passing null fails at the addField call.
     */
    public void setDatasourceEntity(RecommendationsDatasourceEntity datasourceEntity) {
        this.datasourceEntity = datasourceEntity;
        datasourceEntity.addField(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The worksheets where this field is used.
     */
    public Collection<RecommendationsWorksheetEntity> getWorksheets() {
        // worksheets starts as an empty list, so an instance not loaded by the persistence
        // provider returns an empty collection.
        return Collections.unmodifiableCollection(worksheets);
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
