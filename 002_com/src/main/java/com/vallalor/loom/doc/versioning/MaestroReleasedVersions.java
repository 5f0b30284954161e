package com.vallalor.loom.doc.versioning;

/**
 * The releases whose flow documents this server knows: those that brought the kinds of nodes the
 * document model reads (the {@code vYYYY_R_P} packages), and a future one that stands for any
 * later release.
 */
public enum MaestroReleasedVersions {
    MAESTRO_2018_2_3("2018.2.3"),
    MAESTRO_2019_3_1("2019.3.1"),
    MAESTRO_2020_2_1("2020.2.1"),
    MAESTRO_2020_3_1("2020.3.1"),
    MAESTRO_2021_1_1("2021.1.1"),
    MAESTRO_2021_1_3("2021.1.3"),
    MAESTRO_FUTURE("9999.9.9");

    private final String m_versionString;

    MaestroReleasedVersions(String versionString) {
        m_versionString = versionString;
    }

    public String getVersionString() {
        return m_versionString;
    }

    public MaestroSoftwareVersion getVersion() {
        return MaestroSoftwareVersion.parse(m_versionString);
    }
}
