package com.elverel.domain.publishing.bundles.transformation;

import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provides methods to replace template fields (like ${server.host}) in workbook files with the appropriate content or server path.
 */
@Component
public class WorkbookTransformer {
    /**
     * Each constant is the literal placeholder text. buildFieldValues keys its map by these
     * strings, so a replaced field is looked up by the exact text matched in the template.
     */
    protected static final String SERVER_HOST = "${server.host}";
    protected static final String SERVER_PORT = "${server.port}";
    protected static final String SERVER_SCHEME = "${server.scheme}";
    protected static final String SITE_ATTRIBUTE = "${siteAttribute}";
    protected static final String DATA_SOURCES_PATH = "${datasourcesPath}";

    /**
     * Lets all placeholders be replaced in one pass. A content ID may be any text without '$', '{'
     * or '}', so "${content.42.id}" matches with ID "42".
     */
    protected static final Pattern ALL_FIELDS_PATTERN = Pattern.compile(
        "\\$\\{(server.host|server.port|server.scheme|siteAttribute|datasourcesPath|content\\.[^\\$\\{\\}]+\\.id)\\}");
    /**
     * Checked in the order listed. The content pattern is written by hand because its ID part
     * varies.
     */
    private static final List<Pattern> VALID_FIELD_PATTERNS = buildFieldPatterns();

    private final ISiteService m_siteService;

    @Autowired
    public WorkbookTransformer(ISiteService siteService) {
        m_siteService = siteService;
    }

    /**
     * Updates a workbook with published data source content IDs and other metadata.
     * @param siteId id of the site whose name is used for site paths on the server (/t/<siteName>/)
     * @return the transformed workbook file
     * @throws RuntimeException if the .twb file is not a valid template or the workbook could not be transformed
     */
    @PublishingInstrumented(monitorSubCalls = true)
    public File transformDataSourceMetadata(File workbook, List<PublishedDataSourceMetadata> dataSourcesMetadata,
        int siteId, URI xmlBasePath) {
        // get site by site id
        ISite site = m_siteService.getSite(siteId);
        String siteName = site.getName();

        // create zip utilities for the workbook
        WorkbookZipUtils workbookZipUtil = WorkbookZipUtilFactory.create(workbook);
        File updatedTwb;
        try {
            File twb = workbookZipUtil.getTwbFile();

            // update the .twb file and re-bundle the workbook
            String updatedTwbContent = updateTwbContents(twb, dataSourcesMetadata, xmlBasePath, siteName);

            updatedTwb = workbookZipUtil.getTwbFile();
            writeToFile(updatedTwb, updatedTwbContent);

            return workbookZipUtil.getWorkbook();
        } catch (IOException e) {
            throw new RuntimeException("Failed to transform data source metadata.", e);
        }
    }

    /*
     * Updates the twb workbook with data source names and content ids.
     */
    private String updateTwbContents(File twb, List<PublishedDataSourceMetadata> dataSourcesMetadata,
        URI xmlBasePath, String siteName) throws IOException {
        String xml = Files.readString(twb.toPath());
        // An unfilled template must contain every field kind at least once, including one content
        // field. Otherwise a RuntimeException lists the missing patterns.
        verifyTwbTemplate(xml, false);
        xml = replaceAllFields(xml, dataSourcesMetadata, xmlBasePath, siteName);
        // After filling, no field of any kind may remain in the text.
        verifyTwbTemplate(xml, true);

        return xml;
    }

    /*
     * Checks that every field pattern is present in an unfilled template, or absent from a filled one.
     */
    private void verifyTwbTemplate(String content, boolean isFilled) {
        List<String> missingFields = new ArrayList<>();
        Matcher matcher;
        for (Pattern fieldPattern : VALID_FIELD_PATTERNS) {
            matcher = fieldPattern.matcher(content);
            // find() returning isFilled is the failure case. A pattern is absent before filling,
            // or still present after it.
            if (matcher.find() == isFilled) {
                missingFields.add(fieldPattern.toString());
            }
        }

        if (!missingFields.isEmpty()) {
            String errorMessage = isFilled
                    ? String.format("The template still contains the following patterns:\n%s",
                        missingFields.toString())
                    : String.format("The template is missing the following patterns:\n%s",
                        missingFields.toString());
            throw buildInvalidTemplateException(errorMessage);
        }
    }

    /*
     * Gets the server port from the provided base URI. If a uri without port is provided, then the default port for
     * the scheme is returned.
     */
    private String getServerPort(URI xmlBasePath) {
        int port = xmlBasePath.getPort();
        if (port == -1) {
            try {
                // With no explicit port, the scheme's default is used, e.g. "https" gives "443".
                // An unknown scheme throws here.
                port = new URL(xmlBasePath.toString()).getDefaultPort();
            } catch (MalformedURLException e) {
                throw new RuntimeException("Invalid server uri", e);
            }
        }
        return String.valueOf(port);
    }

    /**
     * Replaces all fields in the provided file contents with corresponding values.
     */
    protected String replaceAllFields(String fileContents, List<PublishedDataSourceMetadata> dataSourcesMetadata,
        URI xmlBasePath, String siteName) {
        HashMap<String, String> fieldValues = buildFieldValues(dataSourcesMetadata, xmlBasePath, siteName);

        Matcher matcher = ALL_FIELDS_PATTERN.matcher(fileContents);
        StringBuffer strBuffer = new StringBuffer();
        while (matcher.find()) {
            String field = matcher.group();
            String value = fieldValues.get(field);
            // A content ID in the template with no matching metadata entry fails the whole
            // transform rather than being left unreplaced.
            if (value == null) {
                throw buildInvalidTemplateException(String.format("File contains invalid field: %s", field));
            }
            // Replacement values may contain '$' or '\'. Without quoting, appendReplacement would
            // read them as group references.
            matcher.appendReplacement(strBuffer, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(strBuffer);
        return strBuffer.toString();
    }

    /**
     * Creates a map of fields and their values.
     */
    private HashMap<String, String> buildFieldValues(List<PublishedDataSourceMetadata> dataSourcesMetadata,
        URI xmlBasePath, String siteName) {
        HashMap<String, String> fieldValues = new HashMap<>();
        fieldValues.put(SERVER_HOST, escapeForXml(xmlBasePath.getHost()));
        fieldValues.put(SERVER_PORT, escapeForXml(getServerPort(xmlBasePath)));
        fieldValues.put(SERVER_SCHEME, escapeForXml(xmlBasePath.getScheme()));
        // Not escaped again here, because getSiteAttribute already escapes the site name. Escaping
        // twice would turn "&amp;" into "&amp;amp;".
        fieldValues.put(SITE_ATTRIBUTE, getSiteAttribute(siteName));
        fieldValues.put(DATA_SOURCES_PATH, getDatasourcesPathValue(siteName));

        // If two entries share a content ID, the later name wins. An empty list adds no content
        // keys.
        for (PublishedDataSourceMetadata dsMetadata : dataSourcesMetadata) {
            fieldValues.put(String.format("${content.%s.id}", dsMetadata.getContentId()),
                    escapeForXml(dsMetadata.getName()));
        }

        return fieldValues;
    }

    private String escapeForXml(String str) {
        // '&' is replaced first so the entities added by the later replacements are not escaped
        // again, e.g. "a<b" becomes "a&lt;b".
        return str.replace("&", "&amp;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")
            .replace("<", "&lt;")
            .replace(">", "&gt;");
    }

    private static List<Pattern> buildFieldPatterns() {
        List<Pattern> patterns = new ArrayList<>();
        patterns.add(Pattern.compile(convertFieldToRegex(SERVER_HOST)));
        patterns.add(Pattern.compile(convertFieldToRegex(SERVER_PORT)));
        patterns.add(Pattern.compile(convertFieldToRegex(SERVER_SCHEME)));
        patterns.add(Pattern.compile(convertFieldToRegex(SITE_ATTRIBUTE)));
        patterns.add(Pattern.compile(convertFieldToRegex(DATA_SOURCES_PATH)));
        patterns.add(Pattern.compile("\\$\\{content\\.([^\\$\\{\\}]+)\\.id\\}"));

        return patterns;
    }

    protected static String convertFieldToRegex(String field) {
        return field.replace("$", "\\$")
            .replace("{", "\\{")
            .replace("}", "\\}")
            .replace(".", "\\.");
    }

    private RuntimeException buildInvalidTemplateException(String message) {
        return new RuntimeException(String.format("The provided .twb file is not a valid template. %s", message));
    }

    /*
     * Returns a data source path restricted to the site, if applicable.
     */
    private String getDatasourcesPathValue(String siteName) {
        // For example, site "Sales" gives "/t/Sales/datasources", and a blank site gives
        // "/datasources".
        return siteName == null || siteName.isBlank() ? "/datasources"
            : String.format("/t/%s/datasources", escapeForXml(siteName));
    }

    /*
     * Returns a site attribute string, or an empty string if there is no site name.
     */
    private String getSiteAttribute(String siteName) {
        // The value ends in a trailing space, e.g. "site='Sales' ". The apostrophe is escaped so a
        // name cannot close the single-quoted value.
        return siteName == null || siteName.isBlank() ? "" : String.format("site='%s' ", escapeForXml(siteName));
    }

    /*
     * Writes the given contents to the destination file.
     */
    private void writeToFile(File destination, String contents) throws IOException {
        // create temp file for writing contents
        File temp = Files.createTempFile("updatedWorkbook", ".twb").toFile();

        // write contents
        try (BufferedWriter writer =
            new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8))) {
            // Written as UTF-8 regardless of the platform default charset.
            writer.write(contents);
        }

        // replace the file with the temp file
        WorkbookZipUtils.replace(destination, temp);
    }

    /**
     * Stores data source metadata
     */
    public static class PublishedDataSourceMetadata {
        private final String m_name;
        private final String m_contentId;

        public PublishedDataSourceMetadata(String contentId, String datasourceName) {
            m_name = datasourceName;
            m_contentId = contentId;
        }

        public String getName() {
            return m_name;
        }

        public String getContentId() {
            return m_contentId;
        }
    }
}
