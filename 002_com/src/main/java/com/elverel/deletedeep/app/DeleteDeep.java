package com.elverel.deletedeep.app;

import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * WARNING! Be very concerned about there being no programming errors in this code. We don't want
 * to delete anything that's important.
 */
public class DeleteDeep {
  /**
   * Every argument is processed even after a failure; any failure ends with exit code 1.
   */
  public static void main(String args[]) {
    boolean allSucceed = true;
    for (String arg : args) {
      try {
        if (!deleteDeep(new File(arg))) {
          allSucceed = false;
        }
      } catch (Exception err) {
        err.printStackTrace();
        allSucceed = false;
      }
    }
    if (!allSucceed) {
      System.exit(1);
    }
  }

  @VisibleForTesting
  static boolean deleteDeep(File f) {
    // a symbolic link is removed itself, without following it
    if (Files.isSymbolicLink(f.toPath())) {
      return delete(f);
    } else if (f.isDirectory()) {
      // delete the children first, then the directory itself; the directory is made writable
      // first, since removing a child needs write permission on it
      f.setWritable(true);
      boolean childrenSucceeded = true;
      File[] children = f.listFiles();
      // listFiles gives null when the listing fails; the directory delete is then still tried.
      if (children != null) {
        for (File c : children) {
          // A failing child does not stop the loop, so siblings are still removed.
          if (!deleteDeep(c)) {
            childrenSucceeded = false;
          }
        }
      }
      // Short-circuit: if any child failed, the directory is left in place rather than tried,
      // since it cannot be empty.
      return childrenSucceeded && delete(f);
    } else if (f.isFile()) {
      return delete(f);
    } else {
      if (!f.exists()) {
        System.err.println("\"" + f.getAbsolutePath() + "\" doesn't exist");
      } else {
        System.err.println("\"" + f.getAbsolutePath() + "\" is unknown type");
      }
      // A missing path counts as a failure.
      return false;
    }
  }

  private static boolean delete(File f) {
    try {
      // A link's own mode is not changed; setWritable would follow it to its target.
      if (!Files.isSymbolicLink(f.toPath())) {
        f.setWritable(true);
      }
      Files.delete(f.toPath());
      return true;
    } catch (IOException err) {
      System.err.println("Unable to delete \"" + f.getAbsolutePath() + "\": " + err);
      return false;
    }
  }
}
