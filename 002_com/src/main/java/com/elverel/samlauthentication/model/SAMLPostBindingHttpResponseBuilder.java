/*
 * Builds, through chained setters, a self-submitting HTML form that carries an encoded SAML
 * message to a destination. build reads whatever the setters have stored so far, so the setters
 * can be called in any order and the last call to each one wins.
 */
package com.elverel.samlauthentication.model;

import org.springframework.util.Assert;
import org.springframework.web.util.HtmlUtils;

/**
 * The HTML page of the HTTP-POST binding: a form that the browser submits to the destination at
 * once, carrying the encoded SAML message and the relay state. Values are HTML escaped.
 */
public class SAMLPostBindingHttpResponseBuilder {
    private String m_destination;
    private String m_samlRequest;
    /**
     * Name of the hidden input that carries the message; it stays "SAMLRequest" unless
     * withSAMLResponse replaces it with the logout-response form field.
     */
    private String m_messageField = "SAMLRequest";
    private String m_relayState;

    public SAMLPostBindingHttpResponseBuilder withDestination(String destination) {
        m_destination = destination;
        return this;
    }

    public SAMLPostBindingHttpResponseBuilder withSAMLRequest(String samlRequest) {
        m_samlRequest = samlRequest;
        return this;
    }

    /**
     * Stores the response in the same field as a request, so whichever of withSAMLRequest or
     * withSAMLResponse runs last supplies the message. Only this setter changes the input name,
     * and a later withSAMLRequest keeps the name this one set.
     */
    public SAMLPostBindingHttpResponseBuilder withSAMLResponse(String samlResponse) {
        m_samlRequest = samlResponse;
        m_messageField = SAMLIdPMessageType.LOGOUT_RESPONSE.getPostBindingFormField();
        return this;
    }

    public SAMLPostBindingHttpResponseBuilder withRelayState(String relayState) {
        m_relayState = relayState;
        return this;
    }

    public String build() {
        // Both checks throw IllegalArgumentException before any HTML is built when the destination
        // or message is null, empty or only whitespace.
        Assert.hasText(m_destination, "Destination can't be null or empty.");
        Assert.hasText(m_samlRequest, "SAML message can't be null or empty.");
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n")
            .append("<html>\n")
            .append("    <head>\n")
            .append("        <meta charset=\"utf-8\" />\n")
            .append("    </head>\n")
            .append("    <body onload=\"document.forms[0].submit()\">\n")
            .append("        <noscript>\n")
            .append("            <p>\n")
            .append("                <strong>Note:</strong> Since your browser does not support JavaScript,\n")
            .append("                you must press the Continue button once to proceed.\n")
            .append("            </p>\n")
            .append("        </noscript>\n")
            .append("        <form action=\"").append(HtmlUtils.htmlEscape(m_destination)).append("\" method=\"post\">\n")
            .append("            <div>\n")
            .append("                <input type=\"hidden\" name=\"").append(m_messageField).append("\" value=\"")
            .append(HtmlUtils.htmlEscape(m_samlRequest)).append("\"/>\n");
        // A null relay state leaves out the RelayState input entirely, while an empty string still
        // produces an input with an empty value.
        if (m_relayState != null) {
            html.append("                <input type=\"hidden\" name=\"RelayState\" value=\"")
                .append(HtmlUtils.htmlEscape(m_relayState)).append("\"/>\n");
        }
        // The noscript Continue button lets a browser without JavaScript submit the same form by
        // hand, because the onload submit never runs there.
        html.append("            </div>\n")
            .append("            <noscript>\n")
            .append("                <div>\n")
            .append("                    <input type=\"submit\" value=\"Continue\"/>\n")
            .append("                </div>\n")
            .append("            </noscript>\n")
            .append("        </form>\n")
            .append("    </body>\n")
            .append("</html>");
        return html.toString();
    }
}
