/*
 * Checks Test.facebookShare with and without the Facebook app. With no app installed it returns
 * the same result string, starts no activity and logs a message under the tag "Test". Once
 * com.facebook.katana is installed, it starts a share intent aimed at that package that carries
 * the title as text and the photo.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

    @org.junit.Test
    public void sharesThePhotoWithTheFacebookAppOrSaysItCannot() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A 4x4 PNG is written into the activity's external files directory under the file name
        // that is then passed to facebookShare.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null), "facebook.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The return value is the same whether or not the share happens, so only the started
        // activity and the log tell the two cases apart.
        assertEquals("测试成功", Test.facebookShare(activity, "https://example.com", "Title", "Content", "facebook.png"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("Test").stream().anyMatch(item -> item.msg.equals("不能分享")));

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Registering the package with Robolectric's PackageManager is what makes facebookShare
        // treat the app as installed on the second call.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertEquals("测试成功", Test.facebookShare(activity, "https://example.com", "Title", "Content", "facebook.png"));

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals("Title", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.getParcelableExtra("photo"));
    }
}
