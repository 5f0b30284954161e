package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DatasourcePublishCheckViewModelList complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="DatasourcePublishCheckViewModelList">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}datasource_publish_check" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatasourcePublishCheckViewModelList", propOrder = {
		"datasourcePublishCheck"
})
public class DatasourcePublishCheckViewModelList {

	// Each entry is a repeated datasource_publish_check element with no wrapper. name is needed
	// because the Java name is camel case.
	@XmlElement(name = "datasource_publish_check")
	protected List<DatasourcePublishCheckViewModel> datasourcePublishCheck;

	/**
	 * Gets the value of the datasourcePublishCheck property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the datasourcePublishCheck property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getDatasourcePublishCheck().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link DatasourcePublishCheckViewModel }
	 * 
	 * 
	 */
	public List<DatasourcePublishCheckViewModel> getDatasourcePublishCheck() {
		// The list is created on first access, so input with no entries still yields an empty
		// list. Additions go straight into this object.
		if (datasourcePublishCheck == null) {
			datasourcePublishCheck = new ArrayList<DatasourcePublishCheckViewModel>();
		}
		return this.datasourcePublishCheck;
	}

}
