/*
 * Maps recurrence schedules of an imported site onto production schedules by comparing ten
 * recurrence columns, and creates production schedules for mapping rows tagged to_be_created.
 * getApplyMappingSql returns its statements in a required order. First it inserts new production
 * schedules for the tagged rows. Then it copies matching production ids into the import schedules
 * table. Last, it repoints each usage table's schedule_id from import ids to production ids. Every
 * statement is built as text from fields inherited from ColumnMapper.
 */
package com.elverel.domain.export;

import com.elverel.domain.export.util.SQLIdentifierValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ScheduleRecurrenceMapperWithAutoCreation extends ColumnMapper {
  private static final String SCHEDULES_TABLE_NAME = "schedules";
  private static final String PRIMARY_KEY_NAME = "id";
  private static final String COLUMNS_TO_MATCH[] =
    {"priority", "schedule_type", "day_of_week_mask", "day_of_month_mask", "start_at_minute",
     "minute_interval", "end_at_minute", "scheduled_action", "defined_by", "timezoneid"};
  /**
   * Several import schedules may resolve to one production schedule, because the joins below let
   * many import rows match the same production row.
   */
  private static final boolean ALLOW_MANY_TO_ONE = true;
  /**
   * Also handed to the parent as m_missingTag; createNewSchedulesForMissingRecurrenceSql picks
   * mapping rows whose first target column equals this value.
   */
  private static final String MISSING_TAG = "to_be_created";
  // where there is a column usage_table.column_name holding a reference to a schedules.id
  private static final String[][] USAGE_TABLE = {
    {"subscriptions", "schedule_id"},
    {"tasks", "schedule_id"}
  };

  public ScheduleRecurrenceMapperWithAutoCreation() {
    super(SCHEDULES_TABLE_NAME, COLUMNS_TO_MATCH, PRIMARY_KEY_NAME, ALLOW_MANY_TO_ONE);
    m_missingTag = MISSING_TAG;
    // Positions 0 to 8 of the source column list are cast to int when new schedules are created,
    // so with ten matched columns position 9 stays uncast.
    m_integerColumnIndices.addAll(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8));
  }

  /**
   * Restricts source rows to active schedules with defined_by = 1
   */
  @Override
  public String getSourceDataQuery(String schema) {
    // The filter is appended to the parent's query text, so only active schedules with defined_by
    // = 1 enter the mapping.
    return super.getSourceDataQuery(schema) +
      " WHERE defined_by = 1 AND active = true";
  }

  @Override
  public String getName() {
    return "ScheduleRecurrenceMapperWithAutoCreation";
  }

  @Override
  public List<String> getApplyMappingSql(String importSchema, String productionSchema) {
    List<String> queries = new ArrayList<String>();
    // Order matters: schedules created by the first statement must already exist in production
    // before the second one searches production for matches.
    queries.add(createNewSchedulesForMissingRecurrenceSql(productionSchema));
    queries.add(insertMatchingScheduleIdsFromProductionSql(importSchema, productionSchema));

    // One UPDATE per USAGE_TABLE entry, here subscriptions and tasks.
    for (String[] usageTable : USAGE_TABLE) {
      queries.add(updateReferenceInUsageTable(usageTable[0], usageTable[1], importSchema, productionSchema));
    }
    return queries;
  }

  String updateReferenceInUsageTable(String usageTableName, String referenceColumnName, String importSchema,
                                     String productionSchema) {
    StringBuilder builder = new StringBuilder();

    // t is the production schedule and s the import schedule; a usage row pointing at s.id takes
    // t's primary key when t has defined_by = 1 and every mapped column is equal.
    String update = String.format(
      "UPDATE %s.%s" +
        " SET %s = t.%s" +
        " FROM %s.%s t, %s.%s s" +
        " WHERE schedule_id = s.id AND t.defined_by = 1" +
        " AND ",
      SQLIdentifierValidator.validateAndQuote(importSchema),
      SQLIdentifierValidator.validateAndQuote(usageTableName),
      SQLIdentifierValidator.validateAndQuote(referenceColumnName),
      SQLIdentifierValidator.validateAndQuote(m_pkColumn),
      SQLIdentifierValidator.validateAndQuote(productionSchema), SQLIdentifierValidator.validateAndQuote(m_mappedTable),
      SQLIdentifierValidator.validateAndQuote(importSchema), SQLIdentifierValidator.validateAndQuote(m_mappedTable)
    );

    builder.append(update);

    // common criteria is the match between columns being mapped
    for (int index = 0; index < m_mappedColumns.size(); ++index) {
      // For priority and schedule_type the tail becomes t.priority=s.priority and
      // t.schedule_type=s.schedule_type, with each identifier as validateAndQuote returns it.
      builder.append(String.format("t.%s=s.%s",
        SQLIdentifierValidator.validateAndQuote(m_mappedColumns.get(index)),
        SQLIdentifierValidator.validateAndQuote(m_mappedColumns.get(index))));
      if (index + 1 < m_mappedColumns.size()) {
        builder.append(" and ");
      }
    }
    return builder.toString();
  }

  /**
   * After having created new schedules from the mapping table, we can match it against existing schedules
   */
  String insertMatchingScheduleIdsFromProductionSql(String importSchema, String productionSchema) {
    StringBuilder builder = new StringBuilder();

    // Inserts into the import schedules table the id of each defined_by = 1 production schedule
    // that matches a mapping row; DISTINCT keeps one row per id when several mapping rows match
    // it.
    String updateSQLPart = String.format(
      "INSERT INTO %s.%s (%s)" +
        " SELECT DISTINCT t.%s FROM %s.%s t, %s m" +
        " WHERE t.defined_by = 1 AND ",
      SQLIdentifierValidator.validateAndQuote(importSchema),
      SQLIdentifierValidator.validateAndQuote(m_mappedTable),
      SQLIdentifierValidator.validateAndQuote(m_pkColumn),
      SQLIdentifierValidator.validateAndQuote(m_pkColumn),
      SQLIdentifierValidator.validateAndQuote(productionSchema), SQLIdentifierValidator.validateAndQuote(m_mappedTable),
      SQLIdentifierValidator.validateAndQuote(m_mappingTable));

    builder.append(updateSQLPart);

    // common criteria is the match between columns being mapped
    for (int index = 0; index < m_mappedColumns.size(); ++index) {
      // Production values are cast to text to compare with the mapping table's source columns,
      // pairing mapped column i with source column i.
      String caseDependentJoinConditions = "t.%s::text=m.%s";
      builder.append(String.format(caseDependentJoinConditions,
        SQLIdentifierValidator.validateAndQuote(m_mappedColumns.get(index)),
        SQLIdentifierValidator.validateAndQuote(m_sourceColumns.get(index))));
      if (index + 1 < m_mappedColumns.size()) {
        builder.append(" and ");
      }
    }
    return builder.toString();
  }

  /**
   * Get new rows in mapping table and create a new schedule for each
   */
  String createNewSchedulesForMissingRecurrenceSql(String productionSchema) {
    // cast relevant columns from source mapping table
    List<String> castedSourceColumns = new ArrayList<String>();
    for (int index = 0; index < m_sourceColumns.size(); ++index) {
      if (m_integerColumnIndices.contains(index)) {
        // Only the positions listed in m_integerColumnIndices are wrapped in cast(... as int); the
        // others are selected as they are.
        castedSourceColumns.add(String.format("cast(%s as int)", m_sourceColumns.get(index)));
      } else {
        castedSourceColumns.add(m_sourceColumns.get(index));
      }
    }
    // add schedule to production schedules table

    String columnsForNewSchedule = "name, hidden, " + StringUtils.join(COLUMNS_TO_MATCH, ',');
    // Missing rows are recognised by the first target column alone being equal to the tag.
    String anyTargetColumn = m_targetColumns.get(0);
    // Each new schedule is named SSS_ followed by a fresh uuid_generate_v1() value and gets hidden
    // = true; the remaining values come from the source columns, paired by position with
    // COLUMNS_TO_MATCH.
    return String.format("INSERT INTO %s.%s (%s) " +
        "(SELECT DISTINCT 'SSS_' || uuid_generate_v1(), true, %s " +
        "FROM %s WHERE %s ='%s')",
      SQLIdentifierValidator.validateAndQuote(productionSchema), SQLIdentifierValidator.validateAndQuote(m_mappedTable), columnsForNewSchedule,
      StringUtils.join(castedSourceColumns, ","),
      m_mappingTable, anyTargetColumn, MISSING_TAG);
  }
}
