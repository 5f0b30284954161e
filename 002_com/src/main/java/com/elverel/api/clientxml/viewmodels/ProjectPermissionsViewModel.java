package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ProjectPermissionsViewModel complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProjectPermissionsViewModel">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="project-controlled-permissions" type="{http://www.w3.org/2001/XMLSchema}boolean" nillable="true"/>
 *         &lt;element name="projects">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="count" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *                   &lt;element name="project">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;sequence>
 *                             &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *                             &lt;element name="repository-url" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *                             &lt;element name="grantees" type="{}GranteesViewModel"/>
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
@XmlType(name = "ProjectPermissionsViewModel", propOrder = {
    "projectControlledPermissions",
    "projects"
})
public class ProjectPermissionsViewModel {

    // JAXB reads and writes these fields directly, so the getters and setters are not used while
    // marshalling. propOrder fixes the element order: project-controlled-permissions first, then
    // projects. This field is nillable, so a null is written as an empty element marked xsi:nil
    // rather than left out.
    @XmlElement(name = "project-controlled-permissions", required = true, type = Boolean.class, nillable = true)
    protected Boolean projectControlledPermissions;
    // required only shapes the schema. Unless the marshaller validates against a schema, a null
    // value here is simply omitted from the output.
    @XmlElement(required = true)
    protected ProjectPermissionsViewModel.Projects projects;

    /**
     * Gets the value of the projectControlledPermissions property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isProjectControlledPermissions() {
        // The return type is the Boolean wrapper, so JavaBeans introspection does not treat this
        // is-prefixed method as the property getter. JAXB is unaffected because it binds the
        // field.
        return projectControlledPermissions;
    }

    /**
     * Sets the value of the projectControlledPermissions property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setProjectControlledPermissions(Boolean value) {
        // null is allowed and marshals as xsi:nil, which is distinct from false.
        this.projectControlledPermissions = value;
    }

    /**
     * Gets the value of the projects property.
     * 
     * @return
     *     possible object is
     *     {@link ProjectPermissionsViewModel.Projects }
     *     
     */
    public ProjectPermissionsViewModel.Projects getProjects() {
        return projects;
    }

    /**
     * Sets the value of the projects property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProjectPermissionsViewModel.Projects }
     *     
     */
    public void setProjects(ProjectPermissionsViewModel.Projects value) {
        this.projects = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="count" type="{http://www.w3.org/2001/XMLSchema}int"/>
     *         &lt;element name="project">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;sequence>
     *                   &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
     *                   &lt;element name="repository-url" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
     *                   &lt;element name="grantees" type="{}GranteesViewModel"/>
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
        "project"
    })
    public static class Projects {

        // count is a primitive int, so it is always written and reads 0 when never set. Nothing in
        // this class ties it to the project field, which holds a single project, not a list.
        // Keeping the two consistent is up to the caller.
        protected int count;
        @XmlElement(required = true)
        protected ProjectPermissionsViewModel.Projects.Project project;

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
         * Gets the value of the project property.
         * 
         * @return
         *     possible object is
         *     {@link ProjectPermissionsViewModel.Projects.Project }
         *     
         */
        public ProjectPermissionsViewModel.Projects.Project getProject() {
            return project;
        }

        /**
         * Sets the value of the project property.
         * 
         * @param value
         *     allowed object is
         *     {@link ProjectPermissionsViewModel.Projects.Project }
         *     
         */
        public void setProject(ProjectPermissionsViewModel.Projects.Project value) {
            this.project = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="repository-url" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="grantees" type="{}GranteesViewModel"/>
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
        public static class Project {

            // name and repositoryUrl are nillable, so null is written as xsi:nil and an xsi:nil
            // element reads back as null. An empty element reads back as an empty string instead.
            @XmlElement(required = true, nillable = true)
            protected String name;
            @XmlElement(name = "repository-url", required = true, nillable = true)
            protected String repositoryUrl;
            // grantees is not nillable, so a null value is left out rather than written as
            // xsi:nil.
            @XmlElement(required = true)
            protected GranteesViewModel grantees;

            /**
             * Gets the value of the name property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setName(String value) {
                this.name = value;
            }

            /**
             * Gets the value of the repositoryUrl property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getRepositoryUrl() {
                return repositoryUrl;
            }

            /**
             * Sets the value of the repositoryUrl property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setRepositoryUrl(String value) {
                this.repositoryUrl = value;
            }

            /**
             * Gets the value of the grantees property.
             * 
             * @return
             *     possible object is
             *     {@link GranteesViewModel }
             *     
             */
            public GranteesViewModel getGrantees() {
                return grantees;
            }

            /**
             * Sets the value of the grantees property.
             * 
             * @param value
             *     allowed object is
             *     {@link GranteesViewModel }
             *     
             */
            public void setGrantees(GranteesViewModel value) {
                this.grantees = value;
            }

        }

    }

}
