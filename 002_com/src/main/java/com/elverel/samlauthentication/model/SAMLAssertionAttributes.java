/*
 * Collects the user details carried in a SAML assertion's attribute statements into one object.
 * Attribute names are mapped to setters through a multimap built from the configuration's
 * attribute names plus three fixed names, matched without regard to case. extractFrom walks every
 * attribute, takes its first value as text and feeds it to every setter registered for that name.
 * Apart from the two boolean flags, the getters return null for anything the assertion did not
 * supply.
 */
package com.elverel.samlauthentication.model;

import com.google.common.collect.TreeMultimap;
import com.elverel.domain.user.configuration.ISAMLConfiguration;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.schema.XSAny;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAMLAssertionAttributes {

    private static final Logger LOGGER = LoggerFactory.getLogger(SAMLAssertionAttributes.class);

    /**
     * Token identifying the target site of the user.
     */
    public static final String TARGET_SITE_ID_ATTRIBUTE = "targetSiteId";

    /**
     * Token identifying the site the user is assigned to.
     */
    public static final String SITE_ID_ATTRIBUTE = "siteId";

    /**
     * Name of the attribute containing the user ID.
     */
    static final String AUTH_USER_ID_ATTRIBUTE = "uid";

    private String m_username;
    private String m_domain;
    private boolean m_useDefaultDomainString;

    private String m_displayName;
    private String m_email;
    private String m_authUserId;

    /**
     * Stays true unless the assertion carries a non-blank value for the configured logout
     * attribute; Boolean.valueOf then gives true only for true in any letter case.
     */
    private boolean m_logoutSupported = true;

    private String m_siteIdAttribute;
    private String m_targetSiteLuid;


    // Given an identifier from the assertion, a collection of value mappers
    private final TreeMultimap<String, Consumer<String>> m_attributeMappers;

    /**
     * Keys compare case-insensitively with null first, so a configuration getter that returns null
     * still registers without error. Values are ordered by hash code because method references
     * have no natural order. If two configured names coincide, for example email and display name
     * both mapped to mail, both setters sit under that one key and both receive the value.
     */
    SAMLAssertionAttributes(ISAMLConfiguration configuration) {
        this.m_attributeMappers = TreeMultimap.create(
                Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER),
                Comparator.comparing(x -> x.hashCode())
        );

        m_attributeMappers.put(configuration.getUsernameAttribute(), this::setUsername);
        m_attributeMappers.put(configuration.getDomainAttribute(), this::setDomain);
        m_attributeMappers.put(configuration.getUseDefaultDomainAttribute(), this::setUseDefaultDomainString);
        m_attributeMappers.put(configuration.getDisplayNameAttribute(), this::setDisplayName);
        m_attributeMappers.put(configuration.getEmailAttribute(), this::setEmail);
        m_attributeMappers.put(configuration.getSingleLogoutSupportedAttribute(), this::setLogoutSupported);
        m_attributeMappers.put(AUTH_USER_ID_ATTRIBUTE, this::setAuthUserId);
        m_attributeMappers.put(SITE_ID_ATTRIBUTE, this::setSiteIdAttribute);
        m_attributeMappers.put(TARGET_SITE_ID_ATTRIBUTE, this::setTargetSiteLuid);
    }

    private void setUsername(String username) {
        m_username = username;
    }

    private void setDomain(String domain) {
        m_domain = domain;
    }

    private void setUseDefaultDomainString(String useDefaultDomainString) {
        // parseBoolean gives true only for true in any letter case; yes or 1 give false.
        m_useDefaultDomainString = Boolean.parseBoolean(useDefaultDomainString);
    }

    private void setDisplayName(String displayName) {
        m_displayName = displayName;
    }

    private void setEmail(String email) {
        m_email = email;
    }

    private void setLogoutSupported(String logoutSupported) {
        m_logoutSupported = Boolean.valueOf(logoutSupported);
    }

    private void setSiteIdAttribute(String siteIdAttribute) {
        m_siteIdAttribute = siteIdAttribute;
    }

    private void setTargetSiteLuid(String targetSiteLuid) { m_targetSiteLuid = targetSiteLuid; }

    private void setAuthUserId(String authUserId) {
        m_authUserId = authUserId;
    }

    @Nullable
    public String getUsername() {
        return m_username;
    }

    @Nullable
    public String getDomain() {
        return m_domain;
    }

    public boolean shouldUseDefaultDomainString() {
        return m_useDefaultDomainString;
    }

    @Nullable
    public String getDisplayName() {
        return m_displayName;
    }

    @Nullable
    public String getEmail() {
        return m_email;
    }

    public boolean isLogoutSupported() {
        return m_logoutSupported;
    }

    @Nullable
    public String getSiteIdAttribute() {
        return m_siteIdAttribute;
    }

    @Nullable
    public String getTargetSiteLuid() {
        return m_targetSiteLuid;
    }

    @Nullable
    public String getAuthUserId() { return m_authUserId; }

    /**
     * Only the first value is read, so a multi-valued attribute such as groups with values a and b
     * gives a. Attributes with no values, and values of any type other than XSAny or XSString,
     * give null.
     */
    private static String extractAttributeValue(Attribute attribute) {
        final List<XMLObject> attributeValues = attribute.getAttributeValues();
        if (attributeValues == null || attributeValues.isEmpty()) {
            LOGGER.info("The attribute: " + attribute.getName() + " does not have a value.");
            return null;
        }

        final XMLObject attributeValue = attributeValues.get(0);
        if (attributeValue instanceof XSAny) {
            XSAny value = (XSAny) attributeValue;
            LOGGER.debug("Found XSAny attribute: " + attribute.getName() + " with value of: " + value.getTextContent());
            return value.getTextContent();
        } else if (attributeValue instanceof XSString) {
            XSString value = (XSString) attributeValue;
            LOGGER.debug("Found XSString attribute: " + attribute.getName() + " with value of: " + value.getValue());
            return value.getValue();
        }

        LOGGER.debug(attribute.getName() + " xml element was found in SAML response but was not XSString or XSAny type, but this: " + attributeValue.getClass());
        return null;
    }

    public static SAMLAssertionAttributes extractFrom(Assertion samlAssertion, ISAMLConfiguration configuration) {
        final List<Attribute> attributes = samlAssertion
                .getAttributeStatements()
                .stream()
                .flatMap(x -> x.getAttributes().stream())
                .collect(Collectors.toList());

        SAMLAssertionAttributes extractedAttributes = new SAMLAssertionAttributes(configuration);

        // Attributes are applied in document order across all statements, so a later attribute
        // with the same name, in any letter case, overwrites the value set by an earlier one.
        for (Attribute attribute : attributes) {
            String key = attribute.getName();
            String val = extractAttributeValue(attribute);

            // Blank names or values never reach a setter, so null keys registered from the
            // configuration are never matched and a blank value cannot clear or reset a field.
            // Names with no registered setter get an empty collection and are ignored.
            if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(val)) {
                for (Consumer<String> mapper : extractedAttributes.m_attributeMappers.get(key)) {
                    mapper.accept(val);
                }
            }
        }

        return extractedAttributes;
    }
}
