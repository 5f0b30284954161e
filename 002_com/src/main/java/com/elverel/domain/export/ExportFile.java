/*
 * Reads and writes a zip archive bundling an SQL dump, CSV error lists, repository files,
 * file-storage, simple-object-storage and content-export items plus an XML manifest. The nested
 * Writer adds entries through an ExportFileZipBuilder, using names built by the outer class's
 * private helpers. Its close() must be called last, since it appends the manifest and then closes
 * the archive. On the reading side, each extract method opens a fresh ZipInputStream, walks the
 * entries in order and copies the matching ones to disk inside a target directory. The manifest is
 * parsed on first request and cached, and I/O and parse failures become runtime exceptions
 * carrying a ServerStatusInfo.
 */
package com.elverel.domain.export;

import com.elverel.domain.export.entity.ExportableType;
import com.elverel.domain.export.util.ExportFileZipBuilder;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.xml.SafeDocumentBuilderFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Wraps one archive path that is fixed at construction; the archive is reopened for every read, so
 * an instance holds no open stream between calls.
 */
public class ExportFile {
  private final Logger m_logger = LoggerFactory.getLogger(ExportFile.class);

  // the name of manifest file inside the zip file
  private final static String MANIFEST_FILE_NAME = "manifest.xml";

  // the name of the SQL file inside the zip file that contains the SQL dump
  private final static String SQL_FILE_NAME = "export.sql";

  // the name of the CSV file that contains the list of erroneous repository items
  private final static String REPO_ERROR_LIST_FILE_NAME = "repo_error_list.csv";

  // the name of the CSV file that contains the list of erroneous file storage items
  private final static String FILE_STORAGE_ERROR_LIST_FILE_NAME = "file_storage_error_list.csv";

  // the name of the CSV file that contains the list of erroneous simple object storage items
  private final static String SOS_ERROR_LIST_FILE_NAME = "simple_object_storage_error_list.csv";

  // the name of the CSV file that contains the list of erroneous content export objects
  private final static String CONTENT_EXPORT_ERROR_LIST_FILE_NAME = "content_export_error_list.csv";

  // current export format version
  private final static Integer EXPORT_FORMAT_VERSION = 1;

  // zip file item prefixes
  private final static String REPO_ITEM_PREFIX = "repoItem";

  /**
   * Entries starting with this prefix are copied by extractContentVersionFiles, which strips the
   * prefix from the output file name.
   */
  private final static String CONTENT_VERSION_ITEM_PREFIX = "contentVersion";

  /**
   * Serves both as the entry-name prefix for file-storage items and as the folder name returned by
   * getFileStorageFolder, so extracted entries, which keep their full names, land in that folder.
   */
  private final static String CONTENT_ITEM_PREFIX = "file-storage";

  private final static String SOS_ITEM_PREFIX = "simple-object-storage";

  private final static String CONTENT_EXPORT_ITEM_PREFIX = "content-export";

  private final static String SOS_VIRTUAL_PREFIX = "virtual";
  /**
   * Name-element path simple-object-storage/virtual; extractSosItems recreates a directory entry
   * only when the entry's path begins with these two elements.
   */
  private static final Path SOS_VIRTUAL_DIRECTORY = Paths.get(SOS_ITEM_PREFIX, SOS_VIRTUAL_PREFIX);

  // Content exports are stored in the following layout:
  // content-export/<contentType>/export.bin
  static final String CONTENT_EXPORT_ITEM_FILE_NAME = "export.bin";

  static final String VIRTUAL_ENTRY_DIRECTORY_NAME = "virtual";

  private final File m_file;

  /**
   * Cache for getManifest(); it stays null until the first successful read and is assigned only
   * while m_manifestLock is held.
   */
  private Manifest m_manifest = null;

  private final Object m_manifestLock = new Object();

  public ExportFile(File file) {
    m_file = file;
  }

  /**
   * Concatenates the prefix and the file's bare name with no separator, so a.sql becomes
   * repoItema.sql; getItemOutputFileName reverses this by dropping the prefix's length.
   */
  private String getRepositoryItemName(File file) {
    return String.format("%s%s", REPO_ITEM_PREFIX, file.getName());
  }

  /**
   * Builds file-storage\<resourceType>\<fileName> with backslash separators; the Writer passes a
   * resource id as fileName.
   */
  private String getContentVersionItemName(String fileName, String resourceType) {
    return String.format("%s\\%s\\%s", CONTENT_ITEM_PREFIX, resourceType,
        fileName);
  }

  /**
   * For a directory item the name gains a virtual level, so type t and id 7 give
   * simple-object-storage\virtual\t\7 instead of simple-object-storage\t\7.
   */
  private String getSosItemName(String resourceType, String resourceId, boolean isDir) {
    //if this is a virtual file we need to include either a file or folder
    if (isDir) {
      return String.format("%s\\%s\\%s\\%s", SOS_ITEM_PREFIX, SOS_VIRTUAL_PREFIX, resourceType, resourceId);
    }

    return String.format("%s\\%s\\%s", SOS_ITEM_PREFIX, resourceType,
          resourceId);
  }

  /**
   * The file name is fixed, so each resource type maps to exactly one entry,
   * content-export\<resourceType>\export.bin.
   */
  private String getContentExportItemName(String resourceType) {
    return String.format("%s\\%s\\%s", CONTENT_EXPORT_ITEM_PREFIX, resourceType, CONTENT_EXPORT_ITEM_FILE_NAME);
  }

  /**
   * A plain string-prefix test, so a prefix also matches any longer name such as repoItemX.
   */
  private boolean isMatchingFileName(String zipEntryName, String matchingPrefix) {
    return zipEntryName.startsWith(matchingPrefix);
  }

  /**
   * Path.startsWith compares whole name elements rather than characters, so a first element
   * virtualX would not match virtual.
   */
  private boolean isMatchingDirectory(Path parentPath, Path desiredPath) {
    return parentPath.startsWith(desiredPath);
  }

  /**
   * Assumes zipItemName begins with itemPrefix; the only caller passes names already accepted by
   * isMatchingFileName.
   */
  private String getItemOutputFileName(String zipItemName, String itemPrefix) {
    return zipItemName.substring(itemPrefix.length());
  }

  /**
   * Resolves relativeName under outputDirectory and compares canonical paths, so names that climb
   * out through .. or symlinks are rejected. For example, directory /work with ../etc/x
   * canonicalizes to /etc/x, which fails the element-wise startsWith and throws IOException. The
   * File returned is the non-canonical one.
   */
  private File resolveOutputFile(File outputDirectory, String relativeName) throws IOException {
    File output = new File(outputDirectory, relativeName);
    Path base = outputDirectory.getCanonicalFile().toPath();
    if (!output.getCanonicalFile().toPath().startsWith(base)) {
      throw new IOException(String.format("zip entry %s resolves outside of the directory %s",
          relativeName, outputDirectory.getAbsolutePath()));
    }
    return output;
  }

  /**
   * These three folders match where the extract methods place entries, because those methods keep
   * the full entry name, prefix included.
   */
  public static File getFileStorageFolder(File exportWorkDir) {
    return new File(exportWorkDir, CONTENT_ITEM_PREFIX);
  }

  public static File getSosFolder(File exportWorkDir) {
    return new File(exportWorkDir, SOS_ITEM_PREFIX);
  }

  public static File getContentExportFolder(File exportWorkDir) {
    return new File(exportWorkDir, CONTENT_EXPORT_ITEM_PREFIX);
  }

  public File getFile() {
    return m_file;
  }

  /**
   * Opens the archive, scans forward to the manifest entry and reads only that entry's bytes,
   * since ZipInputStream reports end of stream at the end of the current entry. If the entry is
   * missing, findEntry's runtime exception passes through; only IOExceptions are wrapped here.
   */
  public Manifest getManifest() {
    // the manifest is read lazily, once, under the lock
    synchronized (m_manifestLock) {
      if (m_manifest == null) {
        ZipInputStream zin = null;
        try {
          zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(
              m_file)));
          findEntry(MANIFEST_FILE_NAME, zin);
          String serializedManifest = IOUtils.toString(zin,
              StandardCharsets.UTF_8);
          m_manifest = Manifest.deserialize(serializedManifest);
        } catch (IOException e) {
          String message = String.format(
              "caught exception while reading the zip file %s",
              m_file.getAbsolutePath());
          throw new TableauRuntimeException(
              message,
              new ServerStatusInfo(new TableauErrorCode(-712830588),
                  TableauErrorSource.NeedsClassification,
                  TableauStatusCode.UNKNOWN), e);
        } finally {
          // Runs on every path, so the stream is closed even when findEntry or parsing throws.
          IOUtils.closeQuietly(zin);
        }
      }
    }
    return m_manifest;
  }

  /**
   * Overwrites outputFile with the SQL dump entry and throws if the archive has no export.sql
   * entry.
   */
  public void extractSqlDump(File outputFile) {
    extractFile(SQL_FILE_NAME, outputFile);
  }

  /**
   * Any RuntimeException, including the not-found one from findEntry, is logged at debug level and
   * swallowed. The caller gets no signal, and outputFile may be left absent after extractFile has
   * deleted it.
   */
  public void extractFailedRepoItems(File outputFile) {
    try {
      extractFile(REPO_ERROR_LIST_FILE_NAME, outputFile);
    } catch (RuntimeException e) {
      // This may occur in case the exported file was generated by an older release of Tableau Server. In that case
      // the error list won't exist, and it is OK to ignore the exception.
      m_logger.debug("Unable to extract repo error list file. Export file probably from an old release.");
    }
  }

  /**
   * Deletes an existing regular file first and fails if that deletion fails, then positions the
   * stream on the named entry and copies it. findEntry's not-found exception is not an
   * IOException, so it passes out of this method unwrapped.
   */
  private void extractFile(String fileName, File outputFile) {
    if (outputFile.isFile()) {
      if (!outputFile.delete()) {
        throw new TableauRuntimeException(String.format(
            "couldn't delete the file %s", outputFile.getAbsolutePath()),
            new ServerStatusInfo(new TableauErrorCode(-941681479),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN));
      }
    }

    ZipInputStream zin = null;
    try {
      zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(
          m_file)));
      findEntry(fileName, zin);

      writeToFile(zin, outputFile);
    } catch (IOException e) {
      throw new TableauRuntimeException(String.format(
          "caught exception while reading the zip file %s",
          m_file.getAbsolutePath()),
          new ServerStatusInfo(new TableauErrorCode(-96654253),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN), e);
    } finally {
      IOUtils.closeQuietly(zin);
    }
  }

  public void extractRepoFiles(File outputDirectory) {
    extractFilesFromZip(outputDirectory, REPO_ITEM_PREFIX, "repository");
  }

  public void extractContentVersionFiles(File outputDirectory) {
    extractFilesFromZip(outputDirectory, CONTENT_VERSION_ITEM_PREFIX, "content version");
  }

  /**
   * Unlike the other extract methods, this one strips itemPrefix from each entry name and creates
   * no parent folders, so repoItema.sql is written as outputDirectory/a.sql. A stripped name
   * containing subfolders fails unless those folders already exist. Directory entries are skipped.
   */
  private void extractFilesFromZip(File outputDirectory, String itemPrefix, String fileTypeDescription) {
    m_logger.info("Extract all " + fileTypeDescription + " files to " + outputDirectory.getAbsolutePath());

    // Checked before the archive is opened, so a bad directory throws IllegalArgumentException
    // rather than the wrapped I/O exception.
    if (!outputDirectory.isDirectory()) {
      throw new IllegalArgumentException(String.format("not a valid directory: %s",
          outputDirectory.getAbsolutePath()));
    }

    ZipInputStream zin = null;
    try {
      zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(
          m_file)));
      // Entries are read strictly in archive order; writeToFile consumes only the current entry,
      // leaving the stream ready for getNextEntry.
      for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
        String entryName = entry.getName();
        if (isMatchingFileName(entryName, itemPrefix) && !entry.isDirectory()) {
          m_logger.info("Adding " + fileTypeDescription + " file " + entryName + " to directory "
              + outputDirectory.getAbsolutePath());
          File outputFile = resolveOutputFile(outputDirectory, getItemOutputFileName(
              entryName, itemPrefix));
          writeToFile(zin, outputFile);
        }
      }
    } catch (IOException e) {
      throw new TableauRuntimeException(String.format(
          "caught exception while reading the zip file %s",
          m_file.getAbsolutePath()),
          new ServerStatusInfo(new TableauErrorCode(-772778101),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN), e);
    } finally {
      IOUtils.closeQuietly(zin);
    }
  }

  /**
   * Keeps each entry's full name, prefix included, and creates missing parent folders, so entries
   * end up under outputDirectory/file-storage.
   */
  public void extractFileStorageFiles(File outputDirectory) {
    m_logger.info("Extract all file storage files to " + outputDirectory.getAbsolutePath());

    if (!outputDirectory.isDirectory()) {
      throw new IllegalArgumentException(String.format("not a valid directory: %s",
          outputDirectory.getAbsolutePath()));
    }

    ZipInputStream zin = null;
    try {
      zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(
          m_file)));
      for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
        String entryName = entry.getName();
        if (isMatchingFileName(entryName, CONTENT_ITEM_PREFIX) && !entry.isDirectory()) {
          m_logger.info("Adding file storage file " + entryName + " to directory "
              + outputDirectory.getAbsolutePath());
          File output = resolveOutputFile(outputDirectory, entryName);
          //we need to make sure we recreate the full directories that may not already exist
          output.getParentFile().mkdirs();
          writeToFile(zin, output);
        }
      }
    } catch (IOException e) {
      throw new TableauRuntimeException(String.format(
          "caught exception while reading the zip file %s",
          m_file.getAbsolutePath()),
          new ServerStatusInfo(new TableauErrorCode(196787277),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN), e);
    } finally {
      IOUtils.closeQuietly(zin);
    }
  }

  /**
   * Writes files the same way as extractFileStorageFiles, but also recreates directory entries,
   * and only those under simple-object-storage/virtual; other directory entries are skipped.
   * Directory names still go through resolveOutputFile, so they get the same containment check.
   */
  public void extractSosItems(File outputDirectory) {
    m_logger.info("Extract all Simple Object Storage items to " + outputDirectory.getAbsolutePath());

    if (!outputDirectory.isDirectory()) {
      throw new IllegalArgumentException(String.format("not a valid directory: %s",
          outputDirectory.getAbsolutePath()));
    }

    ZipInputStream zin = null;
    try {
      zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(
          m_file)));
      for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
        String entryName = entry.getName();
        if (isMatchingFileName(entryName, SOS_ITEM_PREFIX)) {
          if (entry.isDirectory()) {
            if (isMatchingDirectory(Paths.get(entryName), SOS_VIRTUAL_DIRECTORY)) {
              m_logger.info("Creating Simple Object Storage directory {} in directory {}", entryName, outputDirectory.getAbsolutePath());
              Files.createDirectories(resolveOutputFile(outputDirectory, entryName).toPath());
            }
          } else { //this is a file
            m_logger.info(
                "Adding Simple Object Storage item " + entryName + " to directory " + outputDirectory.getAbsolutePath());
            File outputFile = resolveOutputFile(outputDirectory, entryName);
            outputFile.getParentFile().mkdirs();
            writeToFile(zin, outputFile);
          }
        }
      }
    } catch (IOException e) {
      throw new TableauRuntimeException(String.format(
          "caught exception while reading the zip file %s",
          m_file.getAbsolutePath()),
          new ServerStatusInfo(new TableauErrorCode(-177028528),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN), e);
    } finally {
      IOUtils.closeQuietly(zin);
    }
  }

  /**
   * Mirrors extractFileStorageFiles for entries prefixed content-export, producing the
   * content-export/<contentType>/export.bin layout under outputDirectory and creating parent
   * folders as needed.
   */
  public void extractContentExportItems(File outputDirectory) {
    m_logger.info(
        "Extract all Content Export items to " + outputDirectory
            .getAbsolutePath());

    if (!outputDirectory.isDirectory()) {
      throw new IllegalArgumentException(
          String.format("not a valid directory: %s",
              outputDirectory.getAbsolutePath()));
    }

    ZipInputStream zin = null;
    try {
      zin = new ZipInputStream(
          new BufferedInputStream(new FileInputStream(m_file)));
      for (ZipEntry entry = zin.getNextEntry();
          entry != null; entry = zin.getNextEntry()) {
        String entryName = entry.getName();
        if (!entry.isDirectory() && isMatchingFileName(entryName, CONTENT_EXPORT_ITEM_PREFIX)) {
          m_logger.info("Adding Content Export item '{}' to directory '{}'",
              entryName, outputDirectory.getAbsolutePath());
          File output = resolveOutputFile(outputDirectory, entryName);
          //we need to make sure we recreate the full directories that may not already exist
          output.getParentFile().mkdirs();
          writeToFile(zin, output);
        }
      }
    } catch (IOException e) {
      throw new TableauRuntimeException(String.format(
          "caught exception while reading the zip file %s",
          m_file.getAbsolutePath()),
          new ServerStatusInfo(new TableauErrorCode(1918688870),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN), e);
    } finally {
      IOUtils.closeQuietly(zin);
    }
  }

  /**
   * Advances the caller's stream until an entry name equals fileName exactly; on success the
   * stream sits at the start of that entry's data. Running out of entries throws a runtime
   * exception instead of returning null.
   */
  private ZipEntry findEntry(String fileName, ZipInputStream zin)
      throws IOException {
    for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin
        .getNextEntry()) {
      if (fileName.equals(entry.getName())) {
        return entry;
      }
    }

    throw new TableauRuntimeException(
        String.format(
            "didn't find the %s file in this export file %s",
            fileName, m_file.getAbsolutePath()),
        new ServerStatusInfo(new TableauErrorCode(78594282),
            TableauErrorSource.NeedsClassification,
            TableauStatusCode.UNKNOWN));
  }

  /**
   * Copies until the input reports end of stream, which for a ZipInputStream is the end of the
   * current entry. Only the output is closed, and the input is left open for the caller.
   */
  private void writeToFile(InputStream in, File outputFile)
      throws IOException {
    OutputStream out = null;
    try {
      out = new FileOutputStream(outputFile);
      IOUtils.copyLarge(in, out);
      out.flush();
    } finally {
      IOUtils.closeQuietly(out);
    }
  }

  /**
   * Builds a new archive. Each add method writes immediately through the builder. close() must be
   * called once after all adds, because it writes the manifest, including the schema from
   * setSQLDump, and then closes the builder.
   */
  public static class Writer {
    private ExportFileZipBuilder m_zipBuilder;

    private final ExportFile m_exportFile;

    /**
     * Stays null unless setSQLDump runs before close(); it is copied into the manifest's
     * exportSchema attribute.
     */
    private String m_exportSchema;

    private final ExportableType.ExportableTypeName m_exportType;

    private final String m_exportableName;

    private final String m_sourceSystem;

    public Writer(File exportFile, ExportableType.ExportableTypeName exportType,
        String exportableName, String sourceSystem) {
      m_exportType = exportType;
      m_exportableName = exportableName;
      m_sourceSystem = sourceSystem;

      try {
        m_zipBuilder = new ExportFileZipBuilder(exportFile.toPath(), true);
      } catch (IOException e) {
        throw new TableauRuntimeException(String.format(
            "caught exception '%s' while creating a zip file %s",
            e.getMessage(), exportFile.getAbsolutePath()),
            new ServerStatusInfo(new TableauErrorCode(1728471680),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN), e);
      }

      // Used only to reach the outer class's private item-name helpers; the Writer shown never
      // reads through it.
      m_exportFile = new ExportFile(exportFile);
    }

    public void setSQLDump(String exportSchema, File sqlDump) {
      m_exportSchema = exportSchema;
      addFileToZip(SQL_FILE_NAME, sqlDump);
    }

    public void setRepoErrorList(File errorList) {
      addFileToZip(REPO_ERROR_LIST_FILE_NAME, errorList);
    }

    public void setFileStorageErrorList(File errorList) {
      addFileToZip(FILE_STORAGE_ERROR_LIST_FILE_NAME, errorList);
    }

    public void setSosErrorList(File errorList) {
      addFileToZip(SOS_ERROR_LIST_FILE_NAME, errorList);
    }

    /**
     * The entry name comes from repoFile's bare name only, so /x/a.sql becomes repoItema.sql.
     */
    public void addRepoFile(Long siteId, File repoFile) {
      String itemName = m_exportFile
          .getRepositoryItemName(repoFile);
      addFileToZip(itemName, repoFile);
    }

    /**
     * resourceId becomes the last name segment, so id 42 and type t give file-storage\t\42.
     */
    public void addFileStorageFile(String resourceId, String resourceType,
        File file) {
      String itemName = m_exportFile.getContentVersionItemName(
          resourceId, resourceType);
      addFileToZip(itemName, file);
    }

    /**
     * Every call for a given resourceType targets content-export\<resourceType>\export.bin, so
     * there is one stream per resource type.
     */
    public void addContentExportItem(String resourceType, InputStream streamToStore) {
      String itemName = m_exportFile.getContentExportItemName(resourceType);
      writeStreamToZip(Paths.get(itemName), streamToStore);
    }

    /**
     * Sets an error list file describing the content objects that couldn't be exported.
     *
     * @param errorList A CSV formatted list of the content objects that failed
     */
    public void setContentExportErrorList(File errorList) {
      addFileToZip(CONTENT_EXPORT_ERROR_LIST_FILE_NAME, errorList);
    }

    /**
     * isDir picks the naming (with or without the virtual level), while sosFile's actual kind
     * picks how content is added. The two are independent, so a directory passed with isDir false
     * is still expanded, just without the virtual level.
     */
    public void addSosItem(String sosType, String itemName, File sosFile, boolean isDir) {
      if (sosFile == null || !sosFile.exists()) {
        throw new IllegalArgumentException("File argument is either null or the file does not exist");
      }

      String zipName = m_exportFile.getSosItemName(sosType, itemName, isDir);
      //if we're a file just add it directly
      if (sosFile.isFile()) {
        addFileToZip(zipName, sosFile);
      } else if (sosFile.isDirectory()) {
        //we need to recursively add all files for this directory to the zip file
        addDirectoryToZip(zipName, sosFile);
      } else {
        throw new IllegalArgumentException("sos item is neither a file nor a directory: " + sosFile.getAbsolutePath());
      }
    }

    /**
     * The nested try makes m_zipBuilder.close() run even when writing the manifest fails; an
     * IOException from either step becomes a runtime exception.
     */
    public void close() {
      try {
        try {
          createManifestFile();
        } finally {
          m_zipBuilder.close();
        }
      } catch (IOException e) {
        throw new TableauRuntimeException(
            String.format(
                "caught IOException while closing the zip file builder: %s",
                e.getMessage()),
            new ServerStatusInfo(new TableauErrorCode(202034820),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN), e);
      }
    }

    /**
     * The creation time is taken at close rather than at construction, and the manifest becomes
     * the last entry, added from its UTF-8 serialized string.
     */
    private void createManifestFile() throws IOException {
      Date dateCreated = new Date();
      Manifest manifest = new Manifest(EXPORT_FORMAT_VERSION,
          m_exportType, m_exportableName, m_exportSchema, m_sourceSystem,
          dateCreated);
      m_zipBuilder.addFile(
          IOUtils.toInputStream(manifest.serialize(), "UTF-8"),
          Paths.get(MANIFEST_FILE_NAME));
    }

    /**
     * The entry name is passed as a Path built from itemName; any IOException becomes a runtime
     * exception naming the source file, the archive and the entry.
     */
    private void addFileToZip(String itemName, File file) {
      try {
        m_zipBuilder.addFile(file.toPath(), Paths.get(itemName));
      } catch (IOException e) {
        throw new TableauRuntimeException(String.format(
            "caught exception while adding file %s to zip %s with name %s",
            file.getAbsolutePath(),
            m_zipBuilder.getPath().toAbsolutePath().toString(),
            itemName),
            new ServerStatusInfo(new TableauErrorCode(1309764614),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN));
      }
    }

    private void createDirectoryInZip(String sosName) {
      try {
        m_zipBuilder.createDirectory(Paths.get(sosName));
      } catch (IOException e) {
        throw new TableauRuntimeException(String.format(
            "caught exception while creating directory %s in zip %s",
            sosName,
            m_zipBuilder.getPath().toAbsolutePath().toString()),
            new ServerStatusInfo(new TableauErrorCode(-1151099670),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN));
      }
    }

    /**
     * FileUtils.listFiles with null extensions and recursion returns every regular file below
     * sourceDirectory but no folders, so empty subfolders get no entry. Each file is added under
     * sosName joined with its path relative to sourceDirectory, so a/b.txt inside the directory
     * becomes sosName joined with a/b.txt.
     */
    private void addDirectoryToZip(String sosName, File sourceDirectory) {
      //first create a directory in the zip with the desired item name of the directory we're adding
      createDirectoryInZip(sosName);

      //add everything recursively
      Collection<File> filesToAdd = FileUtils.listFiles(sourceDirectory, null, true);
      // Both paths are made absolute before relativize, because relativize needs paths of the same
      // kind.
      Path dirPath = sourceDirectory.getAbsoluteFile().toPath();
      for (File fileToAdd : filesToAdd) {
        Path fileToAddPath = fileToAdd.getAbsoluteFile().toPath();
        String fileRelativePath = dirPath.relativize(fileToAddPath).toString();
        String zipItemPath = Paths.get(sosName, fileRelativePath).toString();

        addFileToZip(zipItemPath, fileToAdd);
      }
    }

    /**
     * Uses the same builder as addFileToZip; only the source differs, an InputStream instead of a
     * file.
     */
    private void writeStreamToZip(Path itemName, InputStream in) {
      try {
        m_zipBuilder.addFile(in, itemName);
      } catch (IOException e) {
        String msg = String.format(
            "caught exception while writing InputStream %s to zip %s with path %s",
            itemName.getFileName().toString(),
            m_zipBuilder.getPath().toAbsolutePath().toString(), itemName);
        throw new TableauRuntimeException(msg,
            new ServerStatusInfo(new TableauErrorCode(-1098194636),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN));
      }
    }
  }

  /**
   * Immutable holder of the export metadata, written as the attributes of a single exportManifest
   * XML element and read back from that form.
   */
  public static class Manifest {
    private static final String SOURCE_HOST = "sourceSystem";

    private static final String CREATION_TIME = "creationTime";

    private static final String EXPORTABLE_NAME = "exportableName";

    private static final String EXPORT_TYPE = "exportType";

    private static final String EXPORT_SCHEMA = "exportSchema";

    private static final String FORMAT_VERSION = "formatVersion";

    private static final String EXPORT_MANIFEST_ELEMENT = "exportManifest";

    /**
     * SimpleDateFormat is not thread-safe and this instance is shared by all manifests, hence the
     * synchronized blocks around format and parse.
     */
    private static final SimpleDateFormat TIMESTAMP_FORMAT =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private final Integer m_exportFormatVersion;

    private final ExportableType.ExportableTypeName m_exportableTypeName;

    private final String m_exportableName;

    private final String m_sourceHost;

    private final Date m_creationTime;

    private final String m_exportSchema;

    public Manifest(Integer exportFormatVersion,
        ExportableType.ExportableTypeName exportableTypeName,
        String exportableName, String exportSchema, String sourceHost,
        Date creationTime) {
      m_exportFormatVersion = exportFormatVersion;
      m_exportableTypeName = exportableTypeName;
      m_exportableName = exportableName;
      m_exportSchema = exportSchema;
      m_sourceHost = sourceHost;
      m_creationTime = creationTime;
    }

    public Integer getExportFormatVersion() {
      return m_exportFormatVersion;
    }

    public ExportableType.ExportableTypeName getExportableTypeName() {
      return m_exportableTypeName;
    }

    public String getExportableName() {
      return m_exportableName;
    }

    public String getSourceHost() {
      return m_sourceHost;
    }

    public Date getCreationTime() {
      return m_creationTime;
    }

    public String getExportSchema() {
      return m_exportSchema;
    }

    /**
     * Writes one empty exportManifest element with six attributes in a fixed order. The version
     * and type go through toString and getName, so a null version or type throws, and that
     * exception is wrapped below.
     */
    private String serialize() {
      try {
        StringWriter out = new StringWriter();
        XMLStreamWriter manifestWriter = XMLOutputFactory.newInstance()
            .createXMLStreamWriter(out);
        manifestWriter.writeStartDocument();
        manifestWriter.writeStartElement(EXPORT_MANIFEST_ELEMENT);
        manifestWriter.writeAttribute(FORMAT_VERSION, m_exportFormatVersion
            .toString());
        manifestWriter.writeAttribute(EXPORT_TYPE, m_exportableTypeName.getName());
        manifestWriter.writeAttribute(EXPORTABLE_NAME, m_exportableName);
        manifestWriter.writeAttribute(EXPORT_SCHEMA, m_exportSchema);
        synchronized (TIMESTAMP_FORMAT) {
          manifestWriter.writeAttribute(CREATION_TIME, TIMESTAMP_FORMAT.format(
              m_creationTime));
        }
        manifestWriter.writeAttribute(SOURCE_HOST, m_sourceHost);
        manifestWriter.writeEndElement();
        manifestWriter.writeEndDocument();
        manifestWriter.close();

        return out.toString();
      } catch (Exception e) {
        throw new TableauRuntimeException(
            "caught exception while serializing the manifest",
            new ServerStatusInfo(new TableauErrorCode(270234464),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN), e);
      }
    }

    /**
     * Parses with a builder from SafeDocumentBuilderFactory and reads each attribute by name. A
     * missing attribute makes getNamedItem return null, and the following getNodeValue then
     * throws. That, a non-numeric version or a bad timestamp is caught by the broad catch and
     * rethrown as a runtime exception.
     */
    private static Manifest deserialize(String serializedManifest) {
      try {
        DocumentBuilder builder = SafeDocumentBuilderFactory.newDocumentBuilder();
        Document doc = builder.parse(new InputSource(new StringReader(
            serializedManifest)));
        Element root = doc.getDocumentElement();
        Node manifestNode;
        // serialize produces an exportManifest root with no children, so the else branch uses the
        // root itself. If the root has children, the first descendant named exportManifest is used
        // instead; a null from item(0) fails on getAttributes.
        if (root.hasChildNodes()) {
          manifestNode = root.getElementsByTagName(EXPORT_MANIFEST_ELEMENT)
              .item(0);
        } else {
          manifestNode = root;
        }

        NamedNodeMap attrMap = manifestNode.getAttributes();

        // read version
        Node pv = attrMap.getNamedItem(FORMAT_VERSION);
        Integer version = Integer.valueOf(pv.getNodeValue());

        // read export type
        Node etn = attrMap.getNamedItem(EXPORT_TYPE);
        String exportType = etn.getNodeValue();
        ExportableType.ExportableTypeName exportableTypeName =
            ExportableType.getExportableTypeName(exportType);

        // read exportable name
        Node en = attrMap.getNamedItem(EXPORTABLE_NAME);
        String exportableName = en.getNodeValue();

        // read export schema
        Node es = attrMap.getNamedItem(EXPORT_SCHEMA);
        String exportSchema = es.getNodeValue();

        // read creation time
        Node ctn = attrMap.getNamedItem(CREATION_TIME);
        String creationTimeString = ctn.getNodeValue();
        Date creationTime;
        synchronized (TIMESTAMP_FORMAT) {
          // Uses the same pattern as serialize, which includes milliseconds and zone offset, so
          // written timestamps parse back to the same instant.
          creationTime = TIMESTAMP_FORMAT.parse(creationTimeString);
        }

        // read source host name
        Node shn = attrMap.getNamedItem(SOURCE_HOST);
        String sourceHost = shn.getNodeValue();

        return new Manifest(version, exportableTypeName, exportableName,
            exportSchema, sourceHost, creationTime);
      } catch (Exception e) {
        throw new TableauRuntimeException(
            "caught exception while serializing the manifest",
            new ServerStatusInfo(new TableauErrorCode(-772320764),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN), e);
      }
    }
  }
}
