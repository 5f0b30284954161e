/*
 * Lets generic published-resource code work on datasources on behalf of one fixed user by routing
 * each helper call to the parts of the DatasourceService passed in. It exposes the service's
 * datasource file editor. It rewrites a downloaded file for the requesting server, wraps a file
 * with a datasource fetched for the user, and joins an extract-less file with its extract.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.FileData;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.editor.PublishedResourceFileEditor;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.web.utils.HttpUrlParser;

import java.io.File;

class DatasourceService$1 implements PublishedResourceService.IResourceVersionFileHelper<FileData, com.elverel.domain.content.datasources.entity.Datasource>
{
    /**
     * The user is captured at construction, so every user-dependent call below runs as this user
     * and not as the caller of the helper.
     */
    final IAuthenticatedUser user;
    final DatasourceService datasourceService;

    DatasourceService$1(DatasourceService datasourceService, IAuthenticatedUser user)
    {
        this.datasourceService = datasourceService;
        this.user = user;
    }

    @Override
    public PublishedResourceFileEditor getResourceFileEditor()
    {
        return this.datasourceService.m_datasourceFileEditor;
    }

    @Override
    public java.io.File editResourceOnDownload(final java.io.File resourceFile, final HttpUrlParser.Host serverInfo) throws Exception {
        // Only the file's absolute path and the host's scheme, host and port string are forwarded.
        // The file returned is whatever the server service produces.
        return this.datasourceService.m_vqlServerService
                .editDatasourceOnDownloadFromFile(resourceFile.getAbsolutePath(), serverInfo.scheme(), serverInfo.host(), serverInfo.portStr());
    }

    @Override
    public FileData createFileData(final java.io.File file, final com.elverel.domain.content.datasources.entity.Datasource datasource) {
        // The datasource is fetched again by id for this user instead of reusing the passed
        // entity. The id is unboxed with intValue, so a null id throws.
        return new FileData(file, this.datasourceService.getDatasource(this.user, datasource.getId().intValue()));
    }

    @Override
    public java.io.File combineFileWithExtract(final java.io.File fileWithoutExtract, final com.elverel.domain.content.datasources.entity.Datasource datasource) throws Exception {
        // The storing handler receives the user, the datasource and the extract-less file, and its
        // result is returned unchanged.
        return this.datasourceService.m_publishedResourceFileStoringHandler.constructCompleteResourceFile(this.user, datasource, fileWithoutExtract);
    }
}
