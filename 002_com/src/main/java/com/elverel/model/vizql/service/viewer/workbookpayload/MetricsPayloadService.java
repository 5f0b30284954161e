/*
 * Builds a read-only, in-memory performance-recording workbook for a recorded metrics data set. It
 * looks up MetricsData by id within the caller's session and writes the data into a temp .twbx
 * through the metrics data service. It then fills a FetchViewResponse with a synthetic
 * one-dashboard workbook and the user's metrics capabilities. The sticky session key is made from
 * the session, data id and lastUpdatedAt, and the keychain is always empty.
 * writeMetricsWorkbookIntoFile separately copies a bundled template workbook and swaps its
 * perf_gantt data file for a given one through a native helper.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.views.entity.UnmodifiableView;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.entity.UnmodifiableWorkbook;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.vizperf.entity.MetricsData;
import com.elverel.domain.vizperf.service.IMetricsDataService;
import com.elverel.nativeapi.dll.VQLServerHelpers;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MetricsPayloadService extends AbstractWorkbookPayloadService<MetricsPayloadParams>{
    // The path in the twbx archive file where the perf_gantt file can be found
    private static final String PATH_TO_METRICS_DATA_IN_ARCHIVE =
            Paths.get("Data", "Performance", "perf_gantt.tab").toString();

    private IMetricsDataService m_metricsDataService;
    private INativeApiManager m_nativeApiManager;
    private IAuthorizationService m_authorizationService;
    private final IAppConfig m_app;

    @Autowired
    public MetricsPayloadService(IMetricsDataService metricsDataService,
                                 INativeApiManager nativeApiManager,
                                 IAuthorizationService authorizationService,
                                 IAppConfig app) {
        m_metricsDataService = metricsDataService;
        m_nativeApiManager = nativeApiManager;
        m_authorizationService = authorizationService;
        m_app = app;
    }

    /**
     * The id must be numeric, because parseInt throws on input such as "abc". The lookup is scoped
     * to params.wgsession, which must be set. An unknown id and a failed temp file creation both
     * surface as TableauRuntimeException.
     */
    @Override
    public FetchViewResponse fetchPayloadImpl(IAuthenticatedUser authUser, MetricsPayloadParams params) throws Exception {
        String metricsDataId = params.metricsDataId;
        String sessionId = params.wgsession.getSessionId();

        MetricsData metricsData =
            m_metricsDataService.findMetricsData(Integer.parseInt(metricsDataId), sessionId);

        if (metricsData == null) {
            throw new TableauRuntimeException("Unknown metricsDataId:" + metricsDataId,
                new ServerStatusInfo(new TableauErrorCode(-1272302330),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        FetchViewResponse response = new FetchViewResponse();

        File workbook = null;
        try {
            workbook = File.createTempFile("metricswb", ".twbx");
        } catch (IOException e) {
            throw new TableauRuntimeException("Unable to create metrics workbook:",
                new ServerStatusInfo(new TableauErrorCode(2046939043),
                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
        // The temp .twbx filled here becomes workbookFileName, the file the session loads.
        m_metricsDataService.retreiveMetricsData(metricsData, workbook.getAbsolutePath());
        IUser u = params.wgsession.getUser();
        Set<Cap> capabilities = m_authorizationService.fetchCapsForMetricsAndAdminWorkbooks(u);
        response.workbookFileName = workbook.getAbsolutePath();
        Workbook metricsWorkbook = getNewMetricsWorkbook(metricsDataId);
        // This replaces the URL set in getNewMetricsWorkbook. For id "42",
        // "PerformanceRecording42" becomes "performancerecording42".
        metricsWorkbook.setRepositoryUrl("performancerecording" + metricsDataId);
        // The view is the one created with the workbook.
        response.workbook = new UnmodifiableWorkbook(metricsWorkbook);
        // Index 0 is the single "Performance Summary" view built in getNewMetricsWorkbook. views
        // keeps the workbook's own View list, not the read-only wrappers.
        response.view = new UnmodifiableView(metricsWorkbook.getViews().get(0));
        response.views = metricsWorkbook.getViews();
        response.allowedCapabilities = capabilities;
        return response;
    }

    @Override
    protected String getKeychain(IAuthenticatedUser user, MetricsPayloadParams params, FetchViewResponse response) {
        return "";
    }

    /**
     * The key holds the session, the data id, and lastUpdatedAt only when a response is given. A
     * call with a null response therefore yields a shorter key than one with a response.
     */
    @Override
    protected CacheKeyGenerator<Object> getStickyVqlSessionKey(IAuthenticatedUser user, MetricsPayloadParams params, FetchViewResponse response) {
        CacheKeyGenerator<Object> gen = CacheKeyGenerator.newGenerator();
        addSessionToCacheKey(gen, params);
        gen.add("dataId", params.metricsDataId);
        if (response != null){
            gen.add("lastUpdatedAt", response.lastUpdatedAt);
        }
        return gen;
    }

    /**
     * Copies the template workbook, resolved relative to this class's package, into target. The
     * native helper then rewrites target in place, putting the gantt file at the perf_gantt path
     * inside the archive. A failed copy is thrown as TableauRuntimeException.
     */
    public void writeMetricsWorkbookIntoFile(File gantt, File target) {
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = getClass().getResourceAsStream("PerformanceRecordingv101.twbx");
            outStream = new FileOutputStream(target.getAbsolutePath());
            IOUtils.copy(inStream, outStream);
        } catch (IOException e) {
            throw new TableauRuntimeException("Unable to create metrics workbook:",
                new ServerStatusInfo(new TableauErrorCode(648845462),
                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        } finally {
            // Both streams are closed before the native update, so the template copy is fully
            // written when the archive is rewritten.
            IOUtils.closeQuietly(inStream);
            IOUtils.closeQuietly(outStream);
        }
        VQLServerHelpers.UpdateArchiveFile(target.getAbsolutePath(), target.getAbsolutePath(), gantt.getAbsolutePath(),
                PATH_TO_METRICS_DATA_IN_ARCHIVE);
    }

    /**
     * Creates an unsaved workbook with id 0, hidden tabs and the toolbar shown, plus one dashboard
     * view with id 0, first published now. For id "42", the name and initial repository URL are
     * "PerformanceRecording42".
     */
    private Workbook getNewMetricsWorkbook(String metricsDataId) {
        Workbook wb = new Workbook();
        wb.setDisplayTabs(false);
        wb.setName("PerformanceRecording" + metricsDataId);
        wb.setRepositoryUrl(wb.getName());
        wb.setViews(new ArrayList<View>());
        wb.setShowToolbar(true);
        wb.setId(0);
        wb.setEmbeddedAndAssetKey(new EncryptedAttribute(1, ""));

        View v = new View();
        v.setName("Performance Summary");
        v.setId(0);
        v.setSheetId("PerformanceSummary");
        v.setTitle(v.getName());
        v.setSheetType("dashboard");
        v.setWorkbook(wb);
        v.setFirstPublishedAt(new Date());
        wb.getViews().add(v);
        return wb;
    }
}
