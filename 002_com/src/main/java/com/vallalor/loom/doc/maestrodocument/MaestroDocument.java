package com.vallalor.loom.doc.maestrodocument;

import com.vallalor.loom.doc.fileformat.LoomDoc;

import java.util.Objects;

/**
 * A flow document: the flow and what the document says about itself.
 */
public class MaestroDocument {

    private final LoomDoc m_loomDoc;
    private final MaestroDocumentMetadata m_metadata;

    public MaestroDocument(LoomDoc loomDoc, MaestroDocumentMetadata metadata) {
        m_loomDoc = Objects.requireNonNull(loomDoc, "loomDoc");
        m_metadata = metadata;
    }

    public LoomDoc getLoomDoc() {
        return m_loomDoc;
    }

    /** Null for a document that has none. */
    public MaestroDocumentMetadata getMetadata() {
        return m_metadata;
    }
}
