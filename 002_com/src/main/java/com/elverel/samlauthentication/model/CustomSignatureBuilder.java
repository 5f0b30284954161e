/*
 * Builds XML digital signature objects that already carry a KeyInfo derived from one fixed X.509
 * credential, so signed SAML messages include the signing key details for the receiver. The
 * KeyInfo is generated again from the generator and credential on every build. If generating it
 * fails, the failure is logged and turned into a runtime exception instead of yielding a signature
 * without KeyInfo.
 */
package com.elverel.samlauthentication.model;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.keyinfo.KeyInfoGenerator;
import org.opensaml.xmlsec.signature.KeyInfo;
import org.opensaml.xmlsec.signature.impl.SignatureBuilder;
import org.opensaml.xmlsec.signature.impl.SignatureImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple OpenSAML Signature builder that also adds the KeyInfo generated from the signing credential.
 */
public class CustomSignatureBuilder extends SignatureBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomSignatureBuilder.class);
    private final KeyInfoGenerator m_generator;
    private final BasicX509Credential m_credential;

    public CustomSignatureBuilder(KeyInfoGenerator generator, BasicX509Credential credential) {
        m_generator = generator;
        m_credential = credential;
    }

    /**
     * Convenience form that uses the XML-DSig namespace, the Signature element name and the ds
     * prefix.
     */
    public SignatureImpl buildObject() {
        return buildObject("http://www.w3.org/2000/09/xmldsig#", "Signature", "ds");
    }

    @Override
    public SignatureImpl buildObject(String namespaceURI, String localName, String namespacePrefix) {
        try {
            SignatureImpl signature = super.buildObject(namespaceURI, localName, namespacePrefix);

            KeyInfo keyInfo = m_generator.generate(m_credential);
            signature.setKeyInfo(keyInfo);
            return signature;
        }
        catch (org.opensaml.security.SecurityException e) {
            LOGGER.error("Failed to generate the KeyInfo to sign the request.", e);
            // Converts the checked security exception into an unchecked one carrying a server
            // status, so callers of buildObject need no throws clause. The original exception is
            // only logged here and is not passed into the new one.
            throw new TableauRuntimeException("Failed to generate KeyInfo to sign the SAML Request",
                    new ServerStatusInfo(
                            new TableauErrorCode(1630440341),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }
    }
}
