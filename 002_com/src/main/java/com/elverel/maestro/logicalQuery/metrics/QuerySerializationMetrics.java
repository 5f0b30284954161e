/*
 * Counts, per thread, how many instances of each class listed in InstanceClassNames are reported
 * as created, and writes the counts to a CSV file. A thread calls enable to get a fresh zeroed
 * counter map, reportInstanceCreated then increments entries keyed by full class name, and
 * reportInstanceMetricsAndDisable appends the counts, writes the index file mapping class names to
 * the numbers used in the counts file, and drops the thread's state. All state lives in one
 * private singleton keyed by Thread.
 */
package com.elverel.maestro.logicalQuery.metrics;

import com.elverel.maestro.logicalQuery.instance.InstanceClassNames;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class QuerySerializationMetrics {
  private static final QuerySerializationMetrics INSTANCE = new QuerySerializationMetrics();

  /**
   * Static fields initialize in textual order, so PACKAGE_NAME must stay above NAME_MAPPING, which
   * reads it.
   */
  private static final String PACKAGE_NAME = getInstancePackageName();
  private static final Map<String, Integer> NAME_MAPPING = getNameMapping();

  /**
   * Both maps are keyed by the calling thread, so counting in one thread is invisible to the
   * others.
   */
  private final ConcurrentHashMap<Thread, AtomicBoolean> m_enabled = new ConcurrentHashMap<>();
  private final ConcurrentHashMap<Thread, ConcurrentHashMap<String, AtomicInteger>> m_counts =
    new ConcurrentHashMap<>();

  /**
   * Every counter starts at zero; keys are the full class names, the same form reportInstance
   * looks up.
   */
  private ConcurrentHashMap<String, AtomicInteger> getInitializedMap() {
    ConcurrentHashMap<String, AtomicInteger> newMap = new ConcurrentHashMap<>();
    for (InstanceClassNames c : InstanceClassNames.values()) {
      newMap.put(PACKAGE_NAME + c.value(), new AtomicInteger(0));
    }

    return newMap;
  }

  // yank last element from period separated string ("xyz.a.b.c" -> "xyz.a.b")
  private static String parentName(String s) {
    // A string without a period makes lastIndexOf return -1, and substring then throws.
    return s.substring(0, s.lastIndexOf('.'));
  }

  private static String getInstancePackageName() {
    String className = QuerySerializationMetrics.class.getCanonicalName();
    // E.g. "com.elverel.maestro.logicalQuery.metrics.QuerySerializationMetrics" gives
    // "com.elverel.maestro.logicalQuery.instance.".
    return parentName(parentName(className)) + ".instance.";
  }

  private static Map<String, Integer> getNameMapping() {
    Map<String, Integer> nameMapping = new HashMap<>();
    int i = 0;
    for (InstanceClassNames className : InstanceClassNames.values()) {
      // Indices follow the enum declaration order, so the third constant maps to 2.
      nameMapping.put(PACKAGE_NAME + className.value(), i++);
    }
    return nameMapping;
  }

  private QuerySerializationMetrics() {
  }

  public static void reportInstanceMetricsAndDisable(final String filename,
                                                     final boolean writeZeros) {
    // Order matters: the counts are written before setEnabled(false) removes the thread's map.
    INSTANCE.reportMetrics(filename, writeZeros);
    INSTANCE.reportNameMapping();
    INSTANCE.setEnabled(false);
  }

  private void reportNameMapping() {
    String filename = "class_name_mapping.csv";
    final Path filePath;
    try {
      final String userHome = System.getProperty("user.home");
      filePath = Paths.get(userHome, filename);
      // An existing file is left untouched, so the mapping is written only once per home
      // directory.
      if (Files.exists(filePath)) {
        return;
      }
      Files.createFile(filePath);
    } catch (IOException e) {
      throw new RuntimeException("Unable to create metrics file " + filename, e);
    }
    writeMapToFile(NAME_MAPPING, filePath);
  }

  private void writeMapToFile(Map<String, Integer> map, Path filePath) {
    // Appends the map to the file, one "key,value" line per entry.
    try (final BufferedWriter writer =
           new BufferedWriter(new FileWriter(filePath.toFile().getAbsolutePath(), true))) {
      for (Map.Entry<String, Integer> entry : map.entrySet()) {
        final String line = entry.getKey() + "," + entry.getValue();
        writer.write(line);
        writer.newLine();
      }
      writer.flush();
    } catch (IOException e) {
      throw new RuntimeException("Unable to write to metrics file " +
        filePath.toFile().getAbsolutePath(), e);
    }
  }

  private void reportMetrics(final String filename, final boolean writeZeros) {
    final Path filePath;
    // allow formal filename to contain directories
    try {
      // A bare filename lands in the user's home directory; one containing the separator is used
      // as given, with missing parent directories created.
      if (!filename.contains(File.separator)) {
        final String userHome = System.getProperty("user.home");
        filePath = Paths.get(userHome, filename);
      } else {
        filePath = Paths.get(filename);
      }
      if (!Files.exists(filePath)) {
        if (!Files.exists(filePath.getParent())) {
          filePath.getParent().toFile().mkdirs();
        }
        Files.createFile(filePath);
      }
    } catch (IOException e) {
      throw new RuntimeException("Unable to create metrics file " + filename, e);
    }

    final ConcurrentHashMap<String, AtomicInteger> counts = m_counts.get(Thread.currentThread());
    try (final BufferedWriter writer =
           new BufferedWriter(new FileWriter(filePath.toFile().getAbsolutePath(), true))) {
      for (Map.Entry<String, AtomicInteger> entry : counts.entrySet()) {
        // With writeZeros false, classes never reported are omitted.
        if (entry.getValue().get() > 0 || writeZeros) {
          // Each line holds the class's numeric index from NAME_MAPPING, not its name, plus its
          // count; class_name_mapping.csv translates the index back.
          final String line = NAME_MAPPING.get(entry.getKey()) + "," + entry.getValue().get();
          writer.write(line);
          writer.newLine();
        }
      }
      writer.flush();
    } catch (IOException e) {
      throw new RuntimeException("Unable to write to metrics file " + filename, e);
    }
  }

  public static void reportInstanceCreated(final String className) {
    // Calls from threads that never called enable, or have since been disabled, are ignored.
    if (!INSTANCE.isEnabled()) {
      return;
    }
    INSTANCE.reportInstance(className);
  }

  public static void enable() {
    INSTANCE.setEnabled(true);
  }

  private boolean isEnabled() {
    final Thread t = Thread.currentThread();
    AtomicBoolean enabled = m_enabled.get(t);
    return enabled != null && enabled.get();
  }

  private void setEnabled(final boolean isEnabled) {
    final Thread t = Thread.currentThread();
    final AtomicBoolean enabled =
      m_enabled.computeIfAbsent(t, (u) -> new AtomicBoolean(false));
    enabled.set(isEnabled);

    if (enabled.get()) {
      // ensure map exists and keys are initialized if this a reset
      m_counts.put(t, getInitializedMap());
    }

    if (!enabled.get()) {
      // cleanup
      m_counts.remove(t);
    }
  }

  private void reportInstance(final String name) {
    final ConcurrentHashMap<String, AtomicInteger> counts = m_counts.get(Thread.currentThread());
    if (counts == null) {
      throw new RuntimeException(
        "Missing concurrent map for thread: " + Thread.currentThread().getName());
    }

    // The name must match a key built from PACKAGE_NAME, otherwise an unknown class error is
    // raised.
    final AtomicInteger count = counts.get(name);
    if (count == null) {
      throw new RuntimeException("Unknown class in metrics: " + name);
    }

    count.incrementAndGet();
  }
}
