package com.elverel.recommendations.datamonitoring.interfaces;

/**
 * Interface to a session that interacts with the Tableau Server VQL API for datamonitoring.
 */
public interface IDataMonitoringVQLSession extends AutoCloseable {

}
