/*
 * Read-only JPA entity over the _views_stats table that gives, per workbook and user, the user's
 * system name and a view count, exposed through IViewStatsView. Every column is marked insertable
 * and updatable false, so the provider never writes them and the setters change only the in-memory
 * object. The key is the triple of workbook id, user id and nviews, declared through
 * WorkgroupViewsStatsId, and the annotations on fields select field access.
 */
package com.elverel.domain.content.views.usage.entity;

import com.elverel.domain.content.views.usage.IViewStatsView;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@Table(name = "_views_stats")
@IdClass(WorkgroupViewsStatsId.class)
public class ViewStatView implements IViewStatsView, Serializable
{

    @Id
    @Column(name = "views_workbook_id", insertable = false, updatable = false)
    private int m_workbookId;

    @Id
    @Column(name = "users_id", insertable = false, updatable = false)
    private int m_usersId;

    @Column(name = "system_users_name", insertable = false, updatable = false)
    private String m_systemUsersName;

    @Id
    @Column(name = "nviews", insertable = false, updatable = false)
    private int m_nViews;

    public void setNViews(int nViews)
    {
        this.m_nViews = nViews;
    }

    public void setSystemUsersName(String systemUsersName)
    {
        this.m_systemUsersName = systemUsersName;
    }

    /**
     * Takes an Integer but unboxes it into an int field, so a null argument throws
     * NullPointerException.
     */
    public void setUsersId(Integer usersId)
    {
        this.m_usersId = usersId;
    }

    public void setWorkbookID(int workbookId)
    {
        this.m_workbookId = workbookId;
    }

    @Override
    public int getNViews()
    {
        return this.m_nViews;
    }

    @Override
    public String getSystemUsersName()
    {
        return this.m_systemUsersName;
    }

    @Override
    public int getUsersId()
    {
        return this.m_usersId;
    }

    @Override
    public int getWorkbookId()
    {
        return this.m_workbookId;
    }
}
