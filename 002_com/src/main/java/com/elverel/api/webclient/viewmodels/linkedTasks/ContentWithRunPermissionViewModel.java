/*
 * Immutable holder of one content item's numeric id, its name and a userHasRunPermissions flag,
 * exposed as public final fields.
 */
package com.elverel.api.webclient.viewmodels.linkedTasks;

public class ContentWithRunPermissionViewModel
{
    public final int id;
    public final String name;
    public final boolean userHasRunPermissions;

    public ContentWithRunPermissionViewModel(
        int id,
        String name,
        boolean userHasRunPermissions)
    {
        this.id = id;
        this.name = name;
        this.userHasRunPermissions = userHasRunPermissions;
    }
}
