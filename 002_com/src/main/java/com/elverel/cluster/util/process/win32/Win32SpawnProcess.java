/*
 * Runs a task through a native process library behind ISpawnProcess: the constructor parses the
 * task text and builds the process, and start records its id. Stop, kill and the polling calls all
 * act on that one process instance.
 */
package com.elverel.cluster.util.process.win32;

import com.elverel.cluster.util.process.interfaces.ISpawnProcess;
import com.elverel.tabproc.dll.DescriptionPtr;
import com.elverel.tabproc.dll.Manager;
import com.elverel.tabproc.dll.ProcessFactory;
import com.elverel.tabproc.dll.ProcessInstance;
import com.elverel.tabproc.dll.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Win32SpawnProcess implements ISpawnProcess {
	private static Logger s_logger = LoggerFactory.getLogger(Win32SpawnProcess.class);

	private Manager m_manager;
	private ProcessInstance m_process;
	/**
	 * Set only when start succeeds, so it stays 0 until then.
	 */
	private long m_pid;

	public Win32SpawnProcess(String taskYml) {
		DescriptionPtr description = Task.ParseDescription(taskYml);
		m_manager = new Manager();
		com.elverel.tabproc.dll.Process p = ProcessFactory.Create(m_manager, description);
		m_process = new ProcessInstance(com.elverel.tabproc.dll.Process.getCPtr(p), true);
	}

	@Override
	public boolean start() {
		if (m_process.Start()) {
			m_pid = m_process.GetPID();
			return true;
		}
		return false;
	}

	@Override
	public void stop() {
		m_process.Stop();
	}

	@Override
	public void killProcessTree() {
		// Uses the pid recorded by start, which is 0 if start never succeeded.
		m_process.KillProcessTree(m_pid, 0L);
	}

	@Override
	public boolean isRunning() {
		return m_process.IsRunning();
	}

	@Override
	public void waitForCompletion() {
		try {
			// Polls once per second, so completion can be seen up to about a second late.
			while (isRunning()) {
				Thread.sleep(1000L);
			}
		} catch (InterruptedException e) {
			s_logger.error("Interrupted while waiting for process to complete.", e);
			// Restores the interrupt flag so callers still see the interruption after the wait
			// returns early.
			Thread.currentThread().interrupt();
		}
	}
}
