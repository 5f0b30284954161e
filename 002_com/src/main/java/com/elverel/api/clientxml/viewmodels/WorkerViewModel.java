package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for WorkerViewModel complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="WorkerViewModel">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}repository" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}dataengine" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}applicationserver" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}apiserver" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}vizqlserver" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}dataserver" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}backgrounder" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}flowprocessor" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}gateway" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}hyper" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}searchandbrowse" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}cacheserver" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}filestore" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}clustercontroller" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}coordination" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}metrics" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *             &lt;minLength value="1"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="external" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkerViewModel", propOrder = {
    "repository",
    "dataengine",
    "applicationserver",
    "apiserver",
    "vizqlserver",
    "dataserver",
    "backgrounder",
    "flowprocessor",
    "gateway",
    "hyper",
    "searchandbrowse",
    "cacheserver",
    "filestore",
    "clustercontroller",
    "coordination",
    "metrics"
})
public class WorkerViewModel {

    // Field access means JAXB reads these fields directly, not through the getters. A null list
    // and an empty list both write no elements. Element order in the output follows propOrder, not
    // field order. A new list field needs a matching propOrder entry, or JAXB rejects the class
    // when its context is created.
    protected List<Repository> repository;
    protected List<Dataengine> dataengine;
    protected List<Applicationserver> applicationserver;
    protected List<Apiserver> apiserver;
    protected List<Vizqlserver> vizqlserver;
    protected List<Dataserver> dataserver;
    protected List<Backgrounder> backgrounder;
    protected List<Flowprocessor> flowprocessor;
    protected List<Gateway> gateway;
    protected List<Hyper> hyper;
    protected List<Searchandbrowse> searchandbrowse;
    protected List<Cacheserver> cacheserver;
    protected List<Filestore> filestore;
    protected List<Clustercontroller> clustercontroller;
    protected List<Coordination> coordination;
    protected List<Metrics> metrics;
    // The schema requires at least one character, but setName stores any value unchecked. Null
    // leaves the name attribute out.
    @XmlAttribute(name = "name")
    protected String name;
    // Boxed so the attribute can be absent: null writes no external attribute. isExternal then
    // returns null, and unboxing it directly throws NullPointerException.
    @XmlAttribute(name = "external")
    protected Boolean external;

    /**
     * Gets the value of the repository property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the repository property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getRepository().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WorkerViewModel.Repository }
     *
     *
     */
    public List<Repository> getRepository() {
        // The first call stores a new empty list, and later calls return that same list.
        // Repository elements come first in the output, as propOrder lists them.
        if (repository == null) {
            repository = new ArrayList<Repository>();
        }
        return this.repository;
    }

    /**
     * Gets the value of the dataengine property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dataengine property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getDataengine().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WorkerViewModel.Dataengine }
     *
     *
     */
    public List<Dataengine> getDataengine() {
        // Same lazy creation as the other list getters. Dataengine elements are written second,
        // after all repository elements.
        if (dataengine == null) {
            dataengine = new ArrayList<Dataengine>();
        }
        return this.dataengine;
    }

    /**
     * Gets the value of the applicationserver property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the applicationserver property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getApplicationserver().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WorkerViewModel.Applicationserver }
     *
     *
     */
    public List<Applicationserver> getApplicationserver() {
        // Applicationserver elements are written third in the output.
        if (applicationserver == null) {
            applicationserver = new ArrayList<Applicationserver>();
        }
        return this.applicationserver;
    }

    /**
     * Gets the value of the apiserver property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the apiserver property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getApiserver().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WorkerViewModel.Apiserver }
     *
     *
     */
    public List<Apiserver> getApiserver() {
        // Apiserver elements are written fourth in the output.
        if (apiserver == null) {
            apiserver = new ArrayList<Apiserver>();
        }
        return this.apiserver;
    }

    /**
     * Gets the value of the vizqlserver property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the vizqlserver property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getVizqlserver().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WorkerViewModel.Vizqlserver }
     *
     *
     */
    public List<Vizqlserver> getVizqlserver() {
        // Vizqlserver elements are written fifth in the output.
        if (vizqlserver == null) {
            vizqlserver = new ArrayList<Vizqlserver>();
        }
        return this.vizqlserver;
    }

    /**
     * Gets the value of the dataserver property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dataserver property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getDataserver().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WorkerViewModel.Dataserver }
     *
     *
     */
    public List<Dataserver> getDataserver() {
        // Dataserver elements are written sixth in the output.
        if (dataserver == null) {
            dataserver = new ArrayList<Dataserver>();
        }
        return this.dataserver;
    }

    /**
     * Gets the value of the backgrounder property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the backgrounder property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getBackgrounder().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WorkerViewModel.Backgrounder }
     *
     *
     */
    public List<Backgrounder> getBackgrounder() {
        // Backgrounder elements are written seventh in the output.
        if (backgrounder == null) {
            backgrounder = new ArrayList<Backgrounder>();
        }
        return this.backgrounder;
    }

    /**
     * Gets the value of the flowprocessor property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the flowprocessor property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getFlowprocessor().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WorkerViewModel.Flowprocessor }
     *
     *
     */
    public List<Flowprocessor> getFlowprocessor() {
        // Flowprocessor elements are written eighth in the output.
        if (flowprocessor == null) {
            flowprocessor = new ArrayList<Flowprocessor>();
        }
        return this.flowprocessor;
    }

    /**
     * Gets the value of the gateway property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the gateway property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getGateway().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WorkerViewModel.Gateway }
     *
     *
     */
    public List<Gateway> getGateway() {
        // Gateway elements are written ninth in the output.
        if (gateway == null) {
            gateway = new ArrayList<Gateway>();
        }
        return this.gateway;
    }

    /**
     * Gets the value of the hyper property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the hyper property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getHyper().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WorkerViewModel.Hyper }
     *
     *
     */
    public List<Hyper> getHyper() {
        // Hyper elements are written tenth in the output.
        if (hyper == null) {
            hyper = new ArrayList<Hyper>();
        }
        return this.hyper;
    }

    /**
     * Gets the value of the searchandbrowse property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the searchandbrowse property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getSearchandbrowse().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WorkerViewModel.Searchandbrowse }
     *
     *
     */
    public List<Searchandbrowse> getSearchandbrowse() {
        // Searchandbrowse elements are written eleventh in the output.
        if (searchandbrowse == null) {
            searchandbrowse = new ArrayList<Searchandbrowse>();
        }
        return this.searchandbrowse;
    }

    /**
     * Gets the value of the cacheserver property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the cacheserver property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCacheserver().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WorkerViewModel.Cacheserver }
     *
     *
     */
    public List<Cacheserver> getCacheserver() {
        // Cacheserver elements are written twelfth in the output.
        if (cacheserver == null) {
            cacheserver = new ArrayList<Cacheserver>();
        }
        return this.cacheserver;
    }

    /**
     * Gets the value of the filestore property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the filestore property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getFilestore().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WorkerViewModel.Filestore }
     *
     *
     */
    public List<Filestore> getFilestore() {
        // Filestore elements are written thirteenth in the output.
        if (filestore == null) {
            filestore = new ArrayList<Filestore>();
        }
        return this.filestore;
    }

    /**
     * Gets the value of the clustercontroller property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the clustercontroller property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getClustercontroller().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WorkerViewModel.Clustercontroller }
     *
     *
     */
    public List<Clustercontroller> getClustercontroller() {
        // Clustercontroller elements are written fourteenth in the output.
        if (clustercontroller == null) {
            clustercontroller = new ArrayList<Clustercontroller>();
        }
        return this.clustercontroller;
    }

    /**
     * Gets the value of the coordination property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the coordination property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCoordination().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WorkerViewModel.Coordination }
     *
     *
     */
    public List<Coordination> getCoordination() {
        // Coordination elements are written fifteenth in the output.
        if (coordination == null) {
            coordination = new ArrayList<Coordination>();
        }
        return this.coordination;
    }

    /**
     * Gets the value of the metrics property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the metrics property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getMetrics().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WorkerViewModel.Metrics }
     *
     *
     */
    public List<Metrics> getMetrics() {
        // Metrics elements are written last, sixteenth of sixteen.
        if (metrics == null) {
            metrics = new ArrayList<Metrics>();
        }
        return this.metrics;
    }

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        // Null when never set or absent from the input. In that case no name attribute is written.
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
     * Gets the value of the external property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isExternal() {
        // Returns the boxed value, so callers must handle null, which means the attribute was
        // absent.
        return external;
    }

    /**
     * Sets the value of the external property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setExternal(Boolean value) {
        this.external = value;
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
     *       &lt;attribute name="worker" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Apiserver {

        @XmlAttribute(name = "worker")
        protected String worker;
        @XmlAttribute(name = "status")
        protected String status;

        /**
         * Gets the value of the worker property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getWorker() {
            return worker;
        }

        /**
         * Sets the value of the worker property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setWorker(String value) {
            this.worker = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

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
     *       &lt;attribute name="worker" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Applicationserver {

        /**
         * Same anonymous two-attribute shape as Apiserver. A null value omits its attribute.
         */
        @XmlAttribute(name = "worker")
        protected String worker;
        @XmlAttribute(name = "status")
        protected String status;

        /**
         * Gets the value of the worker property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getWorker() {
            return worker;
        }

        /**
         * Sets the value of the worker property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setWorker(String value) {
            this.worker = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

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
     *       &lt;attribute name="worker" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Backgrounder {

        /**
         * Same two string attributes. A null value omits its attribute.
         */
        @XmlAttribute(name = "worker")
        protected String worker;
        @XmlAttribute(name = "status")
        protected String status;

        /**
         * Gets the value of the worker property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getWorker() {
            return worker;
        }

        /**
         * Sets the value of the worker property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setWorker(String value) {
            this.worker = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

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
     *       &lt;attribute name="worker" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Cacheserver {

        /**
         * Same two string attributes. A null value omits its attribute.
         */
        @XmlAttribute(name = "worker")
        protected String worker;
        @XmlAttribute(name = "status")
        protected String status;

        /**
         * Gets the value of the worker property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getWorker() {
            return worker;
        }

        /**
         * Sets the value of the worker property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setWorker(String value) {
            this.worker = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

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
     *       &lt;attribute name="worker" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Clustercontroller {

        /**
         * Same two string attributes. A null value omits its attribute.
         */
        @XmlAttribute(name = "worker")
        protected String worker;
        @XmlAttribute(name = "status")
        protected String status;

        /**
         * Gets the value of the worker property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getWorker() {
            return worker;
        }

        /**
         * Sets the value of the worker property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setWorker(String value) {
            this.worker = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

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
     *       &lt;attribute name="worker" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Coordination {

        /**
         * Same two string attributes. A null value omits its attribute.
         */
        @XmlAttribute(name = "worker")
        protected String worker;
        @XmlAttribute(name = "status")
        protected String status;

        /**
         * Gets the value of the worker property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getWorker() {
            return worker;
        }

        /**
         * Sets the value of the worker property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setWorker(String value) {
            this.worker = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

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
     *       &lt;attribute name="worker" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Dataengine {

        /**
         * Same two string attributes. A null value omits its attribute.
         */
        @XmlAttribute(name = "worker")
        protected String worker;
        @XmlAttribute(name = "status")
        protected String status;

        /**
         * Gets the value of the worker property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getWorker() {
            return worker;
        }

        /**
         * Sets the value of the worker property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setWorker(String value) {
            this.worker = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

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
     *       &lt;attribute name="worker" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Dataserver {

        /**
         * Same two string attributes. A null value omits its attribute.
         */
        @XmlAttribute(name = "worker")
        protected String worker;
        @XmlAttribute(name = "status")
        protected String status;

        /**
         * Gets the value of the worker property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getWorker() {
            return worker;
        }

        /**
         * Sets the value of the worker property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setWorker(String value) {
            this.worker = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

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
     *       &lt;attribute name="worker" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="pendingTransfers" type="{http://www.w3.org/2001/XMLSchema}int" />
     *       &lt;attribute name="failedTransfers" type="{http://www.w3.org/2001/XMLSchema}int" />
     *       &lt;attribute name="syncTimestamp" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Filestore {

        /**
         * Beyond worker and status, this type adds two transfer counts and a timestamp. All five
         * are optional attributes.
         */
        @XmlAttribute(name = "worker")
        protected String worker;
        @XmlAttribute(name = "status")
        protected String status;
        /**
         * Boxed so a missing count is null rather than 0. Unboxing an absent value throws
         * NullPointerException.
         */
        @XmlAttribute(name = "pendingTransfers")
        protected Integer pendingTransfers;
        @XmlAttribute(name = "failedTransfers")
        protected Integer failedTransfers;
        /**
         * Written as xs:dateTime. An XMLGregorianCalendar with an undefined time zone writes a
         * time with no offset.
         */
        @XmlAttribute(name = "syncTimestamp")
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar syncTimestamp;

        /**
         * Gets the value of the worker property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getWorker() {
            return worker;
        }

        /**
         * Sets the value of the worker property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setWorker(String value) {
            this.worker = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

        /**
         * Gets the value of the pendingTransfers property.
         *
         * @return
         *     possible object is
         *     {@link Integer }
         *
         */
        public Integer getPendingTransfers() {
            // Null when the attribute is absent, while 0 is a reported count of zero.
            return pendingTransfers;
        }

        /**
         * Sets the value of the pendingTransfers property.
         *
         * @param value
         *     allowed object is
         *     {@link Integer }
         *
         */
        public void setPendingTransfers(Integer value) {
            this.pendingTransfers = value;
        }

        /**
         * Gets the value of the failedTransfers property.
         *
         * @return
         *     possible object is
         *     {@link Integer }
         *
         */
        public Integer getFailedTransfers() {
            // Null when absent, as with pendingTransfers.
            return failedTransfers;
        }

        /**
         * Sets the value of the failedTransfers property.
         *
         * @param value
         *     allowed object is
         *     {@link Integer }
         *
         */
        public void setFailedTransfers(Integer value) {
            this.failedTransfers = value;
        }

        /**
         * Gets the value of the syncTimestamp property.
         *
         * @return
         *     possible object is
         *     {@link XMLGregorianCalendar }
         *
         */
        public XMLGregorianCalendar getSyncTimestamp() {
            // Null when no sync time was set. The time zone is whatever the stored calendar holds.
            return syncTimestamp;
        }

        /**
         * Sets the value of the syncTimestamp property.
         *
         * @param value
         *     allowed object is
         *     {@link XMLGregorianCalendar }
         *
         */
        public void setSyncTimestamp(XMLGregorianCalendar value) {
            this.syncTimestamp = value;
        }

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
     *       &lt;attribute name="worker" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Flowprocessor {

        /**
         * Same two string attributes. A null value omits its attribute.
         */
        @XmlAttribute(name = "worker")
        protected String worker;
        @XmlAttribute(name = "status")
        protected String status;

        /**
         * Gets the value of the worker property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getWorker() {
            return worker;
        }

        /**
         * Sets the value of the worker property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setWorker(String value) {
            this.worker = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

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
     *       &lt;attribute name="worker" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Gateway {

        /**
         * Same two string attributes. A null value omits its attribute.
         */
        @XmlAttribute(name = "worker")
        protected String worker;
        @XmlAttribute(name = "status")
        protected String status;

        /**
         * Gets the value of the worker property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getWorker() {
            return worker;
        }

        /**
         * Sets the value of the worker property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setWorker(String value) {
            this.worker = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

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
     *       &lt;attribute name="worker" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Hyper {

        /**
         * Same two string attributes. A null value omits its attribute.
         */
        @XmlAttribute(name = "worker")
        protected String worker;
        @XmlAttribute(name = "status")
        protected String status;

        /**
         * Gets the value of the worker property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getWorker() {
            return worker;
        }

        /**
         * Sets the value of the worker property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setWorker(String value) {
            this.worker = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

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
     *       &lt;attribute name="worker" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Metrics {

        /**
         * Same two string attributes. A null value omits its attribute.
         */
        @XmlAttribute(name = "worker")
        protected String worker;
        @XmlAttribute(name = "status")
        protected String status;

        /**
         * Gets the value of the worker property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getWorker() {
            return worker;
        }

        /**
         * Sets the value of the worker property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setWorker(String value) {
            this.worker = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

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
     *       &lt;attribute name="worker" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="preferred" type="{http://www.w3.org/2001/XMLSchema}boolean" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Repository {

        /**
         * Beyond worker and status, this type is the only one with a preferred flag.
         */
        @XmlAttribute(name = "worker")
        protected String worker;
        @XmlAttribute(name = "status")
        protected String status;
        /**
         * Boxed, so null omits preferred, which is distinct from an explicit false.
         */
        @XmlAttribute(name = "preferred")
        protected Boolean preferred;

        /**
         * Gets the value of the worker property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getWorker() {
            return worker;
        }

        /**
         * Sets the value of the worker property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setWorker(String value) {
            this.worker = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

        /**
         * Gets the value of the preferred property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public Boolean isPreferred() {
            // May return null. Boolean.TRUE.equals on the result treats an absent value as not
            // preferred.
            return preferred;
        }

        /**
         * Sets the value of the preferred property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setPreferred(Boolean value) {
            this.preferred = value;
        }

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
     *       &lt;attribute name="worker" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Searchandbrowse {

        /**
         * Same two string attributes. A null value omits its attribute.
         */
        @XmlAttribute(name = "worker")
        protected String worker;
        @XmlAttribute(name = "status")
        protected String status;

        /**
         * Gets the value of the worker property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getWorker() {
            return worker;
        }

        /**
         * Sets the value of the worker property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setWorker(String value) {
            this.worker = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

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
     *       &lt;attribute name="worker" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Vizqlserver {

        /**
         * Same two string attributes. A null value omits its attribute.
         */
        @XmlAttribute(name = "worker")
        protected String worker;
        @XmlAttribute(name = "status")
        protected String status;

        /**
         * Gets the value of the worker property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getWorker() {
            return worker;
        }

        /**
         * Sets the value of the worker property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setWorker(String value) {
            this.worker = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

    }

}
