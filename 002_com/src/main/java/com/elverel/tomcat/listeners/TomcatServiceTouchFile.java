package com.elverel.tomcat.listeners;

import com.elverel.productversion.ProductVersion;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;

/**
 * Tomcat lifecycle listener that creates, or refreshes the modification time of,
 * a touch file named after the current build once Tomcat has started.
 */
public class TomcatServiceTouchFile implements LifecycleListener {

  private final static String NAME = ProductVersion.getBuildString() + ".touch";

  /**
   * Reacts only to the "after_start" event.
   */
  public void lifecycleEvent(LifecycleEvent event) {

    if (event.getType().equalsIgnoreCase("after_start"))
      createFileIfDoesNotExistForThisVersion();
  }

  /*
   * Creates data/<build>.touch; if it already exists, updates its last-modified time instead.
   */
  private void createFileIfDoesNotExistForThisVersion() {
    // The relative path resolves against the process working directory, and the data directory
    // must already exist, because createNewFile throws rather than creating parents.
    Path touchFilePath = Paths.get("data", NAME);
    try {
      boolean result;
      result = touchFilePath.toFile().createNewFile();

      // False means the file already exists, so only its timestamp is refreshed.
      if (!result)
        touchFilePath.toFile().setLastModified(System.currentTimeMillis());
    } catch (Exception e) {
      throw new RuntimeException("Failed to create touch file at location: " + touchFilePath.toAbsolutePath(), e);
    }
  }
}
