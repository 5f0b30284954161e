package com.elverel.domain.content.editor;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Function;

/**
 * A Function from/to {@link File}.
 *
 * Represents an edit to be performed on a file.
 */
@FunctionalInterface
public interface IFileEdit extends Function<File, File> {

  /**
   * Merge this edit with another edit, returning a single new edit that performs both edits.
   */
  default IFileEdit merge(IFileEdit fileEdit) {
    // The argument edit runs first and this edit runs on its output. So a.merge(b) applies b, then
    // a.
    return (File file) -> {
      File intermediate = fileEdit.apply(file);
      File result = this.apply(intermediate);
      if (!intermediate.equals(file) && !intermediate.equals(result)) {
        intermediate.delete();
      }
      return result;
    };
  }

  /**
   * @return A do-nothing no-op edit.
   */
  static IFileEdit noOp() {
    // Returns the same File without creating a temp file. Merging with it leaves the other edit's
    // effect unchanged.
    return (file) -> file;
  }

  /**
   * Create an empty temp file to use as the return value for edit methods.  An {@link IOException} is rethrown
   * as an {@link UncheckedIOException}.
   */
  static File createTempFile() {
    try {
      // Each call creates a new file in the default temp directory.
      File tempFile = File.createTempFile("FileEdit", ".tmp");
      return tempFile;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
