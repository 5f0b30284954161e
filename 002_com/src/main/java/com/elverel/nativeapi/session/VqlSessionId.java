/*
 * Holds a viz worker session id in a normalized core form: the hex part of the id, upper-cased,
 * with any '-number:number' instance suffix removed. Ids that differ only in that suffix or in
 * letter case are therefore equal and hash alike. getFullSessionId adds back a suffix taken from
 * one static instance id shared by all instances; setInstanceId sets it, and it starts as 0:0. The
 * proto conversions carry only the core id.
 */
package com.elverel.nativeapi.session;

import com.google.common.base.Strings;
import com.vallalor.vizqlworkerservice.proto.v1.Session;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VqlSessionId implements IVqlSessionId {
    /**
     * Example: ab12-3:4 matches with group 1 ab12 and becomes AB12. A string that does not match,
     * such as xyz-1, is only upper-cased, giving XYZ-1.
     */
    private static final Pattern SESSION_ID_FORMAT = Pattern.compile("([0-9a-fA-F]+)(-[0-9]+:[0-9]+)?");
    private static String s_instanceId = "0:0";

    private final String m_vqlSessionId;

    private VqlSessionId(String id){
        // A null id becomes the empty core id, which isEmpty then reports as true.
        m_vqlSessionId = getCoreSessionId(id != null ? id : "");
    }

    @Override
    public String toString() {
        return m_vqlSessionId.toString();
    }

    @Override
    public boolean equals(Object that) {
        if (this == that)
            return true;
        if (that == null)
            return false;
        if (! (that instanceof VqlSessionId))
            return false;

        VqlSessionId other = (VqlSessionId) that;
        return m_vqlSessionId.equals(other.m_vqlSessionId);
    }

    @Override
    public int hashCode() {
        return m_vqlSessionId.hashCode();
    }

    public static String getCoreSessionId(String longSessionId) {
        Matcher matcher = SESSION_ID_FORMAT.matcher(longSessionId);
        if (matcher.matches()) {
            return matcher.group(1).toUpperCase();
        }
        return longSessionId.toUpperCase();
    }

    public String getFullSessionId() {
        return String.format("%s-%s", m_vqlSessionId, s_instanceId);
    }

    public String getCoreSessionId() {
        return m_vqlSessionId;
    }

    public boolean isEmpty() {
        return Strings.isNullOrEmpty(m_vqlSessionId);
    }

    /**
     * The id as the viz worker's messages carry it: the core id.
     */
    public Session.VizqlWorkerSessionId toProto() {
        return Session.VizqlWorkerSessionId.newBuilder().setSessionId(m_vqlSessionId).build();
    }

    /**
     * The id, in whatever form it is held, as the viz worker's messages carry it.
     */
    public static Session.VizqlWorkerSessionId toProto(IVqlSessionId sessionId) {
        // Goes through the string form and build, so the id is reduced to its core form before it
        // is sent.
        return build(sessionId.toString()).toProto();
    }

    public static VqlSessionId build(String sessionId) {
        return new VqlSessionId(sessionId);
    }

    /**
     * Changes the suffix that every later getFullSessionId call uses, on all instances.
     */
    public static void setInstanceId(String instanceId) {
        s_instanceId = instanceId;
    }
}
