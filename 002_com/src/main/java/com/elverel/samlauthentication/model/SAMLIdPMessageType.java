package com.elverel.samlauthentication.model;

import com.elverel.utils.xml.XPathUtils;

/**
 * Enum of the types of SAML messages that the system supports from the IdP. Each
 * message type indicates the field name to use in the SAML posting binding data that actually
 * contains the message.
 */
public enum SAMLIdPMessageType {
    /**
     * Both response types read the same "SAMLResponse" form field. Only the issuer XPath
     * expression distinguishes them.
     */
    LOGOUT_REQUEST("SAMLRequest", XPathUtils.ExpressionType.LOGOUT_REQUEST_ISSUER),
    LOGOUT_RESPONSE("SAMLResponse", XPathUtils.ExpressionType.LOGOUT_RESPONSE_ISSUER),
    AUTHN_RESPONSE("SAMLResponse", XPathUtils.ExpressionType.AUTHN_RESPONSE_ISSUER);

    private final String m_formField;
    private final XPathUtils.ExpressionType m_issuerXPathExpression;

    SAMLIdPMessageType(String formField, XPathUtils.ExpressionType issuerXPathExpression) {
        m_formField = formField;
        m_issuerXPathExpression = issuerXPathExpression;
    }

    public String getPostBindingFormField() {
        return m_formField;
    }

    public XPathUtils.ExpressionType getIssuerXPathExpression() {
        return m_issuerXPathExpression;
    }
}
