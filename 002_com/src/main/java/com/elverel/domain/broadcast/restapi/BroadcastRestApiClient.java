/*
 * Builds and sends XML requests to the Broadcast REST API with OkHttp, converting between
 * TsRequest/TsResponse objects and XML through one JAXB context. Every call builds its URL from
 * the configured base plus "api/3.14", adds the auth token header when credentials carry one, and
 * goes through execute, except sign-out, which only checks the status. Callers sign in first and
 * pass the returned credentials, with their token and site id, into the later calls. Publishing
 * can first open an upload session and send the file to it in 64 MiB chunks, then publish by
 * naming that session.
 */
package com.elverel.domain.broadcast.restapi;

import com.elverel.api.rest.viewmodels.ErrorType;
import com.elverel.api.rest.viewmodels.ProjectListType;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.SiteType;
import com.elverel.api.rest.viewmodels.TableauCredentialsType;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.vallalor.core.config.IAppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.time.Duration;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Client for the REST API (version 3.14) of the Broadcast (public) server: sign in and out, list
 * projects and publish workbooks, in one request or in chunks through a file upload session.
 */
@Component
public class BroadcastRestApiClient {

    public static final String TABLEAU_PUBLIC_URL = "broadcast.tableau_public.url";
    static final String API_VERSION = "3.14";
    static final String AUTH_HEADER = "X-Tableau-Auth";
    /**
     * 64 * 1024 * 1024 = 67,108,864 bytes per uploaded chunk, which is also the size of the read
     * buffer.
     */
    static final int CHUNK_SIZE = 64 * 1024 * 1024;

    /**
     * Used for connect, read and write alike, so a single chunk write that takes longer than 60
     * seconds fails.
     */
    private static final Duration HTTP_CLIENT_TIMEOUT = Duration.ofSeconds(60);
    private static final MediaType XML = MediaType.get("application/xml;charset=UTF-8");
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");
    private static final MediaType MULTIPART_MIXED = MediaType.get("multipart/mixed");
    private static final Logger LOGGER = LoggerFactory.getLogger(BroadcastRestApiClient.class);

    private final IAppConfig m_appConfig;
    private final OkHttpClient m_httpClient;
    private final JAXBContext m_jaxbContext;

    @Autowired
    public BroadcastRestApiClient(IAppConfig appConfig) {
        m_appConfig = appConfig;
        m_httpClient = new OkHttpClient.Builder()
            .connectTimeout(HTTP_CLIENT_TIMEOUT)
            .readTimeout(HTTP_CLIENT_TIMEOUT)
            .writeTimeout(HTTP_CLIENT_TIMEOUT)
            .build();
        try {
            // Knows both the request and the response root types, so the marshaller and
            // unmarshaller below can handle either.
            m_jaxbContext = JAXBContext.newInstance(TsRequest.class, TsResponse.class);
        } catch (JAXBException e) {
            throw new IllegalStateException("Cannot create the REST API XML context", e);
        }
    }

    /**
     * Signs in to the default site; the returned credentials carry the token and the site id.
     */
    public TableauCredentialsType login(String username, String password) {
        TableauCredentialsType credentials = new TableauCredentialsType();
        credentials.setName(username);
        credentials.setPassword(password);
        SiteType site = new SiteType();
        site.setContentUrl("");
        credentials.setSite(site);
        TsRequest request = new TsRequest();
        request.setCredentials(credentials);

        Request httpRequest = newRequest(url("auth/signin"), null)
            .post(RequestBody.create(marshal(request), XML))
            .build();
        return execute(httpRequest).getCredentials();
    }

    /**
     * Signs out; returns whether the server accepted it.
     */
    public boolean logout(TableauCredentialsType credential) {
        // Does not go through execute, so a failed status returns false instead of throwing; only
        // an I/O failure throws, with status 0.
        Request httpRequest = newRequest(url("auth/signout"), credential)
            .post(RequestBody.create(new byte[0], null))
            .build();
        try (Response response = m_httpClient.newCall(httpRequest).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            throw new BroadcastRestApiException("Failed to execute request to " + httpRequest.url(), 0, null, e);
        }
    }

    public ProjectListType invokeQueryProjects(TableauCredentialsType credential, String siteId) {
        Request httpRequest = newRequest(url("sites/" + siteId + "/projects"), credential).get().build();
        return execute(httpRequest).getProjects();
    }

    /**
     * Publishes the workbook file into the project. With chunkedPublish the file goes up through a
     * file upload session first and the publish request only names the session.
     */
    public WorkbookType invokePublishWorkbook(
        TableauCredentialsType credential,
        String siteId,
        String projectId,
        String newWorkbookName,
        File workbookFile,
        boolean chunkedPublish,
        boolean overwriteIfExists) {

        WorkbookType workbook = new WorkbookType();
        workbook.setName(newWorkbookName);
        ProjectType project = new ProjectType();
        project.setId(projectId);
        workbook.setProject(project);
        TsRequest request = new TsRequest();
        request.setWorkbook(workbook);

        // The overwrite parameter is always sent, as "true" or "false".
        HttpUrl.Builder publishUrl = url("sites/" + siteId + "/workbooks").newBuilder()
            .addQueryParameter("overwrite", Boolean.toString(overwriteIfExists));
        // The request_payload part comes first, followed by the workbook file part when the
        // publish is not chunked.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MULTIPART_MIXED)
            .addPart(Headers.of("Content-Disposition", "name=\"request_payload\""),
                RequestBody.create(marshal(request), XML));

        if (chunkedPublish) {
            // The whole file is uploaded before the publish request is made; an exception from any
            // chunk stops the publish.
            String uploadSessionId = uploadFile(credential, siteId, workbookFile);
            publishUrl.addQueryParameter("uploadSessionId", uploadSessionId)
                .addQueryParameter("workbookType", getWorkbookType(workbookFile));
        } else {
            // Sends the whole file as a single part, so the file's full size goes in one request.
            body.addPart(
                Headers.of("Content-Disposition",
                    "name=\"tableau_workbook\"; filename=\"" + workbookFile.getName() + "\""),
                RequestBody.create(workbookFile, OCTET_STREAM));
        }

        Request httpRequest = newRequest(publishUrl.build(), credential).post(body.build()).build();
        return execute(httpRequest).getWorkbook();
    }

    private String uploadFile(TableauCredentialsType credential, String siteId, File file) {
        Request initiate = newRequest(url("sites/" + siteId + "/fileUploads"), credential)
            .post(RequestBody.create(new byte[0], null))
            .build();
        // Opens the session with an empty POST; the session id in its response is what every
        // append and the final publish refer to.
        String uploadSessionId = execute(initiate).getFileUpload().getUploadSessionId();

        HttpUrl appendUrl = url("sites/" + siteId + "/fileUploads/" + uploadSessionId);
        // One buffer is reused for every chunk. That is safe because each PUT runs synchronously
        // and finishes before the next read overwrites the buffer.
        byte[] buffer = new byte[CHUNK_SIZE];
        try (InputStream in = Files.newInputStream(file.toPath())) {
            int read;
            // readNBytes fills the buffer unless it reaches end of file, so a 150 MiB file goes up
            // as 64, 64 and 22 MiB in three PUTs. An empty file sends no PUT at all, yet its
            // session id is still returned.
            while ((read = in.readNBytes(buffer, 0, buffer.length)) > 0) {
                MultipartBody body = new MultipartBody.Builder().setType(MULTIPART_MIXED)
                    .addPart(Headers.of("Content-Disposition", "name=\"request_payload\""),
                        RequestBody.create(new byte[0], XML))
                    .addPart(
                        Headers.of("Content-Disposition",
                            "name=\"tableau_file\"; filename=\"" + file.getName() + "\""),
                        RequestBody.create(buffer, OCTET_STREAM, 0, read))
                    .build();
                execute(newRequest(appendUrl, credential).put(body).build());
            }
        } catch (IOException e) {
            // Catches only failures opening or reading the file; request failures already arrive
            // from execute as BroadcastRestApiException.
            throw new BroadcastRestApiException("Failed to read workbook file " + file, 0, null, e);
        }
        return uploadSessionId;
    }

    private static String getWorkbookType(File workbookFile) {
        String name = workbookFile.getName();
        int dot = name.lastIndexOf('.');
        // Takes the text after the last dot, so "sales.twb" gives "twb" and "a.tar.gz" gives "gz";
        // a name without a dot defaults to "twbx".
        return dot < 0 ? "twbx" : name.substring(dot + 1);
    }

    private HttpUrl url(String path) {
        return HttpUrl.get(m_appConfig.getString(TABLEAU_PUBLIC_URL)).newBuilder()
            .addPathSegment("api")
            .addPathSegment(API_VERSION)
            .addPathSegments(path)
            .build();
    }

    private static Request.Builder newRequest(HttpUrl url, TableauCredentialsType credential) {
        Request.Builder builder = new Request.Builder().url(url).header("Accept", "application/xml");
        // Sign-in passes null credentials, so it is sent without the header.
        if (credential != null && credential.getToken() != null) {
            builder.header(AUTH_HEADER, credential.getToken());
        }
        return builder;
    }

    /**
     * Runs the request and reads the response document; a failed status becomes a
     * BroadcastRestApiException carrying the error element when there is one.
     */
    private TsResponse execute(Request request) {
        try (Response response = m_httpClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            // The body is read as text before the status check so that an error document can still
            // be parsed from it.
            String content = body == null ? "" : body.string();
            if (!response.isSuccessful()) {
                BroadcastRestApiException.BroadcastRestApiError apiError = null;
                // Parses quietly so that a body which is not XML cannot hide the status failure
                // behind a parse error.
                TsResponse errorResponse = content.isEmpty() ? null : unmarshalQuietly(content);
                if (errorResponse != null && errorResponse.getError() != null) {
                    ErrorType error = errorResponse.getError();
                    apiError = new BroadcastRestApiException.BroadcastRestApiError(
                        response.code(), error.getCode(), error.getSummary(), error.getDetail());
                }
                LOGGER.warn("Request to {} failed with status {}: {}", request.url(), response.code(), apiError);
                // This exception is unchecked, because execute declares none, so the IOException
                // catch below does not wrap it again.
                throw new BroadcastRestApiException(
                    "Request to " + request.url() + " failed with status " + response.code(),
                    response.code(), apiError, null);
            }
            // An empty successful body gives an empty TsResponse instead of failing, as the
            // empty-body sign-out and upload calls may return.
            return content.isEmpty() ? new TsResponse() : unmarshal(content);
        } catch (IOException e) {
            LOGGER.warn("Failed to execute request to {}", request.url(), e);
            // Status 0 marks a failure that came without an HTTP status, such as a timeout, a
            // broken connection or an unreadable response.
            throw new BroadcastRestApiException("Failed to execute request to " + request.url(), 0, null, e);
        }
    }

    private String marshal(TsRequest request) {
        try {
            StringWriter writer = new StringWriter();
            // A new marshaller is made for each call because JAXB marshallers are not thread-safe,
            // while the context can be shared.
            m_jaxbContext.createMarshaller().marshal(request, writer);
            return writer.toString();
        } catch (JAXBException e) {
            throw new IllegalStateException("Cannot write REST API request", e);
        }
    }

    private TsResponse unmarshal(String content) throws IOException {
        try {
            return (TsResponse) m_jaxbContext.createUnmarshaller().unmarshal(new StringReader(content));
        } catch (JAXBException e) {
            // Becomes an IOException so that execute handles a bad response document the same way
            // as a transport failure.
            throw new IOException("Cannot read REST API response", e);
        }
    }

    private TsResponse unmarshalQuietly(String content) {
        try {
            return unmarshal(content);
        } catch (IOException | ClassCastException e) {
            return null;
        }
    }
}
