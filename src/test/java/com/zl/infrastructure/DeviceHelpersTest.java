/*
 * Checks AdUtil and CommonUtil: the advertising ID, which becomes "0" once ad tracking is limited,
 * the network country code, the app channel read from manifest meta-data, and whether a package is
 * installed. AdUtil is a singleton that keeps its ID between calls, so each lookup waits until the
 * ID differs from the one seen before.
 */
package com.zl.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String advertisingIdAfterInitial(String before) throws InterruptedException {
        AdUtil.getInstance().initial(app);
        // The ID is looked up on an AsyncTask and set on the main thread.
        for (int i = 0; i < 100 && AdUtil.getInstance().getAdvertisingId().equals(before); i++) {
            // Sleeping lets the background lookup finish and idling runs the posted result; after
            // 100 rounds the current value is returned, so a test fails on its assertion instead
            // of hanging.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return AdUtil.getInstance().getAdvertisingId();
    }

    @Test
    public void advertisingIdIsTheDevicesOrZeroWhenTrackingIsLimited() throws Exception {
        String id = advertisingIdAfterInitial(AdUtil.getInstance().getAdvertisingId());
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), id);

        // The wait ends once the ID moves away from the device ID, here to "0"; the finally resets
        // the flag so later tests see tracking unlimited.
        AdvertisingIdClient.setLimitAdTracking(true);
        try {
            assertEquals("0", advertisingIdAfterInitial(id));
        } finally {
            AdvertisingIdClient.setLimitAdTracking(false);
        }
    }

    @Test
    public void countryCodeIsTheNetworks() {
        // The code is taken from the network country ISO set here and comes back as it was set.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("de");
        assertEquals("de", CommonUtil.getCountryCode(app));
    }

    @Test
    public void appChannelIsTheManifestsMetaData() {
        assertEquals("GooglePlay", CommonUtil.getAppChannel(app));
        // A missing meta-data key yields null, not an empty string.
        assertNull(CommonUtil.getManifestMetetaData(app, "absent"));
    }

    @Test
    public void hasInstallKnowsInstalledPackages() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(info);

        assertTrue(CommonUtil.hasInstall(app, "com.example.installed"));
        assertFalse(CommonUtil.hasInstall(app, "com.example.absent"));
        // Empty and null package names report false instead of throwing.
        assertFalse(CommonUtil.hasInstall(app, ""));
        assertFalse(CommonUtil.hasInstall(app, null));
    }
}
