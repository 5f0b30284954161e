package com.elverel.cluster.controller;

/**
 * Work that runs only while this cluster controller is the leader: run() starts it when
 * leadership is taken, close() stops it when leadership is lost.
 */
public interface ILeaderRunnable extends Runnable, AutoCloseable {
}
