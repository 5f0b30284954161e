package com.elverel.domain.credentials;

import java.util.Map;

/**
 * A wrapper for a zero or more {@link ISecret} values, accessible by a String key.
 */
public interface ISecrets {

  /**
   * Retrieve the secret associated with this key in this secrets object, or null if there
   * is no secret of this key.
   * @param key the key
   * @return a secret, or null if no secret is found in this secrets object for the given key
   * @throws NullPointerException if key is null
   */
  ISecret get(String key);

  /**
   * Determine whether or not this secrets object contains a secret for this key.
   * This is an alternative to checking whether {@link #get} would return a null or non-null secret,
   * and allows a caller to determine this without revealing the secret.
   * @param key the key
   * @return whether this map contains a secret for that key
   */
  boolean contains(String key);

  /**
   * Returns the number of keys in this secrets object.
   * @return the number of keys in this object.
   */
  int size();

  /**
   * Returns all secrets held within this object as plain strings, keyed by their names.
   * Every usage of this exposes the raw secret values; use {@link #get} instead when possible.
   * @return a map of the raw secret string values held within this object
   */
  Map<String, String> asStringMap();

}
