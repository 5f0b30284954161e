/*
 * Turns an up or down change into a notification for the active Postgres service at the configured
 * host and port. Each notification carries the current time and no message text. The labels are
 * read once, in the constructor.
 */
package com.elverel.cluster.postgres;

import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.notification.INotification;
import com.elverel.cluster.notification.INotificationSink;
import com.elverel.cluster.notification.SimpleNotification;
import com.elverel.cluster.util.ILocStrings;

import java.util.Date;

public class StandalonePostgresStateChangeListener
{
    private final INotificationSink m_sink;
    private final String m_hostName;
    private final Integer m_port;
    private final String m_activeStr;
    private final String m_statusUpStr;
    private final String m_statusDownStr;

    public StandalonePostgresStateChangeListener(final IAppConfig app, final INotificationSink sink, final ILocStrings strings)
    {
        m_hostName = app.getString("pgsql.host");
        m_port = app.getInt("pgsql.port");
        m_activeStr = strings.getString("postgres.active");
        m_statusUpStr = strings.getString("status.up");
        m_statusDownStr = strings.getString("status.down");
        m_sink = sink;
    }

    /**
     * Sends exactly one notification per call and does not filter out repeats.
     * StandalonePostgresManager calls it only when the state flips.
     */
    public void onStateChanged(final boolean isUp)
    {
        final INotification note = new SimpleNotification(m_activeStr, m_hostName, m_port, new Date().getTime(), isUp ? m_statusUpStr : m_statusDownStr, null);
        m_sink.receive(note);
    }
}
