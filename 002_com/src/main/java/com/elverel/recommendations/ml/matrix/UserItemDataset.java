/*
 * Turns a list of user-item interactions into a sparse matrix with one row per distinct user and
 * one column per distinct item, numbered in order of first appearance. The id-to-index maps are
 * stored as the matrix's label bindings. userIds and itemIds rebuild ordered id lists from those
 * bindings, so a list position equals the matrix index.
 */
package com.elverel.recommendations.ml.matrix;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.mahout.math.SparseRowMatrix;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserItemDataset {

    private final SparseRowMatrix m_dataMatrix;
    private static final Logger LOGGER = LoggerFactory.getLogger(UserItemDataset.class);

    public UserItemDataset(List<UserItemDatum> uiData) {
        // User ids are kept as strings because the label bindings map strings to indices; userIds
        // parses them back to integers.
        List<String> uniqueUserIds = uiData.stream().map(x -> Integer.toString(x.m_userId)).distinct().collect(Collectors.toList());
        Map<String, Integer> userIdToRow = IntStream.range(0, uniqueUserIds.size()).boxed().collect(Collectors.toMap(uniqueUserIds::get, Function.identity()));
        List<String> uniqueItemIds = uiData.stream().map(x -> x.m_itemId).distinct().collect(Collectors.toList());
        Map<String, Integer> itemIdToCol = IntStream.range(0, uniqueItemIds.size()).boxed().collect(Collectors.toMap(uniqueItemIds::get, Function.identity()));
        m_dataMatrix = new SparseRowMatrix(userIdToRow.size(), itemIdToCol.size());
        m_dataMatrix.setRowLabelBindings(userIdToRow);
        m_dataMatrix.setColumnLabelBindings(itemIdToCol);
        // The loop nulls out each processed entry of the caller's list, so that list must support
        // set and holds only nulls afterwards.
        for (int i = 0; i < uiData.size(); i++) {
            UserItemDatum datum = uiData.get(i);
            int rowIdx = userIdToRow.get(Integer.toString(datum.m_userId));
            int colIdx = itemIdToCol.get(datum.m_itemId);
            // Repeated user-item pairs accumulate: two datums for the same pair with values 2 and
            // 3 leave 5 in that cell.
            double existingValue = m_dataMatrix.get(rowIdx, colIdx);
            m_dataMatrix.set(rowIdx, colIdx, existingValue + datum.m_value);
            // Release each consumed entry from the input list
            uiData.set(i, null);
        }
        // An empty input yields a 0 by 0 matrix, and only this log line marks the case.
        if (m_dataMatrix.rowSize() == 0 || m_dataMatrix.columnSize() == 0) {
            LOGGER.info("No data matrix created for empty dataset");
        }
    }

    /**
     * Sorts the entries by index value, so the i-th element of the result is the id bound to row
     * or column i.
     */
    private <IDType> List<IDType> idMapToList(Map<IDType, Integer> idToInd) {
        return idToInd.entrySet().stream().sorted((first, second) -> Integer.compare(first.getValue(), second.getValue())).map(Map.Entry::getKey).collect(Collectors.toList());
    }

    public List<Integer> userIds() {
        return idMapToList(m_dataMatrix.getRowLabelBindings()).stream().map(Integer::valueOf).collect(Collectors.toList());
    }

    public List<String> itemIds() {
        return idMapToList(m_dataMatrix.getColumnLabelBindings());
    }

    public SparseRowMatrix getDataMatrix() {
        return m_dataMatrix;
    }
}
