/*
 * Holds the working state of one extract operation as a plain mutable object with two nested
 * option holders. ExtractSettings and SaveOptions are filled through chained setters and attached
 * to the outer object, which shares them by reference, as it does the name map: getters hand back
 * the held objects and setters store what they are given. clone is the only place that breaks this
 * sharing, by copying the nested objects and the map. isSaveAs is the only value computed rather
 * than stored, and it is kept out of JSON.
 */
package com.elverel.domain.extracts;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

/**
 * What an extract operation works on, kept as JSON in the operation's row: the data source, the
 * extract settings chosen, how the workbook is to be saved, and what the extract creation
 * produced. Setters return this so calls can be chained.
 */
public class OperationData implements Cloneable {
    /**
     * Which rows an extract keeps.
     */
    public enum NumberOfRowsType {
        ALL_ROWS,
        TOP_SAMPLING,
        SAMPLE_SAMPLING
    }

    /**
     * How the workbook is saved once the extract is created: into its current revision, or as a
     * new workbook with the given name in the given project.
     */
    public static class SaveOptions {
        /**
         * Boxed, so it can be left null.
         */
        private Integer m_projectId;
        /**
         * Null marks a plain save; any non-null name, as isSaveAs shows, marks a save as.
         */
        private String m_workbookName;
        private boolean m_saveCredentials;
        private String m_workbookRevision;

        /**
         * Needed alongside the copy constructor so the object can be built empty and then filled
         * through setters.
         */
        public SaveOptions() {
        }

        /**
         * Package-private and used by OperationData.clone. Every field is a primitive or an
         * immutable String or Integer, so copying the fields gives an independent object.
         */
        SaveOptions(SaveOptions other) {
            m_projectId = other.m_projectId;
            m_workbookName = other.m_workbookName;
            m_saveCredentials = other.m_saveCredentials;
            m_workbookRevision = other.m_workbookRevision;
        }

        public Integer getProjectId() {
            return m_projectId;
        }

        /**
         * Returns this SaveOptions, not the enclosing OperationData, so a chain of these calls
         * builds the options alone before they are passed to setSaveOptions.
         */
        public SaveOptions setProjectId(Integer projectId) {
            m_projectId = projectId;
            return this;
        }

        public String getWorkbookName() {
            return m_workbookName;
        }

        public SaveOptions setWorkbookName(String workbookName) {
            m_workbookName = workbookName;
            return this;
        }

        /**
         * Defaults to false when never set.
         */
        public boolean getSaveCredentials() {
            return m_saveCredentials;
        }

        public SaveOptions setSaveCredentials(boolean saveCredentials) {
            m_saveCredentials = saveCredentials;
            return this;
        }

        public String getWorkbookRevision() {
            return m_workbookRevision;
        }

        public SaveOptions setWorkbookRevision(String workbookRevision) {
            m_workbookRevision = workbookRevision;
            return this;
        }

        /**
         * A save as names the new workbook; a plain save does not.
         */
        @JsonIgnore
        public boolean isSaveAs() {
            // For example, a workbook name of "Q3 sales" gives true, and a null name gives false.
            return m_workbookName != null;
        }
    }

    /**
     * The extract options of the data source, as the authoring session reported them.
     */
    public static class ExtractSettings {
        private boolean m_hasCustomExtractOptions;
        private boolean m_useSingleTable;
        /**
         * Held as the XML string reported; it is not parsed here.
         */
        private String m_filtersXML;
        private boolean m_shouldAggregate;
        private String m_aggRollUpDatesTo;
        private boolean m_incrementalRefreshEnabled;
        private boolean m_shouldIncrementalRefresh;
        private String m_currentSelectedTable;
        private String m_currentIncrementalRefreshColumn;
        private String m_sampling;
        private String m_samplingDropdownSelection;
        /**
         * Null until set, since an enum field has no default constant.
         */
        private NumberOfRowsType m_numberOfRowsType;

        /**
         * Builds settings with every boolean false and every reference null.
         */
        public ExtractSettings() {
        }

        /**
         * Package-private and used by OperationData.clone. The fields are booleans, Strings and an
         * enum, so a field-by-field copy shares nothing mutable with the original.
         */
        ExtractSettings(ExtractSettings other) {
            m_hasCustomExtractOptions = other.m_hasCustomExtractOptions;
            m_useSingleTable = other.m_useSingleTable;
            m_filtersXML = other.m_filtersXML;
            m_shouldAggregate = other.m_shouldAggregate;
            m_aggRollUpDatesTo = other.m_aggRollUpDatesTo;
            m_incrementalRefreshEnabled = other.m_incrementalRefreshEnabled;
            m_shouldIncrementalRefresh = other.m_shouldIncrementalRefresh;
            m_currentSelectedTable = other.m_currentSelectedTable;
            m_currentIncrementalRefreshColumn = other.m_currentIncrementalRefreshColumn;
            m_sampling = other.m_sampling;
            m_samplingDropdownSelection = other.m_samplingDropdownSelection;
            m_numberOfRowsType = other.m_numberOfRowsType;
        }

        public boolean isHasCustomExtractOptions() {
            return m_hasCustomExtractOptions;
        }

        public ExtractSettings setHasCustomExtractOptions(boolean hasCustomExtractOptions) {
            m_hasCustomExtractOptions = hasCustomExtractOptions;
            return this;
        }

        public boolean isUseSingleTable() {
            return m_useSingleTable;
        }

        public ExtractSettings setUseSingleTable(boolean useSingleTable) {
            m_useSingleTable = useSingleTable;
            return this;
        }

        public String getFiltersXML() {
            return m_filtersXML;
        }

        public ExtractSettings setFiltersXML(String filtersXML) {
            m_filtersXML = filtersXML;
            return this;
        }

        public boolean isShouldAggregate() {
            return m_shouldAggregate;
        }

        public ExtractSettings setShouldAggregate(boolean shouldAggregate) {
            m_shouldAggregate = shouldAggregate;
            return this;
        }

        public String getAggRollUpDatesTo() {
            return m_aggRollUpDatesTo;
        }

        public ExtractSettings setAggRollUpDatesTo(String aggRollUpDatesTo) {
            m_aggRollUpDatesTo = aggRollUpDatesTo;
            return this;
        }

        public boolean isIncrementalRefreshEnabled() {
            return m_incrementalRefreshEnabled;
        }

        public ExtractSettings setIncrementalRefreshEnabled(boolean incrementalRefreshEnabled) {
            m_incrementalRefreshEnabled = incrementalRefreshEnabled;
            return this;
        }

        public boolean isShouldIncrementalRefresh() {
            return m_shouldIncrementalRefresh;
        }

        public ExtractSettings setShouldIncrementalRefresh(boolean shouldIncrementalRefresh) {
            m_shouldIncrementalRefresh = shouldIncrementalRefresh;
            return this;
        }

        public String getCurrentSelectedTable() {
            return m_currentSelectedTable;
        }

        public ExtractSettings setCurrentSelectedTable(String currentSelectedTable) {
            m_currentSelectedTable = currentSelectedTable;
            return this;
        }

        public String getCurrentIncrementalRefreshColumn() {
            return m_currentIncrementalRefreshColumn;
        }

        public ExtractSettings setCurrentIncrementalRefreshColumn(String currentIncrementalRefreshColumn) {
            m_currentIncrementalRefreshColumn = currentIncrementalRefreshColumn;
            return this;
        }

        public String getSampling() {
            return m_sampling;
        }

        public ExtractSettings setSampling(String sampling) {
            m_sampling = sampling;
            return this;
        }

        public String getSamplingDropdownSelection() {
            return m_samplingDropdownSelection;
        }

        public ExtractSettings setSamplingDropdownSelection(String samplingDropdownSelection) {
            m_samplingDropdownSelection = samplingDropdownSelection;
            return this;
        }

        public NumberOfRowsType getNumberOfRowsType() {
            return m_numberOfRowsType;
        }

        public ExtractSettings setNumberOfRowsType(NumberOfRowsType numberOfRowsType) {
            m_numberOfRowsType = numberOfRowsType;
            return this;
        }
    }

    private String m_datasourceName;
    /**
     * Boxed, so unlike m_individualExtractStorage it can hold null when never set.
     */
    private Boolean m_encryptExtracts;
    /**
     * Held by reference, so a change made through getExtractSettings shows in this object.
     */
    private ExtractSettings m_extractSettings;
    private SaveOptions m_saveOptions;
    /**
     * Held as a string; nothing here parses or checks it.
     */
    private String m_datasourceXml;
    /**
     * The map passed to setExtractNameMap is stored itself, not copied, so later changes by its
     * caller show here too; clone makes a separate HashMap.
     */
    private Map<String, String> m_extractNameMap;
    /**
     * A plain boolean, so it reads false until set.
     */
    private boolean m_individualExtractStorage;

    public String getDatasourceName() {
        return m_datasourceName;
    }

    public OperationData setDatasourceName(String datasourceName) {
        m_datasourceName = datasourceName;
        return this;
    }

    public Boolean getEncryptExtracts() {
        return m_encryptExtracts;
    }

    public OperationData setEncryptExtracts(Boolean encryptExtracts) {
        m_encryptExtracts = encryptExtracts;
        return this;
    }

    public ExtractSettings getExtractSettings() {
        return m_extractSettings;
    }

    public OperationData setExtractSettings(ExtractSettings extractSettings) {
        m_extractSettings = extractSettings;
        return this;
    }

    public SaveOptions getSaveOptions() {
        return m_saveOptions;
    }

    public OperationData setSaveOptions(SaveOptions saveOptions) {
        m_saveOptions = saveOptions;
        return this;
    }

    public String getDatasourceXml() {
        return m_datasourceXml;
    }

    public OperationData setDatasourceXml(String datasourceXml) {
        m_datasourceXml = datasourceXml;
        return this;
    }

    public Map<String, String> getExtractNameMap() {
        return m_extractNameMap;
    }

    public OperationData setExtractNameMap(Map<String, String> extractNameMap) {
        m_extractNameMap = extractNameMap;
        return this;
    }

    public boolean getIndividualExtractStorage() {
        return m_individualExtractStorage;
    }

    public OperationData setIndividualExtractStorage(boolean individualExtractStorage) {
        m_individualExtractStorage = individualExtractStorage;
        return this;
    }

    /**
     * A copy whose settings, save options and name map are copies too, so changing the copy
     * leaves this one as it is.
     */
    @Override
    public OperationData clone() {
        // Built with new rather than super.clone(), so every field is assigned explicitly below. A
        // field added to this class stays at its default in copies unless a line is added here.
        final OperationData copy = new OperationData();
        copy.m_datasourceName = m_datasourceName;
        copy.m_encryptExtracts = m_encryptExtracts;
        // A null part stays null instead of becoming an empty object.
        copy.m_extractSettings = m_extractSettings == null ? null : new ExtractSettings(m_extractSettings);
        copy.m_saveOptions = m_saveOptions == null ? null : new SaveOptions(m_saveOptions);
        // Strings are immutable, so sharing them with the copy is enough.
        copy.m_datasourceXml = m_datasourceXml;
        // A new HashMap with the same entries; keys and values are Strings, so no deeper copy is
        // needed. Whatever map type the original held, the copy's map is a HashMap.
        copy.m_extractNameMap = m_extractNameMap == null ? null : new HashMap<>(m_extractNameMap);
        copy.m_individualExtractStorage = m_individualExtractStorage;
        // The original is not touched, so later edits to either side's settings, save options or
        // name map stay apart.
        return copy;
    }
}
