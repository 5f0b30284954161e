/*
 * Keeps configuration in step with properties files on disk while the process runs. init resolves
 * each file from a system property, loads it once, registers its directory with a WatchService and
 * starts a thread running run(), which reloads a file whenever its directory reports it created or
 * modified. Each reload merges that file's keys into one shared Properties object, drops keys the
 * file no longer has, decrypts values and notifies the optional reload listener. The getters and
 * setProperties override the parent's so they use the merged object under its monitor instead of
 * m_properties; close stops the watch thread.
 */
package com.elverel.recommendations.monolithforked;

import com.elverel.core.util.BooleanUtils;
import com.google.common.collect.Sets;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.UrlResource;

/**
 * Because init is overridden here, the parent's one-time loadProperties never runs for this type.
 */
public class FileWatcherAppImpl extends RecommendationsTabModulesAppConfig implements Runnable, Closeable, AutoCloseable {

  private Log m_logger = LogFactory.getLog(FileWatcherAppImpl.class);

  private static final String CRYPTO_PROVIDER_UNDEFINED_MSG = "Configuration crypto provider is undefined";

  private IConfigurationCryptoProvider m_cryptoProvider;
  /**
   * Merged view of all watched files, and also the monitor that guards both it and
   * m_pathToProperties.
   */
  private Properties m_mergedProperties = new Properties();
  /**
   * Raw, undecrypted snapshot of each file as last read, used to find the keys a reload has
   * removed.
   */
  private Map<Path, Properties> m_pathToProperties = new HashMap<Path, Properties>();
  /**
   * Maps a bare file name to its parent directory, because watch events report names relative to
   * the watched directory. Two watched files with the same name in different directories share one
   * entry, and the later one wins.
   */
  private Map<Path, Path> m_watchedConfigFiles;
  private WatchService m_watchService;
  private IConfigReloadListener m_listener;
  private List<String> m_systemPropertyKeys;

  @Autowired
  public FileWatcherAppImpl(IConfigurationCryptoProvider provider) {
    if (provider == null) {
      throw new RuntimeException(CRYPTO_PROVIDER_UNDEFINED_MSG);
    }
    m_cryptoProvider = provider;
    // Default key list: the same system property names the parent class reads.
    m_systemPropertyKeys = Arrays.asList(APP_PROPERTIES);
  }

  @Autowired
  public FileWatcherAppImpl(IConfigurationCryptoProvider provider, List<String> keys) {
    if (provider == null) {
      throw new RuntimeException(CRYPTO_PROVIDER_UNDEFINED_MSG);
    }
    m_cryptoProvider = provider;
    m_systemPropertyKeys = keys;
  }


  @Override
  @PostConstruct
  public void init() throws IOException {
    m_watchService = FileSystems.getDefault().newWatchService();

    m_watchedConfigFiles = new HashMap<Path, Path>();

    for (String prop : m_systemPropertyKeys) {
      final String propsUrl = System.getProperty(prop);
      if (propsUrl == null) {
        m_logger.info("Properties URL null for system property: " + prop);
      } else {
        m_logger.info("Watching config properties from URL " + propsUrl);
        // UrlResource.getFile throws FileNotFoundException for a URL that does not resolve to a
        // file system path, and that exception propagates out of init.
        Path absolute = new UrlResource(propsUrl).getFile().toPath();
        m_watchedConfigFiles.put(absolute.getFileName(), absolute.getParent());

        // Prime the configuration values.
        load(absolute, false);
      }
    }

    for (Path dir : m_watchedConfigFiles.values()) {
      // Only creation and modification are watched, so deleting a file leaves its last values in
      // place.
      dir.register(m_watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
    }


    // Started only after priming and registration, so every watch event is handled against fully
    // loaded state.
    new Thread(this, "Properties File Watcher").start();
  }

  /**
   * Reads the whole file; a read error is logged and the previous values are kept. sendEvents is
   * false while priming from init and true from the watch thread, so the listener hears only about
   * reloads after startup.
   */
  private void load(Path absolutePath, boolean sendEvents) {
    m_logger.info("(Re)loading config file " + absolutePath);
    try (InputStream propsStream = new FileInputStream(absolutePath.toFile())) {
      final Properties newProps = new Properties();
      newProps.load(propsStream);

      // An empty result is skipped entirely, so emptying a file never removes its keys from the
      // merged set.
      if(newProps.isEmpty()) {
        m_logger.debug("Ignoring empty properties");
      } else {
        synchronized (m_mergedProperties) {
          if (m_pathToProperties.containsKey(absolutePath)) {
            Properties currentProps = m_pathToProperties.get(absolutePath);
            // Example: with an old snapshot of {a, b} and a new file of {b, c}, a is removed from
            // the merged set and then b and c are written.
            Set<Object> diffKeys = Sets.difference(currentProps.keySet(), newProps.keySet());
            for (Object key : diffKeys) {
              m_logger.info(String.format("Removing config '%s' from %s", key, absolutePath.getFileName()));
              m_mergedProperties.remove(key);
            }
          }
          m_mergedProperties.putAll(newProps);
          m_pathToProperties.put(absolutePath, newProps);

          // Every merged value goes through the provider, not only the new ones, while the stored
          // per-file snapshot keeps the raw text.
          decryptProperties(m_mergedProperties);
        }
        // Called outside the lock, so other threads reading configuration are not held up while
        // the listener runs.
        if (m_listener != null && sendEvents) {
          m_listener.configFileReloaded(absolutePath);
        }
      }
    } catch (IOException ex) {
      m_logger.error("Could not load properties file: " + absolutePath, ex);
    }
  }


  private void decryptProperties(Properties properties) {
    if (m_cryptoProvider == null) {
      throw new RuntimeException(CRYPTO_PROVIDER_UNDEFINED_MSG);
    }
    // Decrypt values if necessary
    final Set<String> keys = properties.stringPropertyNames();
    for (String key : keys) {
      final String value = properties.getProperty(key);
      properties.setProperty(key, (String) m_cryptoProvider.decryptValueIfNecessary(key, value));
    }
  }

  @Override
  public void run() {
    while (true) {
      final WatchKey key;
      try {
        // Blocks until a watched directory has events; interruption or close() ends the thread
        // here.
        key = m_watchService.take();
      } catch (InterruptedException | ClosedWatchServiceException ex) {
        m_logger.info("Stopped by exception", ex);
        return;
      }

      for (WatchEvent<?> event: key.pollEvents()) {
        try {
          WatchEvent.Kind<?> kind = event.kind();
          // OVERFLOW means events were lost and carries no file name, so it is skipped.
          if (kind == StandardWatchEventKinds.OVERFLOW) {
            continue;
          }
          @SuppressWarnings("unchecked")
          WatchEvent<Path> ev = (WatchEvent<Path>)event;
          Path filename = ev.context();
          if(m_watchedConfigFiles.containsKey(filename)) {
            // Resolving against the stored parent turns the relative event name into the same
            // absolute path used as the m_pathToProperties key.
            Path absolute = m_watchedConfigFiles.get(filename).resolve(filename);

            load(absolute, true);
          } else {
            if (m_logger.isDebugEnabled()) {
              m_logger.debug("Ignoring watch event for file " + filename);
            }
          }
        } catch (Exception ex) {
          // Caught per event so that one failed reload does not end the watch thread.
          m_logger.warn("Exception processing watch event", ex);
        }
      }
      // Without reset the key stops delivering events, and its directory would no longer be
      // watched.
      key.reset();
    }
  }


  @Override
  @PreDestroy
  public void close() throws IOException {
    // Closing makes the blocked take() throw ClosedWatchServiceException, which ends run().
    m_watchService.close();
  }

  public void setReloadListener(IConfigReloadListener listener) {
    m_listener = listener;
  }

  @Override
  public Properties getProperties() {
    // Returns the live merged object rather than a copy, so later reloads change it in place.
    return m_mergedProperties;
  }

  @Override
  public void setProperties(Properties properties){
    // Replaces the contents in place so that holders of getProperties() see the new values. The
    // per-file snapshots are untouched, so the next reload of a file reapplies its keys.
    synchronized (m_mergedProperties) {
      m_mergedProperties.clear();
      m_mergedProperties.putAll(properties);
    }
  }

  @Override
  public Boolean getBool(String key) {
    Boolean result;
    synchronized (m_mergedProperties) {
      if( !m_mergedProperties.containsKey(key) ) {
        throw new RuntimeException("Reading non-existent boolean key: " + key);
      }
      result = BooleanUtils.toBool(m_mergedProperties.getProperty(key));
    }
    return result;
  }

  @Override
  public String getString(String key) {
    String property;
    synchronized (m_mergedProperties) {
      if( !m_mergedProperties.containsKey(key) ) {
        throw new RuntimeException("Reading non-existent string key: " + key);
      }
      property = m_mergedProperties.getProperty(key);
    }
    return property;
  }

  @Override
  public Integer getInt(String key) {
    String prop;
    // Only the lookup runs under the lock; parsing happens afterwards on the local string.
    synchronized (m_mergedProperties) {
      if (!m_mergedProperties.containsKey(key)) {
        throw new RuntimeException("Reading non-existent integer key: " + key);
      }
      prop = m_mergedProperties.getProperty(key);
    }
    // A key that is present with an empty value yields null rather than an error, the same as in
    // the parent class.
    if (prop == null || prop.isEmpty()) {
      return null;
    }

    try {
      return Integer.parseInt(prop);
    } catch (NumberFormatException exc) {
      throw new RuntimeException(String.format("Reading invalid int value: %s for key: %s", prop, key));
    }
  }

  @Override
  public Double getDouble(String key) {
    String prop;
    synchronized (m_mergedProperties) {
      if (!m_mergedProperties.containsKey(key)) {
        throw new RuntimeException("Reading non-existent double key: " + key);
      }
      prop = m_mergedProperties.getProperty(key);
    }
    if (prop == null || prop.isEmpty()) {
      return null;
    }

    try {
      return Double.parseDouble(prop);
    } catch (NumberFormatException exc) {
      throw new RuntimeException(String.format("Reading invalid double value: %s for key: %s", prop, key));
    }
  }

  @Override
  public Float getFloat(String key) {
    String prop;
    synchronized (m_mergedProperties) {
      if (!m_mergedProperties.containsKey(key)) {
        throw new RuntimeException("Reading non-existent float key: " + key);
      }
      prop = m_mergedProperties.getProperty(key);
    }
    if (prop == null || prop.isEmpty()) {
      return null;
    }

    try {
      return Float.parseFloat(prop);
    } catch (NumberFormatException exc) {
      throw new RuntimeException(String.format("Reading invalid float value: %s for key: %s", prop, key));
    }
  }

  @Override
  public Long getLong(String key) {
    String prop;
    synchronized (m_mergedProperties) {
      if (!m_mergedProperties.containsKey(key)) {
        throw new RuntimeException("Reading non-existent long key: " + key);
      }
      prop = m_mergedProperties.getProperty(key);
    }
    if (prop == null || prop.isEmpty()) {
      return null;
    }

    try {
      return Long.parseLong(prop);
    } catch (NumberFormatException exc) {
      throw new RuntimeException(String.format("Reading invalid long value: %s for key: %s", prop, key));
    }
  }
}
