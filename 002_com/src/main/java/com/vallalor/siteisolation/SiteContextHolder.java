package com.vallalor.siteisolation;

import java.util.Optional;

/**
 * The site isolation state of the current thread: isolated to one site, explicitly cross-site (with
 * the reason), or not set.
 */
public final class SiteContextHolder {

    /** One thread's state; immutable, so it can be captured and restored on another thread. */
    public static final class State implements ISiteContext {
        private final Integer m_siteId;
        private final String m_siteLuid;
        private final String m_crossSiteReason;

        private State(Integer siteId, String siteLuid, String crossSiteReason) {
            m_siteId = siteId;
            m_siteLuid = siteLuid;
            m_crossSiteReason = crossSiteReason;
        }

        @Override
        public Optional<Integer> getSiteId() {
            return Optional.ofNullable(m_siteId);
        }

        @Override
        public Optional<String> getSiteLuid() {
            return Optional.ofNullable(m_siteLuid);
        }

        public boolean isCrossSite() {
            return m_crossSiteReason != null;
        }

        public Optional<String> getCrossSiteReason() {
            return Optional.ofNullable(m_crossSiteReason);
        }

        @Override
        public String toString() {
            return isCrossSite() ? "cross-site (" + m_crossSiteReason + ")"
                                 : "site id=" + m_siteId + " luid=" + m_siteLuid;
        }
    }

    private static final ThreadLocal<State> s_current = new ThreadLocal<>();

    private SiteContextHolder() {
    }

    public static State singleSite(Integer siteId, String siteLuid) {
        return new State(siteId, siteLuid, null);
    }

    public static State crossSite(String reason) {
        return new State(null, null, reason == null ? "" : reason);
    }

    /** The state of the current thread, or null when none is set. */
    public static State get() {
        return s_current.get();
    }

    /** Sets the state of the current thread (null clears it) and returns the one it replaces. */
    public static State set(State state) {
        State previous = s_current.get();
        if (state == null) {
            s_current.remove();
        } else {
            s_current.set(state);
        }
        return previous;
    }
}
