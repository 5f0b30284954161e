/*
 * Wraps OpenSAML for the other SAML classes. It creates empty SAML objects from the global builder
 * registry, parses XML into SAML objects through a parser pool, marshals objects back to XML,
 * signs them and checks their signatures. The constructor initializes OpenSAML and the pool, and
 * the other methods rely on that having run. Outgoing messages go through serialize(object,
 * credentials), which calls sign and toCredential before marshalling. Incoming ones go through
 * resolve and then hasValidSignature, which turns VERIFICATION credentials into OpenSAML
 * credentials. The parser pool is the only instance state and is shared by all callers.
 */
package com.elverel.samlauthentication.springsecurity;

import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;
import com.elverel.samlauthentication.springsecurity.saml2.Saml2Exception;
import com.elverel.samlauthentication.springsecurity.saml2.credentials.Saml2X509Credential;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import net.shibboleth.utilities.java.support.component.ComponentInitializationException;
import net.shibboleth.utilities.java.support.xml.BasicParserPool;
import net.shibboleth.utilities.java.support.xml.SerializeSupport;
import net.shibboleth.utilities.java.support.xml.XMLParserException;

import org.opensaml.core.config.InitializationException;
import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.XMLObjectBuilder;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.io.Marshaller;
import org.opensaml.core.xml.io.MarshallingException;
import org.opensaml.core.xml.io.Unmarshaller;
import org.opensaml.core.xml.io.UnmarshallingException;
import org.opensaml.security.SecurityException;
import org.opensaml.security.credential.BasicCredential;
import org.opensaml.security.credential.Credential;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.SignatureSigningParameters;
import org.opensaml.xmlsec.signature.SignableXMLObject;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.support.SignatureConstants;
import org.opensaml.xmlsec.signature.support.SignatureException;
import org.opensaml.xmlsec.signature.support.SignaturePrevalidator;
import org.opensaml.xmlsec.signature.support.SignatureSupport;
import org.opensaml.xmlsec.signature.support.SignatureValidator;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * OpenSAML for the SAML filters and services: builds SAML objects, reads messages from XML,
 * writes them to XML (signed with this SP's signing key when one is given) and checks the
 * signatures of received messages. OpenSAML is initialized once, when the bean is made.
 */
@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public final class OpenSamlImplementation {

    /**
     * Pool of DOM parsers reused by resolve; it is configured once in the constructor and not
     * changed afterwards.
     */
    private final BasicParserPool parserPool;

    public OpenSamlImplementation() {
        try {
            // Registers OpenSAML's builders, marshallers and unmarshallers globally; the registry
            // lookups in the methods below depend on this.
            InitializationService.initialize();
        } catch (InitializationException e) {
            throw new Saml2Exception("Unable to initialize OpenSAML", e);
        }
        parserPool = new BasicParserPool();
        // Up to 50 parsers are kept for reuse; the settings and features below apply to each
        // parser the pool creates.
        parserPool.setMaxPoolSize(50);
        parserPool.setIgnoreComments(true);
        parserPool.setExpandEntityReferences(false);
        Map<String, Boolean> features = new HashMap<>();
        features.put(XMLConstants.FEATURE_SECURE_PROCESSING, Boolean.TRUE);
        // Documents with a DOCTYPE declaration are rejected, and external general and parameter
        // entities are not loaded, so parsing reads only the bytes passed in.
        features.put("http://apache.org/xml/features/disallow-doctype-decl", Boolean.TRUE);
        features.put("http://xml.org/sax/features/external-general-entities", Boolean.FALSE);
        features.put("http://xml.org/sax/features/external-parameter-entities", Boolean.FALSE);
        parserPool.setBuilderFeatures(features);
        try {
            // The pool cannot hand out parsers until it is initialized; a failure here stops the
            // bean from being created.
            parserPool.initialize();
        } catch (ComponentInitializationException e) {
            throw new Saml2Exception("Unable to initialize the XML parser pool", e);
        }
    }

    /**
     * A new, empty SAML object of the given element, e.g. LogoutRequest.DEFAULT_ELEMENT_NAME.
     */
    public XMLObject buildSamlObject(QName qName) {
        XMLObjectBuilder<?> builder = XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(qName);
        // A null builder means no provider is registered for that element name.
        if (builder == null) {
            throw new Saml2Exception("No builder for " + qName);
        }
        return builder.buildObject(qName);
    }

    /**
     * Reads a SAML message from its XML. The DOM is kept, so the message's signature can be checked.
     */
    public XMLObject resolve(String xml) {
        try {
            Document document = parserPool.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            Element element = document.getDocumentElement();
            Unmarshaller unmarshaller = XMLObjectProviderRegistrySupport.getUnmarshallerFactory().getUnmarshaller(element);
            // The unmarshaller is chosen by the root element's name; an element with no registered
            // provider is rejected here.
            if (unmarshaller == null) {
                throw new Saml2Exception("Unsupported element of type " + element.getTagName());
            }
            return unmarshaller.unmarshall(element);
        } catch (XMLParserException | UnmarshallingException e) {
            // Parse and unmarshall failures both surface as the unchecked Saml2Exception.
            throw new Saml2Exception(e);
        }
    }

    public String serialize(XMLObject xmlObject) {
        try {
            Marshaller marshaller = XMLObjectProviderRegistrySupport.getMarshallerFactory().getMarshaller(xmlObject);
            if (marshaller == null) {
                throw new Saml2Exception("No marshaller for " + xmlObject.getElementQName());
            }
            // Marshalling builds the DOM for the object, and nodeToString turns that DOM into the
            // returned XML text.
            return SerializeSupport.nodeToString(marshaller.marshall(xmlObject));
        } catch (MarshallingException e) {
            throw new Saml2Exception(e);
        }
    }

    /**
     * Signs the object with the first signing credential of the list, when it is signable and the
     * list holds one, and writes it to XML.
     */
    public String serialize(XMLObject xmlObject, List<Saml2X509Credential> credentials) {
        if (xmlObject instanceof SignableXMLObject) {
            // Only the first credential marked SIGNING is used. With none, or with an object that
            // is not signable, the XML is written unsigned.
            for (Saml2X509Credential credential : credentials) {
                if (credential.isSigningCredential()) {
                    sign((SignableXMLObject) xmlObject, credential);
                    break;
                }
            }
        }
        return serialize(xmlObject);
    }

    /**
     * Signs with RSA-SHA256 over an exclusive canonical form; the result is marshalled.
     */
    public void sign(SignableXMLObject object, Saml2X509Credential signingCredential) {
        SignatureSigningParameters parameters = new SignatureSigningParameters();
        // toCredential keeps the certificate when there is one; otherwise only the private key is
        // set.
        parameters.setSigningCredential(toCredential(signingCredential));
        parameters.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
        parameters.setSignatureReferenceDigestMethod(SignatureConstants.ALGO_ID_DIGEST_SHA256);
        parameters.setSignatureCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
        try {
            // signObject attaches the signature, marshals the object and signs the marshalled DOM,
            // so the object must be fully built before this call.
            SignatureSupport.signObject(object, parameters);
        } catch (SecurityException | MarshallingException | SignatureException e) {
            throw new Saml2Exception("Unable to sign " + object.getElementQName(), e);
        }
    }

    /**
     * True when the object carries a signature that passes the profile checks and verifies with
     * one of the verification credentials.
     */
    public boolean hasValidSignature(SignableXMLObject object, List<Saml2X509Credential> credentials,
                                     SignaturePrevalidator profileValidator) {
        Signature signature = object.getSignature();
        // An unsigned object fails at once, before any profile or key check runs.
        if (signature == null) {
            return false;
        }
        try {
            // The profile check runs before any key is tried, so a signature the validator rejects
            // (e.g. for its algorithm) fails whatever the credentials are.
            profileValidator.validate(signature);
        } catch (SignatureException e) {
            return false;
        }
        // Credentials are tried in list order and the first that verifies wins. With no
        // VERIFICATION credential the loop does nothing and the result is false.
        for (Credential credential : verificationCredentials(credentials)) {
            try {
                SignatureValidator.validate(signature, credential);
                return true;
            } catch (SignatureException e) {
                // try the next credential
            }
        }
        return false;
    }

    static List<Credential> verificationCredentials(List<Saml2X509Credential> credentials) {
        List<Credential> result = new ArrayList<>();
        for (Saml2X509Credential credential : credentials) {
            if (credential.isSignatureVerficationCredential()) {
                // Only the certificate is wrapped, since verification needs its public key and no
                // private key.
                result.add(new BasicX509Credential(credential.getCertificate()));
            }
        }
        return result;
    }

    /**
     * A credential holding only the private key when there is no certificate to go with it.
     */
    static Credential toCredential(Saml2X509Credential credential) {
        // With a certificate, the credential carries both the certificate and the private key.
        if (credential.getCertificate() != null) {
            return new BasicX509Credential(credential.getCertificate(), credential.getPrivateKey());
        }
        BasicCredential keyOnly = new BasicCredential() {
        };
        keyOnly.setPrivateKey(credential.getPrivateKey());
        return keyOnly;
    }
}
