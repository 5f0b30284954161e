package com.elverel.tim.client.api;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.net.UrlEscapers;
import com.elverel.tim.client.ApiClient;
import com.elverel.tim.client.ApiException;
import com.elverel.tim.client.Pair;
import com.elverel.tim.client.model.Template;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Version 1 of the template service's templates API.
 * <p>
 * The tree holds no description of that API, so its routes are chosen here: {@code GET v1/templates}
 * (query {@code lang}, {@code connectionType}, {@code preview}) lists the templates,
 * {@code GET v1/templates/connection-types} (query {@code lang}, {@code preview}) lists their
 * connection types, and {@code GET v1/templates/{templateId}/file} downloads a template workbook.
 * The caller's request id goes in the {@value #REQUEST_ID_HEADER} header.
 */
public class TemplatesV1Api {

    static final String REQUEST_ID_HEADER = "X-Request-ID";
    private static final String TEMPLATES_PATH = "v1/templates";

    private ApiClient m_apiClient;

    public TemplatesV1Api() {
        this(new ApiClient());
    }

    public TemplatesV1Api(ApiClient apiClient) {
        m_apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return m_apiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        m_apiClient = apiClient;
    }

    /**
     * Downloads the workbook of a template into a temporary file (.twbx) that the caller must delete.
     */
    public File getTemplateFile(String templateId, String requestId) throws ApiException {
        if (templateId == null || templateId.isEmpty()) {
            throw new ApiException(400, "Missing the required parameter 'templateId' when calling getTemplateFile");
        }
        String path = TEMPLATES_PATH + "/" + UrlEscapers.urlPathSegmentEscaper().escape(templateId) + "/file";
        return m_apiClient.downloadFile(path, new ArrayList<>(), headers(requestId), ".twbx");
    }

    /** The canonical names of the connection types of the templates in the given language. */
    public List<String> getConnectionTypes(String lang, String requestId, Boolean preview) throws ApiException {
        List<Pair> query = new ArrayList<>();
        query.add(new Pair("lang", lang));
        query.add(new Pair("preview", preview == null ? null : preview.toString()));
        List<String> connectionTypes = m_apiClient.getJson(TEMPLATES_PATH + "/connection-types", query,
            headers(requestId), new TypeReference<List<String>>() { });
        return connectionTypes != null ? connectionTypes : new ArrayList<>();
    }

    /** The templates in the given language, of the given connection type when one is given. */
    public List<Template> getTemplates(String lang, String requestId, String connectionType, Boolean preview)
        throws ApiException {
        List<Pair> query = new ArrayList<>();
        query.add(new Pair("lang", lang));
        query.add(new Pair("connectionType", connectionType));
        query.add(new Pair("preview", preview == null ? null : preview.toString()));
        return m_apiClient.getJson(TEMPLATES_PATH, query, headers(requestId), new TypeReference<List<Template>>() { });
    }

    private static Map<String, String> headers(String requestId) {
        Map<String, String> headers = new HashMap<>();
        if (requestId != null && !requestId.isEmpty()) {
            headers.put(REQUEST_ID_HEADER, requestId);
        }
        return headers;
    }
}
