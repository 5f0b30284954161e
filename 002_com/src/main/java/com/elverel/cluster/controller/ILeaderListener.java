package com.elverel.cluster.controller;

/**
 * Told when this cluster controller becomes the leader. Leadership lasts while leaderCallback()
 * runs; close() gives it up.
 */
public interface ILeaderListener extends AutoCloseable {
    void leaderCallback();
}
