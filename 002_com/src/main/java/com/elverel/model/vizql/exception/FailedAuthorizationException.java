/*
 * Reports an authorization failure. Depending on the constructor, it can name the workbook and
 * view, a customized view, or a single guid. Each constructor fills only its own fields, and the
 * getters return null for any field its constructor left unset.
 */
package com.elverel.model.vizql.exception;

public class FailedAuthorizationException extends VizqlException
{
    /**
     * These fields are package-visible, so code in this package can read or set them directly as
     * well as through the getters.
     */
    String m_workbookName, m_viewName,m_customizedViewName, m_guid;

    public FailedAuthorizationException(String message)
    {
        super(message);
    }

    public FailedAuthorizationException(String message, String workbookName, String viewName)
    {
        super(message);
        this.m_workbookName = workbookName;
        this.m_viewName = viewName;
    }

    public FailedAuthorizationException(String message, String workbookName, String viewName, String customizedView)
    {
        super(message);
        this.m_workbookName = workbookName;
        this.m_viewName = viewName;
        this.m_customizedViewName = customizedView;
    }

    /**
     * The guid form leaves the workbook, view and customized view names null.
     */
    public FailedAuthorizationException(String message, String guid)
    {
        super(message);
        this.m_guid = guid;
    }

    public String getWorkbookName()
    {
        return m_workbookName;
    }

    public String getViewName()
    {
        return m_viewName;
    }

    public String getGuid()
    {
        return m_guid;
    }

    public String getCustomizedViewName()
    {
        return m_customizedViewName;
    }
}
