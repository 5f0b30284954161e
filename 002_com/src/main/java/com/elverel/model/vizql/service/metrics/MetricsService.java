/*
 * Saves recorded performance metrics for a vizql session and serves the metrics-view workbook as a
 * download. Each public operation packs its arguments and a join point into a closure and passes
 * it to WithSessionAspect.acquireAndReleaseSession. The aspect runs the closure, and the closure
 * calls the static body method, which does the work while the session is held. The static join
 * point parts are built once in the class initializer and reused on every call. Saving deletes its
 * temporary files, while downloading returns its workbook file in the response.
 */
package com.elverel.model.vizql.service.metrics;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.core.metrics.ISessionMetricsInfoTracker;
import com.elverel.core.metrics.SessionMetricsInfo;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vizperf.entity.MetricsData;
import com.elverel.domain.vizperf.service.IMetricsDataService;
import com.elverel.model.vizql.service.viewer.workbookpayload.MetricsPayloadService;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.model.vizql.session.VizqlSessionType;
import com.elverel.model.vizql.util.WithSession;
import com.elverel.model.vizql.util.WithSessionAspect;
import com.elverel.nativeapi.util.FileSaveFlags;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.io.IOException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MetricsService implements IMetricsService
{
	protected Logger m_logger = LoggerFactory.getLogger(MetricsService.class);
	IMetricsDataService m_metricsDataService;
	MetricsPayloadService m_metricsWorkbookService;
	ISessionMetricsInfoTracker m_sessionMetricsInfoTracker;
	/**
	 * Built once by initJoinPoints; the public methods read them on every call, so they must be
	 * set before any instance is used.
	 */
	private static JoinPoint.StaticPart s_saveMetricsDataJoinPoint;
	private static JoinPoint.StaticPart s_downloadMetricsViewJoinPoint;

	static
	{
		initJoinPoints();
	}

	@Autowired
	public MetricsService(IMetricsDataService dataWriter,
		MetricsPayloadService workbookProvider,
		ISessionMetricsInfoTracker sessionInfoTracker)
	{
		m_metricsDataService = dataWriter;
		m_metricsWorkbookService = workbookProvider;
		m_sessionMetricsInfoTracker = sessionInfoTracker;
	}

	// The body runs inside WithSessionAspect, which acquires and releases the vizql session around it.
	@Override
	@WithSession
	public SaveMetricsDataResponse saveMetricsData(VizqlParams vizqlParams, String wgSessionId, IAuthenticatedUser authUser)
	{
		try
		{
			JoinPoint joinPoint = Factory.makeJP(s_saveMetricsDataJoinPoint, this, this,
				new Object[] { vizqlParams, wgSessionId, authUser });
			WithSessionAspect aspect = WithSessionAspect.aspectOf();
			// The state layout (service, params, wgSessionId, user, join point) must match the
			// indices read in SaveMetricsDataClosure.run.
			AroundClosure closure = new SaveMetricsDataClosure(
				new Object[] { this, vizqlParams, wgSessionId, authUser, joinPoint });
			return (SaveMetricsDataResponse) aspect.acquireAndReleaseSession(closure.linkClosureAndJoinPoint(69648), vizqlParams);
		}
		catch (Throwable thrown)
		{
			// Checked exceptions from the aspect pass through unwrapped; rethrow never returns,
			// and the throw only satisfies the compiler.
			throw rethrow(thrown);
		}
	}

	// Visible for testing. Unlike saveMetricsData, this does not acquire or release the vizql session.
	@VisibleForTesting
	public SaveMetricsDataResponse saveMetricsDataWithSession(String vizqlSessionId, String wgSessionId, IAuthenticatedUser authUser)
		throws RuntimeException
	{
	    // Looked up by the vizql session id; a missing entry or a disabled metrics context fails
	    // before any file is created.
	    SessionMetricsInfo sessionMetricsInfo = m_sessionMetricsInfoTracker.getSessionMetricsInfo(vizqlSessionId);
	    if (sessionMetricsInfo == null)
	    {
	        throw new TableauRuntimeException("Could not find metrics info on session:" + vizqlSessionId,
	            new ServerStatusInfo(new TableauErrorCode(-1121028773), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
	    }

	    if (!sessionMetricsInfo.getMetricsContext().IsEnabled())
	    {
	        throw new TableauRuntimeException("Metrics is not enabled for this session:" + vizqlSessionId,
	                new ServerStatusInfo(new TableauErrorCode(-2024159847), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
	    }

	    File metricsDataFile = null;
	    File metricsTwbx = null;
	    MetricsData metricsData = null;
        try
        {
            // The metrics are written as a tab file, packaged into a workbook, and the workbook
            // path is given to the data service with the user's site id.
            metricsDataFile = File.createTempFile("metricsdata", ".tab");
            metricsTwbx = File.createTempFile("metrics", ".twbx");
            sessionMetricsInfo.getMetricsOutput(metricsDataFile);
            m_metricsWorkbookService.writeMetricsWorkbookIntoFile(metricsDataFile, metricsTwbx);
            metricsData = m_metricsDataService.saveMetricsData(metricsTwbx.getAbsolutePath(), wgSessionId, authUser.getSiteId());
        }
        catch (IOException ex)
        {
            throw new TableauRuntimeException("Unable to retrieve and copy the metrics data",
                    new ServerStatusInfo(new TableauErrorCode(37091038), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
        }
        finally
        {
            // Both temp files are deleted on every exit path; the null checks cover a failure
            // before a file was created.
            if (metricsDataFile != null)
            {
                metricsDataFile.delete();
            }

            if (metricsTwbx != null)
            {
                metricsTwbx.delete();
            }
        }

	    SaveMetricsDataResponse response = new SaveMetricsDataResponse();
	    // Only the id of the stored record is returned to the caller.
	    response.metricsDataId = metricsData.getId();
		return response;
	}

	// The body runs inside WithSessionAspect, which acquires and releases the vizql session around it.
	@Override
	@WithSession
	public DownloadMetricsViewResponse downloadMetricsView(VizqlParams vizqlParams)
	{
		try
		{
			JoinPoint joinPoint = Factory.makeJP(s_downloadMetricsViewJoinPoint, this, this, vizqlParams);
			WithSessionAspect aspect = WithSessionAspect.aspectOf();
			// State order must match the indices read in DownloadMetricsViewClosure.run.
			AroundClosure closure = new DownloadMetricsViewClosure(new Object[] { this, vizqlParams, joinPoint });
			return (DownloadMetricsViewResponse) aspect.acquireAndReleaseSession(closure.linkClosureAndJoinPoint(69648), vizqlParams);
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	static final SaveMetricsDataResponse saveMetricsDataBody(MetricsService service, VizqlParams vizqlParams,
		String wgSessionId, IAuthenticatedUser authUser, JoinPoint joinPoint)
	{
		// Takes the session id from the params and delegates to the variant that does not acquire
		// the session, since the aspect already holds it.
		return service.saveMetricsDataWithSession(vizqlParams.getSessionIdString(), wgSessionId, authUser);
	}

	static final DownloadMetricsViewResponse downloadMetricsViewBody(MetricsService service,
		VizqlParams vizqlParams, JoinPoint joinPoint)
	{
		File outputFile = null;
		try
		{
			// This workbook file is not deleted here; on success the response hands it to the
			// caller.
			outputFile = File.createTempFile("PerformanceRecording", ".twbx");
		}
		catch(IOException ex)
		{
			throw new TableauRuntimeException("Unable to create temporary file for downloading metrics workbook",
				new ServerStatusInfo(new TableauErrorCode(1645181174), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
		}

		// Only a METRICS_VIEW session holds the metrics workbook; any other session type is
		// rejected.
		if (vizqlParams.getVizqlSession().getSessionType() != VizqlSessionType.METRICS_VIEW)
		{
		    throw new TableauRuntimeException("Cannot download a workbook for a session that is not for a metrics view",
		            new ServerStatusInfo(new TableauErrorCode(1258119234), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
		}

		// Saved with the archive flag, which produces a packaged twbx at the temp path.
		vizqlParams.session.SaveWorkbookFile(outputFile.getAbsolutePath(), FileSaveFlags.Save_Archive.getValue());

		DownloadMetricsViewResponse response = new DownloadMetricsViewResponse();
		response.twbxFile = outputFile;
		// The download name is fixed and does not depend on the random temp file name.
		response.filename = "PerformanceRecording.twbx";
		return response;
	}

	private static void initJoinPoints()
	{
		// Registers method-execution signatures for both public methods: modifier, name, declaring
		// type, parameter types and names, and return type.
		Factory factory = new Factory("MetricsService.java", MetricsService.class);
		s_saveMetricsDataJoinPoint = factory.makeSJP("method-execution",
			factory.makeMethodSig("1", "saveMetricsData",
				"com.elverel.model.vizql.service.metrics.MetricsService",
				"com.elverel.model.vizql.session.VizqlParams:java.lang.String:com.elverel.domain.user.IAuthenticatedUser",
				"vizqlParams:wgSessionId:authUser", "",
				"com.elverel.model.vizql.service.metrics.SaveMetricsDataResponse"), 73);
		s_downloadMetricsViewJoinPoint = factory.makeSJP("method-execution",
			factory.makeMethodSig("1", "downloadMetricsView",
				"com.elverel.model.vizql.service.metrics.MetricsService",
				"com.elverel.model.vizql.session.VizqlParams", "vizqlParams", "",
				"com.elverel.model.vizql.service.metrics.DownloadMetricsViewResponse"), 135);
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast is unchecked under erasure, so the original throwable leaves unchanged, checked
		// or not; callers infer T as RuntimeException.
		throw (T) thrown;
	}
}
