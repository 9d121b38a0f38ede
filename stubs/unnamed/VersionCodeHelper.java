// Stand-in for the SDK helper around PackageInfo.getLongVersionCode (API 28, ≈ androidx PackageInfoCompat).
package unnamed;

import android.content.pm.PackageInfo;

public final class VersionCodeHelper {
    private VersionCodeHelper() {
    }

    public static long getLongVersionCode(PackageInfo info) {
        // No pre-28 versionCode fallback, unlike PackageInfoCompat.
        return info.getLongVersionCode();
    }
}
