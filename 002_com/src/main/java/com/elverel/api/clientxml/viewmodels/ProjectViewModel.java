package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ProjectViewModel complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProjectViewModel">
 *   &lt;complexContent>
 *     &lt;extension base="{}AbstractResourceViewModel">
 *       &lt;sequence>
 *         &lt;element name="offset" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="owner-id" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="parent-project-id" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="child-projects-count" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="owner" type="{}OwnerReferenceViewModel" minOccurs="0"/>
 *         &lt;element name="workbooks" type="{}WorkbookViewModelList" minOccurs="0"/>
 *         &lt;element name="datasources" type="{}DatasourceViewModelList" minOccurs="0"/>
 *         &lt;element name="is_writable" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProjectViewModel", propOrder = {
    "offset",
    "description",
    "ownerId",
    "parentProjectId",
    "childProjectsCount",
    "owner",
    "workbooks",
    "datasources",
    "isWritable"
})
public class ProjectViewModel
    extends AbstractResourceViewModel
{

    // Elements inherited from AbstractResourceViewModel are written before these, and propOrder
    // fixes the order below. offset is a primitive int, so it is always written and reads 0 when
    // unset, unlike the optional wrapper fields that follow.
    protected int offset;
    // The remaining fields map to minOccurs="0" elements. A null value is omitted on output, and
    // an absent element leaves the field null on input.
    protected String description;
    // Element names mix hyphens with one underscore (is_writable). Each name attribute must match
    // the schema exactly, or the element is ignored when unmarshalling.
    @XmlElement(name = "owner-id")
    protected Integer ownerId;
    @XmlElement(name = "parent-project-id")
    protected Integer parentProjectId;
    @XmlElement(name = "child-projects-count")
    protected Integer childProjectsCount;
    // owner, workbooks and datasources take their element names from the field names.
    protected OwnerReferenceViewModel owner;
    protected WorkbookViewModelList workbooks;
    protected DatasourceViewModelList datasources;
    @XmlElement(name = "is_writable")
    protected Boolean isWritable;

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
     * Gets the value of the ownerId property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getOwnerId() {
        return ownerId;
    }

    /**
     * Sets the value of the ownerId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setOwnerId(Integer value) {
        this.ownerId = value;
    }

    /**
     * Gets the value of the parentProjectId property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getParentProjectId() {
        return parentProjectId;
    }

    /**
     * Sets the value of the parentProjectId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setParentProjectId(Integer value) {
        this.parentProjectId = value;
    }

    /**
     * Gets the value of the childProjectsCount property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getChildProjectsCount() {
        return childProjectsCount;
    }

    /**
     * Sets the value of the childProjectsCount property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setChildProjectsCount(Integer value) {
        this.childProjectsCount = value;
    }

    /**
     * Gets the value of the owner property.
     * 
     * @return
     *     possible object is
     *     {@link OwnerReferenceViewModel }
     *     
     */
    public OwnerReferenceViewModel getOwner() {
        return owner;
    }

    /**
     * Sets the value of the owner property.
     * 
     * @param value
     *     allowed object is
     *     {@link OwnerReferenceViewModel }
     *     
     */
    public void setOwner(OwnerReferenceViewModel value) {
        this.owner = value;
    }

    /**
     * Gets the value of the workbooks property.
     * 
     * @return
     *     possible object is
     *     {@link WorkbookViewModelList }
     *     
     */
    public WorkbookViewModelList getWorkbooks() {
        return workbooks;
    }

    /**
     * Sets the value of the workbooks property.
     * 
     * @param value
     *     allowed object is
     *     {@link WorkbookViewModelList }
     *     
     */
    public void setWorkbooks(WorkbookViewModelList value) {
        this.workbooks = value;
    }

    /**
     * Gets the value of the datasources property.
     * 
     * @return
     *     possible object is
     *     {@link DatasourceViewModelList }
     *     
     */
    public DatasourceViewModelList getDatasources() {
        return datasources;
    }

    /**
     * Sets the value of the datasources property.
     * 
     * @param value
     *     allowed object is
     *     {@link DatasourceViewModelList }
     *     
     */
    public void setDatasources(DatasourceViewModelList value) {
        this.datasources = value;
    }

    /**
     * Gets the value of the isWritable property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIsWritable() {
        // With a Boolean return type, JavaBeans introspection does not see this method as the
        // isWritable getter; JAXB binds the field instead. null means the element was absent,
        // which is distinct from false.
        return isWritable;
    }

    /**
     * Sets the value of the isWritable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsWritable(Boolean value) {
        this.isWritable = value;
    }

}
