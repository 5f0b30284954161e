/*
 * Holds the key/value pairs that EncryptedAttributeCodec turns into JSON before encryption and
 * reads back after decryption. Jackson writes the map through getKeyValues as a list of
 * SecuredValue entries under the property keyValues, and the @JsonCreator constructor rebuilds the
 * map from that list.
 */
package com.elverel.domain.content.publishedconnections.crypto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.domain.content.publishedconnections.entity.doc.JsonDocument;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/** Key Values that need to be secured in the database via encryption. This class is strictly used to marshal values in and
 * out of the database */
public class SecuredValues extends JsonDocument {
    private final Map<String,String> m_keyValues;

    @JsonCreator
    public SecuredValues(@JsonProperty("keyValues") List<SecuredValue> keyValues) {
        // Collectors.toMap throws IllegalStateException on a duplicate key and
        // NullPointerException on a null value, so a stored list with either cannot be read back.
        m_keyValues = keyValues.stream().collect(Collectors.toMap(SecuredValue::getKey, SecuredValue::getValue));
    }

    public SecuredValues(Map<String,String> keyValues) {
        // The map is kept by reference, not copied, so later changes to the caller's map show
        // through.
        m_keyValues = keyValues;
    }

    public List<SecuredValue> getKeyValues() {
        return m_keyValues.entrySet()
                .stream()
                .map(entry -> new SecuredValue(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
    }

    /**
     * Kept out of JSON so the map is not written a second time beside keyValues.
     */
    @JsonIgnore
    public Map<String,String> getKeyValuesAsMap() {
        return m_keyValues;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SecuredValues that = (SecuredValues) o;

        // Equality and hash depend only on the map contents, so the order of entries in the JSON
        // list has no effect.
        return m_keyValues.equals(that.m_keyValues);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_keyValues);
    }
}
