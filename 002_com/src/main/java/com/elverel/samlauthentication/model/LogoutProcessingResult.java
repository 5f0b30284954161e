/*
 * Pairs each outcome of processing a SAML logout with the SAML status code URI and the message to
 * report for it.
 */
package com.elverel.samlauthentication.model;

public enum LogoutProcessingResult {

    SUCCESS ("urn:oasis:names:tc:SAML:2.0:status:Success", "Successfully signed out user."),
    /**
     * Both validation failures report RequestDenied and differ only in their message.
     */
    SAML_VALIDATION_ERROR("urn:oasis:names:tc:SAML:2.0:status:RequestDenied", "SAML validation error."),
    TABLEAU_SAML_VALIDATION_ERROR("urn:oasis:names:tc:SAML:2.0:status:RequestDenied", "The LogoutRequest did not match the configuration information."),;

    private String m_statusMessage;
    private String m_statusCode;

    LogoutProcessingResult(String statusCode, String statusMessage) {
        m_statusMessage = statusMessage;
        m_statusCode = statusCode;
    }

    public String getStatusCode() {
        return m_statusCode;
    }

    public String getStatusMessage() {
        return m_statusMessage;
    }

}
