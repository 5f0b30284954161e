package com.elverel.recommendations.datamonitoring;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.nativeapi.enums.DataType;
import com.elverel.nativeapi.presmodels.ShowDataTablePresModel;
import com.elverel.nativeapi.util.GenericPresModelParameter;
import com.elverel.recommendations.datamonitoring.interfaces.IViewData;
import com.elverel.recommendations.exceptions.MalformedDataException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses the VQL marks response once in the constructor. From then on, column ids are positions in
 * the table schema, 0 to getNumberOfColumns() - 1.
 */
public class ViewData implements IViewData {

    private final Logger m_logger = LoggerFactory.getLogger(ViewData.class);

    private final ShowDataTablePresModel m_presModel;
    private final ParsedTable m_showDataTable;


    /*
       m_dimensionFieldNames          - set of dimension field names in the data
       m_continuousMeasureFieldNames  - set of measure field names in the data in the format of "value label", e.g. "( sum ) Sales"
       m_orderedColumnsInfo           - ordered list of columns information

       Note that a column can be used with multiple aggregations.
       E.g.
       For [Sales] column, all the following can appear, as well as binned [Sales] which is in the dimensions:
            ( max ) Sales
            ( min ) Sales
            ( sum ) Sales
    */

    private final Set<String> m_dimensionFieldNames;
    private final Set<String> m_continuousMeasureFieldNames;
    private final ArrayList<ColumnInfo> m_orderedColumnsInfo;

    /***
     * Reads data fetched from VizQL and format it to make it easier to access
     * @param raw - VQL response holding the dataTablePresModel, dimensionFieldNames and measureFieldNames
     * @throws MalformedDataException if the pres model cannot be created
     */
    public ViewData(String raw) throws MalformedDataException {

        // Each top-level field below is read from a separate parse of raw.
        ObjectMapper mapper = new ObjectMapper();

        // Parse the presModel
        final JsonNode dataTableNode;
        try {
            dataTableNode = mapper.readTree(raw).get("dataTablePresModel");
        } catch (IOException e) {
            // JSON read failures surface as an unchecked TableauRuntimeException. Only a pres
            // model that cannot be built surfaces as the checked MalformedDataException.
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-732248915), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
        final GenericPresModelParameter<ShowDataTablePresModel> presModelParser = new GenericPresModelParameter(ShowDataTablePresModel.class);
        m_presModel = presModelParser.parsedValue(dataTableNode);
        if (m_presModel == null) {
            throw new com.elverel.recommendations.exceptions.MalformedDataException("Failed to create a DataTablePresModel from JsonNode");
        }

        // Parse the table.
        final JsonNode tableNode;
        try {
            // The pres model's table field is itself a JSON string. Its "table" object holds
            // "schema" and "tuples", which ParsedTable binds.
            tableNode = mapper.readTree(m_presModel.table).get("table");
            m_showDataTable = mapper.treeToValue(tableNode, ParsedTable.class);
        } catch (IOException e) {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1450688355), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }

        // Read the dimension fields.
        final String[] dimensionFieldNamesArray;
        try {
            final JsonNode dimensionFieldNamesNode = mapper.readTree(raw).get("dimensionFieldNames");
            dimensionFieldNamesArray = mapper.treeToValue(dimensionFieldNamesNode, String[].class);
        } catch (IOException e) {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1317273321), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }

        // Read the supported measure fields.
        final String[] continuousMeasureFieldNamesArray;
        try {
            final JsonNode continuousMeasureFieldNamesNode = mapper.readTree(raw).get("measureFieldNames");
            continuousMeasureFieldNamesArray = mapper.treeToValue(continuousMeasureFieldNamesNode, String[].class);
        } catch (IOException e) {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1317273600), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }

        // Repeated names in either array collapse into a single set entry.
        m_dimensionFieldNames = new HashSet<>(Arrays.asList(dimensionFieldNamesArray));
        m_continuousMeasureFieldNames = new HashSet<>(Arrays.asList(continuousMeasureFieldNamesArray));
        // Must stay last because it reads both m_presModel and m_showDataTable.
        m_orderedColumnsInfo = buildOrdererdColumnsInfo();
    }

    @Override
    public String toString() {
        return m_presModel.toString();
    }

    public int getNumberOfRows() {
        return m_showDataTable.m_tuples.size();
    }

    public int getNumberOfMarks() {
        // Dimension columns are not counted. For example, 10 rows and 3 supported measure columns
        // give 30 marks.
        return getNumberOfRows() * getSupportedMeasureColumnIds().size();
    }

    public int getNumberOfColumns() {
        return m_showDataTable.m_schema.size();
    }

    @Override
    public Set<Integer> getDimensionColumnIds() {
        final Set<Integer> dimensionIds = new HashSet<>();
        for (int columnId = 0; columnId < getNumberOfColumns(); columnId++) {
            String columnName = m_showDataTable.m_schema.get(columnId);
            if (isColumnADimension(columnName)) {
                dimensionIds.add(columnId);
            }
        }
        return dimensionIds;
    }

    @Override
    public Set<Integer> getSupportedMeasureColumnIds() {
        final Set<Integer> continuousMeasureIds = new HashSet<>();
        for (int columnId = 0; columnId < getNumberOfColumns(); columnId++) {
            String columnName = m_showDataTable.m_schema.get(columnId);
            if (isColumnAContinuousMeasure(columnName)) {
                continuousMeasureIds.add(columnId);
            }
        }
        return continuousMeasureIds;
    }

    @Override
    public int getColumnIdFromUniqueName(String uniqueName) {
        for (int columnId = 0; columnId < getNumberOfColumns(); columnId++) {
            if (uniqueName.equals(getUniqueColumnName(columnId))) {
                return columnId;
            }
        }
        throw new TableauRuntimeException(
                String.format("Tried to get column id of non existent unique column name: %s", uniqueName),
                new ServerStatusInfo(new TableauErrorCode(22856749), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }

    @Override
    public Map<String, Object> getRowData(int rowId, Set<Integer> columnIds) {
        final Map<String, Object> rowData = new HashMap<>();
        for (int columnId : columnIds) {
            String uniqueName = getUniqueColumnName(columnId);
            Object value = getRawValue(columnId, rowId);
            rowData.put(uniqueName, value);
        }
        return rowData;
    }

    @Override
    public Map<String, Object> getRowData(int rowId, int columnId) {
        return Collections.singletonMap(getUniqueColumnName(columnId), getRawValue(columnId, rowId));
    }

    public String getUniqueColumnName(int columnId) {
        return m_orderedColumnsInfo.get(columnId).getUniqueName();
    }

    private String getStringValue(int columnId, int rowId) {
        return m_showDataTable.m_tuples.get(rowId).get(columnId);
    }

    private DataType getDataType(int columnId) {
        return m_orderedColumnsInfo.get(columnId).getDataType();
    }

    /**
     * Get the raw data by column and row ID and casts it to the correct type.
     * Returns null for missing values or the text "null".
     */
    private Object getRawValue(int columnId, int rowId) {
        final DataType columnDataType = getDataType(columnId);
        final String valueString = getStringValue(columnId, rowId);

        // Null, or the text "null" in any case with surrounding whitespace such as " NULL ", gives
        // null before any type conversion.
        if (valueString == null || valueString.trim().equalsIgnoreCase("null")) {
            return null;
        }
        switch (columnDataType) {
            case integer:
                return Integer.valueOf(valueString);
            case real:
                return Double.valueOf(valueString);
            // Boolean.valueOf returns false for any text other than "true" in any letter case.
            case bool:
                return Boolean.valueOf(valueString);
            // Types without their own case are returned as the original string.
            default:
                return valueString;
        }
    }

    /**
     * Because the data is de-normalized, some of the columns are not dimensions although they are binned,
     * i.e. ( sum ) (Bin) Profit = ( 160.000, 170.000 ]
     * @param columnName e.g. ( sum ) (Bin) Profit = ( 160.000, 170.000 ]
     * @return true if the column is one of the dimension fields
     */
    private boolean isColumnADimension(String columnName) {
        return m_dimensionFieldNames.contains(columnName);
    }

    /**
     * Because the data is denoramilized, a column like ( sum ) Sales, can be both a measure and a dimension if it is binned
     * @param columnName e.g. ( sum ) Profit
     * @return true if the given column is a measure
     */
    private boolean isColumnAContinuousMeasure(String columnName) {
        return m_continuousMeasureFieldNames.contains(columnName);
    }

    /**
     * Matches pres-model columns to schema columns by unique name, so the order of
     * allColumnPresModels does not matter. Entry i of the result describes schema column i.
     * Every entry of allColumnPresModels is read.
     */
    private ArrayList<ColumnInfo> buildOrdererdColumnsInfo() {
        final ArrayList<ColumnInfo> orderedColumnsInfo = new ArrayList<>();
        final Map<String, ColumnInfo> uniqueColumnNameToColumnInfo = new HashMap<>();

        // Build the information about unordered columns.
        for (int allColumnId = 0; allColumnId < m_presModel.allColumnPresModels.length; allColumnId++) {
            final String uniqueColumnName = m_presModel.allColumnPresModels[allColumnId].name;
            final DataType dataType = m_presModel.allColumnPresModels[allColumnId].dataType;
            ColumnInfo columnInfo = new ColumnInfo(uniqueColumnName, dataType);
            // If a unique name repeats in the pres model, the later column's info replaces the
            // earlier one.
            uniqueColumnNameToColumnInfo.put(uniqueColumnName, columnInfo);
        }

        // Add schema columns in order.
        for (int schemaColumnId = 0; schemaColumnId < getNumberOfColumns(); schemaColumnId++) {
            String uniqueColumnName = m_showDataTable.m_schema.get(schemaColumnId);
            ColumnInfo columnInfo = uniqueColumnNameToColumnInfo.get(uniqueColumnName);
            // The index always equals the current size, so this appends.
            orderedColumnsInfo.add(schemaColumnId, columnInfo);
        }
        return orderedColumnsInfo;
    }

    public class ColumnInfo{

        private String m_uniqueName;
        private DataType m_dataType;

        public ColumnInfo(String uniqueName, DataType dataType) {
            m_uniqueName = uniqueName;
            m_dataType = dataType;
        }

        public String getUniqueName() {
            return m_uniqueName;
        }

        public DataType getDataType() {
            return m_dataType;
        }
    }

    /**
     * Represents the serialized table as a schema of column names and a list of rows.
     * To get the value in column "ColumnName" of a row, use: m_tuples.get(rowId).get(m_schema.indexOf("ColumnName"))
     */
    public static class ParsedTable {
        private List<String> m_schema;
        private List<List<String>> m_tuples;

        @JsonSetter("schema")
        public void setSchema(List<String> schema) {
            m_schema = schema;
        }

        @JsonSetter("tuples")
        public void setTuples(List<List<String>> tuples) {
            m_tuples = tuples;
        }

        public List<List<String>> getTuples() {
            return m_tuples;
        }

        public List<String> getSchema() {
            return m_schema;
        }
    }





}
