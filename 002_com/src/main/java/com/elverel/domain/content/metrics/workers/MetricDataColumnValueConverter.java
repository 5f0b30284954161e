package com.elverel.domain.content.metrics.workers;

import com.vallalor.metrics.datatable.v1.DataValues;
import com.vallalor.metrics.datatable.v1.DateTimeValues;
import com.vallalor.metrics.datatable.v1.DoubleValues;
import com.vallalor.metrics.datatable.v1.LongValues;
import com.vallalor.utils.preconditions.ObjectPreconditions;
import com.elverel.nativeapi.enums.MetricDataValueSpecial;
import com.elverel.nativeapi.presmodels.MetricDataColumnPresModel;
import com.elverel.nativeapi.presmodels.MetricDataValuePresModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for parsing values from a {@link MetricDataColumnPresModel}.
 */
class MetricDataColumnValueConverter {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetricDataColumnValueConverter.class);

    /**
     * Maps {@link MetricDataColumnPresModel} values to {@link DataValues} values.
     * The {@link DataValues} contains the datatype and the list of measure values to be stored in tableau-metrics in addition to an array of indexes that contains special values.
     * {@link MetricDataColumnPresModel} contains a list of {@link MetricDataValuePresModel}. The values in the each of those objects will be stored in the {@link DataValues}.
     *
     * @param metricDataColumn a {@link MetricDataColumnPresModel}.
     * @return the corresponding {@link DataValues}.
     * @throws IllegalArgumentException if the {@code metricDataColumn} does not conform to the {@code MetricsDataType}.
     */
    @NotNull
    static DataValues convertMeasureValues(@NotNull MetricDataColumnPresModel metricDataColumn) {

        // Null input is rejected before dataType is read. Only integer, real, date and datetime
        // are supported; any other type throws IllegalArgumentException.
        ObjectPreconditions.requireNotNull(metricDataColumn, "metricDataColumn");

        switch (metricDataColumn.dataType) {
            case integer:
                return buildLongValues(metricDataColumn.dataValues);
            case real:
                return buildDoubleValues(metricDataColumn.dataValues);
            case date:
                return buildDateValues(metricDataColumn.dataValues);
            case datetime:
                return buildDateTimeValues(metricDataColumn.dataValues);
            default:
                throw new IllegalArgumentException("unsupported data type: " + metricDataColumn.dataType);
        }
    }

    @NotNull
    private static DataValues buildLongValues(@NotNull final MetricDataValuePresModel[] dataValues) {

        LOGGER.debug("Building LongValues from MetricDataValuePresModels");
        // Null and other non-normal special values become 0L, and their positions go into the null
        // index list, which is how a stored 0 is told apart from a null. Example: [5, null, 7]
        // gives longs [5, 0, 7] and null indexes [1].
        LongValues.Builder builderForValue = LongValues.newBuilder().addAllValues(parseValues(dataValues, it -> it.longValue, 0L));

        return DataValues.newBuilder()
                         .setLongs(builderForValue)
                         .addAllNullIndexes(listOfNullIndexes(dataValues))
                         .build();
    }

    @NotNull
    private static DataValues buildDoubleValues(@NotNull final MetricDataValuePresModel[] dataValues) {

        LOGGER.debug("Building DoubleValues from MetricDataValuePresModels");
        // Same layout as longs, with 0.0 as the placeholder at each null index.
        DoubleValues.Builder builderForValue = DoubleValues.newBuilder().addAllValues(parseValues(dataValues, it -> it.doubleValue, 0.0));

        return DataValues.newBuilder()
                         .setDoubles(builderForValue)
                         .addAllNullIndexes(listOfNullIndexes(dataValues))
                         .build();
    }

    @NotNull
    private static DataValues buildDateValues(@NotNull final MetricDataValuePresModel[] dataValues) {

        LOGGER.debug("Building DateValues from MetricDataValuePresModels");
        DateTimeValues.Builder builderForValue = DateTimeValues.newBuilder().addAllValues(parseValues(dataValues, it -> it.dateValue, ""));

        return DataValues.newBuilder()
                         .setDates(builderForValue)
                         .addAllNullIndexes(listOfNullIndexes(dataValues))
                         .build();
    }

    @NotNull
    private static DataValues buildDateTimeValues(@NotNull final MetricDataValuePresModel[] dataValues) {

        LOGGER.debug("Building DateTimeValues from MetricDataValuePresModels");
        // Date and datetime columns both fill the dates field; they differ only in which value
        // field of the pres model is read.
        DateTimeValues.Builder builderForValue = DateTimeValues.newBuilder().addAllValues(parseValues(dataValues, it -> it.dateTimeValue, ""));

        return DataValues.newBuilder()
                         .setDates(builderForValue)
                         .addAllNullIndexes(listOfNullIndexes(dataValues))
                         .build();
    }

    /**
     * Builds the list of indexes with special values.
     * A value counts as special when it is flagged special and is not a normal value; such values are stored
     * as a placeholder, so their indexes are kept separately.
     *
     * @param dataValues the list of {@link MetricDataValuePresModel}.
     * @return a list of integers which represents the indexes where the values are special.
     */
    @NotNull
    private static List<Integer> listOfNullIndexes(@NotNull final MetricDataValuePresModel[] dataValues) {
        // This condition matches exactly the entries that parseValues replaces with the
        // placeholder, so every index listed points at a placeholder. Entries not flagged special
        // are never listed, whatever their specialValue holds.
        return IntStream.range(0, dataValues.length)
                        .filter(i -> dataValues[i].isSpecial && dataValues[i].specialValue != MetricDataValueSpecial.normalValue)
                        .boxed()
                        .collect(Collectors.toList());
    }

    /**
     * Builds the list of values that will be stored in the {@link DataValues}.
     *
     * @param <T>                       the type of values to be stored.
     * @param metricDataValuePresModels the list of {@link MetricDataValuePresModel}.
     * @param accessor                  a {@link Function} to access the proper value from the {@code dataValues}.
     * @param nullReplacementValue      the value to replace null values.
     * @return a list of values to be stored in the {@link DataValues}.
     */
    @NotNull
    private static <T> List<T> parseValues(@NotNull MetricDataValuePresModel[] metricDataValuePresModels,
                                           @NotNull Function<MetricDataValuePresModel, T> accessor,
                                           @NotNull T nullReplacementValue) {
        // Exactly one entry is added per input, which keeps positions aligned with
        // listOfNullIndexes. An empty array gives an empty list.
        List<T> values = new ArrayList<>(metricDataValuePresModels.length);
        for (MetricDataValuePresModel value : metricDataValuePresModels) {
            if (value.isSpecial) {
                switch (value.specialValue) {
                    // A value flagged special but marked normalValue is read like an ordinary
                    // value.
                    case normalValue:
                        values.add(accessor.apply(value));
                        break;
                    case nullValue:
                        values.add(nullReplacementValue);
                        break;
                    // Other special kinds are logged and stored like nulls, so they also appear in
                    // the null index list.
                    default:
                        values.add(nullReplacementValue);
                        LOGGER.info("A '{}' special value is being replaced with the null placeholder '{}'", value.specialValue, nullReplacementValue);
                }
            } else {
                values.add(accessor.apply(value));
            }
        }
        return values;
    }
}
