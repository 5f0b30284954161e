package com.elverel.domain.content.flows.drafts;

/**
 * Used to track what type of save triggered the save request.
 *
 * AUTOSAVE: Saves triggered automatically by the editor.
 * MANUAL: Saves that happen during content revision such as manually saving or exiting edit mode.
 * INTERNAL: Saves done programmatically rather than from a user.
 */
public enum FlowDraftSaveMode
{
    /**
     * AUTOSAVE is the default mode in FlowDraftSaveParams.Builder when setSaveMode is not called.
     */
    AUTOSAVE, MANUAL, INTERNAL
}
