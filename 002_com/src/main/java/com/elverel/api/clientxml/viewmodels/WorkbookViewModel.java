package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly. The inherited AbstractResourceViewModel elements come first, then
 * these in propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkbookViewModel", propOrder = {
    "offset",
    "revision",
    "description",
    "workbookUrl",
    "workbookLuid",
    "size",
    "path",
    "owner",
    "project",
    "tasks",
    "tabsAllowed",
    "views",
    "materializedViewsEnabled"
})
public class WorkbookViewModel
    extends AbstractResourceViewModel {

    // Primitive, so it is always written; it is 0 when never set.
    protected int offset;
    @XmlElement(required = true)
    protected String revision;
    @XmlElement(required = true)
    protected String description;
    // workbook-url and workbook-luid are hyphenated, while tabs_allowed uses an underscore. Names
    // must match exactly.
    @XmlElement(name = "workbook-url", required = true)
    protected String workbookUrl;
    @XmlElement(name = "workbook-luid", required = true)
    protected String workbookLuid;
    // A long, so it is always written and is 0 when never set. It holds values beyond the int
    // range.
    protected long size;
    @XmlElement(required = true)
    protected String path;
    // owner, project, tasks and views are unannotated, so their element names equal the field
    // names. Each is left out when null.
    protected SimpleUserViewModel owner;
    protected ProjectViewModel project;
    // This is the same list type that TaskViewModelListFactory builds.
    protected TaskViewModelList tasks;
    // Primitive, so it is always written and defaults to false.
    @XmlElement(name = "tabs_allowed")
    protected boolean tabsAllowed;
    protected ViewViewModelList views;
    // Neither required nor nillable. A null value leaves the element out, which gives three
    // states: true, false and absent.
    @XmlElement(name = "materialized_views_enabled")
    protected Boolean materializedViewsEnabled;

    /**
     * Gets the value of the offset property.
     * 
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Sets the value of the offset property.
     * 
     */
    public void setOffset(int value) {
        this.offset = value;
    }

    /**
     * Gets the value of the revision property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRevision() {
        return revision;
    }

    /**
     * Sets the value of the revision property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRevision(String value) {
        this.revision = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the workbookUrl property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWorkbookUrl() {
        return workbookUrl;
    }

    /**
     * Sets the value of the workbookUrl property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWorkbookUrl(String value) {
        this.workbookUrl = value;
    }

    /**
     * Gets the value of the workbookLuid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWorkbookLuid() {
        return workbookLuid;
    }

    /**
     * Sets the value of the workbookLuid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWorkbookLuid(String value) {
        this.workbookLuid = value;
    }

    /**
     * Gets the value of the size property.
     * 
     */
    public long getSize() {
        return size;
    }

    /**
     * Sets the value of the size property.
     * 
     */
    public void setSize(long value) {
        this.size = value;
    }

    /**
     * Gets the value of the path property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPath(String value) {
        this.path = value;
    }

    /**
     * Gets the value of the owner property.
     * 
     * @return
     *     possible object is
     *     {@link SimpleUserViewModel }
     *     
     */
    public SimpleUserViewModel getOwner() {
        return owner;
    }

    /**
     * Sets the value of the owner property.
     * 
     * @param value
     *     allowed object is
     *     {@link SimpleUserViewModel }
     *     
     */
    public void setOwner(SimpleUserViewModel value) {
        this.owner = value;
    }

    /**
     * Gets the value of the project property.
     * 
     * @return
     *     possible object is
     *     {@link ProjectViewModel }
     *     
     */
    public ProjectViewModel getProject() {
        return project;
    }

    /**
     * Sets the value of the project property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProjectViewModel }
     *     
     */
    public void setProject(ProjectViewModel value) {
        this.project = value;
    }

    /**
     * Gets the value of the tasks property.
     * 
     * @return
     *     possible object is
     *     {@link TaskViewModelList }
     *     
     */
    public TaskViewModelList getTasks() {
        return tasks;
    }

    /**
     * Sets the value of the tasks property.
     * 
     * @param value
     *     allowed object is
     *     {@link TaskViewModelList }
     *     
     */
    public void setTasks(TaskViewModelList value) {
        this.tasks = value;
    }

    /**
     * Gets the value of the tabsAllowed property.
     * 
     */
    public boolean isTabsAllowed() {
        return tabsAllowed;
    }

    /**
     * Sets the value of the tabsAllowed property.
     * 
     */
    public void setTabsAllowed(boolean value) {
        this.tabsAllowed = value;
    }

    /**
     * Gets the value of the views property.
     * 
     * @return
     *     possible object is
     *     {@link ViewViewModelList }
     *     
     */
    public ViewViewModelList getViews() {
        return views;
    }

    /**
     * Sets the value of the views property.
     * 
     * @param value
     *     allowed object is
     *     {@link ViewViewModelList }
     *     
     */
    public void setViews(ViewViewModelList value) {
        this.views = value;
    }

    /**
     * Gets the value of the materializedViewsEnabled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isMaterializedViewsEnabled() {
        // May return null. Unboxing it in a condition throws NullPointerException when unset.
        return materializedViewsEnabled;
    }

    /**
     * Sets the value of the materializedViewsEnabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setMaterializedViewsEnabled(Boolean value) {
        this.materializedViewsEnabled = value;
    }

}
