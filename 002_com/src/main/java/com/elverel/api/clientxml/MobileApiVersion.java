/*
 * Lists mobile API versions as major/minor number pairs and renders each one as "major.minor"
 * text.
 */
package com.elverel.api.clientxml;

/**
 * Mobile API versions.
 */
public enum MobileApiVersion {
    V1_0(1, 0),
    V2_0(2, 0),
    V2_1(2, 1),
    V2_2(2, 2),
    V2_3(2, 3),
    V2_4(2, 4),
    V2_5(2, 5),
    V2_6(2, 6),
    V2_10(2, 10),
    V2_20(2, 20),
    V2_40(2, 40),
    V2_50(2, 50),
    V2_60(2, 60),
    V2_70(2, 70),
    V2_80(2, 80),
    V2_90(2, 90),
    V2_100(2, 100),
    V2_110(2, 110),
    V2_120(2, 120),
    V2_130(2, 130),
    V2_140(2, 140),
    V2_150(2, 150),
    V2_160(2, 160),
    V2_170(2, 170),
    V2_180(2, 180),
    /**
     * UNASSIGNED holds 0 and 0, so its text is "0.0".
     */
    UNASSIGNED(0, 0);

    private int m_major;
    private int m_minor;

    private MobileApiVersion(int major, int minor) {
        m_major = major;
        m_minor = minor;
    }

    public String getVersionStr() {
        // The minor number is printed as a plain integer, so V2_10 gives "2.10" and V2_6 gives
        // "2.6".
        return String.format("%d.%d", m_major, m_minor);
    }
}
