package com.elverel.domain.content.dataquality.metadata;

/**
 * Enumeration used to represent the type of Life Cycle event that occurs for a data quality indicator.  What gets
 * published through a IDataQualityIndicatorChangeMetadata contain this enum to describe the type of change that
 * happened.
 */
public enum DataQualityIndicatorLifeCycleEventType {

    /**
     * Used to designate that the change in Data Quality backs a create to a server Data Quality Indicator Object.
     */
    IndicatorCreated,

    /**
     * Used to designate that the change in Data Quality backs an update to a server Data Quality Indicator Object.
     */
    IndicatorUpdated,

    /**
     * Used to designate that the change in Data Quality backs a delete to a server Data Quality Indicator Object.
     */
    IndicatorDeleted
}
