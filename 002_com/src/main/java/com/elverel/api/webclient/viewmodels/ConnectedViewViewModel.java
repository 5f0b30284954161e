/*
 * Adds a view id and a modified flag to the associated-content fields that the superclass
 * constructor takes.
 */
package com.elverel.api.webclient.viewmodels;

public class ConnectedViewViewModel extends AssociatedContentViewModel
{
    private final Boolean m_isViewModified;
    private final String m_viewId;

    public ConnectedViewViewModel( String id, String name, String type, String path, String thumbnailUrl, String viewId, Boolean isViewModified )
    {
        super( id, name, type, path, thumbnailUrl );
        m_viewId = viewId;
        m_isViewModified = isViewModified;
    }

    public String getViewId()
    {
        return m_viewId;
    }

    /**
     * Boxed Boolean, so a null passed to the constructor comes back unchanged.
     */
    public Boolean getIsViewModified()
    {
        return m_isViewModified;
    }
}
