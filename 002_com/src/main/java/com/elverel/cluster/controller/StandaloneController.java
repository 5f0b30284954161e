package com.elverel.cluster.controller;

/**
 *
 * StandaloneController
 *
 * Leader election always returns true since this instance IS the leader/controller.
 * The leader listener thread is started in place of the leader manager.
 *
 */
public class StandaloneController extends Controller {

    /**
     * Never null in practice, because Controller's constructor always supplies a listener.
     */
    private final Thread m_leaderThread;

    protected StandaloneController( final ControllerBuilder builder ) {
        super( builder );
        s_logger.debug( "ClusterController is using standalone mode." );

        Thread leaderThread = null;
        if ( m_leaderListener != null ) {
            // If we have a leader listener, we're a leader, even when we're standalone.
            leaderThread = new Thread(m_leaderListener::leaderCallback);
        }
        
        m_leaderThread = leaderThread;
    }

    @Override
    protected void startLeaderManager() {
        if (m_leaderThread != null) {
            s_logger.debug("ClusterStandaloneController is starting the leader callback thread.");
            // A Thread starts only once, so a second start() call throws.
            m_leaderThread.start();
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (m_leaderThread != null) {
            // super.stop() has already closed the listener. The interrupt wakes the callback if it
            // is still blocked on the latch.
            m_leaderThread.interrupt();
        }
    }

    @Override
    public boolean hasLeadership() {
        // Standalone, so we've always got leadership
        return true;
    }
}
