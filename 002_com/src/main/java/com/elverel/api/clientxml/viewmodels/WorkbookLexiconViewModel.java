/*
 * Maps one workbook record to XML through JAXB. id, name and repository_url are attributes of the
 * element. views, lexicon, permissions, already_embedded and thumbnail_user are child elements,
 * written in the order that propOrder gives. Field access is in use, so the annotations on the
 * fields set the XML names, and the getters and setters only read and assign those fields.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder lists each element field by its Java name and leaves out the three attribute fields,
 * because attributes carry no order in XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkbookLexiconViewModel", propOrder = {"views", "lexicon", "permissions", "alreadyEmbedded", "thumbnailUser"})
public class WorkbookLexiconViewModel {

    // id is a primitive int, so a parsed document with no id attribute leaves it at 0, not null.
    @XmlAttribute(name = "id")
    protected int id;

    @XmlAttribute(name = "name")
    protected String name;

    @XmlAttribute(name = "repository_url")
    protected String repositoryUrl;

    // Each child element field stays null until it is set or until its element appears in parsed
    // XML, and JAXB writes no element for a null field.
    @XmlElement(name = "views")
    protected ViewViewModelList views;

    @XmlElement(name = "lexicon")
    protected LexiconViewModel lexicon;

    @XmlElement(name = "permissions")
    protected WorkbookPermissionsViewModel permissions;

    @XmlElement(name = "already_embedded")
    protected EmbeddedCredentialsViewModelList alreadyEmbedded;

    @XmlElement(name = "thumbnail_user")
    protected ThumbnailUserViewModel thumbnailUser;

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

    public String getRepositoryUrl() {
        return repositoryUrl;
    }

    public void setRepositoryUrl(String value) {
        this.repositoryUrl = value;
    }

    public ViewViewModelList getViews() {
        return views;
    }

    public void setViews(ViewViewModelList value) {
        this.views = value;
    }

    public LexiconViewModel getLexicon() {
        return lexicon;
    }

    public void setLexicon(LexiconViewModel value) {
        this.lexicon = value;
    }

    public WorkbookPermissionsViewModel getPermissions() {
        return permissions;
    }

    public void setPermissions(WorkbookPermissionsViewModel value) {
        this.permissions = value;
    }

    public EmbeddedCredentialsViewModelList getAlreadyEmbedded() {
        return alreadyEmbedded;
    }

    public void setAlreadyEmbedded(EmbeddedCredentialsViewModelList value) {
        this.alreadyEmbedded = value;
    }

    public ThumbnailUserViewModel getThumbnailUser() {
        return thumbnailUser;
    }

    public void setThumbnailUser(ThumbnailUserViewModel value) {
        this.thumbnailUser = value;
    }
}
