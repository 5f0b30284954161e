package com.elverel.domain.content.publishedconnections.crypto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.user.auth.UnencryptedAttribute;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Stores a string map as one encrypted attribute holding the JSON of SecuredValues, and reads it
 * back.
 */
@Component
public class EncryptedAttributeCodec {
    private static final Logger LOGGER = LoggerFactory.getLogger(EncryptedAttributeCodec.class);
    private final IEncryptedAttributesService m_encryptedAttributesService;

    @Autowired
    public EncryptedAttributeCodec(IEncryptedAttributesService encryptedAttributesService) {
        m_encryptedAttributesService = encryptedAttributesService;
    }

    /**
     * Takes an encrypted attribute and decrypts it into a map of keys and values
     *
     * @param encryptedAttribute the encrypted attribute to decrypt, may be null
     * @return the decrypted keys and values, or an empty map if there are none
     */
    public Map<String, String> decrypt(EncryptedAttribute encryptedAttribute) {
        Map<String, String> result = null;
        // A null attribute yields an empty map
        if (encryptedAttribute != null) {
            try {
                final UnencryptedAttribute unencryptedAttribute = m_encryptedAttributesService.decryptAttribute(encryptedAttribute);

                // An attribute with no value also leaves result null and ends as an empty map.
                if (unencryptedAttribute.hasValue()) {
                    final SecuredValues securedValues = getObjectMapper().readValue(unencryptedAttribute.getPlainText(), SecuredValues.class);
                    result = securedValues.getKeyValuesAsMap();
                }
            } catch (JsonProcessingException e) {
                // Dropping the location keeps the parser's source snippet, which can quote the
                // decrypted text, out of the message.
                e.clearLocation();
                throw new IllegalStateException("Problem de-serializing attributes from the database", e);
            }
        }
        return MoreObjects.firstNonNull(result, Collections.emptyMap());
    }

    /**
     * Takes a map of key and values and encrypts it for storage as an encrypted attribute
     *
     * @param keyValues a map of key values
     * @return an encrypted attribute for storage
     */
    public EncryptedAttribute encrypt(Map<String, String> keyValues) {
        // A null map fails here before anything is encrypted; an empty map is still encrypted.
        Preconditions.checkNotNull(keyValues);
        try {
            final SecuredValues securedValues = new SecuredValues(keyValues);
            final String values = getObjectMapper().writeValueAsString(securedValues);
            return m_encryptedAttributesService.encryptAttribute(values);
        } catch (JsonProcessingException e) {
            // Same as in decrypt: the location could quote the plain text being written.
            e.clearLocation();
            throw new IllegalStateException("Problem serializing attributes to the database for pconn", e);
        }
    }

    private static ObjectMapper getObjectMapper() {
        final ObjectMapper m = new ObjectMapper();
        // With wrapping off, runtime exceptions thrown during mapping propagate as they are
        // instead of as JsonMappingException. This includes the duplicate-key error from
        // SecuredValues, which the JsonProcessingException catches do not handle.
        m.configure(SerializationFeature.WRAP_EXCEPTIONS, false);
        m.configure(DeserializationFeature.WRAP_EXCEPTIONS, false);
        return m;
    }
}
