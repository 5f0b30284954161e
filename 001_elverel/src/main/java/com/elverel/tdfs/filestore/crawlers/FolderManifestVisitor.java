/*
 * Used as a file visitor, it records each regular file it is shown, skipping other file kinds,
 * into a list that getVisitedList returns itself rather than a copy.
 */
package com.elverel.tdfs.filestore.crawlers;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files of a folder by their paths relative to it, with '/' separators.
 */
public class FolderManifestVisitor extends SimpleFileVisitor<Path> {
  private final Path m_folder;
  private final List<String> m_visited = new ArrayList<>();

  public FolderManifestVisitor(String folderPath) {
    m_folder = Paths.get(folderPath);
  }

  @Override
  public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
    if (attrs.isRegularFile()) {
      m_visited.add(m_folder.relativize(file).toString().replace('\\', '/'));
    }
    return FileVisitResult.CONTINUE;
  }

  public List<String> getVisitedList() {
    return m_visited;
  }
}
