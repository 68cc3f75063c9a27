/*
 * Offers two test entry points: one that, thirty seconds after the call, asks a purchase helper
 * looked up by class name to consume the "remove_ads" product, and one that loads a fixed PNG from
 * the app's external files directory and opens the Facebook share dialog with it. The two methods
 * share nothing but the log tag, and the share path needs the passed Context to be an Activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.zl.infrastructure.Log;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Test {

    private static final String _LogTag = "Test";
    public static void consumeProduct() {

        ArrayList<String> skus = new ArrayList<>();
        skus.add("remove_ads");

        // new Handler() binds to the calling thread's Looper, so consumeProduct must run on a
        // thread that has one; the runnable then fires on that same thread after 30000 ms, that is
        // 30 seconds.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        try {
                            // Any lookup or invocation failure, such as the class or a method
                            // being absent at run time, lands in the catch below and is only
                            // printed, so the caller never learns of it.
                            Class<?> purchaseHelperClass = Class.forName("com.zl.infrastructure.purchase.PurchaseHelper");
                            Method getInstancePurchase = purchaseHelperClass.getMethod("getInstance");
                            Object instance = getInstancePurchase.invoke(null);
                            Method consumePurchase = purchaseHelperClass.getMethod("consumePurchaseByIds", List.class);
                            consumePurchase.invoke(instance, skus);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                30000);
    }

    public static String facebookShare(Context context, String url, String title, String content, String imagePathName) {

        Log.info(_LogTag, "Unity测试消息," + url + ",标题:" + title + ",内容:" + content + "图片地址:" + imagePathName);

        Bitmap bitmap = null;
        Log.info(_LogTag, "图片路径," + context.getExternalFilesDir(null));
        String path = context.getExternalFilesDir(null) + "/facebook.png";
        Log.info(_LogTag, "图片文件:" + path);
        // If the file is missing or unreadable the exception is logged and bitmap stays null;
        // decodeStream also yields null for data it cannot decode, so the photo may be built
        // without an image.
        try (FileInputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);

        } catch (Exception ex) {
            android.util.Log.e(_LogTag, ex.toString());
        }

        ShareLinkContent linkContent =
                new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url))
                        .setShareHashtag(new ShareHashtag.Builder()
                                .setHashtag("#ConnectTheWorld")
                                .build())
                        .build();

        SharePhoto photo = new SharePhoto.Builder()
                .setCaption(title)
                .setBitmap(bitmap)
                .build();

        SharePhotoContent photoContent = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        // The cast throws ClassCastException when context is not an Activity, before any callback
        // is registered.
        ShareDialog shareDialog = new ShareDialog((Activity) context);

        shareDialog.registerCallback(
                CallbackManager.Factory.create(),
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.info(_LogTag, "分享成功");
                    }

                    @Override
                    public void onCancel() {
                        Log.info(_LogTag, "取消了分享");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.info(_LogTag, "分享失败," + error.toString());
                    }
                });

        // The dialog is shown only when photo content is supported on this device; otherwise the
        // only effect is a log line, and the method returns the same fixed string in both cases.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(photoContent);
        } else {
            Log.info(_LogTag, "不能分享");
        }

        return "测试成功";
    }
}
