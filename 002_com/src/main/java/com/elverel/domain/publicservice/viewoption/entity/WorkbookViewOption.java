/*
 * Maps a row of workbooks_view_options to a JPA entity, adding a workbook id to the inherited
 * ViewOption value, key and site fields. The mapping annotations sit on the getters, and the id
 * comes from a dedicated database sequence.
 */
package com.elverel.domain.publicservice.viewoption.entity;

import com.elverel.domain.publicservice.viewoption.ViewOption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "workbooks_view_options")
public class WorkbookViewOption extends ViewOption implements Serializable
{
    protected Integer m_workbookId;

    public WorkbookViewOption()
    {
    }

    /**
     * Leaves the workbook id null. The workbook_id column is declared non-nullable, so setWorkbook
     * must be called before the entity is saved.
     */
    public WorkbookViewOption(int id, String value, ViewOptionKey key, 
                              Integer siteId)
    {
        this.m_viewOptionId = id;
        this.m_value = value;
        this.m_viewOptionKey = key;
        this.m_siteId = siteId;
    }

    @Id
    @SequenceGenerator(name="workbookViewOptionsIdGen", sequenceName = "workbooks_view_options_view_option_id_seq")
    @GeneratedValue(generator = "workbookViewOptionsIdGen")
    @Column(name="view_option_id")
    public Integer getId()
    {
        return m_viewOptionId;
    }
    
    /**
     * With property access, this column is exposed under the property name workbook, not
     * workbookId, and queries must use that name.
     */
    @Column(name="workbook_id", nullable=false)
    public Integer getWorkbook()
    {
        return m_workbookId;
    }

    public void setWorkbook(Integer workbook)
    {
        m_workbookId = workbook;
    }
}
