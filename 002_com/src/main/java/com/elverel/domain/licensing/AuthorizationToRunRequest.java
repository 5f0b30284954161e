package com.elverel.domain.licensing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a desktop client asks for when it asks the server for authorization to run: the device,
 * the product (with its sub-products and version) and how long the authorization should last.
 */
public class AuthorizationToRunRequest {
    private String m_deviceFingerprint;
    private Long m_requestedDurationMS;
    private String m_product;
    private final List<String> m_subProducts = new ArrayList<>();
    private final List<String> m_versionPieces = new ArrayList<>();
    private Long m_buildDate;

    public AuthorizationToRunRequest setDeviceFingerprint(String deviceFingerprint) {
        m_deviceFingerprint = deviceFingerprint;
        return this;
    }

    public AuthorizationToRunRequest setRequestedDurationMS(Long requestedDurationMS) {
        m_requestedDurationMS = requestedDurationMS;
        return this;
    }

    public AuthorizationToRunRequest setProduct(String product) {
        m_product = product;
        return this;
    }

    /** Adds the sub-products; null adds none. */
    public AuthorizationToRunRequest addSubProducts(List<String> subProducts) {
        if (subProducts != null) {
            m_subProducts.addAll(subProducts);
        }
        return this;
    }

    /** Adds the pieces of the version (major, minor, ...); null adds none. */
    public AuthorizationToRunRequest addVersionPieces(List<String> versionPieces) {
        if (versionPieces != null) {
            m_versionPieces.addAll(versionPieces);
        }
        return this;
    }

    public AuthorizationToRunRequest setBuildDate(Long buildDate) {
        m_buildDate = buildDate;
        return this;
    }

    public String getDeviceFingerprint() {
        return m_deviceFingerprint;
    }

    public Long getRequestedDurationMS() {
        return m_requestedDurationMS;
    }

    public String getProduct() {
        return m_product;
    }

    public List<String> getSubProducts() {
        return Collections.unmodifiableList(m_subProducts);
    }

    public List<String> getVersionPieces() {
        return Collections.unmodifiableList(m_versionPieces);
    }

    public Long getBuildDate() {
        return m_buildDate;
    }

    /** A request record to which the caller adds who asks (user, site, seat). */
    public AuthorizationToRunDTO generateAuthorizationToRunDTO() {
        return new AuthorizationToRunDTO(this);
    }

    @Override
    public String toString() {
        return "AuthorizationToRunRequest{product=" + m_product + ", subProducts=" + m_subProducts
                + ", versionPieces=" + m_versionPieces + ", buildDate=" + m_buildDate
                + ", requestedDurationMS=" + m_requestedDurationMS + "}";
    }
}
