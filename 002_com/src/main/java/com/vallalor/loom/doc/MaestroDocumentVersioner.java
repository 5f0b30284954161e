package com.vallalor.loom.doc;

import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Which release a flow document needs. A document lists the features it uses; a feature names the
 * release that brought it as {@code vYYYY_R_P} or {@code YYYY.R.P} in its name (e.g.
 * {@code .v2020_3_1.WriteToDatabase}); a feature that names none was there from the first release.
 */
public final class MaestroDocumentVersioner {

    private static final Pattern RELEASE = Pattern.compile("v?(\\d{4})[._](\\d+)[._](\\d+)");

    private MaestroDocumentVersioner() {
    }

    /** The latest release this server supports. */
    public static MaestroSoftwareVersion getCurrentMaestroReleasedVersion() {
        return MaestroReleasedVersions.MAESTRO_2021_1_3.getVersion();
    }

    /** The version of a release; IllegalArgumentException for text that names none. */
    public static MaestroSoftwareVersion getMaestroSoftwareVersionByVersionString(String version) {
        return MaestroSoftwareVersion.parse(version);
    }

    /** The release a document that uses the features needs, as text. */
    public static String getMinimumSoftwareVersionFromFeatures(Collection<String> features) {
        MaestroSoftwareVersion minimum = MaestroReleasedVersions.values()[0].getVersion();
        for (String feature : features) {
            final MaestroSoftwareVersion version = versionOf(feature);
            if (version.compareTo(minimum) > 0) {
                minimum = version;
            }
        }
        return minimum.getVersionString();
    }

    /**
     * The features this server does not support: those of a later release than its own, unless the
     * future feature flag is on.
     */
    public static List<String> getUnsupportedFeatures(Collection<String> features) {
        final List<String> unsupported = new ArrayList<>();
        if (FeatureFlags.isEnabled(FeatureFlags.FUTURE_FEATURE_FLAG)) {
            return unsupported;
        }
        final MaestroSoftwareVersion current = getCurrentMaestroReleasedVersion();
        for (String feature : features) {
            if (versionOf(feature).compareTo(current) > 0) {
                unsupported.add(feature);
            }
        }
        return unsupported;
    }

    private static MaestroSoftwareVersion versionOf(String feature) {
        final Matcher matcher = RELEASE.matcher(feature == null ? "" : feature);
        if (!matcher.find()) {
            return MaestroReleasedVersions.values()[0].getVersion();
        }
        return MaestroSoftwareVersion.parse(matcher.group(1) + "." + matcher.group(2) + "." + matcher.group(3));
    }
}
