/*
 * Builds a SAML 2.0 assertion that names a given user, signs it with an RSA private key and X.509
 * certificate read from configured files, and returns the signed assertion as an XML string.
 * Spring injects the authentication configuration and then calls init, which sets up the OpenSAML
 * library, a shared parser pool and a KeyInfo generator, but only when SAML impersonation is
 * enabled. The public entry point builds the assertion, marshals it once for logging, signs it and
 * marshals it again for the result. The builder factory is static, so every instance shares the
 * factory set by the latest init.
 */
package com.elverel.domain.keychain;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.annotation.PostConstruct;

import net.shibboleth.utilities.java.support.xml.BasicParserPool;
import net.shibboleth.utilities.java.support.xml.SerializeSupport;
import net.shibboleth.utilities.java.support.xml.XMLParserException;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.opensaml.core.config.ConfigurationService;
import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.XMLObjectBuilderFactory;
import org.opensaml.core.xml.config.XMLObjectProviderRegistry;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.io.MarshallingException;
import org.opensaml.core.xml.io.Unmarshaller;
import org.opensaml.core.xml.io.UnmarshallerFactory;
import org.opensaml.core.xml.io.UnmarshallingException;
import org.opensaml.saml.common.SAMLObjectBuilder;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.impl.AssertionMarshaller;
import org.opensaml.security.credential.Credential;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.SignatureSigningParameters;
import org.opensaml.xmlsec.keyinfo.KeyInfoGenerator;
import org.opensaml.xmlsec.keyinfo.impl.X509KeyInfoGeneratorFactory;
import org.opensaml.xmlsec.signature.support.SignatureConstants;
import org.opensaml.xmlsec.signature.support.SignatureException;
import org.opensaml.xmlsec.signature.support.SignatureSupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Registered as a Spring bean, so the constructor receives the configuration service and init runs
 * after construction.
 */
@Component
public class SAMLUtils 
{
    // formats of the certificate and private key files
    private static final String CERTIFICATE_TYPE = "X.509";
    /**
     * The key file must hold an RSA private key in PKCS#8 encoding; a key of another kind makes
     * generatePrivate throw InvalidKeySpecException.
     */
    private static final String KEY_ALGORITHM = "RSA";
    
    private final Logger m_logger = LoggerFactory.getLogger(SAMLUtils.class);   
    
    // fields that should be injected by Spring.
    private final IAuthenticationConfigurationService m_authConfigService;
    
    // fields that should be initialized from the opensaml library
    private static XMLObjectBuilderFactory s_builderFactory;
    /**
     * Set only by init; unmarshallAssertion parses with it, so it stays null when impersonation is
     * disabled.
     */
    private BasicParserPool m_parserPool;
    /**
     * Set only by init; signRequest hands it to the signing parameters so the certificate is
     * written into the signature's KeyInfo.
     */
    private KeyInfoGenerator m_generator;
    
    @Autowired
    public SAMLUtils(IAuthenticationConfigurationService authConfigService)
    {
        // Only stores the service; all OpenSAML setup is deferred to init, which needs the
        // configuration to decide whether to run.
        m_authConfigService = authConfigService;    
    }
    
    /**
     * When impersonation is disabled, the OpenSAML fields stay null, and building or parsing an
     * assertion then throws a NullPointerException.
     */
    @PostConstruct
    public void init() throws Exception
    {
        // perform only if SAML impersonation is enabled
        if (m_authConfigService.isSAMLImpersonationEnabled())
        {
            // Initialize the library
            InitializationService.initialize();

            // get instances of useful services from opensaml api
            s_builderFactory = XMLObjectProviderRegistrySupport.getBuilderFactory();
            
            // set up parser pool, needed for unmarshalling

            m_parserPool = new BasicParserPool();
            // Namespace awareness lets unmarshalling pick an unmarshaller by the root element's
            // namespace-qualified name.
            m_parserPool.setNamespaceAware(true);
            // The pool is configured first and initialized last, because it cannot parse until
            // initialize has run.
            m_parserPool.initialize();
            
            // register the parser pool with the global registry, creating the registry if none exists yet
            XMLObjectProviderRegistry registry;
            // Holding the lock across the lookup and the registration means two callers that lock
            // the same class cannot both see null and register separate registries.
            synchronized (ConfigurationService.class) {
              registry = ConfigurationService.get(XMLObjectProviderRegistry.class);
              if (registry == null) {
                registry = new XMLObjectProviderRegistry();
                ConfigurationService.register(XMLObjectProviderRegistry.class, registry);
              }
            }
            // The registry is global, so this pool becomes the one other OpenSAML code finds
            // there, replacing any pool set before.
            registry.setParserPool(m_parserPool);

            X509KeyInfoGeneratorFactory factory = new X509KeyInfoGeneratorFactory();
            // Emitting the certificate and its chain puts them inside KeyInfo, so a receiver can
            // check the signature without holding the certificate beforehand.
            factory.setEmitEntityCertificate(true);
            factory.setEmitEntityCertificateChain(true);
            m_generator = factory.newInstance();
            m_logger.debug("Initialized SAMLUtils");
        }
        else 
        {
            // Leaves every OpenSAML field unset; only later calls that build, sign or parse will
            // fail.
            m_logger.debug("Did not initialize SAMLUtils");
        }
    }
    
    /**
     * Requires a completed init with impersonation enabled; returns an unsigned assertion whose
     * fields can still change before signing.
     */
    @VisibleForTesting
    Assertion generateHanaSsoSamlAssertionForUser(IUser user, String serverUrl, int minuteTimeout) throws NoSuchAlgorithmException
    {
        // since the generated assertion object is returned, we can do some unit testing on the contents 
        
        SAMLObjectBuilder<NameID> nameIdBuilder = (SAMLObjectBuilder<NameID>) s_builderFactory.getBuilder(NameID.DEFAULT_ELEMENT_NAME);
        NameID nameId = nameIdBuilder.buildObject();
        // The NameID value is taken from the system user's name, domain and name, or email, as the
        // configured format selects.
        ISystemUser sysUser = user.getSystemUser();

        // set NameID value according to configured username format
        switch (m_authConfigService.getSAPHANASSOUsernameFormat())
        {
            case USERNAME:
                nameId.setValue(sysUser.getName());
                break;
            case DOMAIN_AND_USERNAME:
                nameId.setValue(sysUser.getDomain().getName() + "\\" + sysUser.getName());
                break;
            case EMAIL:
                nameId.setValue(sysUser.getEmail());
                break;
        }

        // now alter it to use the configured case
        String nameIdValue = nameId.getValue();
        // The case rule is applied after the format, so for UPPER the example above becomes
        // "CORP\USER1", domain included.
        switch (m_authConfigService.getSAPHANASSOUsernameCase()) {
            case LOWER:
                nameId.setValue(nameIdValue.toLowerCase());
                break;
            case UPPER:
                nameId.setValue(nameIdValue.toUpperCase());
                break;
            // Any other configured case leaves the value exactly as the format step produced it.
            default:
                break;
        }

        // The unspecified format tells the receiver to read the value as-is, with no built-in
        // email or domain syntax.
        nameId.setFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
        SAMLObjectBuilder<Subject> subjectBuilder = (SAMLObjectBuilder<Subject>) s_builderFactory.getBuilder(Subject.DEFAULT_ELEMENT_NAME);
        Subject subject = subjectBuilder.buildObject();
        subject.setNameID(nameId);
        
        SAMLObjectBuilder<Conditions> conditionsBuilder = (SAMLObjectBuilder<Conditions>) s_builderFactory.getBuilder(Conditions.DEFAULT_ELEMENT_NAME);
        Conditions conditions = conditionsBuilder.buildObject();
        // backdate the not-before time by one minute
        DateTime now = DateTime.now();
        // With now at 10:00 and a timeout of 5, the assertion is valid from 09:59 up to but not
        // including 10:05, so a receiver whose clock runs slightly behind still accepts it.
        conditions.setNotBefore(now.minusMinutes(1));
        // A timeout of zero gives a not-on-or-after time equal to the issue instant, so the
        // assertion has already expired when it is issued.
        conditions.setNotOnOrAfter(now.plusMinutes(minuteTimeout));
        
        // the issuer is the server url
        SAMLObjectBuilder<Issuer> issuerBuilder = 
          (SAMLObjectBuilder<Issuer>) s_builderFactory.getBuilder(Issuer.DEFAULT_ELEMENT_NAME);
        Issuer issuer = issuerBuilder.buildObject();
        issuer.setValue(serverUrl);
        
        // created assertion object requires an id and issue instant
        SAMLObjectBuilder<Assertion> assertionBuilder = (SAMLObjectBuilder<Assertion>) s_builderFactory.getBuilder(Assertion.DEFAULT_ELEMENT_NAME);
        Assertion assertion = assertionBuilder.buildObject();
        assertion.setIssuer(issuer);
        // The same instant backs the issue time and both condition bounds, so they stay
        // consistent.
        assertion.setIssueInstant(now);
        assertion.setVersion(SAMLVersion.VERSION_20);
        // Each call draws a fresh random ID, so two assertions built for the same user still
        // differ.
        assertion.setID(generateID());
        assertion.setSubject(subject);
        assertion.setConditions(conditions);
        
        return assertion;
    }
  
    // generate an id that works for HANA
    private String generateID()
    {
        // The ID starts with a letter because XML ID values cannot begin with a digit; the two
        // radix-20 numbers are joined without a separator, so the length varies with their values.
        SecureRandom r;
        r = new SecureRandom();

        // "a" followed by two random longs encoded in radix 20
        return "a" + Long.toString(Math.abs(r.nextLong()), 20) + Long.toString(Math.abs(r.nextLong()), 20);
    }
  
    /**
    * This method signs the passed in assertion and returns the signed version.
    * 
    * @param assertion The assertion to be signed 
    * @param certStream An input stream to read the certificate from
    * @param keyStream An input stream to read the key from
    * @return A signed version of the passed in assertion
    */
    @VisibleForTesting
    Assertion signAssertion(Assertion assertion,
                            InputStream certStream,
                            InputStream keyStream) throws CertificateException, 
                                                          IOException, 
                                                          NoSuchAlgorithmException, 
                                                          InvalidKeySpecException, 
                                                          org.opensaml.security.SecurityException, 
                                                          MarshallingException, 
                                                          SignatureException 
    {
        // The streams are only read here and never closed; the caller owns them and closes them.
        CertificateFactory certificateFactory = CertificateFactory.getInstance(CERTIFICATE_TYPE);
        X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(certStream);
        
        // the key is read as raw PKCS#8 encoded bytes
        byte[] encodedKey = IOUtils.toByteArray(keyStream);
        // The whole stream is taken as DER bytes, so a PEM text file with header lines would fail
        // in generatePrivate.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedKey);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        
        // Pairs the certificate's public key with the private key; the signature can only be
        // verified if the two belong together.
        BasicX509Credential credential = new BasicX509Credential(certificate, privateKey);
        signRequest(assertion, credential);

        // marshall again so the xml signature is part of the marshalled output 
        XMLObjectProviderRegistrySupport.getMarshallerFactory().getMarshaller(assertion).marshall(assertion);
        
        // Returns the same object it was given, now carrying the signature and its marshalled DOM.
        return assertion;
    }
    
    /**
     * Signs with RSA-SHA256, a SHA-256 reference digest and exclusive canonicalization without
     * comments; it must run after every field is set, because any later change would break the
     * signature.
     */
    private void signRequest(Assertion assertion, Credential signingCredentials) throws MarshallingException, 
                                                                                       SignatureException, 
                                                                                       org.opensaml.security.SecurityException
    {
        SignatureSigningParameters parameters = new SignatureSigningParameters();
        parameters.setSigningCredential(signingCredentials);
        parameters.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
        parameters.setSignatureReferenceDigestMethod(SignatureConstants.ALGO_ID_DIGEST_SHA256);
        parameters.setSignatureCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
  
        // Without the generator set by init, the signature would carry no certificate data for the
        // receiver.
        parameters.setKeyInfoGenerator(m_generator);

        // Marshals the assertion and computes the signature over its DOM, storing the result in
        // the assertion's signature element.
        SignatureSupport.signObject(assertion, parameters);
    }
    
    /**
     * Called twice in the signing flow, once before signing for logging and once after signing,
     * when the output includes the signature.
     */
    @VisibleForTesting
    String marshallAssertion(Assertion assertion) throws MarshallingException
    {
        // since xml is returned, we can do some unit testing on the contents 
        // before and after signing the xml    
        AssertionMarshaller marshaller = new AssertionMarshaller();
        // Marshalling a signed assertion keeps its DOM, so the serialized string keeps the
        // signature.
        Element plaintextElement = marshaller.marshall(assertion);
        String originalAssertionString = SerializeSupport.nodeToString(plaintextElement);
        return originalAssertionString;
    }
    
    @VisibleForTesting
    Assertion unmarshallAssertion(InputStream source) throws UnmarshallingException, XMLParserException
    {
        // Needs the pool from init; the parse reads the whole stream into a DOM document.
        Document inCommonMDDoc = m_parserPool.parse(source);
        Element metadataRoot = inCommonMDDoc.getDocumentElement();
        UnmarshallerFactory unmarshallerFactory = XMLObjectProviderRegistrySupport.getUnmarshallerFactory();
        // The unmarshaller is chosen by the root element, so a root that is not a SAML assertion
        // makes the cast below throw ClassCastException.
        Unmarshaller unmarshaller = unmarshallerFactory.getUnmarshaller(metadataRoot);
        return (Assertion)unmarshaller.unmarshall(metadataRoot);
    }
  
    /**
     * Wraps any failure in a TableauRuntimeException, so callers see no checked exceptions.
     */
    public String generateSignedSamlAssertionForUser(IUser user, String serverUrl, int minuteTimeout)
    {
        String keysdir;
        try
        {
            // Kept in its own try block so a failure to read the directory carries a different
            // error code from later failures.
            keysdir = m_authConfigService.getSAPHANASSOKeysDir();
        }
        catch (Exception e)
        {
            m_logger.info("Failed to sign assertion", e);
            throw new TableauRuntimeException(new ServerStatusInfo(
              new TableauErrorCode(-6851673),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN), e);
        }

        // ensure the 2 input streams are closed even if the following code
        // throws an exception
        try (
                InputStream certStream = new FileInputStream(
                      Paths.get(keysdir, m_authConfigService.getSAPHANASSOCertificateFilename()).toFile());
                InputStream keyStream = new FileInputStream(
                      Paths.get(keysdir, m_authConfigService.getSAPHANASSOKeyFilename()).toFile());) 
        {
            // Built only after both files have opened, so a missing certificate or key file stops
            // the call before any assertion exists.
            Assertion assertion = generateHanaSsoSamlAssertionForUser(user, serverUrl, minuteTimeout);

            // log contents of unsigned assertion for debugging
            String unsignedAssertion = marshallAssertion(assertion);
            // Logs the full unsigned XML, user name value included, at info level.
            m_logger.info(unsignedAssertion);

            // sign and marshall once more
            Assertion signedAssertion = signAssertion(assertion, certStream, keyStream);
            // The returned string holds the signature, unlike the string logged above.
            return marshallAssertion(signedAssertion);
        } 
        catch (Exception e)
        {
            m_logger.info("Failed to sign assertion", e);
            // Covers missing files, a bad certificate or key, and any build, signing or
            // marshalling error; both streams are already closed by the try-with-resources when
            // this runs.
            throw new TableauRuntimeException(new ServerStatusInfo(
              new TableauErrorCode(373540510),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN), e);
        }
    }
}
