/*
 * Holds the result of parsing an uploaded flow: the data IDs of the stored flow and its reduced,
 * graph and thumbnail artifacts, the document version, flow type, keychain, an untyped entity and
 * parameter definitions. Values are set only in the constructor and exposed through getters, with
 * no setters.
 */
package com.elverel.domain.content.flows.documentservice;

import com.vallalor.loom.doc.fileformat.parameters.ParameterDefinition;
import com.elverel.keychain.Keychain;

import java.util.HashMap;
import java.util.Map;

public class ParsedFlowUpload {
    private String m_flowDataId;
    private String m_flowReducedDataId;
    private String m_flowGraphDataId;
    private String m_flowThumbnailDataId;
    private String m_documentVersion;
    private String m_flowType;
    private Keychain m_keyChain;
    /**
     * Declared as Object, so callers must cast it to whatever type they expect.
     */
    private Object m_entity;
    private Map<String, ParameterDefinition> m_parameters;

    public String getFlowGraphDataId()
    {
        return m_flowGraphDataId;
    }
    public String getFlowReducedDataId() { return m_flowReducedDataId; }
    public String getFlowThumbnailDataId()
    {
        return m_flowThumbnailDataId;
    }
    public String getDocumentVersion()
    {
        return m_documentVersion;
    }
    public Keychain getKeychain()
    {
        return m_keyChain;
    }
    public String getFlowDataId()
    {
        return m_flowDataId;
    }
    public String getFlowType() {
        return m_flowType;
    }
    public Object getEntity()
    {
        return m_entity;
    }
    /**
     * Never returns null, because the constructor substitutes an empty map.
     */
    public Map<String, ParameterDefinition> getParameters() {
        return m_parameters;
    }

    public ParsedFlowUpload(
        String flowDataId,
        String flowReducedDataId,
        String flowGraphDataId,
        String flowThumbnailDataId,
        String documentVersion,
        String flowType,
        Keychain keyChain,
        Object entity,
        Map<String, ParameterDefinition> parameters
    )
    {
        m_flowDataId = flowDataId;
        m_flowReducedDataId = flowReducedDataId;
        m_flowGraphDataId = flowGraphDataId;
        m_flowThumbnailDataId = flowThumbnailDataId;
        m_documentVersion = documentVersion;
        m_flowType = flowType;
        m_keyChain = keyChain;
        m_entity = entity;
        // A null parameters map becomes an empty HashMap. A non-null map is stored by reference,
        // so later changes the caller makes to it show through getParameters.
        m_parameters = parameters == null ? new HashMap<>() : parameters;
    }
}
