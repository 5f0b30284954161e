package com.elverel.recommendations.datamonitoring.interfaces;

import java.util.Map;
import java.util.Set;

/**
 * View as client data interface.
 */
public interface IViewData {
    /**
     * Returns the number of rows in this view as client data.
     */
    int getNumberOfRows();

    /**
     * Returns number of marks that view data contains.
     */
    int getNumberOfMarks();


    /**
     * @return Set of column ids that are dimensions.
     */
    Set<Integer> getDimensionColumnIds();

    /**
     * @return Set of column ids of the supported measures.
     */
    Set<Integer> getSupportedMeasureColumnIds();

    Map<String, Object> getRowData(int rowIndex, Set<Integer> columnIds);

    Map<String, Object> getRowData(int rowIndex, int columnId);

    /**
     * Used with getUniqueColumnName to move between unique names and the numeric ids that the
     * getRowData overloads take.
     */
    int getColumnIdFromUniqueName(String uniqueName);

    String getUniqueColumnName(int columnId);

}
