/*
 * Splits an identifier of the form url_number at its last underscore into a content URL and an
 * integer version, and rejects malformed input with IllegalArgumentException.
 */
package com.elverel.api.webclient.rest.util;

public class VersionIdentifier {

    private final String m_contentUrl;
    private final int m_versionNumber;

    public static VersionIdentifier parse(final String versionIdentifier) {
        final int index = versionIdentifier.lastIndexOf("_");
        // index > 0 rejects both a missing underscore and one at position 0, so the URL part is
        // never empty; for "a_b_3" the split gives url "a_b" and version 3.
        if(index > 0) {
            final String url = versionIdentifier.substring(0, index);
            final String versionNumber = versionIdentifier.substring(index+1, versionIdentifier.length());
            return new VersionIdentifier(url, versionNumber);
        }
        throw new IllegalArgumentException("Bad version url identifier found " + versionIdentifier);
    }

    public VersionIdentifier(final String contentUrl, final String versionNumber) {
        m_contentUrl = contentUrl;
        try {
            // An empty or non-numeric tail, as from "abc_" or "abc_x", fails here and is rethrown
            // as IllegalArgumentException.
            m_versionNumber = Integer.parseInt(versionNumber);
        } catch (final NumberFormatException e) {
            throw new IllegalArgumentException("Non integer version number found " + versionNumber);
        }
    }

    public String url() { return m_contentUrl; }

    public int version() { return m_versionNumber; }
}
