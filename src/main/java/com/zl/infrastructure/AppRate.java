/*
 * Sends the user to rate the app, either by opening its Play Store page or by running the in-app
 * review flow. The in-app path reports its outcome through RateCallback with a code and message:
 * "0" when the review flow completes, "-2" when the review request fails, and "-1" when setting up
 * the request throws.
 */
package com.zl.infrastructure;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class AppRate {

  private static final String _LogTag ="AppRate";

  /**
   * 跳转到商店评价
   */
  public static void rateInMarket(Context context)
  {
    Log.info(_LogTag,"rating ...");

    try
    {
      String marketUri= String.format("market://details?id=%s", context.getPackageName());

      Log.info(_LogTag,"market uri:"+marketUri);

      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));

      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

      context.startActivity(intent);
    }
    catch (ActivityNotFoundException e)
    {
      e.printStackTrace();
      Log.error(_LogTag,"go to market failed,open in explorer...");

      // Open the play store
      Intent intent2 = new Intent(Intent.ACTION_VIEW,
              Uri.parse(
                      "http://play.google.com/store/apps/details?id="
                              + context.getPackageName()));
      context.startActivity(intent2);
    }

    Log.info(_LogTag,"rate completed");
  }

  /**
   * 应用内评价
   */
  public static void rateInApp(Context context,RateCallback completed) {
     try
     {
       Log.info(_LogTag,"rating ...");

       ReviewManager manager = ReviewManagerFactory.create(context);
       Task<ReviewInfo> request = manager.requestReviewFlow();
       request.addOnCompleteListener(task -> {
         if (task.isSuccessful()) {

           ReviewInfo reviewInfo = task.getResult();
           Log.info(_LogTag,"request review success");

           // The cast requires context to be an Activity; since this runs inside the listener, a
           // failure here is not caught by the surrounding try.
           Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
           // This listener fires whether or not the user actually left a review, so code "0" means
           // only that the flow ended.
           flow.addOnCompleteListener(task1->{
             Log.info(_LogTag,"rate completed");
             completed.AfterRateCompleted("0","rate completed");
           });

         } else {
           Log.error(_LogTag,"rate failed");
           completed.AfterRateCompleted("-2","rate failed");
         }
       });
     } catch (Exception e) {
       e.printStackTrace();
       String error = "rate failed,"+e.getMessage();

       Log.error(_LogTag,error);
       completed.AfterRateCompleted("-1",error);
     }
   }
}
