/*
 * Captures what is needed to refer back to a SAML login session: the assertion issuer, its session
 * indexes and the parts of the subject NameID, and converts them to and from JSON. The Assertion
 * constructor extracts these fields. serialize writes them with a shared ObjectMapper and can
 * leave out the NameID fields, and deserialize restores an instance through the no-argument
 * constructor. Jackson reads and writes the private fields directly, so the JSON property names
 * are the field names with the m_ prefix, and renaming a field changes the stored format.
 */
package com.elverel.samlauthentication.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.NameID;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Unknown JSON properties are skipped on reading, so stored JSON with extra fields still loads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class SAMLSessionInformation {
  private static final Logger LOGGER = LoggerFactory.getLogger(SAMLSessionInformation.class);
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  private String m_issuer;
  private List<String> m_sessionIndexes;

  private String m_nameIDFormat;
  private String m_nameIDValue;
  private String m_nameIDNameQualifier;
  private String m_nameIDSPNameQualifier;
  private String m_nameIDSPProvidedID;

  @JsonCreator
  public SAMLSessionInformation() {
  }

  /**
   * Throws IllegalArgumentException when the issuer value is null or the assertion has no
   * AuthnStatement. Each statement contributes one session index, which may itself be null.
   */
  public SAMLSessionInformation(Assertion assertion) {
    String issuer = assertion.getIssuer().getValue();
    Assert.notNull(issuer, "Issuer is required.");
    m_issuer = issuer;

    List<String> sessionIndexes = assertion.getAuthnStatements().stream().map(AuthnStatement::getSessionIndex).collect(Collectors.toList());
    Assert.notNull(sessionIndexes, "SessionIndexes is a required.");
    if (sessionIndexes.isEmpty()) {
      throw new IllegalArgumentException("At least one session index is required.");
    }
    m_sessionIndexes = sessionIndexes;

    // All five NameID parts are copied as given and may be null.
    NameID nameID = assertion.getSubject().getNameID();
    m_nameIDFormat = nameID.getFormat();
    m_nameIDValue = nameID.getValue();
    m_nameIDNameQualifier = nameID.getNameQualifier();
    m_nameIDSPNameQualifier = nameID.getSPNameQualifier();
    m_nameIDSPProvidedID = nameID.getSPProvidedID();
  }

  /**
   * Used only for the redacted form: it copies the list and leaves all NameID fields null.
   */
  private SAMLSessionInformation(String issuer, List<String> sessionIndexes) {
    m_issuer = issuer;
    m_sessionIndexes = new ArrayList<>(sessionIndexes);
  }

  @Nullable
  public String getIssuer() {
    return m_issuer;
  }

  @Nonnull
  public List<String> getSessionIndexes() {
    return new ArrayList<>(m_sessionIndexes);
  }

  @Nullable
  public String getNameIDFormat() {
    return m_nameIDFormat;
  }

  @Nullable
  public String getNameIDValue() {
    return m_nameIDValue;
  }

  @Nullable
  public String getNameIDNameQualifier() {
    return m_nameIDNameQualifier;
  }

  @Nullable
  public String getNameIDSPNameQualifier() {
    return m_nameIDSPNameQualifier;
  }

  @Nullable
  public String getNameIDSPProvidedID() {
    return m_nameIDSPProvidedID;
  }

  @Override
  public String toString() {
    // Session indexes are joined with '-', so indexes a and b print as ids a-b.
    return String.format("[SAMLSessionInformation user: %s, ids %s]", m_nameIDValue, String.join("-", m_sessionIndexes));
  }

  @Nonnull
  public String serialize() throws IOException {
    return serialize(true);
  }

  @Nonnull
  public String serialize(boolean shouldIncludeNameID) throws IOException {
    if (shouldIncludeNameID) {
      return OBJECT_MAPPER.writeValueAsString(this);
    } else {
      // Redact Name ID information from the session information
      SAMLSessionInformation redactedSessionInfo = new SAMLSessionInformation(this.m_issuer, this.m_sessionIndexes);
      return OBJECT_MAPPER.writeValueAsString(redactedSessionInfo);
    }
  }

  @Nullable
  public static SAMLSessionInformation deserialize(String serializedSessionInfo) {
    // Null, empty or whitespace-only input yields null without calling Jackson; malformed JSON is
    // logged and also yields null.
    if (StringUtils.isBlank(serializedSessionInfo)) {
      return null;
    }
    try {
      return OBJECT_MAPPER.readValue(serializedSessionInfo, SAMLSessionInformation.class);
    } catch (JsonProcessingException e) {
      LOGGER.error("Failed to deserialize SAML Session Information: ", e);
    }

    return null;
  }
}
