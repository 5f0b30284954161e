/*
 * Unlike a real identity provider, it holds no service-provider metadata. Whatever AuthnRequest
 * the form carries is answered using that request's own issuer and assertion consumer URL, and the
 * request's signature, if it has one, is never verified. The signing key and certificate come from
 * the caller and stay in memory for the provider's lifetime.
 */
package samlidp;

import com.vallalor.certificates.CertificateUtils;
import com.vallalor.certificates.PrivateKeyUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;

import net.shibboleth.utilities.java.support.xml.SerializeSupport;

import org.joda.time.DateTime;
import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.AuthnContext;
import org.opensaml.saml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.Status;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.opensaml.security.credential.CredentialSupport;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.support.SignatureConstants;
import org.opensaml.xmlsec.signature.support.Signer;

/**
 * Stand-in for a SAML 2.0 identity provider (a sign-in service, not rebuilt here), for vizportal's SAML sign-in on
 * loopback. It serves its metadata at /idp/metadata (entity id http://127.0.0.1:PORT/idp, its signing certificate and
 * its HTTP-POST sign-in endpoint /idp/sso). At /idp/sso it answers a service provider's AuthnRequest (form fields
 * SAMLRequest, RelayState) as a provider would: without a user name, with its sign-in form; with one (form field
 * username; the stand-in checks no password), with a page that posts a Response to the request's assertion consumer
 * URL: an assertion for that user (NameID and the attribute username), for the request's issuer, in response to its
 * ID, signed by OpenSAML with the provider's key. Usage (the key and certificate as PEM files, e.g. made by openssl):
 * {@code java -cp target/classes:$(cat target/cp.txt) samlidp.IdentityProvider PORT KEY_FILE CERT_FILE}
 */
public final class IdentityProvider {

    private final String m_entityId;
    private final X509Certificate m_certificate;
    private final PrivateKey m_key;
    private final String m_encodedCertificate;

    public IdentityProvider(int port, PrivateKey key, X509Certificate certificate) throws CertificateEncodingException {
        m_entityId = "http://127.0.0.1:" + port + "/idp";
        m_key = key;
        m_certificate = certificate;
        m_encodedCertificate = Base64.getEncoder().encodeToString(certificate.getEncoded());
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        start(port, PrivateKeyUtils.getPrivateKeyFromFile(args[1], null, null),
                CertificateUtils.getCertificateFromFile(args[2], null, null));
        System.out.println("Identity provider stand-in at http://127.0.0.1:" + port + "/idp/metadata");
    }

    /** Starts the provider on 127.0.0.1:port; stop it with the returned server's stop. */
    public static HttpServer start(int port, PrivateKey key, X509Certificate certificate) throws Exception {
        InitializationService.initialize();
        IdentityProvider provider = new IdentityProvider(port, key, certificate);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/idp/metadata", exchange -> answer(exchange, "application/samlmetadata+xml", provider.metadata()));
        server.createContext("/idp/sso", exchange -> {
            try {
                answer(exchange, "text/html", provider.signIn(form(exchange)));
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        server.start();
        return server;
    }

    /** The provider's metadata: its entity id, signing certificate and HTTP-POST sign-in endpoint. */
    public String metadata() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" entityID=\"" + m_entityId + "\">\n"
                + "  <md:IDPSSODescriptor protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">\n"
                + "    <md:KeyDescriptor use=\"signing\"><ds:KeyInfo><ds:X509Data><ds:X509Certificate>"
                + m_encodedCertificate
                + "</ds:X509Certificate></ds:X509Data></ds:KeyInfo></md:KeyDescriptor>\n"
                + "    <md:SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\" Location=\"" + m_entityId + "/sso\"/>\n"
                + "  </md:IDPSSODescriptor>\n</md:EntityDescriptor>\n";
    }

    /** The sign-in form, or with a user name the page that posts the signed Response to the service provider. */
    public String signIn(Map<String, String> form) throws Exception {
        String samlRequest = form.getOrDefault("SAMLRequest", "");
        String relayState = form.get("RelayState");
        String username = form.get("username");
        if (username == null || username.isEmpty()) {
            return page(m_entityId + "/sso", "", samlRequest, relayState,
                    "<input type=\"text\" name=\"username\"/><input type=\"submit\" value=\"Sign in\"/>");
        }
        // The request is only Base64-decoded, as in the HTTP-POST binding that the metadata
        // advertises. A deflated request sent by the HTTP-Redirect binding would not parse, even
        // though form also reads the query string.
        AuthnRequest request = (AuthnRequest) XMLObjectSupport.unmarshallFromInputStream(
                XMLObjectProviderRegistrySupport.getParserPool(), new ByteArrayInputStream(Base64.getMimeDecoder().decode(samlRequest)));
        // The Response is posted to whatever URL the request names, where a real provider would
        // check it against the service provider's registered endpoints. A request without this URL
        // leaves acs null here rather than falling back to metadata.
        String acs = request.getAssertionConsumerServiceURL();
        String xml = SerializeSupport.nodeToString(XMLObjectSupport.marshall(response(request, acs, username)));
        return page(acs, " onload=\"document.forms[0].submit()\"",
                null, relayState, "<input type=\"hidden\" name=\"SAMLResponse\" value=\""
                        + Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)) + "\"/>");
    }

    private Response response(AuthnRequest request, String acs, String username) throws Exception {
        DateTime now = DateTime.now();
        Response response = build(Response.DEFAULT_ELEMENT_NAME);
        response.setID("_" + UUID.randomUUID());
        response.setIssueInstant(now);
        response.setInResponseTo(request.getID());
        response.setDestination(acs);
        response.setIssuer(issuer());
        Status status = build(Status.DEFAULT_ELEMENT_NAME);
        StatusCode code = build(StatusCode.DEFAULT_ELEMENT_NAME);
        code.setValue(StatusCode.SUCCESS);
        status.setStatusCode(code);
        response.setStatus(status);

        Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
        assertion.setID("_" + UUID.randomUUID());
        assertion.setIssueInstant(now);
        assertion.setIssuer(issuer());
        Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
        NameID nameId = build(NameID.DEFAULT_ELEMENT_NAME);
        nameId.setFormat(NameID.UNSPECIFIED);
        nameId.setValue(username);
        subject.setNameID(nameId);
        SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
        confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
        SubjectConfirmationData data = build(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
        data.setInResponseTo(request.getID());
        data.setRecipient(acs);
        data.setNotOnOrAfter(now.plusMinutes(5));
        confirmation.setSubjectConfirmationData(data);
        subject.getSubjectConfirmations().add(confirmation);
        assertion.setSubject(subject);
        Conditions conditions = build(Conditions.DEFAULT_ELEMENT_NAME);
        conditions.setNotBefore(now.minusMinutes(1));
        conditions.setNotOnOrAfter(now.plusMinutes(5));
        AudienceRestriction restriction = build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
        Audience audience = build(Audience.DEFAULT_ELEMENT_NAME);
        audience.setAudienceURI(request.getIssuer().getValue());
        restriction.getAudiences().add(audience);
        conditions.getAudienceRestrictions().add(restriction);
        assertion.setConditions(conditions);
        AuthnStatement authn = build(AuthnStatement.DEFAULT_ELEMENT_NAME);
        authn.setAuthnInstant(now);
        authn.setSessionIndex("_" + UUID.randomUUID());
        AuthnContext context = build(AuthnContext.DEFAULT_ELEMENT_NAME);
        AuthnContextClassRef classRef = build(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
        classRef.setAuthnContextClassRef(AuthnContext.PPT_AUTHN_CTX);
        context.setAuthnContextClassRef(classRef);
        authn.setAuthnContext(context);
        assertion.getAuthnStatements().add(authn);
        AttributeStatement attributes = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
        Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
        attribute.setName("username");
        XSString value = (XSString) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(XSString.TYPE_NAME)
                .buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
        value.setValue(username);
        attribute.getAttributeValues().add(value);
        attributes.getAttributes().add(attribute);
        assertion.getAttributeStatements().add(attributes);

        Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
        signature.setSigningCredential(CredentialSupport.getSimpleCredential(m_certificate, m_key));
        signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
        signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
        assertion.setSignature(signature);
        response.getAssertions().add(assertion);
        XMLObjectSupport.marshall(response);
        Signer.signObject(signature);
        return response;
    }

    private Issuer issuer() {
        Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
        issuer.setValue(m_entityId);
        return issuer;
    }

    @SuppressWarnings("unchecked")
    private static <T extends XMLObject> T build(QName name) {
        return (T) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilderOrThrow(name).buildObject(name);
    }

    private static String page(String action, String onload, String samlRequest, String relayState, String fields) {
        return "<!DOCTYPE html>\n<html><body" + onload + "><form action=\"" + escape(action) + "\" method=\"post\">"
                + (samlRequest == null ? "" : "<input type=\"hidden\" name=\"SAMLRequest\" value=\"" + escape(samlRequest) + "\"/>")
                + (relayState == null ? "" : "<input type=\"hidden\" name=\"RelayState\" value=\"" + escape(relayState) + "\"/>")
                + fields + "</form></body></html>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> form = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + ";charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
