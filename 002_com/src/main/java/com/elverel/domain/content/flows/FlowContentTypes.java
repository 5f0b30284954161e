/*
 * Holds string constants naming the stored content types for flows, for flow drafts, and for items
 * shared by both, such as graph images and run attachments.
 */
package com.elverel.domain.content.flows;

public class FlowContentTypes {
    // flows
    public static final String FLOW_TYPENAME = "flow";
    public static final String FLOW_DATA_TYPENAME = "flow_data";
    public static final String FLOW_MODEL_TYPENAME = "flow_model";

    // flow draft
    public static final String FLOW_DRAFT_DOCUMENT_TYPENAME = "flow_draft_document";
    public static final String FLOW_DRAFT_PACKAGED_FILES_TYPENAME = "flow_draft_packaged_files";

    // shared
    public static final String FLOW_GRAPH_IMAGE_TYPENAME = "flow_graph_image";
    public static final String FLOW_RUN_ATTACHMENT_TYPENAME = "flow_run_attachment";
}
