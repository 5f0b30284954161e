/*
 * Splits an uploaded datasource into its tds document and the rest of the archive, stores the two
 * parts separately, and later rebuilds one archive from them. Publishing goes through
 * saveSeparatedTdsxAndTdsXmlFile, which calls separateDatasourceFile, sends the tds part to the
 * TDS service client and stores the remainder through the "separated_datasource" registry access;
 * both IDs end up in the returned params. Reading back goes through
 * constructRepositoryFileFromSeparated, which needs the datasource's tds LUID, separated data ID
 * and site, and writes the tds entry followed by every entry of the stored archive.
 * hasSeparatedRepositoryFileToRead decides whether that read path applies.
 */
package com.elverel.domain.publishing.separateddatasource;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.tdsservice.TdsServiceClientService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.utils.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.ProviderNotFoundException;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SeparatedDatasourcePublishingService implements ISeparatedDatasourcePublishingService
{
    private final static Logger LOGGER = LoggerFactory.getLogger(SeparatedDatasourcePublishingService.class);
    private final TdsServiceClientService m_tdsServiceClientService;
    private final IRegistry m_registry;
    private final IFeatureActivationService m_featureActivationService;
    private final IAppConfig m_appConfig;
    private final ISiteService m_siteService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    public SeparatedDatasourcePublishingService(final TdsServiceClientService tdsServiceClientService,
                                                final IRegistry registry,
                                                final IAppConfig appConfig,
                                                final IFeatureActivationService featureActivationService,
                                                final ISiteService siteService,
                                                final ISingleSiteQueryHandler singleSiteQueryHandler)
    {
        m_tdsServiceClientService = tdsServiceClientService;
        m_registry = registry;
        m_appConfig = appConfig;
        m_featureActivationService = featureActivationService;
        m_siteService = siteService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    /**
     * Splits the file, uploads the tds part under the site's LUID, and stores the remaining
     * archive inside a single-site query for siteId when the tds part is a different File object
     * from the input. The finally block deletes both temp parts whether or not the uploads
     * succeed, so the returned params carry only IDs and never files.
     */
    public SeparatedDatasourcePublishingParams saveSeparatedTdsxAndTdsXmlFile(final int siteId, final File datasourceFile) throws Exception
    {
        final SeparatedDatasourcePublishingParams params  = new SeparatedDatasourcePublishingParams();

        final DatasourceSeparatedFileParts datasourceParts = separateDatasourceFile(datasourceFile);

        try
        {
            final String siteLuid = getSiteLuidFromDatasource(siteId);
            File tdsFile = datasourceParts.getTdsFile();
            params.setTdsLuid(m_tdsServiceClientService.putTdsToTdsService(siteLuid, tdsFile));

            // This is a reference comparison, not a comparison of paths.
            if (tdsFile != datasourceFile)
            {
                params.setSeparatedDataId(
                    m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(siteId, siteLuid,
                        () -> saveSeparatedTdsx(datasourceParts.getSeparatedDatasourceFile())));
            }
            return params;
        }
        finally
        {
            com.elverel.utils.file.FileUtil.deleteAndLogFailure(datasourceParts.getSeparatedDatasourceFile());
            com.elverel.utils.file.FileUtil.deleteAndLogFailure(datasourceParts.getTdsFile());
        }
    }

    @Override
    public boolean hasSeparatedRepositoryFileToRead(final IDatasource datasource)
    {
        // Short-circuit order: the per-site feature flag is checked first, then the global
        // registry flag. The datasource itself is inspected only when both flags are on.
        return m_featureActivationService.isFeatureActive("TDSReadFromTDSService",
                datasource.getSiteId()) &&
                m_registry.isEnabled("separated_datasource") &&
                ISeparatedDatasourcePublishingService.hasSeparatedRepositoryFile(datasource);
    }

    // Constructs a repository item temp file from a published datasource.
    public File constructRepositoryFileFromSeparated(final IDatasource datasource) throws IOException
    {
        // The caller owns the temp file on success. Any failure, checked or unchecked, deletes it
        // before rethrowing, so no partial file is left behind.
        final File repositoryFile = File.createTempFile("repoItem", ".tmp");
        try
        {
            constructRepositoryFileFromSeparated(datasource, repositoryFile);
            return repositoryFile;
        }
        catch (Throwable t)
        {
            FileUtil.deleteAndLogFailure(repositoryFile);
            throw t;
        }
    }

    private String getSiteLuidFromDatasource(final int siteId)
    {
        return m_siteService.getSite(siteId).getLuid();
    }

    /**
     * Merges the two stored parts into destFile as one zip archive, truncating any existing
     * content. All four inputs are checked before any stream opens, so a datasource without a
     * separated ID or tds LUID fails here with a NullPointerException rather than inside the
     * service calls.
     */
    public void constructRepositoryFileFromSeparated(final IDatasource datasource, final File destFile) throws IOException
    {
        final String separatedSosId = datasource.getSeparatedDataId();
        final IAccess separatedAccess = m_registry.getAccess("separated_datasource");
        final String tdsFileLuid = datasource.getTdsLuid();
        final String siteLuid = getSiteLuidFromDatasource(datasource.getSiteId());

        Preconditions.checkNotNull(separatedSosId);
        Preconditions.checkNotNull(separatedAccess);
        Preconditions.checkNotNull(tdsFileLuid);
        Preconditions.checkNotNull(siteLuid);

        try (InputStream tdsFileStream = m_tdsServiceClientService.getTdsFileInputStream(siteLuid, tdsFileLuid);
             ZipFile separatedTdsxZip = new ZipFile(m_singleSiteQueryHandler.makeSingleSiteQuery(datasource.getSiteId(), siteLuid, () -> separatedAccess.getFile(separatedSosId)));
             ZipOutputStream outputZip = new ZipOutputStream(new FileOutputStream(destFile)))
        {
            // Level 1 is the fastest setting in the Deflater's 0 to 9 range and favours speed over
            // size.
            outputZip.setLevel(1);

            // Replaces each of ? " \ / < > * | : with an underscore. For example, a hidden name
            // "Sales:Q1/East" becomes the entry "Sales_Q1_East.tds".
            String hiddenNameClean = datasource.getHiddenName().replaceAll("([?\"\\\\/<>*|:])", "_");
            String tdsStreamName = hiddenNameClean + ".tds";

            ZipEntry tdsFileZipEntry = new ZipEntry(tdsStreamName);
            outputZip.putNextEntry(tdsFileZipEntry);
            ByteStreams.copy(tdsFileStream, outputZip);
            outputZip.closeEntry();

            // Copies each stored entry into a fresh ZipEntry that carries only the name, so the
            // output stream works out sizes and compression itself. These entries all follow the
            // tds entry written above. IOException is wrapped because forEach cannot throw checked
            // exceptions.
            separatedTdsxZip.stream().forEach(zipEntry -> {
                try
                {
                    ZipEntry zipEntryLocation = new ZipEntry(zipEntry.getName());
                    outputZip.putNextEntry(zipEntryLocation);
                    ByteStreams.copy(separatedTdsxZip.getInputStream(zipEntry), outputZip);
                    outputZip.closeEntry();
                }
                catch (IOException ex)
                {
                    throw new UncheckedIOException(ex);
                }
            });
        } catch (Exception e)
        {
            // Logs both plain IOException and the UncheckedIOException from the entry copy with
            // the tds LUID, then rethrows them unchanged.
            LOGGER.error("Error putting tds file with LUID {} from the TDS Service into tdsx", tdsFileLuid, e);
            throw e;
        }
    }

    /**
     * Returns null when no "separated_datasource" access is registered, which leaves the params'
     * separated ID null. Otherwise returns the ID that the access assigns to the stored file.
     */
    private String saveSeparatedTdsx(final File separatedTdsx)
    {
        final IAccess separatedAccess = m_registry.getAccess("separated_datasource");
        if (separatedAccess == null)
        {
            return null;
        }

        // Save the separated tdsx.
        final String separatedDataId = separatedAccess.putFile(separatedTdsx);

        LOGGER.info("Saved separated datasource to SOS: {}", separatedDataId);

        return separatedDataId;
    }

    // Open a copy of the given tdsx as a ZipFileSystem so we can walk through the files it contains.  Find the internal tds file, copy it out and remove it from the copy.
    // Returns the parts of the datasource - the tds file and the separated tdsx file.
    // Caller is responsible for cleaning up these temp files.
    public DatasourceSeparatedFileParts separateDatasourceFile(final File datasourceFile) throws IOException
    {
        File separatedDatasourceFile = null;
        File tdsXmlFile = null;
        try
        {
            separatedDatasourceFile = File.createTempFile("separatedDatasourceFile", ".tmp");
            Files.copy(datasourceFile.toPath(), separatedDatasourceFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The "jar:" scheme opens the copy through the JDK zip file-system provider. Changes
            // are written back to the copy when the file system closes, so the delete below edits
            // the copy and never the caller's file.
            URI separatedDatasourceUri = URI.create("jar:" + separatedDatasourceFile.toURI());

            java.util.Map<String, String> fileSystemEnv = new HashMap<>();
            // Pop open the datasource file by creating a ZipFileSystem and search for the internal tds file.
            try (FileSystem tdsxFileSystem = FileSystems.newFileSystem(separatedDatasourceUri, fileSystemEnv))
            {
                Path rootDir = tdsxFileSystem.getPath("/");
                Stream<Path> paths = Files.walk(rootDir);

                // Files.walk also yields directories, and the first path in traversal order whose
                // string ends in ".tds" wins. If an archive holds several tds documents, all but
                // that one stay in the separated part.
                Optional<String> fileStr = paths.
                    map(Path::toString).
                    filter(f -> f.endsWith(".tds")).
                    findFirst();

                if (!fileStr.isPresent())
                {
                    throw new IllegalArgumentException("The datasource file does not have the expected tds file.");
                }
                final Path pathInTdsxFile = tdsxFileSystem.getPath(fileStr.get());

                tdsXmlFile = File.createTempFile("tdsXmlFileForSeparatedStorage", ".tmp");
                Files.copy(pathInTdsxFile, tdsXmlFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

                Files.delete(pathInTdsxFile);
            }
        }
        catch (ProviderNotFoundException e)
        {
            // The datasource file is not an archive: use the copied file itself as the tds file and create an empty tdsx archive.
            tdsXmlFile = separatedDatasourceFile;

            // In this branch the separated part has no entries. hasDataInSeparatedArchiveFile
            // therefore reports false for it, and the rebuilt archive holds only the tds entry.
            separatedDatasourceFile = createEmtpyTdsxZipFile();
        }
        catch (Throwable t)
        {
            // Any other failure, including the IllegalArgumentException for a missing tds, deletes
            // the temp files created so far and rethrows, so the caller gets no parts to clean up.
            LOGGER.error("Error extracting and removing the tds document from a tdsx file", t);

            FileUtil.deleteAndLogFailure(separatedDatasourceFile);
            FileUtil.deleteAndLogFailure(tdsXmlFile);

            throw t;
        }

        return new DatasourceSeparatedFileParts(separatedDatasourceFile, tdsXmlFile);
    }

    /**
     * Downloads the stored archive and reports whether it has at least one entry. An archive made
     * by createEmtpyTdsxZipFile has size 0 and yields false, and so does a null file from the
     * access. The downloaded file is deleted in the finally block whatever the outcome.
     */
    public boolean hasDataInSeparatedArchiveFile(final IDatasource datasource) throws IOException
    {
        final String separatedSosId = datasource.getSeparatedDataId();
        final IAccess separatedAccess = m_registry.getAccess("separated_datasource");

        File separatedTdsx = null;
        int streamCount = 0;
        try
        {
            separatedTdsx = separatedAccess.getFile(separatedSosId);
            if (null != separatedTdsx)
            {
                try (ZipFile separatedTdsxZip = new ZipFile(separatedTdsx))
                {
                    streamCount = separatedTdsxZip.size();
                }
            }
        }
        catch (IOException e)
        {
            LOGGER.warn("Caught exception opening temporary TDSX for TDS file", e);
            throw e;
        } finally
        {
            FileUtils.deleteQuietly(separatedTdsx);
        }
        return streamCount > 0;
    }

    /**
     * Closing a ZipOutputStream with no entries still writes the end-of-central-directory record,
     * which gives a valid archive with zero entries.
     */
    private File createEmtpyTdsxZipFile() throws IOException
    {
        File emptyZip = File.createTempFile("emptyTdsxFile", ".tmp");
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(emptyZip));
        zipOutputStream.close();
        return emptyZip;
    }
}
