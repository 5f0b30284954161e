/*
 * Stores the marks of a view, then reads them all back with their database keys. Each row of the
 * view data, paired with each supported measure, becomes one batched insert of the view key,
 * dimensions JSON and measure name. The unique constraint turns repeats into no-ops, so rerunning
 * on the same data adds nothing. The caller supplies the connection, and neither method closes it.
 */
package com.elverel.recommendations.datamonitoring.db;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elverel.recommendations.datamonitoring.entities.Mark;
import com.elverel.recommendations.datamonitoring.interfaces.IViewData;
import com.elverel.recommendations.exceptions.MalformedDataException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;
import org.postgresql.util.PGobject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Writes marks to the database if marks that are new are detected in Tableau Server
 */
@Component
public class MarksSerializer {

  private final Logger m_logger = LoggerFactory.getLogger(MarksSerializer.class);

  /**
   * Inserts a row into the marks table unless the same view, dimensions and measure already exist
   */
  private static final String UPSERT_MARK = "INSERT INTO datamonitoring_data.marks "
      + "(view_fkey, dimensions, measure_name) VALUES(?, ?, ?) "
      + "ON CONFLICT ON CONSTRAINT unq_marks_view_fkey_dimensions_measure_name "
      + "DO NOTHING;";

  private final static String SELECT_MARKS_BY_VIEW =
      "SELECT marks.pkey, marks.view_fkey, marks.dimensions, marks.measure_name "
          + "FROM datamonitoring_data.marks as marks "
          + "WHERE marks.view_fkey = ?;";

  /**
   * Returns every stored mark of the view, including ones written on earlier runs, not only those
   * in this view data. The insert must come first so that new marks already have keys.
   */
  public Set<Mark> writeAndReadMarks(Connection connection, IViewData viewData, UUID viewKey)
      throws JsonProcessingException, SQLException, MalformedDataException {
    upsertMarks(connection, viewData, viewKey);
    return readMarks(connection, viewKey);
  }

  private void upsertMarks(Connection connection, IViewData viewData, UUID viewKey)
      throws MalformedDataException, JsonProcessingException, SQLException {

    Set<Integer> dimensionColumnIds = viewData.getDimensionColumnIds();
    Set<Integer> measureColumnIds = viewData.getSupportedMeasureColumnIds();

    try (PreparedStatement upsertStmt = connection.prepareStatement(UPSERT_MARK)) {

      // For example, 3 rows and 2 supported measures queue 6 inserts; with zero rows or zero
      // measures the batch is empty.
      for (int rowId = 0; rowId < viewData.getNumberOfRows(); rowId++) {
        for (Integer columnId : measureColumnIds) {
          upsertStmt.setObject(1, viewKey, Types.OTHER);
          // Dimensions are serialized with sorted keys, so the same dimension values always give
          // the same JSON text.
          upsertStmt.setObject(2,
              wrapJsonForPG(MapSerializer.serializeMap(viewData.getRowData(rowId, dimensionColumnIds))));
          upsertStmt.setString(3, viewData.getUniqueColumnName(columnId));
          upsertStmt.addBatch();
        }
      }
      upsertStmt.executeBatch();
    }
  }

  private Set<Mark> readMarks(Connection connection, UUID viewKey)
      throws JsonProcessingException, SQLException {
    m_logger.debug(String.format("Fetching all marks from view %s", viewKey));
    try (PreparedStatement selectStmt = connection.prepareStatement(SELECT_MARKS_BY_VIEW)) {

      selectStmt.setObject(1, viewKey, Types.OTHER);
      ResultSet resultSet = selectStmt.executeQuery();

      Set<Mark> marks = new HashSet<Mark>();
      while (resultSet.next()) {
        UUID key = resultSet.getObject("pkey", UUID.class);
        UUID viewFkey = resultSet.getObject("view_fkey", UUID.class);
        // We must re-serialize the dimensions string since Postgres doesn't guarantee that the unique
        // field is sorted.
        String dimensions =
            MapSerializer.serializeMap((new JSONObject(resultSet.getString("dimensions"))).toMap());
        String measureName = resultSet.getString("measure_name");

        // The row id is null because stored marks are not tied to a row; MarkValuesSerializer
        // finds rows by matching these against marks built from the view data.
        marks.add(new Mark(key, viewFkey, dimensions, measureName, null));
      }

      return marks;
    }
  }

  /**
   * Wrapping the text as a jsonb PGobject lets the driver send it for the jsonb column instead of
   * as a plain string parameter.
   */
  private PGobject wrapJsonForPG(String jsonString) throws SQLException {
    PGobject pgObject = new PGobject(); 
    pgObject.setType("jsonb");
    pgObject.setValue(jsonString);
    return pgObject;
  }
}
