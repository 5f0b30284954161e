/*
 * Customises how an OpenSAML AuthnRequest is written to XML by rewriting the request object from
 * the SAML configuration before the standard attribute marshalling runs. It sets ForceAuthn and
 * the HTTP-POST protocol binding, and drops scoping. Unless site-specific SAML is on, it builds a
 * RequestedAuthnContext from the configured class references. It also fills an Extensions element
 * from the extended attributes of the current processing context. The configuration and the
 * context are read again on every marshalling call, so changes to them affect the next request
 * written.
 */
package com.elverel.samlauthentication.model;

import com.elverel.domain.user.configuration.ISAMLConfiguration;

import java.util.Map;
import java.util.Set;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.io.MarshallingException;
import org.opensaml.core.xml.schema.XSAny;
import org.opensaml.core.xml.schema.impl.XSAnyBuilder;
import org.opensaml.saml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml.saml2.core.AuthnContextComparisonTypeEnumeration;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.opensaml.saml.saml2.core.Extensions;
import org.opensaml.saml.saml2.core.RequestedAuthnContext;
import org.opensaml.saml.saml2.core.impl.AuthnContextClassRefBuilder;
import org.opensaml.saml.saml2.core.impl.AuthnRequestMarshaller;
import org.opensaml.saml.saml2.core.impl.ExtensionsBuilder;
import org.opensaml.saml.saml2.core.impl.RequestedAuthnContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * SAML Auth Request marshaller that also adds the RequestedAuthnContext and the extension elements
 * into the marshalled output.
 */
public class CustomAuthnRequestMarshaller extends AuthnRequestMarshaller {
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomAuthnRequestMarshaller.class);
    private final ISAMLConfiguration m_samlConfiguration;

    public CustomAuthnRequestMarshaller(ISAMLConfiguration samlConfiguration) {
        m_samlConfiguration = samlConfiguration;
    }

    /**
     * OpenSAML marshals an element's attributes before its child elements, so the
     * RequestedAuthnContext and Extensions children set here are still written out. The request
     * object is changed in place, so callers holding it see these values afterwards too.
     */
    @Override
    protected void marshallAttributes(XMLObject samlObject, Element domElement) throws MarshallingException {
        AuthnRequest authnRequest = (AuthnRequest) samlObject;
        authnRequest.setForceAuthn(m_samlConfiguration.getForceAuthN());
        authnRequest.setProtocolBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
        // Scoping is always left out of the request
        authnRequest.setScoping(null);

        addRequestedAuthnContext(authnRequest);
        addExtensions(authnRequest);

        // The base marshaller then writes the adjusted attributes, such as ForceAuthn and
        // ProtocolBinding, onto the DOM element.
        super.marshallAttributes(authnRequest, domElement);
    }

    /**
     * Each extended attribute with a non-null value becomes one child element whose local name is
     * the map key; for example, key siteId with value abc gives a sitesaml:siteId element holding
     * abc. Null values are skipped, so if every value is null, an Extensions element with no
     * children is still attached.
     */
    private void addExtensions(AuthnRequest authnRequest) {
        final SAMLProcessingContext context = SAMLProcessingContextHolder.getContext();
        final Map<String, String> extendedAttributes = context.getExtendedAttributes();

        if (extendedAttributes.isEmpty()) {
            LOGGER.debug("No attributes to add as extensions");
            return;
        }

        Extensions extensions = new ExtensionsBuilder().buildObject("urn:oasis:names:tc:SAML:2.0:metadata", Extensions.DEFAULT_ELEMENT_LOCAL_NAME, "md");

        for (Map.Entry<String, String> attribute : extendedAttributes.entrySet()) {
            if (attribute.getValue() != null) {
                XSAny extensionElement = new XSAnyBuilder().buildObject("urn:tableau:sitesaml", attribute.getKey(), "sitesaml");
                extensionElement.setTextContent(attribute.getValue());

                extensions.getUnknownXMLObjects().add(extensionElement);

                LOGGER.debug("Extension element added to AuthnRequest: '{}' = '{}'", attribute.getKey(), attribute.getValue());
            }
        }

        authnRequest.setExtensions(extensions);
    }

    /**
     * Uses exact comparison, so the IdP is asked to authenticate with one of the listed classes.
     * One AuthnContextClassRef is added per configured string, in the set's iteration order; for
     * example, two configured classes give two refs.
     */
    private void addRequestedAuthnContext(AuthnRequest authnRequest) {
        // Site-specific SAML requests carry no RequestedAuthnContext
        if (m_samlConfiguration.isSiteSpecificSAMLEnabled()) return;

        Set<String> acceptableAuthnContexts = m_samlConfiguration.getAuthnContexts();

        if (acceptableAuthnContexts.isEmpty()) {
            LOGGER.debug("There are no RequestedAuthnContexts configured");
            return;
        }

        RequestedAuthnContextBuilder requestedAuthnContextBuilder = new RequestedAuthnContextBuilder();
        RequestedAuthnContext requestedAuthnContext = requestedAuthnContextBuilder.buildObject();
        requestedAuthnContext.setComparison(AuthnContextComparisonTypeEnumeration.EXACT);
        for (String acceptableAuthnContextClassRef: acceptableAuthnContexts) {
            AuthnContextClassRefBuilder authnContextClassRefBuilder = new AuthnContextClassRefBuilder();
            AuthnContextClassRef authnContextClassRef = authnContextClassRefBuilder.buildObject();
            authnContextClassRef.setAuthnContextClassRef(acceptableAuthnContextClassRef);
            requestedAuthnContext.getAuthnContextClassRefs().add(authnContextClassRef);
        }

        authnRequest.setRequestedAuthnContext(requestedAuthnContext);
    }
}
