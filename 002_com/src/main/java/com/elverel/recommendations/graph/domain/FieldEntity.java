package com.elverel.recommendations.graph.domain;

import com.elverel.recommendations.graph.GraphParameters;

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

/**
 * A field of a datasource.
 *
 * Instances of this class are linked with the WorksheetEntity instances that use them.
 */
@Entity
@Table(name = "FIELDS", schema = GraphParameters.SCHEMA_NAME)
public class FieldEntity {

    // Primary Key.
    @Id
    @SequenceGenerator(name = "FieldsSeq",
                       sequenceName = "fields_id_seq",
                       schema = GraphParameters.SCHEMA_NAME,
                       allocationSize = 1)
    @GeneratedValue(generator = "FieldsSeq")
    @Column(name = "ID")
    private int id;

    // Columns.
    @Column(name = "NAME")
    private String name;

    @Column(name = "CAPTION")
    private String caption;

    // Foreign Keys.
    @ManyToOne(optional = false)
    @JoinColumn(name = "REC_DATASOURCES_ID")
    private DatasourceEntity datasourceEntity;

    // Foreign key mapping for field/worksheet many-to-many.
    @ManyToMany(mappedBy = "fields")
    private Collection<WorksheetEntity> worksheets = new ArrayList<>();

    public FieldEntity() {
    }

    public DatasourceEntity getDatasourceEntity() {
        return this.datasourceEntity;
    }

    /**
     * Owning side; this also registers the field on the datasource. Because the link is not
     * optional, it must be set before the field is persisted. A null argument throws after
     * assignment.
     */
    public void setDatasourceEntity(DatasourceEntity datasourceEntity) {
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
     * Empty on a new instance, because worksheets starts as an empty list until
     * Hibernate fills it on load.
     */
    public Collection<WorksheetEntity> getWorksheets() {
        return Collections.unmodifiableCollection(this.worksheets);
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

}
