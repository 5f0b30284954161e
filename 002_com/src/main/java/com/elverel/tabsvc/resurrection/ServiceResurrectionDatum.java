package com.elverel.tabsvc.resurrection;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * Represents data required for resurrecting an individual service. Includes
 * service install directory path and service state to resurrect to.
 */
public class ServiceResurrectionDatum {

    public enum State {
        /**
         * The service state will be resurrected to enabled=true (enabled)
         */
        ENABLED,
        /**
         * The service state will be resurrected to enabled=false (disabled)
         */
        DISABLED
    }

    /**
     * Needed for JSON deserialization - DO NOT USE!!!
     */
	ServiceResurrectionDatum() { }

    /**
     * Creates an instance of {@link ServiceResurrectionDatum}
     * @param serviceDirectoryPath service install path
     * @param state state to resurrect to
     * @throws IllegalArgumentException if service path is not supplied
     * @see #getServicePath()
     */
	public ServiceResurrectionDatum(final String serviceDirectoryPath, final State state) {
        setServicePath(serviceDirectoryPath);
        // The state is not checked and may be null.
        setServiceState(state);
	}

    /**
     * Service install directory's path
     * @return service installation directory path
     */
	public String getServicePath() {
		return m_serviceDirectoryPath;
	}

	private void setServicePath(final String serviceDirectoryPath) {
        // A null or empty path throws IllegalArgumentException. Both the constructor and this
        // setter enforce it.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(serviceDirectoryPath));
		m_serviceDirectoryPath = serviceDirectoryPath;
	}

    /**
     * Service state to resurrect to
     * @return a {@link State}
     */
	public State getServiceState() {
		return m_state;
	}

	private void setServiceState(final State state) {
		m_state = state;
	}

	private String m_serviceDirectoryPath;
	private State m_state;
}
