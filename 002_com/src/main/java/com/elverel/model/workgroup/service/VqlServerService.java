/*
 * Rewrites workbook and datasource files for publishing and download by handing a source path and
 * a fresh temp-file path to native VQLServerHelpers routines, then returning that temp file. Each
 * edit method follows the same steps: create the temp file, gather inputs such as view sheet ids
 * and names or the site URL namespace, call the native routine, and on failure delete the temp
 * file and rethrow. Connection edits turn the requested changes into a dom4j "change_info" XML
 * string, which is passed to native code with the resource's file type. The remaining methods
 * forward to DatasourceInfoUtils, VQLServerHelpers or the vizqlworker transport for metadata, key
 * checks and OAuth calls, and a version check against a configured maximum. All state is the final
 * collaborators set by the constructor, so calls depend on no prior call order.
 */
package com.elverel.model.workgroup.service;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerOAuth;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.exception.VersionIncompatibleException;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.connections.DatasourceInfoUtils;
import com.elverel.nativeapi.dll.StringOptionTable;
import com.elverel.nativeapi.dll.TStringVector;
import com.elverel.nativeapi.dll.VQLServerHelpers;
import com.elverel.nativeapi.dll.WorkbookMetaInfo;
import com.elverel.nativeapi.transport.IVizqlWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.web.utils.RedirectUrlUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Uses twbs in the jni!
 */
@Service
public class VqlServerService {

    /**
     * Collaborators are injected once by the constructor and never reassigned, so the service
     * keeps no per-call state between requests.
     */
    private final ILocalizedStrings m_localizedStrings;
    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final IVizqlWorker m_vizqlWorker;


    /**
     * Key in app config for max allowed version
     */
    public static final String MAX_ALLOWED_DOCUMENT_VERSION = "max_allowed_document_version";


    /**
     * Autowired constructor for Spring.
     *
     * @param app Application configuration class
     * @param authorizationService The authorization service
     * @param siteService The site service
     * @param localizedStrings The localized strings instance
     * @param vizqlWorker Wraps communication with vizqlworker
     */
    @Autowired
    public VqlServerService(
            IAppConfig app,
            IAuthorizationService authorizationService,
            ISiteService siteService,
            ILocalizedStrings localizedStrings,
            IVizqlWorker vizqlWorker) {
        this.m_app = app;
        this.m_authorizationService = authorizationService;
        this.m_siteService = siteService;
        this.m_localizedStrings = localizedStrings;
        this.m_vizqlWorker = vizqlWorker;
    }


    /**
     * Editing workbook for publish.
     */
    public File editWorkbookOnPublish(
            String twbPath,
            IWorkbook workbook,
            String xmlbase,
            String path,
            String host,
            Set<String> localWebdataconnectors) throws Exception {
        // The temp file exists before the native call writes into it, and on success it is
        // returned undeleted, so removing it is left to the caller.
        File file = File.createTempFile("editWorkbook", ".tmp");

        // sheetIds and sheetNames are filled in the same loop, so position i in both lists
        // describes the same view, and native code can pair them by index.
        List<String> sheetIds = new ArrayList<String>();
        List<String> sheetNames = new ArrayList<String>();
        List<String> localWebdataconnectorList = new ArrayList<String>();

        for (IView view : workbook.getViews()) {
            sheetIds.add(view.getSheetId());
            sheetNames.add(view.getName());
        }

        // The set is copied into a list because the native call takes a List; element order
        // follows the set's iteration order.
        localWebdataconnectorList.addAll(localWebdataconnectors);

        try {
            // The site is fetched as the authenticated service process user rather than the
            // requesting user, only to obtain its URL namespace for the rewritten workbook.
            ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(),
                    workbook.getSiteId());
            VQLServerHelpers.OutputWorkbookFromFile(twbPath,
                    file.getAbsolutePath(), xmlbase, site.getUrlNamespace(),
                    path, workbook.getRepositoryUrl(), workbook.getRevision(),
                    host, sheetIds, sheetNames, localWebdataconnectorList);
        }
        catch (Exception exc) {
            // Deleting before rethrowing keeps a failed edit from leaving an empty or partial temp
            // file behind, while the caller still sees the original exception.
            file.delete();
            throw exc;
        }
        return file;
    }

    /**
     * Editing workbook for download.
     */
    public File editWorkbookOnDownloadFromFile(
            String twbPath,
            String channel,
            String host,
            String port,
            boolean removePersonalAttributes) throws Exception {
        // Passes a null format version, which the overload below turns into an empty string before
        // the native call.
        File file = editWorkbookOnDownloadFromFile(twbPath, channel, host,
                port, removePersonalAttributes, null);
        return file;
    }

    /**
     * Editing workbook for download.
     */
    public File editWorkbookOnDownloadFromFile(
            String twbPath,
            String channel,
            String host,
            String port,
            boolean removePersonalAttributes,
            String formatVersion) throws Exception {
        File file = File.createTempFile("editWorkbook", ".tmp");

        try {
            // The native call receives an empty string instead of null when no target format
            // version is given.
            formatVersion = Strings.nullToEmpty(formatVersion);
            VQLServerHelpers.EditWorkbookOnDownloadFromFile(twbPath,
                    file.getAbsolutePath(), channel, host, port,
                    removePersonalAttributes, formatVersion);
        }
        catch (Exception exc) {
            file.delete();
            throw exc;
        }
        return file;
    }

    /**
     * Editing workbook for download.
     */
    public File editWorkbookOnDownloadFromFile(
            String twbPath,
            ISite site,
            String channel,
            String host,
            String port,
            String xmlBase,
            String repositoryId,
            String revision,
            boolean removePersonalAttributes,
            String formatVersion,
            List<String> sheetIds,
            List<String> sheetNames) throws Exception {
        File file = File.createTempFile("editWorkbook", ".tmp");

        try {
            formatVersion = Strings.nullToEmpty(formatVersion);

            // xmlBase and revision are normalised the same way, so null values reach native code
            // as empty strings.
            xmlBase = Strings.nullToEmpty(xmlBase);
            revision = Strings.nullToEmpty(revision);

            // repoUrl is just the same as xmlbase, so we are passing xmlBase in as repoUrl,
            // and create the value for pathPart here
            String repositoryPath = RedirectUrlUtils.prefix(site.getUrlNamespace(), "/workbooks");

            // The URL namespace is passed both on its own and as the prefix inside repositoryPath,
            // and the final argument is always a new empty list.
            VQLServerHelpers.EditWorkbookOnDownloadFromFile(twbPath,
                    file.getAbsolutePath(), channel, host, port, xmlBase,
                    site.getUrlNamespace(), repositoryPath, repositoryId,
                    revision, removePersonalAttributes, formatVersion,
                    sheetIds, sheetNames, new ArrayList<String>());
        }
        catch (Exception exc) {
            file.delete();
            throw exc;
        }

        return file;
    }

    /**
     * Editing datasource for download.
     */
    public File editDatasourceOnDownloadFromFile(
            String tdsPath,
            ISite site,
            String channel,
            String host,
            String port,
            String xmlBase,
            String revision) throws Exception {
        // Unlike the workbook download overload, xmlBase and revision are passed exactly as given,
        // with no null-to-empty conversion.
        File file = File.createTempFile("editDatasource", ".tmp");

        try {
            VQLServerHelpers.EditDatasourceOnDownloadFromFile(tdsPath,
                        file.getAbsolutePath(),
                        channel,
                        host,
                        port,
                        xmlBase,
                        site.getUrlNamespace(),
                        revision);
        } catch (Exception exc) {
            file.delete();
            throw exc;
        }

        return file;
    }

    /**
     * Editing datasource for download.
     */
    public File editDatasourceOnDownloadFromFile(
            String tdsPath,
            String channel,
            String host,
            String port) throws Exception {
        // This overload sends only the channel, host and port, with no site, xmlbase or revision
        // data.
        File file = File.createTempFile("editDatasource", ".tmp");

        try {
            VQLServerHelpers.EditDatasourceOnDownloadFromFile(tdsPath,
                        file.getAbsolutePath(),
                        channel,
                        host,
                        port);
        } catch (Exception exc) {
            file.delete();
            throw exc;
        }

        return file;
    }

    /**
     * Editing datasource for publish.
     */
    public File editDatasourceOnPublish(
            String tdsPath,
            IDatasource datasource,
            String xmlbase,
            String path,
            Set<String> localWebdataconnectors) {

        // The checked IOException from temp-file creation is wrapped because the method declares
        // no throws clause.
        File file;
        try {
            file = File.createTempFile("editDatasource", ".tmp");
        } catch (IOException ex) {
            throw new RuntimeException (ex);
        }

        List<String> localWebdataconnectorList = new ArrayList<String>();
        localWebdataconnectorList.addAll(localWebdataconnectors);

        try {
            ISite site = m_siteService.getSite(
                m_authorizationService.getAuthenticatedServiceProcessUser(),
                datasource.getSiteId()
            );

            VQLServerHelpers.OutputDataSourceFromFile(
                  tdsPath,
                  file.getAbsolutePath(),
                  xmlbase,
                  site.getUrlNamespace(),
                  path,
                  datasource.getRepositoryUrl(),
                  datasource.getRevision(),
                  localWebdataconnectorList
            );
        }
        catch (Exception exc) {
            file.delete();
            // This rethrow compiles without a throws clause because the calls in the try block
            // declare no checked exceptions, so only unchecked exceptions can reach it.
            throw exc;
        }

        return file;
    }


    /**
     * Edit connection attributes to the published workbooks and datasources.
     */
    public void editConnections(File resourceFile, File outputFile, IPublishedResource.Type resourceType,
            List<String> connectionNames, Map<String, String> changes) {
        // Builds the change description, for example names ["a"] and changes {server: "h"} give
        // change_info with names/name "a" and an empty changes element carrying server="h".
        Document document = DocumentFactory.getInstance().createDocument();

        Element root = document.addElement("change_info");
        Element namesEl = root.addElement("names");
        for (String conn : connectionNames) {
            Element nameEl = namesEl.addElement("name");
            nameEl.setText(conn);
        }

        Element changesEl = root.addElement("changes");
        // Every change becomes an attribute on the single changes element, and a Map cannot hold
        // duplicate keys, so no attribute is written twice.
        for (Map.Entry<String, String> val: changes.entrySet()) {
            changesEl.addAttribute(val.getKey(), val.getValue());
        }

        String fileType = resourceType.getFileType();

        // The output path is taken from outputFile.getPath(), so it may be relative, unlike the
        // absolute temp paths used by the edit methods above.
        VQLServerHelpers.EditConnectionsFromFile(resourceFile.getPath(), outputFile.getPath(), fileType, document.asXML());
    }

    public void editExtractConnections(File resourceFile, File outputFile, IPublishedResource.Type resourceType,
            Map<String, Map<String, String>> datasourceChanges) {
        // Each outer map entry becomes one datasource element holding its name and its own changes
        // attributes; an empty map yields a bare change_info root.
        Document document = DocumentFactory.getInstance().createDocument();

        Element root = document.addElement("change_info");

        for (Map.Entry<String, Map<String, String>> datasourceChange : datasourceChanges.entrySet()) {
            Element datasourceChangeElement = root.addElement("datasource");

            Element name = datasourceChangeElement.addElement("name");
            name.setText(datasourceChange.getKey());

            Element changesEl = datasourceChangeElement.addElement("changes");
            for (Map.Entry<String, String> changes : datasourceChange.getValue().entrySet()) {
                changesEl.addAttribute(changes.getKey(), changes.getValue());
            }
        }

        String fileType = resourceType.getFileType();

        VQLServerHelpers.EditExtractConnectionsFromFile(resourceFile.getPath(),
                                                        outputFile.getPath(),
                                                        fileType,
                                                        document.asXML());
    }

    public void designateCustomOAuth(File input, File output, IPublishedResource.Type resourceType,
                                     List<String> connectionNames, String embeddedUsername){
        // Connection names are copied into the native TStringVector type, keeping the caller's
        // list order.
        TStringVector namesVec = new TStringVector();
        for(String name : connectionNames){
            namesVec.add(name);
        }
        // A null embedded username is sent as an empty string.
        VQLServerHelpers.DesignateCustomOAuth(input.getAbsolutePath(), output.getAbsolutePath(),
                                              resourceType.getFileType(), namesVec, (embeddedUsername == null ? "" : embeddedUsername));
    }

    /**
     * Thin delegate: parses the datasource file through DatasourceInfoUtils and returns its result
     * unchanged.
     */
    public DatasourceInfo extractDatasourceInfoFromDatasourceFile(File tdsFile) {
        return DatasourceInfoUtils.extractDatasourceInfoFromDatasourceFile(tdsFile);
    }

    public List<DatasourceInfo> extractDatasourceInfoFromWorkbookFile(File twbFile) {
        return DatasourceInfoUtils.extractDatasourceInfoFromWorkbookFile(twbFile);
    }

    public WorkbookMetaInfo getWorkbookMetaInfo(String twbPath) {
        return DatasourceInfoUtils.getWorkbookMetaInfo(twbPath);
    }

    /**
     * Returns the native comparison of the key table against the request table directly, with no
     * extra handling here.
     */
    public boolean authSingleKey(StringOptionTable key, StringOptionTable request) {
        return VQLServerHelpers.AuthSingleKey(key, request);
    }

    public void verifyVersionCompatibility(String version, LanguageCode language) {
        // The maximum client document version is read from app config on every call, so a config
        // change takes effect on the next check.
        String mixedVersionMaxClientDocVersion = m_app.getString(MAX_ALLOWED_DOCUMENT_VERSION);

        // No maximum version configured, so there is nothing to check against
        if (Strings.isNullOrEmpty(mixedVersionMaxClientDocVersion)) {
            return;
        }

        // Native code decides compatibility, and only an incompatible result throws; the localized
        // details message is formatted with the offered version first and then the configured
        // maximum.
        if (!VQLServerHelpers.AreVersionsCompatible(mixedVersionMaxClientDocVersion,
                version)) {
            throw new VersionIncompatibleException(
                    m_localizedStrings.get("errors.publish.version_incompatible.message", language),
                    m_localizedStrings.get("errors.publish.version_incompatible.details", language, version,
                            mixedVersionMaxClientDocVersion),
                    new ServerStatusInfo(new TableauErrorCode(-19478074), TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }
    }

    public String getOAuthUsername(String dbclass, String oauthClient, String accessToken,
            String refreshToken, String identityURL) {
        // Protobuf builder setters reject null with a NullPointerException, so every argument here
        // must be non-null.
        VizqlWorkerOAuth.OAuthParameters params =
                VizqlWorkerOAuth.OAuthParameters.newBuilder().setDbClass(dbclass).setOauthClient(oauthClient)
                        .setAccessToken(accessToken).setRefreshToken(refreshToken)
                        .setIdentityUrl(identityURL).build();

        // The worker returns a wrapped value, and only its string payload is handed back.
        return m_vizqlWorker.getOAuthUsername(params).getValue();
    }

    public boolean isRefreshTokenValid(String dbclass, String dbSubClass, String oauthClient,
            String refreshToken, String serverHost, String instanceUrl, String clientId,
            String clientSecret, String redirectUri) {
        // Client id, secret and redirect URI are grouped into their own message, which is nested
        // inside the refresh-token parameters.
        VizqlWorkerOAuth.OAuthClientInfo oauthClientInfo =
                VizqlWorkerOAuth.OAuthClientInfo.newBuilder().setClientId(clientId).setClientSecret(clientSecret)
                        .setRedirectUri(redirectUri).build();
        // Only dbSubClass is converted from null to empty here; every other string passed to these
        // builders must be non-null or the builder throws.
        VizqlWorkerOAuth.RefreshTokenParameters params =
                VizqlWorkerOAuth.RefreshTokenParameters.newBuilder().setDbClass(dbclass)
                        .setDbSubClass(Strings.nullToEmpty(dbSubClass))
                        .setOauthClient(oauthClient).setRefreshToken(refreshToken)
                        .setServer(serverHost).setInstanceUrl(instanceUrl)
                        .setOauthClientInfo(oauthClientInfo).build();

        return m_vizqlWorker.isRefreshTokenValid(params).getIsValid();
    }

    public int removeWorkbookSecureAttributes(File inputTwb, File outputTwb) {
        // Returns the native routine's integer result unchanged; reading its meaning is left to
        // the caller.
        return VQLServerHelpers.RemoveWorkbookSecureAttributesFromFile(inputTwb.getAbsolutePath(), outputTwb.getAbsolutePath());
    }

}
