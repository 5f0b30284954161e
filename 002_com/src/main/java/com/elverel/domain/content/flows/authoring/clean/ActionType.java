package com.elverel.domain.content.flows.authoring.clean;

/**
 * Enum for the clean node action types
 */
public enum ActionType
{
    /**
     * Each type is paired with an untyped request body in ActionAnnotation.
     */
    REMOVE_COLUMNS, RENAME_COLUMN
}
