package com.elverel.domain.publishing.separateddatasource;

import com.elverel.domain.content.datasources.IDatasource;

import java.io.File;
import java.io.IOException;

public interface ISeparatedDatasourcePublishingService
{
    /**
     * Saves the separated data and metadata files files upload and stores a new revision in the repository.
     *
     * @param dsId the datasource to attach the separated file to.
     * @param uploadFile the tdsx that the client uploaded to the server.
     * @throws Exception Exception if impossible to save tdsx and tds.xml files
     */
    SeparatedDatasourcePublishingParams saveSeparatedTdsxAndTdsXmlFile(int dsId, File uploadFile)
        throws Exception;

    /**
     * Takes a datasource upload file and extracts the metadata into one TempFile
     * and the data/trex/rtnx files into another TempFile.
     *
     * @param datasourceFile Existing file associated with Datasource.
     * @return The files separated out as temp files
     * @throws IOException when unexpected errors occur while creating temp file, or
     *                     writing separated files temp file.
     * @throws TabException when not enough temp space to separate is available.
     * @throws BadRequestException when the provided file is not a valid format.
     */
    DatasourceSeparatedFileParts separateDatasourceFile(File datasourceFile)
        throws IOException;

    /**
     * An instance check, distinct from the static hasSeparatedRepositoryFile below, which only
     * tests the two ids.
     */
    boolean hasSeparatedRepositoryFileToRead(IDatasource ds);

    /**
     * If "ds" is separated and we only want separated contents,
     * then compute the unseparated form from the separated contents
     * and return it.
     *
     * Otherwise return null.
     */
    File constructRepositoryFileFromSeparated(IDatasource ds)
        throws IOException;

    /**
     * This method does the similar thing with {@link #constructRepositoryFileFromSeparated(IDatasource)}
     * but writes out to provided output file object.
     */
    void constructRepositoryFileFromSeparated(IDatasource ds, File outputFile)
        throws IOException;

    /**
     * Looks only at the record: the datasource counts as separated only when both the TDS LUID and
     * the separated data id are set. Either id alone means not separated. ds must be non-null.
     */
    static boolean hasSeparatedRepositoryFile(IDatasource ds)
    {
        return (ds.getTdsLuid() != null) && (ds.getSeparatedDataId() != null);
    }

    /**
     * Declares IOException, unlike the other has... checks in this interface.
     */
    boolean hasDataInSeparatedArchiveFile(IDatasource ds)
        throws IOException;
}
