/*
 * Records one numeric value for each stored mark in a processing run. It rebuilds marks from the
 * current view data to find the row that holds each stored mark. It then reads the mark's measure
 * from that row and batches one insert per non-null numeric value, all stamped with the same
 * processing time. Failures on single marks are logged and skipped, so the rest of the batch still
 * runs. The caller supplies the connection, and it is never closed here.
 */
package com.elverel.recommendations.datamonitoring.db;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elverel.recommendations.datamonitoring.entities.Mark;
import com.elverel.recommendations.datamonitoring.interfaces.IViewData;
import com.elverel.recommendations.exceptions.MalformedDataException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Writes mark values to the database if those marks exist.
 */
@Component
public class MarkValuesSerializer {

  private final Logger m_logger = LoggerFactory.getLogger(MarkValuesSerializer.class);

  /**
   * Inserts rows into the mark values table with mark_fkey and its corresponding value
   */
  private static final String INSERT_MARK_VALUE =
      "INSERT INTO datamonitoring_data.mark_values (mark_fkey, time, value) "
          + "VALUES(?, ?, ?);";

  /**
   * The marks come from the database, and a mark missing from the current view data writes
   * nothing. Exceptions from building the mapping or from executing the batch reach the caller.
   */
  public void writeMarkValues(Connection connection, UUID viewKey, Set<Mark> marks,
      IViewData viewData, Timestamp processingTimestamp)
      throws MalformedDataException, SQLException, JsonProcessingException {

    m_logger.info(
        String.format("%d historical marks detected in view %s.", marks.size(), viewKey));
    Map<Mark, Integer> markToRowMap = mapDatabaseMarksToRowId(marks, viewData, viewKey);

    try (PreparedStatement stmt = connection.prepareStatement(INSERT_MARK_VALUE)) {

      // Counts only null values; marks with no row, or whose lookup or conversion fails, are not
      // included.
      int nullValueCounter = 0;
      for (Mark mark : markToRowMap.keySet()) {
        Integer rowId = markToRowMap.get(mark);
        if (rowId != null) {
          try {
            int columnId = viewData.getColumnIdFromUniqueName(mark.getMeasureName());
            Object value = viewData.getRowData(rowId, columnId).get(mark.getMeasureName());

            if (value == null) {
              nullValueCounter++;
              m_logger.debug("Skipping null mark value for mark: {} in view: {}.",
                  mark.getPrimaryKey(), viewKey);
              continue;
            }

            // A value that is not a Number, such as a string, throws here and lands in the catch
            // below, so that mark is only logged.
            double doubleValue = convertToDouble(value);
            stmt.setObject(1, mark.getPrimaryKey());
            stmt.setTimestamp(2, processingTimestamp);
            stmt.setDouble(3, doubleValue);
            stmt.addBatch();
          } catch (Exception e) {
            m_logger.warn("Failed to write mark value for mark: {} in view: {}. {}",
                mark.getPrimaryKey(), viewKey, e);
          }
        }
      }
      m_logger.info("{} null mark values were skipped for view: {}.", nullValueCounter, viewKey);
      // Runs even when nothing was added; a failure here propagates to the caller.
      stmt.executeBatch();
    }
  }

  private Map<Mark, Integer> mapDatabaseMarksToRowId(Set<Mark> marks, IViewData viewData,
      UUID viewKey) throws MalformedDataException, JsonProcessingException {
    Map<Mark, Integer> viewDataMarks = extractMarksFromViewData(viewData, viewKey);
    Map<Mark, Integer> resultMap = new HashMap<Mark, Integer>();

    for (Mark mark : marks) {
      // Same as get; a mark with no match in the view data maps to null and is skipped by the
      // writer.
      Integer rowId = viewDataMarks.getOrDefault(mark, null);
      resultMap.put(mark, rowId);
    }

    return resultMap;
  }

  /**
   * Builds one mark for each row and supported measure, carrying the row's sorted dimensions JSON
   * and a null key; for example, 3 rows and 2 measures give 6 entries. If two rows produce equal
   * marks, the later row id wins because put overwrites.
   */
  private Map<Mark, Integer> extractMarksFromViewData(IViewData viewData, UUID viewKey)
      throws MalformedDataException, JsonProcessingException {

    Set<Integer> dimensionColumnIds = viewData.getDimensionColumnIds();
    Set<Integer> measureColumnIds = viewData.getSupportedMeasureColumnIds();
    Map<Mark, Integer> viewDataMarksMap = new HashMap<Mark, Integer>();

    for (int rowId = 0; rowId < viewData.getNumberOfRows(); rowId++) {
      for (Integer columnId : measureColumnIds) {
        Mark viewDataMark = new Mark(
            null, // pkey
            viewKey,
            MapSerializer.serializeMap(viewData.getRowData(rowId, dimensionColumnIds)),
            viewData.getUniqueColumnName(columnId), rowId);

        viewDataMarksMap.put(viewDataMark, rowId);
      }
    }

    return viewDataMarksMap;
  }

  private double convertToDouble(Object value) {
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    } else {
      throw new IllegalArgumentException(String
          .format("Object of type %s with value %s could not be converted to double",
              value.getClass(), value));
    }
  }

}
