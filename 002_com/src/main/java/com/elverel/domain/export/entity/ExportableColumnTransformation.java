/*
 * Read-only JPA entity for one row of exportable_tables_column_transformations. Each row names a
 * column of one exportable table and the operation applied to that column's data. The operation is
 * stored in a database enum column through a custom type registered on the class.
 */
package com.elverel.domain.export.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;

/**
 * This entity describes a column of an exportable table and what operation to perform on its data
 * during an export.
 */
@Entity
@Immutable
@TypeDef(
        name = "ExportableColumnTransformationType",
        typeClass = PGEnumType.class,
        parameters = {
                @Parameter(
                        name = "clazzName",
                        value =  "com.elverel.domain.export.entity.ExportableColumnTransformation$TransformationType")
        }
)
@Table(name = "exportable_tables_column_transformations")
public class ExportableColumnTransformation {
    // ReEncrypt is the only transformation this enum defines.
    public enum TransformationType {
        ReEncrypt,
    }

    private Integer m_id;
    private String m_columnName;
    private ExportableTable m_exportableTable;
    private TransformationType m_operation;

    // Putting @Id on a getter gives property access, so Hibernate reads state through these
    // getters and fills it through the private setters, which keeps the @Immutable entity
    // load-only.
    @Id
    public Integer getId() {
        return m_id;
    }

    private void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "column_name")
    public String getColumnName() {
        return m_columnName;
    }

    private void setColumnName(String columnName) {
        m_columnName = columnName;
    }

    // Every transformation belongs to exactly one exportable table because the join column cannot
    // be null; ExportableTable loads these rows eagerly from the other side of this link.
    @ManyToOne
    @JoinColumn(name = "exportable_table_id", nullable = false)
    public ExportableTable getExportableTable() {
        return m_exportableTable;
    }

    private void setExportableTable(ExportableTable exportableTable) {
        m_exportableTable = exportableTable;
    }

    // The value is converted by the type registered in @TypeDef under this name, against the
    // database column type given here; its clazzName parameter spells the nested enum in binary
    // form with '$', so moving or renaming the enum means editing that string as well.
    @Type(type = "ExportableColumnTransformationType")
    @Column(columnDefinition = "exportable_tables_columns_transformation_type")
    public TransformationType getOperation() {
        return m_operation;
    }

    private void setOperation(TransformationType operation) {
        m_operation = operation;
    }
}
