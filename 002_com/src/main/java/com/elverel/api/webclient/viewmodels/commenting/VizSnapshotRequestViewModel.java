/*
 * Carries a single viz snapshot id, set through the public field or the constructor.
 */
package com.elverel.api.webclient.viewmodels.commenting;

public class VizSnapshotRequestViewModel
{
    public int id;

    public VizSnapshotRequestViewModel()
    {

    }

    public VizSnapshotRequestViewModel(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }
}
