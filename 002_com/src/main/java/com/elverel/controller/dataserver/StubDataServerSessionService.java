/*
 * Stands in for the data-server session service when the DataServerPerfStubs setting is on,
 * serving perf-test datasources from a fixed test-data folder instead of real published ones. The
 * constructor finds that folder, builds a map from database name to .tds file, optional zip copy
 * and optional keychain, and holds it for the process. createSession looks up the requested dbname
 * in that map, fills both option tables with fixed user, site and session values, and sends
 * "create.xml" to the local native data server. dispatch and getResults pass requests straight to
 * that server and turn each XML reply into a success or failure by an HTTP-like status code read
 * from its root element.
 */
package com.elverel.controller.dataserver;

import com.google.common.io.ByteStreams;
import com.vallalor.core.config.IAppConfig;
import com.elverel.controller.dataserver.util.DataServiceReplyUtils;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.instrumentation.Instrumented;
import com.elverel.nativeapi.dataserver.dll.StringOptionTable;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.xml.SafeDocumentBuilderFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * @class StubDataServerSessionService
 *
 * This stub implementation returns stub. Stub datasources are added for each .tds
 * file in a specific directory containing all the tds files along with optional
 * .keychain.xml files.
 */
@Service
@ConditionalOnAppConfiguration(key = "features.DataServerPerfStubs")
public class StubDataServerSessionService implements IDataServerSessionService
{
    private final IAppConfig m_appConfig;
    private final IWorkerIdentityService m_workerIdentityService;
    private final IDataServer m_localNativeDataServer;

    /**
     * Created per runtime class, so a subclass logs under its own name.
     */
    protected Logger m_logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Static, so every instance shares it; keyed by file name without its extension and filled
     * only by initTestDatasourceMap.
     */
    private static HashMap<String, TestDatasource> s_testDatasourceMap = new HashMap<String, TestDatasource>();
    /**
     * Next datasource id; it is static and only increases, so ids start at 100 and a second
     * instance keeps counting from where the first stopped.
     */
    private static int s_dsIndex = 100;

    private static final String TABLEAU_1_3_PATH = "tableau-1.3";
    /**
     * Joined in this order below the folder that holds tableau-1.3 to reach the folder of .tds
     * files.
     */
    private static final String[] TEST_DATASOURCES_PATH_COMPONENTS = new String[] {TABLEAU_1_3_PATH, "src", "unittest",
        "server", "testdata", "DataServerPerfTest", "datasources"};

    /**
     * Object describing test datasource (tds, temp, keychain, etc)
     */
    private class TestDatasource
    {
        public int id = 0;

        /**
         * Stays null when no matching .keychain.xml file exists, and is then put as-is into the
         * sensitive "keychain" option.
         */
        public String keychainStr = null;
        public File tdsFile = null;
        /**
         * Set only when the temp-file flag was on during map setup.
         */
        public File tdsFileTemp = null;
    }

    // Read-only struct of hardcoded user info used by the stub
    private static class ResolvedUserInfo
    {
        public final int viewerId = 3;
        /**
         * Same value as viewerId, so logs and replies report one id for both.
         */
        public final int userId = viewerId;
        public final String viewerName = "workgroupuser";
        public final String siteName = "Default";

        public final String sessionUser = "corp.example\\workgroupuser";
        public final String sessionUserShortDomain = "CORP\\workgroupuser";
        public final String sessionGroups = "local\\All Users";
    }

    /**
     * Constructor
     */
    @Autowired
    public StubDataServerSessionService(final IAppConfig appConfig,
                                        final IWorkerIdentityService workerIdentityService,
                                        final LocalNativeDataServer localNativeDataServer) throws Exception
    {
        m_appConfig = appConfig;
        m_workerIdentityService = workerIdentityService;
        m_localNativeDataServer = localNativeDataServer;
        // Runs at construction, so a missing test folder throws FileNotFoundException and stops
        // the bean from being created.
        initTestDatasourceMap();
    }

    /**
     * It's tricky to get the enlistment root path.
     * Try to do it in a generic way. The directory where we want to run
     * (<enlistment>/tableau-1.3/src/unittest/server/testdata/DataServerPerfTest/datasources)
     * must have <enlistment>/tableau-1.3 in its path.
     * @return The path to the testdata dir
     */
    private File getTestDirectory()
    {
        // An empty path resolves to the process working directory once made absolute, so the
        // search starts there.
        File testDir = new File("");
        // Walking up the path until a directory containing tableau-1.3 is found
        m_logger.info("Getting test directory from pathStr: " + testDir.getAbsolutePath());
        // Walks up one parent at a time; at the filesystem root getParentFile gives null and the
        // loop ends. Example: from /a/b/c with /a/tableau-1.3 present, the loop stops at /a.
        while (testDir != null && !new File(testDir.getAbsoluteFile(), TABLEAU_1_3_PATH).exists())
        {
            testDir = testDir.getAbsoluteFile().getParentFile();
        }
        if (testDir == null)
        {
            // No parent directory contains tableau-1.3
            m_logger.info("Unable to navigate to enlistment root - make sure to call within enlistment");
            return null;
        }

        // Appending testdir path from there to the remaining
        for (int i = 0; i < TEST_DATASOURCES_PATH_COMPONENTS.length; i++)
        {
            // Each component must exist before the next is added, so the first missing folder ends
            // the search with null.
            testDir = new File(testDir.getAbsoluteFile(), TEST_DATASOURCES_PATH_COMPONENTS[i]);

            if (!testDir.exists())
            {
                m_logger.info("Unable to find folder at: " + TEST_DATASOURCES_PATH_COMPONENTS[i]);
                return null;
            }
        }

        return testDir.getAbsoluteFile();
    }

    /**
     * Sets up testDatasourceMap that matches query params (dbName="foo") with specific
     * test datasources.
     */
    private void initTestDatasourceMap() throws Exception
    {
        File testDir = getTestDirectory();

        if (testDir == null)
        {
            // cannot locate the test dir
            throw new FileNotFoundException("Stub test directory not found in expected path");
        }

        // The temp dir is used when we're testing with temporary zip files created at runtime
        File testTempDir = new File(testDir, "temp");
        // The temp folder is made only when zip copies will be written into it.
        if (isStubsWithTempfilesEnabled())
        {
            if (!testTempDir.exists())
            {
                testTempDir.mkdirs();
            }
        }

        String[] filterExt = {"tds"};
        // Non-recursive, so only .tds files directly in the test folder become datasources.
        Collection<File> testFiles = FileUtils.listFiles(testDir, filterExt, false);

        // Create testDatasource objects; populate it
        for (File testTdsFile : testFiles)
        {
            String testTdsName = testTdsFile.getName();
            // Drops only the last extension, so "sales.tds" gives dbName "sales" and a keychain
            // file named "sales.keychain.xml".
            String dbName = testTdsName.substring(0, testTdsName.lastIndexOf("."));
            File testKeychainFile = new File(testDir, dbName + ".keychain.xml");

            TestDatasource testDatasource = new TestDatasource();
            // Ids follow the order FileUtils returns the files in.
            testDatasource.id = s_dsIndex++;
            testDatasource.tdsFile = testTdsFile;

            if (isStubsWithTempfilesEnabled())
            {
                // Create a temp zip file for each tds; put those in call to dataserver
                File testTmpFile = new File(testTempDir, dbName + ".tmp");
                // Written at startup, so each later session points at a file that already exists.
                createTempZipFile(testTdsFile, testTmpFile);
                testDatasource.tdsFileTemp = testTmpFile;
            }

            if (testKeychainFile.exists())
            {
                // Read with the platform default charset.
                String keyChainStr = FileUtils.readFileToString(testKeychainFile, Charset.defaultCharset());
                // Strip end-of-line characters from the keychain
                keyChainStr = keyChainStr.replace("\n", "").replace("\r", "");
                testDatasource.keychainStr = keyChainStr;
            }

            // A later entry with the same dbName replaces the earlier one.
            s_testDatasourceMap.put(dbName, testDatasource);
            m_logger.info("Added new test datasource for dbName: " + dbName);
        }
    }

    /**
     * Creates a new temporary zip file with tds compressed in it
     *
     * @param sourceFile - tds file passed to dataserver
     * @param targetZipFile - file name
     */
    private void createTempZipFile (File sourceFile, File targetZipFile) throws Exception
    {
        m_logger.info("Creating temp zip file: " + targetZipFile.getAbsolutePath());

        // Neither stream is closed if a step before the close calls throws.
        FileInputStream fileInputStream = new FileInputStream(sourceFile);
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(targetZipFile));
        // Level 1 is the fastest deflate setting, which is enough for these short-lived test
        // copies.
        zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
        zipOutputStream.setLevel(1);

        // The single entry keeps the .tds file name, though the zip itself ends in .tmp.
        zipOutputStream.putNextEntry(new ZipEntry(sourceFile.getName()));

        ByteStreams.copy(fileInputStream, zipOutputStream);

        fileInputStream.close();
        zipOutputStream.close();
    }

    /**
     * Check if we need to use temp zip files
     *
     * @return True if the DataServerPerfStubsWithTempfiles feature flag is set
     */
    private boolean isStubsWithTempfilesEnabled()
    {
        return FeatureFlags.isFeatureFlagSet(m_appConfig, "DataServerPerfStubsWithTempfiles");
    }

    private Optional<String> getAttrValue(StartElement startElement, String name) throws Exception
    {
        // Matches on the attribute's full QName string, so a namespaced attribute prints as
        // "{uri}local" and will not equal a plain name.
        Iterator<Attribute> attributes = startElement.getAttributes();
        while (attributes.hasNext())
        {
            Attribute attribute = attributes.next();
            String nameAttr = attribute.getName().toString();
            if (nameAttr.equals(name))
            {
                String valueAttr = attribute.getValue();
                return Optional.ofNullable(valueAttr);
            }
        }
        return Optional.empty();
    }

    private boolean compareAttrToValue(final StartElement startElement, final String name, final String value)
            throws Exception
    {
        // A missing attribute counts as no match, so it returns false rather than throwing.
        final Optional<String> attrValue = getAttrValue(startElement, name);
        if (attrValue.isPresent())
        {
            final String valueAttr = attrValue.get();
            return valueAttr.equals(value);
        }
        return false;
    }

    private int getStatusCodeFromDispatch(String xmlResponse) throws Exception
    {
        // Kept for any root that is neither "exception" nor "result", and for a "result" without
        // all="false".
        int status_code = 200;

        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        // DTDs and external entities are turned off, so the reply is read without fetching or
        // expanding anything outside it.
        inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

        StringReader in = new StringReader(xmlResponse);
        XMLEventReader eventReader = inputFactory.createXMLEventReader(in);

        // Skips leading whitespace and comments to the root start tag; only that first tag is
        // read.
        XMLEvent event = eventReader.nextTag();
        StartElement startElement = event.asStartElement();
        String tag = startElement.getName().getLocalPart();

        if (tag.equals("exception"))
        {
            // A statuscode attribute that parses as an integer wins over every rule below; one
            // that does not parse falls through to them.
            final Optional<String> statusCodeString = getAttrValue(startElement, "statuscode");
            if (statusCodeString.isPresent()) {
                final Optional<Integer> parsedStatusCode = DataServiceReplyUtils.tryParseInteger(statusCodeString.get());
                if (parsedStatusCode.isPresent()) {
                    return parsedStatusCode.get();
                }
            }

            // Example: <exception name="class std::out_of_range"/> with no statuscode gives 404,
            // type="BadPassword" gives 401, and any other exception gives 500.
            if (compareAttrToValue(startElement, "name", "class std::out_of_range"))
            {
                status_code = 404;
            }
            else if (compareAttrToValue(startElement, "type", "BadPassword"))
            {
                status_code = 401;
            }
            else
            {
                status_code = 500;
            }
        }
        else if (tag.equals("result"))
        {
            if (compareAttrToValue(startElement, "all", "false"))
            {
                // Marks a partial result; callers treat 202 as success along with 200.
                status_code = 202;
            }
        }
        return status_code;
    }

    /**
     * Builds an error dataservice response.
     * @param errType - type of error
     * @param errMsg - error message
     * @return error response object
     */
    private DataServiceReply getErrorResponseObject(String errType, String errMsg, Throwable ex,
                                                    UnaryOperator<DataServiceFailure> forEnhanced,
                                                    ServerStatusInfo srvStatInfo) throws Exception
    {
        DataServiceFailure fail = new DataServiceFailure(errType, errMsg, srvStatInfo);
        if (ex != null) {
            // Skipped when no cause is given, so the failure carries no cause.
            fail.initCause(ex);
        }
        // The operator may return a different failure object, and that returned object is the one
        // sent back.
        fail = forEnhanced.apply(fail);

        return DataServiceReply.failure(fail);
    }

    /**
     * Builds an error dataservice response.
     * @param errType - type of error
     * @param errMsg - error message
     * @return error response object
     */
    private DataServiceReply getErrorResponseObject(String errType, String errMsg, Throwable ex, ServerStatusInfo srvStatInfo)
            throws Exception
    {
        // The identity operator leaves the failure unchanged.
        return getErrorResponseObject(errType, errMsg, ex, UnaryOperator.identity(), srvStatInfo);
    }

    /**
     * Builds an error dataservice response.
     * @param errType - type of error
     * @param errMsg - error message
     * @return error response object
     */
    private DataServiceReply getErrorResponseObject(String errType, String errMsg, ServerStatusInfo srvStatInfo) throws Exception
    {
        // Used when there is no exception to attach as the cause.
        return getErrorResponseObject(errType, errMsg, null, srvStatInfo);
    }

    @Override
    @Instrumented("service.dataServerSession.createSession")
    public DataServiceReply createSession(StringOptionTable normalParams, StringOptionTable sensitiveParams, HttpServletRequest request)
            throws Exception
    {
        String dbName = normalParams.get("dbname");
        TestDatasource testDatasource = null;
        // An empty dbname skips the lookup, leaving testDatasource null so the not-found branch
        // below is taken.
        if (!dbName.isEmpty())
        {
            testDatasource = s_testDatasourceMap.get(dbName);
        }

        ResolvedUserInfo ret = new ResolvedUserInfo();
        m_logger.info("userId:   " + ret.userId);
        m_logger.info("viewerId: " + ret.viewerId);
        m_logger.info("site:     " + ret.siteName);

        // These fixed user and site values are put in the options for every request, found or not.
        normalParams.put("user-name", ret.viewerName);
        normalParams.put("site-name", ret.siteName);

        // Add this in for stubs (only).
        MDC.put("userName", ret.viewerName);
        MDC.put("siteName", ret.siteName);

        if (!dbName.isEmpty() && (testDatasource != null))
        {
            // Reads the flag again here; the temp file exists only if the flag was also on during
            // map setup.
            if (isStubsWithTempfilesEnabled())
            {
                normalParams.put("datasource", testDatasource.tdsFileTemp.toString());
            }
            else
            {
                // Temp files are not used; pass the original tds
                normalParams.put("datasource", testDatasource.tdsFile.toString());
            }

            // The keychain goes in the sensitive table, away from the normal options.
            sensitiveParams.put("keychain", testDatasource.keychainStr);

            normalParams.put("site-name", ret.siteName);

            // Sent as an empty string, so no federated keychain key is supplied.
            sensitiveParams.put("federated-keychain-key", "");
            sensitiveParams.put("user-name", ret.viewerName);

            // Fills the session-user values that the datasource can read with the fixed user
            // details.
            normalParams.put("SESSION_USER", ret.sessionUser);
            normalParams.put("SESSION_USERDISPLAY", ret.viewerName);
            normalParams.put("SESSION_USER_SHORT_DOMAIN", ret.sessionUserShortDomain);
            normalParams.put("SESSION_GROUPS", ret.sessionGroups);

            // Dispatch to the local native code.
            final String xmlResponse = m_localNativeDataServer.dispatch("create.xml", normalParams, sensitiveParams);

            final DataServiceReply response = processDispatchXmlFromCreate(xmlResponse, testDatasource, ret);

            return response;
        }
        else
        {
            m_logger.info("Error with createSessionBase stub dbName: " + dbName);
            // A client-side not-found status, returned both for an empty dbname and for a name
            // with no .tds file in the test folder.
            final ServerStatusInfo srvStatInfo = new ServerStatusInfo(new TableauErrorCode(0x39bc9201),
                                                                      TableauErrorSource.Client,
                                                                      TableauStatusCode.NOT_FOUND);
            return getErrorResponseObject("NotFound", "No 'dbname' attribute in request or stub test datasource not found", srvStatInfo);
        }
    }

    /**
     * Processes the dispatch response for session creation, handling errors and building the appropriate reply.
     *
     * @param xmlResponse The dispatch response XML
     * @param testDatasource The test datasource for this session
     * @param ret The resolved user info
     * @return The DataServiceReply for the create session request
     */
    private DataServiceReply processDispatchXmlFromCreate(String xmlResponse, TestDatasource testDatasource, ResolvedUserInfo ret)
    {
        try
        {
            // The reply is parsed with DOM here, unlike the event parsing in
            // getStatusCodeFromDispatch, because the root is changed and written back below.
            InputSource inpsrc = new InputSource(new StringReader(xmlResponse));
            Document doc = SafeDocumentBuilderFactory.newDocumentBuilder().parse(inpsrc);
            Element rootElem = doc.getDocumentElement();

            if (rootElem.getTagName().equals("exception"))
            {
                // Failed to create a session
                DataServerException dispatchException = DataServerException.fromDOM(doc);

                // Restricted as it's an original XML response from DataServer;
                // We should not attempt to retrieve for "client" response
                dispatchException.setData("original-exception-xml", xmlResponse, DataServiceFailure.DataSensitivityLevel.Restricted);

                // The whole original reply is kept on the exception as restricted data, so it is
                // not sent in the client-facing response.
                return DataServiceReply.failure(dispatchException);
            }

            if (rootElem.getTagName().equals("result"))
            {
                String allAttrVal = DataServiceReplyUtils.getDomAttributeValue(rootElem, "all");
                // all="false" means no session was made; the raw reply goes back as a 202 success
                // with no routing id set.
                if ("false".equals(allAttrVal))
                {
                    // Did not create a session.
                    return DataServiceReply.success(new DataServerSuccess(202, xmlResponse));
                }
            }

            // The session-id is used by dataservice to route requests to this worker and DataServer session.
            String sessionId = DataServiceReplyUtils.getDomAttributeValue(rootElem, "session-id");

            // Joins the native session id and this worker's instance id; e.g. session "s1" on
            // instance "w2" gives routing id "s1-w2".
            String routingId = String.format("%s-%s", sessionId, m_workerIdentityService.getInstanceId());
            MDC.put("datasessionid", routingId);

            // Always left empty, as stub datasources report no extract ids.
            Collection<String> extractDescriptors = new ArrayList<>();

            // The routing id is written into the reply XML too, so it can be read from the
            // document as well as from the builder.
            rootElem.setAttribute("routing-id", routingId);
            final String docAsXML = DataServiceReplyUtils.xmlDocumentToString(doc);

            // The reply carries the rewritten XML plus the routing id, fixed viewer and site, and
            // the stub datasource id.
            DataServerSuccess dataServerResponse = new DataServerSuccess.DataServerSuccessBuilder(200, docAsXML)
                    .setRoutingId(routingId)
                    .setViewerName(ret.viewerName)
                    .setSiteName(ret.siteName)
                    .setDatasourceId(testDatasource.id)
                    .setExtractGuids(extractDescriptors)
                    .build();

            return DataServiceReply.success(dataServerResponse);

        }
        catch (Exception ex)
        {
            // Any parse or build error becomes a failure; the innermost status in the cause chain
            // is used, else an internal system status.
            ServerStatusInfo srvStatInfo = ServerStatusInfo.getInnermostStatusInfo(ex)
                    .orElseGet(() -> new ServerStatusInfo(new TableauErrorCode(0xe3895012),
                            TableauErrorSource.System,
                            TableauStatusCode.INTERNAL));
            DataServiceFailure failureObj = new DataServiceFailure("Unknown",
                    "Exception processing DataServer response",
                    srvStatInfo,
                    ex);
            return DataServiceReply.failure(failureObj);
        }
    }

    @Override
    @Instrumented("service.dataServerSession.dispatch.{action}")
    public DataServiceReply dispatch(String action, StringOptionTable normalParams, StringOptionTable sensitiveParam)
            throws Exception
    {
        m_logger.info("Received dispatch() for action: " + action);

        // The action name and both option tables go to the native server as they are, with no stub
        // values added.
        final String xmlResponse = m_localNativeDataServer.dispatch(action, normalParams, sensitiveParam);
        final int statusCode = getStatusCodeFromDispatch(xmlResponse);
        // Only 200 and 202 count as success; e.g. an exception root with statuscode="409" yields
        // 409 and turns into a failure built from the same XML.
        if ((statusCode != 200) && (statusCode != 202))
        {
            // Failed to perform an action
            DataServerException serverException = DataServerException.fromXML(xmlResponse);
            return DataServiceReply.failure(serverException);
        }

        // The status code read from the reply is kept, so a partial result still reports 202.
        return DataServiceReply.success(new DataServerSuccess(statusCode, xmlResponse));
    }

    @Override
    @Instrumented("service.dataServerSession.getResults")
    public DataServiceReply getResults(StringOptionTable normalParams, StringOptionTable sensitiveParam) throws Exception
    {
        final IDataServer.QueryResults dispatchResult = m_localNativeDataServer.getQueryResults(normalParams, sensitiveParam);
        // The status check uses the XML part of the reply; the result data is read only when that
        // check passes.
        final int statusCode = getStatusCodeFromDispatch(dispatchResult.xmlResponse);
        if ((statusCode != 200) && (statusCode != 202))
        {
            // Failed to perform an action
            DataServerException serverException = DataServerException.fromXML(dispatchResult.xmlResponse);
            return DataServiceReply.failure(serverException);
        }

        final IQueryResultData queryResult = dispatchResult.resultData.get();

        // A reply whose status passed but that has no result rows is still returned as a not-found
        // failure.
        if (!queryResult.hasResults())
        {
            return DataServiceReply.failure(new DataServiceFailure("UnsupportedOperation",
                    "query results missing",
                    new ServerStatusInfo(new TableauErrorCode(
                            0x394c3128),
                            TableauErrorSource.System,
                            TableauStatusCode.NOT_FOUND)));
        }

        // The success carries the result data and no XML text.
        return DataServiceReply.success(new DataServerSuccess.DataServerSuccessBuilder(statusCode, null)
                .setQueryResult(queryResult)
                .build());
    }

    @Override
    @Instrumented("service.dataServerSession.requestFromWorkerOrAdmin")
    public boolean requestFromWorkerOrAdmin(final HttpServletRequest request) throws Exception {
        // Every request is accepted as coming from a worker or admin.
        return true;
    }
}
