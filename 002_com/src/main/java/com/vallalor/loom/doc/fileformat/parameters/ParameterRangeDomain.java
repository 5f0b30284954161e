/*
 * Checks a value against optional lower and upper bounds by first turning it into a number with
 * the parameter's type. It also reads and writes the bounds, the step and the date period as JSON.
 * contains compares only against the bounds, so any number of the type between them passes,
 * whatever the step.
 */
package com.vallalor.loom.doc.fileformat.parameters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The values from a minimum to a maximum (either may be missing), in steps of an increment: of
 * numbers, or of dates (as milliseconds since 1970-01-01 UTC, stepping by the date period).
 */
public class ParameterRangeDomain extends ParameterDomain {

    private final Number m_minDataValue;
    private final Number m_maxDataValue;
    private final double m_dataValueIncrement;
    private final DatePeriodType m_datePeriodType;

    public ParameterRangeDomain(Number minDataValue, Number maxDataValue, double dataValueIncrement,
                                DatePeriodType datePeriodType) {
        m_minDataValue = minDataValue;
        m_maxDataValue = maxDataValue;
        m_dataValueIncrement = dataValueIncrement;
        m_datePeriodType = datePeriodType;
    }

    public Number getMinDataValue() {
        return m_minDataValue;
    }

    public Number getMaxDataValue() {
        return m_maxDataValue;
    }

    public double getDataValueIncrement() {
        return m_dataValueIncrement;
    }

    public DatePeriodType getDatePeriodType() {
        return m_datePeriodType;
    }

    @Override
    public boolean contains(String type, String value) {
        // Dates become milliseconds since the epoch here, so for a date range the value 2020-01-02
        // is compared as 1577923200000 against bounds stored in milliseconds.
        final Double number = ParameterValues.toNumber(type, value);
        // A value that does not read as the type counts as outside the range.
        if (number == null) {
            return false;
        }
        return (m_minDataValue == null || number >= m_minDataValue.doubleValue())
                && (m_maxDataValue == null || number <= m_maxDataValue.doubleValue());
    }

    @Override
    protected String getTypeName() {
        return "range";
    }

    @Override
    protected void writeTo(ObjectNode json) {
        if (m_minDataValue != null) {
            // Bounds are written as strings, e.g. 10 as "10", and number reads them back, keeping
            // a whole value as a Long.
            json.put("min", m_minDataValue.toString());
        }
        if (m_maxDataValue != null) {
            json.put("max", m_maxDataValue.toString());
        }
        json.put("step", m_dataValueIncrement);
        if (m_datePeriodType != null) {
            json.put("datePeriod", m_datePeriodType.name());
        }
    }

    static ParameterRangeDomain read(JsonNode json) {
        final String period = json.path("datePeriod").asText(null);
        // A missing step reads as 1 and a missing period as none. A period name that is not in
        // DatePeriodType makes valueOf throw IllegalArgumentException.
        return new ParameterRangeDomain(number(json.get("min")), number(json.get("max")),
                json.path("step").asDouble(1), period == null ? null : DatePeriodType.valueOf(period));
    }

    private static Number number(JsonNode json) {
        if (json == null || json.isNull()) {
            return null;
        }
        final String text = json.asText();
        try {
            // Whole numbers are tried as Long first, so "10" stays 10 and "2.5" falls through to
            // Double. Text that is neither makes Double.valueOf throw NumberFormatException.
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return Double.valueOf(text);
        }
    }
}
