/*
 * Output step whose target is described by four string properties: instance URL, folder, dataset
 * and credential id. They are stored in the inherited property map under fixed keys. Builder.build
 * checks that the name and all four values are non-empty, then calls the constructor with a null
 * id, so each built step gets a random UUID. The setters apply the same non-empty check when a
 * value is changed later, and the getters read the values back from the map.
 */
package com.elverel.flow.authoring.client;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * A model of the tableau prep write to tcrm step that
 * writes output to the specified Tableau analytic dataset.
 */
public class WriteToTcrm extends FlowStepBase {

    private static String s_instanceUrl = "instanceUrl";
    private static String s_folderName = "folderName";
    private static String s_datasetName = "datasetName";
    private static String s_credentialId = "credentialId";

    /**
     * A null builder value would make the concurrent map's put throw NullPointerException, which
     * the checks in build prevent.
     */
    protected WriteToTcrm(String id, Builder builder) {
        super(id, builder.m_name, FlowStepType.OUTPUT, WriteToTcrm.class.getSimpleName(), "1.0");

        m_name = builder.m_name;

        m_properties.put(s_instanceUrl, builder.m_instanceUrl);
        m_properties.put(s_folderName, builder.m_folderName);
        m_properties.put(s_datasetName, builder.m_datasetName);
        m_properties.put(s_credentialId, builder.m_credentialId);
    }

    public String getInstanceUrl() {
        // The default is null, so a missing key yields null; the cast fails only if a non-string
        // value was stored under this key.
        return (String)m_properties.getOrDefault(s_instanceUrl, null);
    }

    public String getFolderName() {
        return (String)m_properties.getOrDefault(s_folderName, null);
    }

    public String getDatasetName() {
        return (String)m_properties.getOrDefault(s_datasetName, null);
    }

    public String getCredentialId() {
        return (String)m_properties.getOrDefault(s_credentialId, null);
    }

    public void setInstanceUrl(String instanceUrl) {
        // Rejects null and empty strings with an IllegalArgumentException whose message is the
        // property key, matching the builder check.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(instanceUrl), s_instanceUrl);
        m_properties.put(s_instanceUrl, instanceUrl);
    }

    public void setFolderName(String folderName) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(folderName), s_folderName);
        m_properties.put(s_folderName, folderName);
    }

    public void setDatasetName(String datasetName) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(datasetName), s_datasetName);
        m_properties.put(s_datasetName, datasetName);
    }

    public void setCredentialId(String credentialId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(credentialId), s_credentialId);
        m_properties.put(s_credentialId, credentialId);
    }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {

        private String m_credentialId;
        private String m_instanceUrl;
        private String m_folderName;
        private String m_datasetName;
        private String m_name;

        public Builder() { }

        public Builder setCredentialId(String credentialId) {
            m_credentialId = credentialId;
            return this;
        }

        public Builder setInstanceUrl(String instanceUrl) {
            m_instanceUrl = instanceUrl;
            return this;
        }

        public Builder setFolderName(String folderName) {
            m_folderName = folderName;
            return this;
        }

        public Builder setDatasetName(String datasetName) {
            m_datasetName = datasetName;
            return this;
        }

        public Builder setName(String name) {
            m_name = name;
            return this;
        }

        public WriteToTcrm build() {
            // Validation runs before construction, so a failed check throws
            // IllegalArgumentException and no step is created.
            this.validateFields();

            // The null id makes the base constructor generate a UUID.
            return new WriteToTcrm(null, this);
        }

        private void validateFields() {
            // The name is checked first, with an exception whose message is "name". The four
            // properties follow in credential, URL, folder, dataset order, so the first empty one
            // is the one reported.
            if (Strings.isNullOrEmpty(m_name)) {
                throw new IllegalArgumentException("name");
            }
            Preconditions.checkArgument(!Strings.isNullOrEmpty(m_credentialId), s_credentialId);
            Preconditions.checkArgument(!Strings.isNullOrEmpty(m_instanceUrl), s_instanceUrl);
            Preconditions.checkArgument(!Strings.isNullOrEmpty(m_folderName), s_folderName);
            Preconditions.checkArgument(!Strings.isNullOrEmpty(m_datasetName), s_datasetName);
        }
    }
}
