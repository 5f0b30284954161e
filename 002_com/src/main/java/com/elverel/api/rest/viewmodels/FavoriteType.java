package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for favoriteType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "favoriteType", propOrder = {"collection", "datasource", "flow", "metric", "project", "view", "workbook"})
public class FavoriteType {

    protected CollectionType collection;
    protected DataSourceType datasource;
    protected FlowType flow;
    @XmlAttribute(name = "label")
    protected String label;
    protected MetricType metric;
    protected ProjectType project;
    protected ViewType view;
    protected WorkbookType workbook;

    /**
     * Gets the value of the collection property.
     */
    public CollectionType getCollection() {
        return collection;
    }

    /**
     * Sets the value of the collection property.
     */
    public void setCollection(CollectionType value) {
        this.collection = value;
    }

    /**
     * Gets the value of the datasource property.
     */
    public DataSourceType getDatasource() {
        return datasource;
    }

    /**
     * Sets the value of the datasource property.
     */
    public void setDatasource(DataSourceType value) {
        this.datasource = value;
    }

    /**
     * Gets the value of the flow property.
     */
    public FlowType getFlow() {
        return flow;
    }

    /**
     * Sets the value of the flow property.
     */
    public void setFlow(FlowType value) {
        this.flow = value;
    }

    /**
     * Gets the value of the label property.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the value of the label property.
     */
    public void setLabel(String value) {
        this.label = value;
    }

    /**
     * Gets the value of the metric property.
     */
    public MetricType getMetric() {
        return metric;
    }

    /**
     * Sets the value of the metric property.
     */
    public void setMetric(MetricType value) {
        this.metric = value;
    }

    /**
     * Gets the value of the project property.
     */
    public ProjectType getProject() {
        return project;
    }

    /**
     * Sets the value of the project property.
     */
    public void setProject(ProjectType value) {
        this.project = value;
    }

    /**
     * Gets the value of the view property.
     */
    public ViewType getView() {
        return view;
    }

    /**
     * Sets the value of the view property.
     */
    public void setView(ViewType value) {
        this.view = value;
    }

    /**
     * Gets the value of the workbook property.
     */
    public WorkbookType getWorkbook() {
        return workbook;
    }

    /**
     * Sets the value of the workbook property.
     */
    public void setWorkbook(WorkbookType value) {
        this.workbook = value;
    }
}
