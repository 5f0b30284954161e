/*
 * Maps a row of recommendations.WORKSHEETS, linked to one workbook and to many fields. This side
 * owns the WORKSHEET_FIELDS join table, so fields added here are written there, and new ones are
 * persisted along with the worksheet.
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
@Table(name = "WORKSHEETS", schema = "recommendations")
public class WorksheetEntity {
    @Id
    @SequenceGenerator(name = "WorksheetsSeq", sequenceName = "worksheets_id_seq",
            schema = "recommendations", allocationSize = 1)
    @GeneratedValue(generator = "WorksheetsSeq")
    @Column(name = "ID")
    private int id;

    @Column(name = "NAME")
    private String name;

    @ManyToOne
    @JoinColumn(name = "REC_WORKBOOKS_ID")
    private WorkbookEntity workbook;

    @ManyToMany(cascade = CascadeType.PERSIST)
    @JoinTable(name = "WORKSHEET_FIELDS", schema = "recommendations",
            joinColumns = @JoinColumn(name = "REC_WORKSHEETS_ID"),
            inverseJoinColumns = @JoinColumn(name = "REC_FIELDS_ID"))
    private final Set<FieldEntity> fields = new HashSet<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The set drops a field already present by FieldEntity equality; the field itself gets no
     * back-reference.
     */
    public void addField(FieldEntity fieldEntity) {
        fields.add(fieldEntity);
    }

    public Set<FieldEntity> getFields() {
        return Collections.unmodifiableSet(fields);
    }

    public WorkbookEntity getWorkbook() {
        return workbook;
    }

    /**
     * Order matters: workbook is set first, then addWorksheet stores this sheet and calls back
     * here, where the second addWorksheet finds it and returns. A null workbook throws
     * NullPointerException.
     */
    public void setWorkbook(WorkbookEntity workbookEntity) {
        workbook = workbookEntity;
        workbookEntity.addWorksheet(this);
    }
}
