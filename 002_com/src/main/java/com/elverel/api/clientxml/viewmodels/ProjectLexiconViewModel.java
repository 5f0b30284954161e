/*
 * Bundles a project with its lexicon and permissions, plus id and name attributes; the child
 * elements follow the order project, lexicon, permissions. It has the shape of
 * DatasourceLexiconViewModel without repository_url and already_embedded, and shares
 * LexiconViewModel with it.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProjectLexiconViewModel", propOrder = {"project", "lexicon", "permissions"})
public class ProjectLexiconViewModel {

    // Primitive int: always written, and 0 when absent on input; name, by contrast, is dropped
    // while null.
    @XmlAttribute(name = "id")
    protected int id;

    @XmlAttribute(name = "name")
    protected String name;

    @XmlElement(name = "project")
    protected ProjectViewModel project;

    @XmlElement(name = "lexicon")
    protected LexiconViewModel lexicon;

    // Null leaves out the permissions element entirely, as it does for project and lexicon.
    @XmlElement(name = "permissions")
    protected ProjectPermissionsViewModel permissions;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public ProjectViewModel getProject() {
        return project;
    }

    public void setProject(ProjectViewModel value) {
        this.project = value;
    }

    public LexiconViewModel getLexicon() {
        return lexicon;
    }

    public void setLexicon(LexiconViewModel value) {
        this.lexicon = value;
    }

    public ProjectPermissionsViewModel getPermissions() {
        return permissions;
    }

    public void setPermissions(ProjectPermissionsViewModel value) {
        this.permissions = value;
    }
}
