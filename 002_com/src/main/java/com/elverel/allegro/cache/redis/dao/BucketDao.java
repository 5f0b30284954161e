/*
 * Pairs a key name with a map of string properties, both set once in the constructor and read back
 * through getters; toString prints the two together.
 */
package com.elverel.allegro.cache.redis.dao;

import java.util.Map;

public class BucketDao {
  
  private String m_keyName;
  private Map<String,String> m_properties;

  public BucketDao(String keyName, Map<String,String> properties) {
    m_keyName = keyName;
    // The map reference is kept as passed in, so later changes the caller makes to it show through
    // getProperties.
    m_properties = properties;    
  }
  
  public String getKeyName() {
    return m_keyName;
  }

  public Map<String,String> getProperties() {
    return m_properties;
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("BucketDao").append(" [");
    sb.append("m_keyName=").append(m_keyName);
    sb.append(", m_properties=").append(m_properties);
    sb.append("]");
    return sb.toString();    
  }
}
