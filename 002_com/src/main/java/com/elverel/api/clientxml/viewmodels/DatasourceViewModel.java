package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for DatasourceViewModel complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="DatasourceViewModel">
 *   &lt;complexContent>
 *     &lt;extension base="{}AbstractResourceViewModel">
 *       &lt;sequence>
 *         &lt;element name="offset" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="revision" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="size" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="path" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="connectable" type="{http://www.w3.org/2001/XMLSchema}boolean" nillable="true"/>
 *         &lt;element name="downloadable" type="{http://www.w3.org/2001/XMLSchema}boolean" nillable="true"/>
 *         &lt;element name="owner" type="{}SimpleUserViewModel" nillable="true"/>
 *         &lt;element name="project" type="{}ProjectViewModel" nillable="true"/>
 *         &lt;element name="tasks" type="{}TaskViewModelList" nillable="true"/>
 *         &lt;element name="tags" type="{}TagViewModelList" nillable="true"/>
 *         &lt;element name="extract-updated-at" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
 *         &lt;element name="datasource-url" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="certified" type="{http://www.w3.org/2001/XMLSchema}boolean" nillable="true"/>
 *         &lt;element ref="{}luid"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatasourceViewModel", propOrder = {
		"offset",
		"revision",
		"description",
		"size",
		"path",
		"connectable",
		"downloadable",
		"owner",
		"project",
		"tasks",
		"tags",
		"extractUpdatedAt",
		"datasourceUrl",
		"certified",
		"luid"
})
public class DatasourceViewModel
		extends AbstractResourceViewModel {

	// Properties inherited from AbstractResourceViewModel are written before these. offset is a
	// primitive, so it is 0 when absent and is always written.
	protected int offset;
	// revision is kept as a String, not a number, so its text passes through unchanged.
	@XmlElement(required = true)
	protected String revision;
	@XmlElement(required = true)
	protected String description;
	// A long, so values beyond the int limit of 2147483647 fit, for example 3000000000. It is 0
	// when absent.
	protected long size;
	@XmlElement(required = true)
	protected String path;
	// connectable and downloadable are Boolean and nillable, so null is written as xsi:nil and
	// read back as null. Their is-getters may return null.
	@XmlElement(required = true, type = Boolean.class, nillable = true)
	protected Boolean connectable;
	@XmlElement(required = true, type = Boolean.class, nillable = true)
	protected Boolean downloadable;
	// Nillable: a null owner or project is still written, as an empty nil element. The same
	// applies to tasks and tags below.
	@XmlElement(required = true, nillable = true)
	protected SimpleUserViewModel owner;
	@XmlElement(required = true, nillable = true)
	protected ProjectViewModel project;
	@XmlElement(required = true, nillable = true)
	protected TaskViewModelList tasks;
	@XmlElement(required = true, nillable = true)
	protected TagViewModelList tags;
	// @XmlSchemaType fixes the lexical form to xs:dateTime. The calendar keeps whatever timezone
	// offset was read, or none if the input had none. A null value is written as xsi:nil.
	@XmlElement(name = "extract-updated-at", required = true, nillable = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar extractUpdatedAt;
	// The hyphenated XML name is mapped through name. This element is not nillable, so a null is
	// left out on output.
	@XmlElement(name = "datasource-url", required = true)
	protected String datasourceUrl;
	// This may be null after unmarshalling. Unboxing isCertified() directly throws
	// NullPointerException.
	@XmlElement(required = true, type = Boolean.class, nillable = true)
	protected Boolean certified;
	// Required but not nillable: a null luid is left out on output, and a missing element leaves
	// null on input.
	@XmlElement(required = true)
	protected String luid;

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
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRevision() {
		return revision;
	}

	/**
	 * Sets the value of the revision property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRevision(String value) {
		this.revision = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDescription(String value) {
		this.description = value;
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
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Sets the value of the path property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPath(String value) {
		this.path = value;
	}

	/**
	 * Gets the value of the connectable property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isConnectable() {
		return connectable;
	}

	/**
	 * Sets the value of the connectable property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setConnectable(Boolean value) {
		this.connectable = value;
	}

	/**
	 * Gets the value of the downloadable property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isDownloadable() {
		return downloadable;
	}

	/**
	 * Sets the value of the downloadable property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setDownloadable(Boolean value) {
		this.downloadable = value;
	}

	/**
	 * Gets the value of the owner property.
	 * 
	 * @return possible object is {@link SimpleUserViewModel }
	 * 
	 */
	public SimpleUserViewModel getOwner() {
		return owner;
	}

	/**
	 * Sets the value of the owner property.
	 * 
	 * @param value
	 *            allowed object is {@link SimpleUserViewModel }
	 * 
	 */
	public void setOwner(SimpleUserViewModel value) {
		this.owner = value;
	}

	/**
	 * Gets the value of the project property.
	 * 
	 * @return possible object is {@link ProjectViewModel }
	 * 
	 */
	public ProjectViewModel getProject() {
		return project;
	}

	/**
	 * Sets the value of the project property.
	 * 
	 * @param value
	 *            allowed object is {@link ProjectViewModel }
	 * 
	 */
	public void setProject(ProjectViewModel value) {
		this.project = value;
	}

	/**
	 * Gets the value of the tasks property.
	 * 
	 * @return possible object is {@link TaskViewModelList }
	 * 
	 */
	public TaskViewModelList getTasks() {
		return tasks;
	}

	/**
	 * Sets the value of the tasks property.
	 * 
	 * @param value
	 *            allowed object is {@link TaskViewModelList }
	 * 
	 */
	public void setTasks(TaskViewModelList value) {
		this.tasks = value;
	}

	/**
	 * Gets the value of the tags property.
	 * 
	 * @return possible object is {@link TagViewModelList }
	 * 
	 */
	public TagViewModelList getTags() {
		return tags;
	}

	/**
	 * Sets the value of the tags property.
	 * 
	 * @param value
	 *            allowed object is {@link TagViewModelList }
	 * 
	 */
	public void setTags(TagViewModelList value) {
		this.tags = value;
	}

	/**
	 * Gets the value of the extractUpdatedAt property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getExtractUpdatedAt() {
		return extractUpdatedAt;
	}

	/**
	 * Sets the value of the extractUpdatedAt property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setExtractUpdatedAt(XMLGregorianCalendar value) {
		this.extractUpdatedAt = value;
	}

	/**
	 * Gets the value of the datasourceUrl property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDatasourceUrl() {
		return datasourceUrl;
	}

	/**
	 * Sets the value of the datasourceUrl property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDatasourceUrl(String value) {
		this.datasourceUrl = value;
	}

	/**
	 * Gets the value of the certified property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isCertified() {
		return certified;
	}

	/**
	 * Sets the value of the certified property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setCertified(Boolean value) {
		this.certified = value;
	}

	/**
	 * Gets the value of the luid property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLuid() {
		return luid;
	}

	/**
	 * Sets the value of the luid property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLuid(String value) {
		this.luid = value;
	}

}
