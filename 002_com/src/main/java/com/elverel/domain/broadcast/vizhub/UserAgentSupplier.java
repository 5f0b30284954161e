package com.elverel.domain.broadcast.vizhub;

/**
 * Supplies the user agent to be used with the {@link BroadcastVizhubClient}.
 */
final class UserAgentSupplier {

  private static final String USER_AGENT_NAME = "BroadcastVizhubClient";

  /**
   * Holder idiom: the instance is created on the first getUserAgent call, and class initialization
   * makes that thread-safe.
   */
  private static final class UserAgentHolder {
    private static final UserAgentSupplier INSTANCE = new UserAgentSupplier();
  }

  final static String getUserAgent() {
    return UserAgentHolder.INSTANCE.m_userAgent;
  }

  private final String m_userAgent;

  private UserAgentSupplier() {
    // Comes from the jar manifest. It is null when no Implementation-Version is available, giving
    // "BroadcastVizhubClient/null".
    final var version = UserAgentSupplier.class.getPackage().getImplementationVersion();
    m_userAgent = USER_AGENT_NAME + '/' + version; // If version is null, its okay to include null.
  }
}
