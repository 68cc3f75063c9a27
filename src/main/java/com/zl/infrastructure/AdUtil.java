/*
 * Holds the device's advertising ID in a lazily created singleton: initial starts a background
 * lookup through Google Play services, and the result is stored when the task finishes on the main
 * thread. Until then getAdvertisingId returns the empty string; afterwards it returns the ID, or
 * "0" when none could be read.
 */
package com.zl.infrastructure;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.reflect.Method;

public class AdUtil {

    protected AdUtil() {
    }

    private static AdUtil instance;
    private String _LogTag = "AdUtil";

    //Singleton
    public static AdUtil getInstance() {

        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each creating one.
        if (AdUtil.instance == null) {
            synchronized (AdUtil.class) {

                if (AdUtil.instance == null) {
                    try {
                        AdUtil.instance = new AdUtil();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        }

        return AdUtil.instance;
    }

    //region 属性赋值
    private String advertisingId = "";

    //endregion

    //region 属性获取
    public String getAdvertisingId() {
        return advertisingId;
    }

    //endregion

    //region Public method
    public void initial( Context context)
    {
        getAdvertisingIdInfo(context);
    }


    //endregion

    private void getAdvertisingIdInfo(Context context) {
        try {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        Class clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");//提供了⼴告ID和Client去使⽤

                        // getAdvertisingIdInfo is static, so the receiver passed to invoke is
                        // ignored.
                        Object adInfo = clientClass.getMethod("getAdvertisingIdInfo", Context.class)
                                .invoke(clientClass, context);

                        Class infoCls = adInfo.getClass();
                        //广告id，用于广告推广归因
                        Method getId = infoCls.getMethod("getId");
                        //广告id是否可⽤　false：可⽤　true：不可⽤
                        Method isLimitAdTrackingEnabledMethod = infoCls.getMethod("isLimitAdTrackingEnabled");

                        String id = getId.invoke(adInfo).toString();

                        Boolean isLimitAdTrackingEnabled = (Boolean) isLimitAdTrackingEnabledMethod.invoke(adInfo);
                        if (isLimitAdTrackingEnabled) {
                            Log.error(_LogTag, "Disable get advertising ID");
                            return "";
                        } else {

                            //设置广告ID
                            return id;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return "";
                }

                @Override
                protected void onPostExecute(String id) {

                    // Maps both failure results to "0", so after completion the field is never
                    // empty; for example, limited tracking gives "" here and advertisingId becomes
                    // "0".
                    if (id == null || id.isEmpty())
                        id = "0";

                    advertisingId = id;

                    Log.info(_LogTag, "Advertising ID:" + advertisingId);

                }
            }.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
