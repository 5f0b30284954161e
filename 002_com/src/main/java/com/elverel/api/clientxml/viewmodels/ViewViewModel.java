/*
 * Maps one view to XML: seven attributes (id, name, title, index and three URL strings) and five
 * child elements written in propOrder order, the two timestamps first and then owner, workbook and
 * tags. The owner, workbook and tags fields reuse other view models, so a view nests a whole
 * WorkbookViewModel rather than only its id. JAXB works on the fields directly, and the accessors
 * only pass references in and out.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ViewViewModel", propOrder = {"createdAt", "updatedAt", "owner", "workbook", "tags"})
public class ViewViewModel {

    // id and index are primitive ints: missing attributes read as 0, and both are always written.
    @XmlAttribute(name = "id")
    protected int id;

    @XmlAttribute(name = "name")
    protected String name;

    @XmlAttribute(name = "title")
    protected String title;

    @XmlAttribute(name = "index")
    protected int index;

    // The three URL attributes are plain strings, stored as given and never parsed or checked
    // here.
    @XmlAttribute(name = "repository_url")
    protected String repositoryUrl;

    @XmlAttribute(name = "workbook_url")
    protected String workbookUrl;

    @XmlAttribute(name = "preview_url")
    protected String previewUrl;

    // Null timestamps are dropped when marshalling, so a view built in code without them emits
    // neither created_at nor updated_at.
    @XmlElement(name = "created_at")
    protected XMLGregorianCalendar createdAt;

    @XmlElement(name = "updated_at")
    protected XMLGregorianCalendar updatedAt;

    // Typed as the base OwnerReferenceViewModel, so code can assign a subclass instance such as
    // SimpleUserViewModel here.
    @XmlElement(name = "owner")
    protected OwnerReferenceViewModel owner;

    @XmlElement(name = "workbook")
    protected WorkbookViewModel workbook;

    // Null when no tags element was read, even though TagViewModelList itself creates its inner
    // list lazily.
    @XmlElement(name = "tags")
    protected TagViewModelList tags;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public String getRepositoryUrl() {
        return repositoryUrl;
    }

    public void setRepositoryUrl(String value) {
        this.repositoryUrl = value;
    }

    public String getWorkbookUrl() {
        return workbookUrl;
    }

    public void setWorkbookUrl(String value) {
        this.workbookUrl = value;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String value) {
        this.previewUrl = value;
    }

    public XMLGregorianCalendar getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(XMLGregorianCalendar value) {
        this.createdAt = value;
    }

    public XMLGregorianCalendar getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(XMLGregorianCalendar value) {
        this.updatedAt = value;
    }

    public OwnerReferenceViewModel getOwner() {
        return owner;
    }

    public void setOwner(OwnerReferenceViewModel value) {
        this.owner = value;
    }

    public WorkbookViewModel getWorkbook() {
        return workbook;
    }

    public void setWorkbook(WorkbookViewModel value) {
        this.workbook = value;
    }

    public TagViewModelList getTags() {
        return tags;
    }

    public void setTags(TagViewModelList value) {
        this.tags = value;
    }
}
