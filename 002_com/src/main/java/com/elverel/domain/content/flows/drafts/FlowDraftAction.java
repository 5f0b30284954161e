package com.elverel.domain.content.flows.drafts;

/**
 * The different actions that can be applied on flow drafts.
 */
public enum FlowDraftAction
{
    /**
     * Declaration order fixes ordinal() and compareTo(), so reordering changes both.
     */
    READ, WRITE, DELETE,  MOVE, DOWNLOAD, RENAME, ENCRYPTION_AT_REST
}
