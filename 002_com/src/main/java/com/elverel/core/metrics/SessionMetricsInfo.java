package com.elverel.core.metrics;

import com.elverel.nativeapi.dll.MetricsContext;
import com.elverel.nativeapi.dll.MetricsOutput;

import java.io.File;
import java.io.IOException;

import org.springframework.util.FileCopyUtils;

/**
 * Holds information for a particular session's metric files.
 */
public class SessionMetricsInfo {
	
	
	private MetricsContext m_sessionMetricsContext;
	private File m_metricsOutputFile;
	private boolean m_isPerformanceRecordingSession;

	private MetricsOutput m_metricsOutput;

	public SessionMetricsInfo(MetricsContext sessionRootContext,
			File metricsOutputFile, MetricsOutput metricsOutput, boolean isPerformanceRecordingSession){
		m_sessionMetricsContext = sessionRootContext;
		m_metricsOutputFile = metricsOutputFile;
		m_metricsOutput = metricsOutput;
		m_isPerformanceRecordingSession = isPerformanceRecordingSession;
	}
	
	/**
	 * Cleans up information associated with this SessionMetricsInfo object.
	 * 
	 */
	public void delete(){
		if (m_sessionMetricsContext != null){
			// May be called from a thread the context is not attached to, so it is attached to the
			// caller before closing.
			m_sessionMetricsContext.AttachToThread();
			m_sessionMetricsContext.Close();
			m_sessionMetricsContext = null;
		}
		if (m_metricsOutputFile != null){
			// The field keeps the path after the file is deleted, so a later
			// getMetricsOutput(File) fails with an IOException.
			m_metricsOutputFile.delete();
		}
		m_metricsOutput = null;
	}
	

	/**
	 * Returns the metrics context associated with this SessionMetricsInfo.
	 * 
	 * @return a metric context.
	 */
	public MetricsContext getMetricsContext(){
		return m_sessionMetricsContext;
	}
	
	/**
	 * Copies the metrics data associated with this SessionMetricsInfo to target.
	 * 
	 * @param target the file to which to copy metrics data.
	 * @throws IOException if the copy fails
	 */
	public void getMetricsOutput(File target) throws IOException{
		// Copies the whole file; a null file makes Spring reject the call with
		// IllegalArgumentException.
		FileCopyUtils.copy(m_metricsOutputFile, target); 
	}
	
	

	/**
	 * Returns the metrics file associated with this SessionMetricsInfo.
	 * 
	 * @return a metric file.
	 */
	public File getMetricsOutputFile(){
		return m_metricsOutputFile;
	}
	
	/**
	 * Returns the metrics output associated with this SessionMetricsInfo.
	 * 
	 * @return a metric output.
	 */
	public MetricsOutput getMetricsOutput(){
		return m_metricsOutput;
	}
	
	/**
	 * Returns whether a performance recording is associated with this SessionMetricsInfo.
	 * 
	 * @return  true if a performance recording is associated, false otherwise.
	 */
	public boolean getIsPerformanceRecordingSession(){
		return m_isPerformanceRecordingSession;
	}
	

}
