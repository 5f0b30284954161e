/*
 * A project as an IResource, adding a description, status flags and an untyped structural object.
 */
package com.elverel.domain.content;

public interface IProject extends IResource {

    public Object getStructuralObject();
    public String getDescription();
    public boolean isActive();
    public boolean isDefaultProject();
    public boolean isControlledPermissionsEnabled();
}
