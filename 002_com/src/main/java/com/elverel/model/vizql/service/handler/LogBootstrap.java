/*
 * Gathers one structured "bootstrap-info" log line for a single bootstrap request. The constructor
 * stamps the start time and records the requested parameters. The setters append facts as the
 * bootstrap proceeds. close then adds the user, the elapsed seconds and the routing details, and
 * writes the line at info level. In a try-with-resources block the line is written once when the
 * block exits, normally or by exception.
 */
package com.elverel.model.vizql.service.handler;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerBootstrap;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.session.BootstrapParams;
import com.elverel.model.vizql.service.viewer.ApplySheetLinkParams;
import com.elverel.model.vizql.session.IImmutableVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionRoutingManager;
import com.elverel.model.vizql.util.LogInfoBuilder;

import org.slf4j.Logger;

class LogBootstrap implements AutoCloseable
{
	private final Logger m_logger;
	/**
	 * Stays null until setRoute is called; close then falls back to the requested session id.
	 */
	private IVizqlSessionRoutingManager.IVizqlSessionRoute m_vizqlRoute;
	private BootstrapParams m_params;

	private final long m_startBootstrap;
	private final LogInfoBuilder m_infoBuilder;
	/**
	 * Cleared by setVizqlSession, so close adds the requesting user only when no session was
	 * recorded.
	 */
	private IAuthenticatedUser m_authUser;

	public LogBootstrap(Logger logger, BootstrapParams params, IAuthenticatedUser authUser)
	{
		// Wall-clock start time, used by close to compute the elapsed field.
		m_startBootstrap = System.currentTimeMillis();
		m_params = params;
		m_logger = logger;
		m_authUser = authUser;

		// The port sizes, the client dimension and the show params are used directly, so none may
		// be null or the constructor throws NullPointerException.
		final BootstrapParams.PortSize dashboardPortSize = params.getDashboardPortSize();
		final BootstrapParams.PortSize worksheetPortSize = params.getWorksheetPortSize();
		final BootstrapParams.PortSize clientDimension = params.getClientDimension();
		final ApplySheetLinkParams showParams = params.getShowParams();

		// Request fields are captured before any work, so they show what the client asked for;
		// recovery tickets are logged only as present or absent.
		m_infoBuilder = LogInfoBuilder.newBuilder("bootstrap-info")
			.add("req_session", params.sessionId)
			.add("req_clone", params.getNeedsClone())
			.add("req_cnum", params.getClientNum())
			.add("dashboard_w", dashboardPortSize.getW())
			.add("dashboard_h", dashboardPortSize.getH())
			.add("worksheet_w", worksheetPortSize.getW())
			.add("worksheet_h", worksheetPortSize.getH())
			.add("client_w", clientDimension.getW())
			.add("client_h", clientDimension.getH())
			.add("pixel_ratio", params.getDevicePixelRatio())
			.add("rendering_threshold", params.getBrowserRenderingThreshold())
			.add("render_supported", params.getBrowserRenderingSupportedAndConfigured())
			.add("image_size_limit", params.getImageSizeLimit())
			.add("line_mark_limit", params.getTransparentLineMarkLimit())
			.add("filter_size", params.getFilterTileSize())
			.add("device_type", params.getDeviceTypeOverride())
			.add("is_offline", params.getIsOfflineMode())
			.add("client_side_maps", params.getRenderMapsClientSide())
			.add("sync_state", params.getSyncSessionState())
			.add("lang", params.getLanguage())
			.add("locale", params.getLocale())
			.add("refresh", showParams.getRefresh())
			.add("refresh_unmodified", showParams.getRefreshUnmodified())
			.add("recovery", params.getRecoveryTickets() != null)
			.add("sheet_name", params.getSheetName())
			;
	}

	public void setRoute(IVizqlSessionRoutingManager.IVizqlSessionRoute route)
	{
		m_vizqlRoute = route;
	}

	public void setVizqlSession(IImmutableVizqlSession vizqlSession)
	{
		m_infoBuilder.add(vizqlSession);
		// Once we have the vizqlSession (after acquiring the session), the presence of authUser
		// is no longer useful to the log line as it is substituted with the actual user in vizqlSession.
		m_authUser = null;
	}

	public void setVizqlSessionType(IImmutableVizqlSession vizqlSession)
	{
		if (vizqlSession != null)
		{
			// Logs the enum constant name; a null session writes the string "null", so the key is
			// present either way.
			m_infoBuilder.add("session_type", vizqlSession.getSessionType().name());
		}
		else
		{
			m_infoBuilder.add("session_type", "null");
		}
	}

	public void setResult(VizqlWorkerBootstrap.BootstrapResult result)
	{
		if (result != null)
		{
			// A non-empty new session id in the result marks the session as cloned; an empty id
			// means the existing session was used.
			final boolean wasSessionCopied = !result.getNewSesssionId().getSessionId().isEmpty();
			m_infoBuilder.add("session_cloned", wasSessionCopied)
				.add("response_cache_hit", result.getIsCacheHit())
				.add("response_size", result.getSerializedSize())
				.add("view_id", result.getViewId());
		}
		else
		{
			// Without a result, the cloned and cache flags default to false, the size to -1, and
			// view_id is left out.
			m_infoBuilder.add("session_cloned", false)
				.add("response_cache_hit", false)
				.add("response_size", -1);
		}
	}

	public void setIsDeferredBootstrap(boolean isDeferredBootstrap)
	{
		m_infoBuilder.add("is_deferred_bootstrap", isDeferredBootstrap);
	}

	public void setWorkbookRevision(String workbookRevision)
	{
		m_infoBuilder.add("workbook_revision", workbookRevision != null ? workbookRevision : "null");
	}

	public void setSessionLockWaitMillis(long sessionLockWaitMillis)
	{
		m_infoBuilder.add("session_lock_wait_millis", sessionLockWaitMillis);
	}

	public void setIsDraft(boolean isDraft)
	{
		m_infoBuilder.add("is_draft", isDraft);
	}

	public void setNumDuplicateBootstrapRequests(int value)
	{
		m_infoBuilder.add("num_duplicate_bootstrap_requests", value);
	}

	@Override
	public void close()
	{
		if (m_authUser != null)
		{
			m_infoBuilder.add(m_authUser);
		}
		// Elapsed time in seconds as a float; for example, 1500 ms gives 1.5.
		m_infoBuilder.add("elapsed", (float)((System.currentTimeMillis() - m_startBootstrap) / 1000.));

		if (m_vizqlRoute != null)
		{
			// With a route, used_session is the routed-to id; without one it repeats the requested
			// id, and client_count is -1 to mark the route as unknown.
			m_infoBuilder.add("used_session", m_vizqlRoute.getSessionId())
				.add("client_count", m_vizqlRoute.getClientCount());
		}
		else
		{
			m_infoBuilder.add("used_session", m_params.sessionId)
				.add("client_count", -1);
		}
		// routed_session always echoes the requested id, so comparing it with used_session shows
		// whether another session served the request.
		m_infoBuilder.add("routed_session", m_params.sessionId)
			.add("used_clone", m_params.getNeedsClone())
			.add("used_cnum", m_params.getClientNum());

		m_logger.info(m_infoBuilder.build());
	}
}
