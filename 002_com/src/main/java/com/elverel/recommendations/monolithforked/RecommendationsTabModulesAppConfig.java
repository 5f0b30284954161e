/*
 * Loads configuration once at startup from properties files whose URLs are given by system
 * properties, then serves it through typed getters. init calls loadProperties, which reads each
 * file into one Properties object and then calls decryptProperties to pass every value through a
 * crypto provider; if none was set beforehand, initializeCrypto builds one from the just-loaded
 * properties. The getters throw for a missing key, return null for a numeric key with an empty
 * value, and wrap parse failures in a RuntimeException naming the value and key.
 */
package com.elverel.recommendations.monolithforked;

import com.elverel.core.util.BooleanUtils;
import com.vallalor.crypto.CryptoFactory;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.UrlResource;
import org.springframework.stereotype.Service;

@Service
public class RecommendationsTabModulesAppConfig {

  private final Logger m_logger = LoggerFactory.getLogger(getClass());

  private static final String CRYPTO_PROVIDER_UNDEFINED_MSG = "Configuration crypto provider is undefined";

  /**
   * Names of system properties, each holding a URL. Files load in this order into one object, so a
   * key in connections.properties overrides the same key in config.properties.
   */
  protected static final String APP_PROPERTIES[] = {"config.properties", "connections.properties"};

  IConfigurationCryptoProvider m_cryptoProvider;

  /**
   * Null until init runs, and the lookup methods dereference it, so they require init to have run
   * first.
   */
  protected Properties m_properties = null;

  @PostConstruct
  public void init() throws Exception {
    loadProperties();
  }

  public Properties getProperties() {
    return m_properties;
  }

  public void setProperties(Properties properties){
    m_properties = properties;
  }

  public boolean containsProperty(String key) {
    return m_properties.containsKey(key);
  }

  public Boolean getBool(String key) {
    if( !m_properties.containsKey(key) ) {
      throw new RuntimeException("Reading non-existent boolean key: " + key);
    }
    return BooleanUtils.toBool(m_properties.getProperty(key));
  }

  public String getString(String key) {
    if( !m_properties.containsKey(key) ) {
      throw new RuntimeException("Reading non-existent string key: " + key);
    }
    return m_properties.getProperty(key);
  }

  /**
   * Example: "42" gives 42, "" gives null, and "4x" throws with the message Reading invalid int
   * value: 4x for key: followed by the key.
   */
  public Integer getInt(String key) {
    if (!m_properties.containsKey(key)) {
      throw new RuntimeException("Reading non-existent integer key: " + key);
    }

    String prop = m_properties.getProperty(key);
    if (prop == null || prop.isEmpty()) {
      return null;
    }

    try {
      return Integer.parseInt(prop);
    } catch (NumberFormatException exc) {
      throw new RuntimeException(String.format("Reading invalid int value: %s for key: %s", prop, key));
    }
  }

  public Double getDouble(String key) {
    if (!m_properties.containsKey(key)) {
      throw new RuntimeException("Reading non-existent double key: " + key);
    }

    String prop = m_properties.getProperty(key);
    if (prop == null || prop.isEmpty()) {
      return null;
    }

    try {
      return Double.parseDouble(prop);
    } catch (NumberFormatException exc) {
      throw new RuntimeException(String.format("Reading invalid double value: %s for key: %s", prop, key));
    }
  }

  public Float getFloat(String key) {
    if (!m_properties.containsKey(key)) {
      throw new RuntimeException("Reading non-existent float key: " + key);
    }

    String prop = m_properties.getProperty(key);
    if (prop == null || prop.isEmpty()) {
      return null;
    }

    try {
      return Float.parseFloat(prop);
    } catch (NumberFormatException exc) {
      throw new RuntimeException(String.format("Reading invalid float value: %s for key: %s", prop, key));
    }
  }

  public Long getLong(String key) {
    if (!m_properties.containsKey(key)) {
      throw new RuntimeException("Reading non-existent long key: " + key);
    }

    String prop = m_properties.getProperty(key);
    if (prop == null || prop.isEmpty()) {
      return null;
    }

    try {
      return Long.parseLong(prop);
    } catch (NumberFormatException exc) {
      throw new RuntimeException(String.format("Reading invalid long value: %s for key: %s", prop, key));
    }
  }

  /**
   * Takes effect only if called before init; after that the values are already decrypted, and
   * initializeCrypto keeps whatever provider is set.
   */
  public void setCryptoProvider(IConfigurationCryptoProvider provider) {
    if (provider == null) {
      throw new RuntimeException(CRYPTO_PROVIDER_UNDEFINED_MSG);
    }
    m_cryptoProvider = provider;
  }

  protected void loadProperties() {
    m_properties = new Properties();
    for (String prop : APP_PROPERTIES) {
      final String propsUrl = System.getProperty(prop);
      // A system property that is not set is skipped, so with neither one set the object stays
      // empty.
      if (propsUrl == null) {
        m_logger.info("Properties URL null for system property:" + prop);
      } else {
        m_logger.info("Loading config properties from URL " + propsUrl);
        try (InputStream propsStream = new UrlResource(propsUrl).getInputStream()) {
          m_properties.load(propsStream);
        } catch (FileNotFoundException nfe) {
          m_logger.error("Could not load properties file: " + propsUrl);
          throw new RuntimeException(nfe);
        } catch (IOException ex) {
          throw new RuntimeException(ex);
        }
      }
    }
    // Runs after every file has been read, so a provider built in initializeCrypto sees settings
    // from all of them.
    decryptProperties();
  }

  protected void decryptProperties() {
    initializeCrypto();
    // Decrypt values if necessary
    final Set<String> keys = m_properties.stringPropertyNames();
    // The names were collected before the loop, so rewriting values with setProperty does not
    // disturb the iteration.
    for (String key : keys) {
      final String value = m_properties.getProperty(key);
      m_properties.setProperty(key, (String) m_cryptoProvider.decryptValueIfNecessary(key, value));
    }
  }

  /**
   * Builds the provider from the loaded properties only when none was supplied through
   * setCryptoProvider.
   */
  protected void initializeCrypto() {
    if (m_cryptoProvider == null) {
      m_cryptoProvider = CryptoFactory.initializeCrypto(getProperties());
    }
  }
}
