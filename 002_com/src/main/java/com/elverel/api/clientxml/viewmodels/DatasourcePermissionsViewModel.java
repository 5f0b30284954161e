package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DatasourcePermissionsViewModel complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="DatasourcePermissionsViewModel">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="project-controlled-permissions" type="{http://www.w3.org/2001/XMLSchema}boolean" nillable="true"/>
 *         &lt;element name="datasources">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{}count"/>
 *                   &lt;element name="datasource">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;sequence>
 *                             &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *                             &lt;element name="repository-url" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *                             &lt;element ref="{}grantees"/>
 *                           &lt;/sequence>
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatasourcePermissionsViewModel", propOrder = {
		"projectControlledPermissions",
		"datasources"
})
public class DatasourcePermissionsViewModel {

	// The hyphenated XML name cannot be a Java identifier, so name maps it. With Boolean and
	// nillable, null goes out as xsi:nil instead of false or an absent element.
	@XmlElement(name = "project-controlled-permissions", required = true, type = Boolean.class, nillable = true)
	protected Boolean projectControlledPermissions;
	// Null if the datasources element is absent on input.
	@XmlElement(required = true)
	protected Datasources datasources;

	/**
	 * Gets the value of the projectControlledPermissions property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isProjectControlledPermissions() {
		// May return null. Unboxing it directly throws NullPointerException.
		return projectControlledPermissions;
	}

	/**
	 * Sets the value of the projectControlledPermissions property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setProjectControlledPermissions(Boolean value) {
		this.projectControlledPermissions = value;
	}

	/**
	 * Gets the value of the datasources property.
	 * 
	 * @return possible object is {@link Datasources }
	 * 
	 */
	public Datasources getDatasources() {
		return datasources;
	}

	/**
	 * Sets the value of the datasources property.
	 * 
	 * @param value
	 *            allowed object is {@link Datasources }
	 * 
	 */
	public void setDatasources(Datasources value) {
		this.datasources = value;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element ref="{}count"/>
	 *         &lt;element name="datasource">
	 *           &lt;complexType>
	 *             &lt;complexContent>
	 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *                 &lt;sequence>
	 *                   &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
	 *                   &lt;element name="repository-url" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
	 *                   &lt;element ref="{}grantees"/>
	 *                 &lt;/sequence>
	 *               &lt;/restriction>
	 *             &lt;/complexContent>
	 *           &lt;/complexType>
	 *         &lt;/element>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"count",
			"datasource"
	})
	public static class Datasources {

		// Datasources and Datasource are static nested classes, so JAXB can construct them with no
		// enclosing instance. name="" makes each an anonymous type that is used only at this spot.
		protected int count;
		// This holds a single datasource element, not a list.
		@XmlElement(required = true)
		protected Datasource datasource;

		/**
		 * Gets the value of the count property.
		 * 
		 */
		public int getCount() {
			return count;
		}

		/**
		 * Sets the value of the count property.
		 * 
		 */
		public void setCount(int value) {
			this.count = value;
		}

		/**
		 * Gets the value of the datasource property.
		 * 
		 * @return possible object is {@link Datasource }
		 * 
		 */
		public Datasource getDatasource() {
			return datasource;
		}

		/**
		 * Sets the value of the datasource property.
		 * 
		 * @param value
		 *            allowed object is {@link Datasource }
		 * 
		 */
		public void setDatasource(Datasource value) {
			this.datasource = value;
		}

		/**
		 * <p>
		 * Java class for anonymous complex type.
		 * 
		 * <p>
		 * The following schema fragment specifies the expected content
		 * contained within this class.
		 * 
		 * <pre>
		 * &lt;complexType>
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;sequence>
		 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
		 *         &lt;element name="repository-url" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
		 *         &lt;element ref="{}grantees"/>
		 *       &lt;/sequence>
		 *     &lt;/restriction>
		 *   &lt;/complexContent>
		 * &lt;/complexType>
		 * </pre>
		 * 
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
				"name",
				"repositoryUrl",
				"grantees"
		})
		public static class Datasource {

			// name and repository-url are nillable: a null is written as xsi:nil and is read back
			// as null.
			@XmlElement(required = true, nillable = true)
			protected String name;
			// The hyphenated XML name is mapped through name, because a Java identifier cannot
			// contain a hyphen.
			@XmlElement(name = "repository-url", required = true, nillable = true)
			protected String repositoryUrl;
			// grantees is required but not nillable, so a null is left out on output rather than
			// written as nil.
			@XmlElement(required = true)
			protected GranteesViewModel grantees;

			/**
			 * Gets the value of the name property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getName() {
				return name;
			}

			/**
			 * Sets the value of the name property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setName(String value) {
				this.name = value;
			}

			/**
			 * Gets the value of the repositoryUrl property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getRepositoryUrl() {
				return repositoryUrl;
			}

			/**
			 * Sets the value of the repositoryUrl property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setRepositoryUrl(String value) {
				this.repositoryUrl = value;
			}

			/**
			 * Gets the value of the grantees property.
			 * 
			 * @return possible object is {@link GranteesViewModel }
			 * 
			 */
			public GranteesViewModel getGrantees() {
				return grantees;
			}

			/**
			 * Sets the value of the grantees property.
			 * 
			 * @param value
			 *            allowed object is {@link GranteesViewModel }
			 * 
			 */
			public void setGrantees(GranteesViewModel value) {
				this.grantees = value;
			}

		}

	}

}
