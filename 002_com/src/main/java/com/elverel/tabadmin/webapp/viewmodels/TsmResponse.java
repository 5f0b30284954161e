/*
 * A handler sets only the members that its answer concerns and leaves the rest at their defaults.
 * The map and the list start empty and every other member starts null, so an empty collection
 * means nothing was reported. XmlRootElement lets a whole response be marshalled as a top-level
 * XML document, while the nested types only carry XmlType. The accept method hands the finished
 * object to a ViewModelLocalizationVisitor.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The envelope of the controller's answers: each answer fills the member it is about.
 */
@XmlRootElement(name = "tsmResponse")
@XmlType(name = "tsmResponse")
public class TsmResponse {

    /**
     * A LinkedHashMap, so keys keep the order they were put in; values are typed Object, so one
     * map can hold values of different types.
     */
    private Map<String, Object> m_configKeys = new LinkedHashMap<>();
    private InitialBootstrapType m_initialBootstrapSettings;
    /**
     * Nothing here stops a response from carrying an error together with result members, so
     * readers must check each member on its own.
     */
    private ErrorType m_error;
    private TopologyVersionType m_topologyVersion;
    private NodeInfoType m_nodeInfo;
    private BootstrapType m_bootstrap;
    private LicensingStateType m_licensingState;
    private ProductKeysType m_productKeys;
    private ExternalServiceListType m_externalServiceList;
    private ExternalRepositoryValidationResultType m_externalRepositoryValidationResult;
    private AsyncJobType m_asyncJob;
    /**
     * Starts empty, and getViolatedTopologyConstraints returns the list itself, so callers can
     * append constraints in place without calling the setter.
     */
    private List<ViolatedTopologyConstraintType> m_violatedTopologyConstraints = new ArrayList<>();

    public Map<String, Object> getConfigKeys() {
        return m_configKeys;
    }

    /**
     * Every setter returns this, so a handler can build a response in one chain, for example new
     * TsmResponse().setNodeInfo(info).setLicensingState(state).
     */
    public TsmResponse setConfigKeys(Map<String, Object> value) {
        m_configKeys = value;
        return this;
    }

    public InitialBootstrapType getInitialBootstrapSettings() {
        return m_initialBootstrapSettings;
    }

    public TsmResponse setInitialBootstrapSettings(InitialBootstrapType value) {
        m_initialBootstrapSettings = value;
        return this;
    }

    public ErrorType getError() {
        return m_error;
    }

    public TsmResponse setError(ErrorType value) {
        m_error = value;
        return this;
    }

    public TopologyVersionType getTopologyVersion() {
        return m_topologyVersion;
    }

    public TsmResponse setTopologyVersion(TopologyVersionType value) {
        m_topologyVersion = value;
        return this;
    }

    public NodeInfoType getNodeInfo() {
        return m_nodeInfo;
    }

    public TsmResponse setNodeInfo(NodeInfoType value) {
        m_nodeInfo = value;
        return this;
    }

    public BootstrapType getBootstrap() {
        return m_bootstrap;
    }

    public TsmResponse setBootstrap(BootstrapType value) {
        m_bootstrap = value;
        return this;
    }

    public LicensingStateType getLicensingState() {
        return m_licensingState;
    }

    public TsmResponse setLicensingState(LicensingStateType value) {
        m_licensingState = value;
        return this;
    }

    public ProductKeysType getProductKeys() {
        return m_productKeys;
    }

    public TsmResponse setProductKeys(ProductKeysType value) {
        m_productKeys = value;
        return this;
    }

    public ExternalServiceListType getExternalServiceList() {
        return m_externalServiceList;
    }

    public TsmResponse setExternalServiceList(ExternalServiceListType value) {
        m_externalServiceList = value;
        return this;
    }

    public ExternalRepositoryValidationResultType getExternalRepositoryValidationResult() {
        return m_externalRepositoryValidationResult;
    }

    public TsmResponse setExternalRepositoryValidationResult(ExternalRepositoryValidationResultType value) {
        m_externalRepositoryValidationResult = value;
        return this;
    }

    public AsyncJobType getAsyncJob() {
        return m_asyncJob;
    }

    public TsmResponse setAsyncJob(AsyncJobType value) {
        m_asyncJob = value;
        return this;
    }

    public List<ViolatedTopologyConstraintType> getViolatedTopologyConstraints() {
        return m_violatedTopologyConstraints;
    }

    public TsmResponse setViolatedTopologyConstraints(List<ViolatedTopologyConstraintType> value) {
        m_violatedTopologyConstraints = value;
        return this;
    }

    /** Lets the visitor fill in the messages of the answer. */
    public void accept(com.elverel.tabadmin.webapp.impl.ViewModelLocalizationVisitor visitor) {
        // Passes this instance to the visitor, whose visit overload for TsmResponse then runs with
        // access to every member through the getters.
        visitor.visit(this);
    }
}
