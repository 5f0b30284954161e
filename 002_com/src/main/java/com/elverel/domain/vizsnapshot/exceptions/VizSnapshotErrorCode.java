package com.elverel.domain.vizsnapshot.exceptions;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * Error code enum for viz snapshot error conditions.
 *
 */
public enum VizSnapshotErrorCode implements IErrorCode {

    /** The layout could not be found */
    LAYOUT_NOT_FOUND(230000),

    /** The viz snapshot was not found */
    VIZ_SNAPSHOT_NOT_FOUND(230001),

    /** Image export of the viz snapshot failed */
    VIZ_SNAPSHOT_IMAGE_EXPORT_FAILED(230002),

    /** Thumbnail generation failed */
    VIZ_SNAPSHOT_THUMBNAIL_GENERATION_FAILED(230003),

    /** The XML serialization of the viz snapshot failed */
    VIZ_SNAPSHOT_XML_SERIALIZATION_FAILED(230004),

    /** Persisting the viz snapshot failed */
    VIZ_SNAPSHOT_PERSISTENCE_FAILED(230005),

    /** The image file for the requested viz snapshot was not found */
    VIZ_SNAPSHOT_IMAGE_NOT_FOUND(230006),

    /** The thumbnail file for the requested viz snapshot was not found */
    VIZ_SNAPSHOT_THUMBNAIL_NOT_FOUND(230007),

    /** The XML file for the requested viz snapshot was not found */
    VIZ_SNAPSHOT_XML_NOT_FOUND(230008),

    /** The SOS storage is unavailable */
    VIZ_SNAPSHOT_SOS_UNAVAILABLE(230009),

    /** The error is specific to the user */
    VIZ_SNAPSHOT_USER_SPECIFIC(230010);

    /**
     * Each constant carries its own fixed number, so reordering the constants leaves the reported
     * codes unchanged. Nothing here checks that numbers are unique, so a new constant needs an
     * unused one.
     */
    private final int m_errorCode;

    private VizSnapshotErrorCode(int errorCode) {
        m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode() {
        // Returns the number from the constant's declaration, for example 230006 for
        // VIZ_SNAPSHOT_IMAGE_NOT_FOUND.
        return m_errorCode;
    }
}
