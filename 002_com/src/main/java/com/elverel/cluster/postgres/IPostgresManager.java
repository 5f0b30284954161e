/*
 * A manager that can be run as a task and closed.
 */
package com.elverel.cluster.postgres;

public interface IPostgresManager extends Runnable, AutoCloseable {
}
