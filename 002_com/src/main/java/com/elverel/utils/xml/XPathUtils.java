package com.elverel.utils.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads values out of SAML messages and metadata by XPath (namespace prefixes ignored).
 */
public final class XPathUtils
{
    /** The values that can be read, each an XPath over SAML elements. */
    public enum ExpressionType
    {
        ENTITY_ID("/*[local-name()='EntityDescriptor']/@entityID"),
        IDP_SIGNING_CERTIFICATE("//*[local-name()='IDPSSODescriptor']/*[local-name()='KeyDescriptor'][not(@use) or @use='signing']"
                + "//*[local-name()='X509Certificate']"),
        IDP_ENCRYPTION_CERTIFICATE("//*[local-name()='IDPSSODescriptor']/*[local-name()='KeyDescriptor'][not(@use) or @use='encryption']"
                + "//*[local-name()='X509Certificate']"),
        IDP_SSO_ENDPOINT("//*[local-name()='IDPSSODescriptor']/*[local-name()='SingleSignOnService']/@Location"),
        IDP_SLO_ENDPOINT("//*[local-name()='IDPSSODescriptor']/*[local-name()='SingleLogoutService']/@Location"),
        SP_ACS_URL("//*[local-name()='SPSSODescriptor']/*[local-name()='AssertionConsumerService']/@Location"),
        SP_SLO_ENDPOINT("//*[local-name()='SPSSODescriptor']/*[local-name()='SingleLogoutService']/@Location"),
        LOGOUT_REQUEST_ISSUER("/*[local-name()='LogoutRequest']/*[local-name()='Issuer']"),
        LOGOUT_RESPONSE_ISSUER("/*[local-name()='LogoutResponse']/*[local-name()='Issuer']"),
        AUTHN_RESPONSE_ISSUER("/*[local-name()='Response']/*[local-name()='Issuer']");

        private final String m_expression;

        ExpressionType(String expression)
        {
            m_expression = expression;
        }

        public String getExpression()
        {
            return m_expression;
        }
    }

    private XPathUtils()
    {
    }

    /**
     * Reads the XML and evaluates the expression: as {@code List.class} the text of every node
     * found (trimmed), as {@code String.class} that of the first (null when none).
     *
     * @throws IOException when the XML cannot be read or the expression not evaluated
     */
    @SuppressWarnings("unchecked")
    public static <T> T getXPathValueFromStream(InputStream in, ExpressionType expression, Class<T> type) throws IOException
    {
        try
        {
            Document document = SafeDocumentBuilderFactory.newDocumentBuilder().parse(in);
            NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                    .evaluate(expression.getExpression(), document, XPathConstants.NODESET);
            List<String> values = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++)
            {
                values.add(nodes.item(i).getTextContent().replaceAll("\\s+", " ").trim());
            }
            if (List.class.isAssignableFrom(type))
            {
                return (T) values;
            }
            if (type == String.class)
            {
                return (T) (values.isEmpty() ? null : values.get(0));
            }
            throw new IllegalArgumentException("Cannot read an XPath value as " + type.getName());
        }
        catch (ParserConfigurationException | SAXException | XPathExpressionException e)
        {
            throw new IOException("Cannot evaluate " + expression + ": " + e.getMessage(), e);
        }
    }
}
