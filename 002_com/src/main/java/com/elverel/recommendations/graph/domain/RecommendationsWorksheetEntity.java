/*
 * JPA entity for a row of WORKSHEETS. A worksheet belongs to one workbook and owns the
 * many-to-many link to fields through the WORKSHEET_FIELDS join table. addField updates only this
 * side, so a field's own worksheets collection shows the link only after it is loaded again. New
 * fields are saved with the worksheet through the cascade.
 */
package com.elverel.recommendations.graph.domain;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "WORKSHEETS", schema = RecommendationsSchema.NAME)
public class RecommendationsWorksheetEntity {

    /**
     * Owning side: rows in the join table are written from this set.
     */
    @ManyToMany(cascade = CascadeType.PERSIST)
    @JoinTable(name = "WORKSHEET_FIELDS", schema = RecommendationsSchema.NAME, joinColumns = {@JoinColumn(name = "REC_WORKSHEETS_ID")},
            inverseJoinColumns = {@JoinColumn(name = "REC_FIELDS_ID")})
    private final Set<RecommendationsFieldEntity> fields = new HashSet<>();

    @ManyToOne
    @JoinColumn(name = "REC_WORKBOOKS_ID")
    private RecommendationsWorkbookEntity workbook;

    @Id
    @SequenceGenerator(name = "WorksheetsSeq", sequenceName = RecommendationsSchema.NAME + ".worksheets_id_seq", allocationSize = 1)
    @GeneratedValue(generator = "WorksheetsSeq")
    @Column(name = "ID")
    private int id;

    @Column(name = "NAME")
    private String name;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Does not call back into the field; the Set ignores adding the same instance twice.
     */
    public void addField(RecommendationsFieldEntity fieldEntity) {
        fields.add(fieldEntity);
    }

    /**
     * @return readonly collection of fields of this worksheet each field can belong to completely different data sources
     */
    public Set<RecommendationsFieldEntity> getFields() {
        return Collections.unmodifiableSet(fields);
    }

    public RecommendationsWorkbookEntity getWorkbook() {
        return workbook;
    }

    /**
     * Trace: setWorkbook(w) assigns w, then w.addWorksheet(this) adds this and calls setWorkbook
     * again; that call reassigns w, and addWorksheet now finds this present and returns. Null is
     * not accepted.
     */
    public void setWorkbook(RecommendationsWorkbookEntity workbookEntity) {
        this.workbook = workbookEntity;
        workbookEntity.addWorksheet(this);
    }
}
