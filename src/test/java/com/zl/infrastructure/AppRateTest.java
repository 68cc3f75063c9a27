package com.zl.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rateInMarketOpensTheStoreOrElseTheWebPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppRate.rateInMarket(activity);
        // Until checkActivities is turned on, Robolectric starts any intent, so the market URI is
        // started as it is.
        assertEquals("market://details?id=com.zl.wordgame.wordsweeper",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Without a store app only a browser handles the web page.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.zl.wordgame.wordsweeper"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web intent gets a resolver, so the market intent now fails to resolve and
        // rateInMarket falls back to this page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        AppRate.rateInMarket(activity);
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateInAppReportsTheReviewFlowsEnd() {
        List<String> results = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AppRate.rateInApp(activity, (code, message) -> results.add(code + " " + message));
        // Not an Activity: launching the flow throws.
        AppRate.rateInApp(app, (code, message) -> results.add(code));

        // Both reports have arrived by the time each rateInApp returns, and they arrive in call
        // order.
        assertEquals(Arrays.asList("0 rate completed", "-1"), results);
    }
}
