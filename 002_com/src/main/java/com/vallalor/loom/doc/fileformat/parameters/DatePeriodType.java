package com.vallalor.loom.doc.fileformat.parameters;

/**
 * The step unit of a range of dates.
 */
public enum DatePeriodType {
    year,
    quarter,
    month,
    week,
    day,
    hour,
    minute,
    second
}
