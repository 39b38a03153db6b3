// Stand-in for the AMap location SDK's AMapLocation (not served on the registries): a fix from
// Android's own LocationManager, with an error code (0 for a fix, non-zero when there is none).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;

    AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
