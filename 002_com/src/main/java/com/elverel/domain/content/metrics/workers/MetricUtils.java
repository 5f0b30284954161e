/*
 * Turns native metric pres-model columns into protobuf DataColumn and DataTable messages, and
 * formats timestamps as UTC strings. buildDataTableFromValue resolves the definition's measure
 * column, and its timestamp column if present, by field name among the pres-model columns. Each
 * column is converted with toProto, which delegates the value conversion to
 * MetricDataColumnValueConverter. Any column named by the definition but absent from the data
 * throws InvalidInternalStateException.
 */
package com.elverel.domain.content.metrics.workers;

import com.vallalor.metrics.datatable.v1.DataColumn;
import com.vallalor.metrics.datatable.v1.DataTable;
import com.vallalor.metrics.models.p4.DisplayColumn;
import com.vallalor.metrics.models.p4.MetricDefinition;
import com.vallalor.utils.assertions.ObjectAssertions;
import com.vallalor.utils.validation.exceptions.InvalidInternalStateException;
import com.elverel.nativeapi.presmodels.MetricDataColumnPresModel;
import com.elverel.nativeapi.presmodels.MetricDataPresModel;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MetricUtils {

    /**
     * The nine 'n' letters print nano-of-second padded to nine digits, and the quoted Z is a
     * literal suffix, not a zone pattern.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.nnnnnnnnn'Z'";
    /**
     * The override zone lets an Instant, which has no calendar fields, be formatted. Values that
     * carry an instant are rendered in UTC, which matches the literal Z.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern(DATE_FORMAT).withZone(ZoneId.of("UTC"));

    @NotNull
    public static String toProtoTime(@NotNull TemporalAccessor time) {
        ObjectAssertions.assertNotNull(time, "time");
        return DATE_TIME_FORMATTER.format(time);
    }

    /**
    * Returns a MetricDefinition field name for a DisplayColumn
    */
    @NotNull
    public static String getFieldName(@NotNull DisplayColumn column)
    {
        ObjectAssertions.assertNotNull(column, "column");
        return column.getColumnName().getFieldName();
    }

    /**
     * Build a DataTable with one measure column and one optional time column
     */
    public static DataTable buildDataTableFromValue(MetricDefinition definition, MetricDataPresModel metricData) {
        ObjectAssertions.assertNotNull(definition, "definition");
        ObjectAssertions.assertNotNull(metricData, "metricData");
        // The measure column is added first, so it is always column 0 of the table.
        MetricDataColumnPresModel measureColumn = findColumn(metricData.columns, definition.getMeasureColumn());

        final DataTable.Builder dataTable = DataTable.newBuilder().addColumns(MetricUtils.toProto(measureColumn));

        // Without a timestamp column the table holds the measure column alone.
        if (definition.hasTimestampColumn()) {
            MetricDataColumnPresModel timesampColumn = findColumn(metricData.columns, definition.getTimestampColumn());
            dataTable.addColumns(toProto(timesampColumn));
        }

        return dataTable.build();
    }

    @NotNull
    public static DataColumn toProto(@NotNull final MetricDataColumnPresModel metricDataColumn) {

        ObjectAssertions.assertNotNull(metricDataColumn, "metricDataColumn");
        // The value conversion throws IllegalArgumentException for data types other than integer,
        // real, date and datetime.
        return DataColumn.newBuilder().setName(metricDataColumn.fieldName).setValues(MetricDataColumnValueConverter.convertMeasureValues(metricDataColumn)).build();
    }

    @NotNull
    public static MetricDataColumnPresModel findColumn(@NotNull MetricDataColumnPresModel[] columns, @NotNull DisplayColumn columnToFind) {

        return getColumnByName(columns, getFieldName(columnToFind));
    }

    @NotNull
    public static MetricDataColumnPresModel getColumnByName(@NotNull MetricDataColumnPresModel[] columns, @Nullable String name) {
       ObjectAssertions.assertNotNull(columns, "columns");
       // A null name matches no column and so ends in the exception. When field names repeat, the
       // first column in array order wins.
       return Arrays.stream(columns)
                    .filter(c -> c.fieldName.equals(name))
                    .findFirst()
                    .orElseThrow(() -> new InvalidInternalStateException("No column with name " + name + " was provided"));
    }

}
