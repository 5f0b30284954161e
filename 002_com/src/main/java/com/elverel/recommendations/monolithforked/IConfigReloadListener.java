/*
 * Callback that FileWatcherAppImpl calls with the path of each reloaded file.
 */
package com.elverel.recommendations.monolithforked;

import java.nio.file.Path;

public interface IConfigReloadListener {
  void configFileReloaded(Path path);
}
