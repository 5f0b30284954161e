/*
 * Unchecked flow document exception that lists the features this server does not support.
 */
package com.vallalor.loom.doc.exceptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A flow document uses features this server does not support.
 */
public class UnsupportedDocumentFeaturesException extends MaestroDocumentException {

    private static final long serialVersionUID = 1L;

    private final List<String> m_unsupportedDocumentFeatures;

    public UnsupportedDocumentFeaturesException(Collection<String> unsupportedDocumentFeatures) {
        super("The flow document uses unsupported features " + unsupportedDocumentFeatures);
        // The features are copied into an unmodifiable list, so later changes to the given
        // collection do not show and callers cannot change it; a null collection throws
        // NullPointerException here.
        m_unsupportedDocumentFeatures = Collections.unmodifiableList(new ArrayList<>(unsupportedDocumentFeatures));
    }

    public List<String> getUnsupportedDocumentFeatures() {
        return m_unsupportedDocumentFeatures;
    }
}
