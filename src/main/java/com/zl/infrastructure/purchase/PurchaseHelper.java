/*
 * Wraps the billing library's client as one shared instance that connects to the store, fetches
 * prices for configured in-app product ids, restores owned purchases, starts purchase flows and
 * finishes each purchase by consuming or acknowledging it, reporting every outcome to a registered
 * callback. init must come first: it stores the context and key, builds the client and starts the
 * connection. A successful connection at once queries details and purchases against the two id
 * lists, so those lists need to be set before setup completes. The started flag gates buyProduct,
 * curProductId carries the id from buyProduct to the purchase listener, and a locked busy flag
 * allows one buy request at a time.
 */
package com.zl.infrastructure.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.zl.infrastructure.Log;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the client's purchases listener in init, so results of launched purchase flows
 * arrive in onPurchasesUpdated.
 */
public class PurchaseHelper implements PurchasesUpdatedListener {
    private static final String _LogTag = "PurchaseHelper";
    /**
     * Held weakly so the helper does not keep the context alive; once it is collected, getContext
     * returns null and buyProduct fails the Activity check.
     */
    private   WeakReference<Context> weakReference;
    /**
     * Failure code reported when a buy request is refused because another one is still running.
     */
    public static final String UNKNOWN_ERROR = "-1008";
    private static PurchaseHelper singleton;
    /**
     * Membership decides how a purchase is finished: ids here are consumed, so they can be bought
     * again.
     */
    private ArrayList<String> consumableSkus = new ArrayList<>();
    /**
     * Purchases of these ids are acknowledged instead of consumed, so they stay owned.
     */
    private  ArrayList<String> unconsumableSkus = new ArrayList<>();
    /**
     * True only between a successful setup and a disconnect or destory; nothing here reconnects
     * after a disconnect.
     */
    private boolean hasStart = false;
    private UnityPurchaseCallback mCallback;
    ///当前查询次数
    private int queryCount = 0;

    /**
     * Guards mAsyncInProgress and mAsyncOperation, which flagStartAsync and flagEndAsync test and
     * change together.
     */
    private final Object mAsyncInProgressLock = new Object();
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    private BillingClient billingClient;
    /**
     * Set by buyProduct and read by the billing callbacks to label results; onPurchaseCompleted
     * sets it back to null.
     */
    private String curProductId = "";
    /**
     * When empty or null, isSignatureValid returns true and purchases are not verified.
     */
    private String base64PublicKey;
    /**
     * Bound to the main looper so sku query retries run on the main thread.
     */
    private Handler delayHandler;
    /**
     * Retries a failed sku query only while the started flag holds and the consumable list is
     * non-empty. Trace: the first query fails with queryCount 0, so a retry is posted; each run
     * raises the count before querying again, and after the third retry fails, querySku sees 3 and
     * stops, giving four queries at most.
     */
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (queryCount < 3 && PurchaseHelper.this.hasSetup() && consumableSkus!=null &&consumableSkus.size()>0) {
                    queryCount++;
                    querySku();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Creates the instance lazily on first call; the second null check inside the lock stops two
     * threads that both passed the first check from each creating one.
     */
    public static PurchaseHelper getInstance() {
        if (singleton== null) {
            synchronized (PurchaseHelper.class) {
                if (singleton== null)
                    singleton = new PurchaseHelper();
            }
        }
        return singleton;
    }

    /**
     * Can be called more than once: each call replaces the context and key, but the handler and
     * client are built only when absent, so the client keeps the first context it was given unless
     * destory cleared it.
     */
    public void  init(Context context, String base64Key){
        weakReference = new WeakReference<>(context);
        base64PublicKey = base64Key;
        if (delayHandler == null)
            delayHandler = new Handler(Looper.getMainLooper());
       if( billingClient== null) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this).enablePendingPurchases()
                    .build();
        }
        // Connects only when not already set up; the connection result comes later on the listener
        // in Start.
        if (!hasStart)
            Start();
    }

    public void setUnityCallback(UnityPurchaseCallback unityCallback) {
        this.mCallback = unityCallback;
    }

    public boolean hasSetup(){
        return hasStart;
    }

    /**
     * Splits on commas without trimming, so "a,b" gives ["a","b"] while "a, b" gives ["a"," b"]. A
     * null or empty string leaves the current list unchanged; otherwise the list is replaced, not
     * extended.
     */
    public void setConsumableSkus(String skus) {
        try {
            if (TextUtils.isEmpty(skus))
                return;
            String[] skuIds = skus.split(",");
            if (skuIds.length > 0) {
                consumableSkus= new ArrayList<>();
                consumableSkus.addAll(Arrays.asList(skuIds));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as setConsumableSkus, applied to the list of ids that are acknowledged rather
     * than consumed.
     */
    public void setUnconsumableSkus(String skus) {
        try {
            if (TextUtils.isEmpty(skus))
                return;
            String[] skuIds = skus.split(",");
            if (skuIds.length > 0) {
                unconsumableSkus= new ArrayList<>();
                unconsumableSkus.addAll(Arrays.asList(skuIds));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On OK, marks the helper started, reports the code to the callback as a string, then fetches
     * product details and owned purchases. Any other code clears the flag and reports that code. A
     * later disconnect only clears the flag.
     */
    private void Start() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    hasStart = true;
                    Log.info(_LogTag,"Billing setup success");
                    setupCompleted(BillingClient.BillingResponseCode.OK + "");
                    querySku();
                    queryPurchases();
                } else {
                    hasStart = false;
                    String code = Integer.toString(billingResult.getResponseCode());
                    Log.info(_LogTag,"Billing setup failed,Code:" + code + "Msg," + billingResult.getDebugMessage());
                    setupCompleted(code);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                hasStart = false;
                Log.error(_LogTag,"Billing service disconnect." );
            }
        });
    }

    /**
     * Queries in-app details for both id lists in one request; it returns early, with no callback,
     * when both lists are empty.
     */
    private void querySku() {
        Log.debug(_LogTag,"Query sku...");
        try {
            ArrayList<String> skuList = new ArrayList<>();
            if (consumableSkus != null)
                skuList.addAll(consumableSkus);
            if (unconsumableSkus != null)
                skuList.addAll(unconsumableSkus);
            if (skuList.size() < 1) {
                Log.info(_LogTag,"Don't need query sku,because ths id list is empty");
                return;
            }
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(builder.build(),(result,skuDetails)->{
                int responseCode = result.getResponseCode();
                // A null details list with an OK code is treated as a failure and may be retried.
                if (responseCode == BillingClient.BillingResponseCode.OK && skuDetails != null) {
                    Log.info(_LogTag,"Query sku success");
                    querySkuFinished(skuDetails);

                } else {
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        Log.error(_LogTag,"Query sku failed,Code:" + responseCode + ",Msg:" + result.getDebugMessage());
                    } else
                    {
                        Log.error(_LogTag,"Query sku success but return list is null,Code:" + responseCode + ",Msg:" + result.getDebugMessage());
                    }

                    // Posting the shared runnable relies on delayHandler, which init creates
                    // before the connection starts.
                    if (queryCount < 3 &&delayHandler != null) {
                        Log.error(_LogTag,"Query sku failed, retry...");
                        // Waits 60 * 1000 milliseconds, one minute, before retrying.
                        delayHandler.postDelayed(delayRunnable, 60*1000);
                    } else {
                        Log.error(_LogTag,"Query sku failed, no retry,already retry times:"+queryCount);
                    }
                }
            });

        } catch (Throwable throwable) {
            Log.error(_LogTag,"Query sku error");
            throwable.printStackTrace();
        }
    }

    /**
     * Turns returned details into a JSON array, keeping only ids from the two lists. Example
     * element:
     * {"productId":"gem_10","price_amount_micros":990000,"price":"$0.99","price_currency_code":"USD"}.
     * If building the JSON throws, the callback gets an empty string.
     */
    private void querySkuFinished(List<SkuDetails> results) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (SkuDetails p : results) {
                String productId=p.getSku();
                if(consumableSkus.contains(productId)||unconsumableSkus.contains(productId)) {
                    JSONObject product = new JSONObject();
                    product.put("productId", p.getSku());
                    product.put("price_amount_micros", p.getOriginalPriceAmountMicros());
                    product.put("price", p.getPrice());
                    product.put("price_currency_code", p.getPriceCurrencyCode());
                    jsonArray.put(product);
                }
            }
            queryProductInfoCompleted(jsonArray.toString());
        } catch (Exception e){
            e.printStackTrace();
            queryProductInfoCompleted("");
        }
    }

    /**
     * Reads owned in-app purchases with a synchronous call, drops any with a bad signature, starts
     * finishing those that need it, then reports the raw JSON of every verified purchase.
     * Purchases of ids in neither list are reported but not finished. An empty or null list
     * produces no callback.
     */
    public void queryPurchases() {
        Log.debug(_LogTag,"Query purchases ...");
        try {
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> purchasesList = result.getPurchasesList();
            List<Purchase> needConsume = new ArrayList<>();
            if (purchasesList != null && purchasesList.size() > 0) {
                Log.info(_LogTag,"Query purchases completed,the list element count:" + purchasesList.size());
                JSONArray jsonArray = new JSONArray();
                for (Purchase p : purchasesList) {
                    String productId = p.getSku();
                    if (!isSignatureValid(p)) {
                        Log.error(_LogTag,"Purchase [" + productId + "] signature verification failed");
                        continue;
                    }
                    // Consumable purchases are always finished again here, so an unconsumed one
                    // found at startup is delivered through the success callback.
                    if(consumableSkus.contains(productId)){
                        needConsume.add(p);
                    } else if (unconsumableSkus.contains(productId)){
                        if(!p.isAcknowledged())
                            needConsume.add(p);
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(p.getOriginalJson());
                        jsonArray.put(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.info(_LogTag,"Need consume products number:" + needConsume.size());
                // Consumption is asynchronous, so the purchases report below usually reaches the
                // callback before the consume results do.
                if (needConsume.size() > 0) {
                    consumePurchases(needConsume);
                }
                queryPurchasesCompleted(jsonArray.toString());
            } else {
                Log.info(_LogTag,"Query purchases completed,the list is empty or null");
            }
        } catch (Exception e) {
            Log.error(_LogTag,"Query purchases failed," + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Finishes only purchases whose state is PURCHASED; pending ones are just logged. Consumable
     * ids are consumed, and any other id, including ids in neither list, is acknowledged if not
     * yet acknowledged. Each finished purchase triggers the success callback with token and order
     * id, and each failure the failed callback with the library's code.
     */
    public void consumePurchases(List<Purchase> purchaseList) {

        try {
            for (Purchase p : purchaseList) {
                String productId = p.getSku();
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Checked again because this method is also reached from purchase flow
                    // results, not only from queryPurchases.
                    if (!isSignatureValid(p)) {
                        afterPurchaseFailed(productId, "-30008", "signature verification failed");
                        continue;
                    }
                    if (consumableSkus.contains(productId)) {
                        Log.info(_LogTag,"Purchase [" + productId + "] success, need consume");

                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(p.getPurchaseToken()).build();
                        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
                            int code = billingResult.getResponseCode();
                            if (code == BillingClient.BillingResponseCode.OK) {
                                Log.info(_LogTag,String.format("consume [%s] success, code:%d,message:%s", productId, code, purchaseToken));
                                // Token and order id come from the purchase captured by the
                                // lambda, not from the callback arguments.
                                afterPurchaseSucceed(productId,  p.getPurchaseToken(), p.getOrderId());
                            } else {
                                Log.info(_LogTag,String.format("consume [%s] failed, code:%d,message:%s", productId, code, purchaseToken));
                                afterPurchaseFailed(productId, Integer.toString(code), purchaseToken);
                            }
                        });
                    } else {
                        if (!p.isAcknowledged()) {
                            Log.info(_LogTag,"Purchase [" + productId + "] success, do not need consume");
                            Log.info(_LogTag,String.format("Confirm [%s] ...", productId));
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(p.getPurchaseToken()).build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                                int code = billingResult.getResponseCode();
                                String dMsg = billingResult.getDebugMessage();
                                if (code == BillingClient.BillingResponseCode.OK) {
                                    Log.info(_LogTag,String.format("Confirm [%s] success, code:%d,message:%s", productId, code, dMsg));
                                    afterPurchaseSucceed(productId, p.getPurchaseToken(), p.getOrderId());
                                } else {
                                    Log.info(_LogTag,String.format("Confirm [%s] failed, code:%d,message:%s", productId, code, dMsg));
                                    afterPurchaseFailed(productId, Integer.toString(code), dMsg);
                                }
                            });
                        } else {
                            // Already acknowledged purchases give no success or failure callback.
                            Log.info(_LogTag,String.format("%s has already confirmed", productId));
                        }
                    }
                } else {

                    Log.info(_LogTag,String.format("%s purchase status:%d", productId, p.getPurchaseState()));
             }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects the request with a distinct code when the id is empty, setup has not succeeded, the
     * context is not an Activity or another buy request is running. Otherwise it fetches details
     * for this one id and launches the purchase flow with them; the final result arrives through
     * onPurchasesUpdated.
     */
    public void buyProduct(String productId) {

        try {
            if (TextUtils.isEmpty(productId)) {
                afterPurchaseFailed(productId, "-30001", "productid can not be null");
                return;
            }
            if (!hasStart) {
                afterPurchaseFailed(productId, "-30002", "activity is null or service is unavailable");
                return;
            }
            Context context = getContext();
            if (!(context instanceof Activity)) {
                afterPurchaseFailed(productId, "-30003", "activity is null or service is unavailable");
                return;
            }
            if (!flagStartAsync("launchPurchaseFlow")) {
                afterPurchaseFailed(productId, UNKNOWN_ERROR, "Unable to buy item");
                return;
            }
            Activity activity = (Activity) context;
            // Remembered so onPurchasesUpdated can name the product, since the listener is not
            // passed an id on failure.
            curProductId = productId;
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(productId);
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(), (result, skuDetailsList) -> {
            // Released first thing in the callback, so the busy flag covers only the details query
            // and every path below leaves it cleared.
            flagEndAsync();
            int responseCode = result.getResponseCode();
                Log.debug(_LogTag,"Buy product [" + curProductId + "] response code:" + responseCode);
                if (responseCode ==BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    Log.debug(_LogTag,"Query sku success,return results count:" + skuDetailsList.size());
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // Only the details whose id equals the requested one are used; if none
                        // match, the product is reported unavailable.
                        if (skuDetails.getSku().equals(curProductId)) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails).build();
                            result = billingClient.launchBillingFlow(activity, flowParams);
                            responseCode = result.getResponseCode();
                            Log.info(_LogTag,"purchase completed,Code:" + responseCode + ",Msg:" + result.getDebugMessage());
                            // An OK launch only means the flow opened; success or failure is
                            // delivered later through onPurchasesUpdated.
                            if (responseCode ==BillingClient.BillingResponseCode.OK) {
                                Log.info(_LogTag,"Purchase [" + productId + "] ok");
                            } else {
                                // A launch that fails immediately never reaches the listener, so
                                // the failure is reported here with no purchase list.
                                onPurchaseCompleted(responseCode, null,curProductId);
                            }
                            return;
                        }
                    }
                    afterPurchaseFailed( curProductId, "-30004", "the product is unavailable");

                } else {
                    if (responseCode != BillingClient.BillingResponseCode.OK)
                        afterPurchaseFailed(curProductId, Integer.toString(responseCode), "Query sku failed," + getErrorMessageByCode(responseCode));
                    else
                        afterPurchaseFailed(curProductId, "-30005", "the product is unavailable");
                }
            });

        } catch (Throwable throwable) {
            // Releases the busy flag so an exception after flagStartAsync does not block later buy
            // requests.
            afterPurchaseFailed(productId, "-30006", throwable.getLocalizedMessage() != null ? throwable.getLocalizedMessage() : " unknow");
            throwable.printStackTrace();
            flagEndAsync();
        }
    }

    /**
     * Receives every purchase update from the client; results are labelled with curProductId,
     * which is null if no buy request is pending.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        Log.info(_LogTag,"purchase completed,Code:" + responseCode + ",Msg:" + billingResult.getDebugMessage());
        onPurchaseCompleted(responseCode, list,curProductId);
    }


    /**
     * OK with purchases finishes them through consumePurchases; OK with an empty or null list, a
     * user cancel and any other code each go to the failed callback. curProductId is cleared in
     * every case.
     */
    public void onPurchaseCompleted(int responseCode, List<Purchase> list,String productId) {
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if(list != null && list.size() > 0) {
                consumePurchases(list);
            } else {
                afterPurchaseFailed(productId, "-30007", "return list is null");
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            afterPurchaseFailed(productId, "-1005", "User canceled");
        } else {
            afterPurchaseFailed(productId, Integer.toString(responseCode), getErrorMessageByCode(responseCode));
        }
        curProductId = null;
    }
    /**
     * 安装完成
     */
    private void setupCompleted(String code) {
        // The code is the library's response code as a string; the callback is skipped when none
        // is registered.
        Log.info(_LogTag,String.format("Billing setup completed,response code:%s", code));
        if (mCallback != null)
            mCallback.OnIabSetupFinish(code);
    }


    private void afterPurchaseSucceed(String productId, String token, String orderId) {
        // Every purchase success, from a buy flow or from restoring at startup, ends here.
        Log.info(_LogTag,String.format("Purchase [%s] success,orderId:%s,token:%s", productId, orderId, token));
        if (mCallback != null) {
            mCallback.OnPurchaseSucceed(productId,  token, orderId);
        }
    }

    private void afterPurchaseFailed(String productId, String code, String message) {
        // Logged even when no callback is registered, so failures remain visible.
        Log.error(_LogTag,String.format("Purchase failed,product Id:%s,response code:%s,message:%s", productId, code, message));
        if (mCallback != null) {
            mCallback.OnPurchaseFailed(productId,  code, message);
        }
    }


    /**
     * Reached only from consumePurchaseByIds, and only on success.
     */
    private void consumeCompleted(String productId, String message) {
        if (mCallback != null) {
            mCallback.OnProductConsumeFinished(productId,  message);
        }
    }


    private void queryProductInfoCompleted(String message) {
        // Receives the JSON array text from querySkuFinished, or an empty string when it failed.
        Log.info(_LogTag,"Query products info completed," + message);
        if (mCallback != null)
            mCallback.OnProductsRetrieved( message);
    }


    private void queryPurchasesCompleted(String message) {
        // Receives the JSON array of verified owned purchases from queryPurchases.
        Log.info(_LogTag,"Query purchases info completed," + message);
        if (mCallback != null)
            mCallback.OnPurchasedRetrieved(message);
    }



    /**
     * Ends the connection and drops the client; buyProduct then fails the started check until init
     * builds a new client and connects again.
     */
    public void destory() {
        hasStart = false;
        try {
            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
        } catch (Throwable throwable) {
            Log.error(_LogTag,"destory: " + throwable.getCause());
            throwable.printStackTrace();
        }
    }


    /**
     * Test-and-set under the lock: returns false without changes while another operation is marked
     * running, otherwise records the name and marks it busy.
     */
    boolean flagStartAsync(String operation) {
        synchronized (mAsyncInProgressLock) {
            if (mAsyncInProgress) {
                Log.debug(_LogTag,"Can't start async operation (" +
                        operation + ") because another async operation (" +
                        mAsyncOperation + ") is in progress.");
                return false;
            }
            mAsyncOperation = operation;
            mAsyncInProgress = true;
            Log.debug(_LogTag,"Starting async operation: " + operation);
        }
        return true;
    }

    /**
     * Clears the busy mark unconditionally, whether or not an operation was recorded.
     */
    void flagEndAsync() {
        synchronized (mAsyncInProgressLock) {
            Log.debug(_LogTag,"Ending async operation: " + mAsyncOperation);
            mAsyncOperation = "";
            mAsyncInProgress = false;

        }
    }

    /**
     * Decodes the key as an X.509 encoded RSA public key and checks the purchase signature with
     * SHA1withRSA over the UTF-8 bytes of the purchase's original JSON. An empty key returns true,
     * a missing signature or JSON returns false, and any decoding or crypto exception also returns
     * false.
     */
    private boolean isSignatureValid(Purchase p) {
        if (TextUtils.isEmpty(base64PublicKey))
            return true;
        try {
            String signature = p.getSignature();
            String json = p.getOriginalJson();
            if (TextUtils.isEmpty(signature) || json == null)
                return false;
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(json.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.error(_LogTag,"Signature verification error," + e.getMessage());
            return false;
        }
    }

    /**
     * Returns null when init was never called or the context has been collected.
     */
    private Context getContext() {
        if (weakReference!=null && weakReference.get()!=null)
            return weakReference.get();
        return null;
    }

    /**
     * Joins with commas for logging, so ["a","b","c"] gives "a,b,c"; get(0) requires a non-empty
     * list.
     */
    private String join(List<String> list){
        String strId = list.get(0);
        for (int i = 1; i < list.size(); i++) {
            strId += ","+list.get(i);
        }
        return strId;
    }

    /**
     * Consumes every owned purchase in the PURCHASED state whose id is in ids, whatever list it
     * belongs to. Only successful consumes reach the callback, with message "success"; failures
     * are only logged.
     */
    public void consumePurchaseByIds(List<String> ids) {
        Log.debug(_LogTag,"consume purchases,id:" + join(ids));
        try {
            // Queried again here, so the ids are matched against the store's current owned
            // purchases.
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

            List<Purchase> purchasesList = result.getPurchasesList();
            List<Purchase> needConsume = new ArrayList<>();
            if (purchasesList != null && purchasesList.size() > 0) {
                Log.info(_LogTag,"Query purchases completed,the list element count:" + purchasesList.size());
                for (Purchase p : purchasesList) {
                    if (ids.contains(p.getSku())) {
                        needConsume.add(p);
                    }
                }
                Log.info(_LogTag,"Need consume products number:" + needConsume.size());
                if (needConsume.size() > 0) {
                    for (Purchase p : needConsume) {

                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            String productId = p.getSku();
                            Log.info(_LogTag,"consume [" + productId + "] ...");
                            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build();
                            billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
                                int code = billingResult.getResponseCode();
                                if (code == BillingClient.BillingResponseCode.OK) {
                                    Log.info(_LogTag,String.format("consume [%s] success, code:%d,message:%s", productId, code, purchaseToken));
                                    consumeCompleted(productId, "success");
                                } else {
                                    Log.info(_LogTag,String.format("consume [%s] failed, code:%d,message:%s", productId, code, purchaseToken));
                                }
                            });
                        }
                    }
                }
            } else {
                Log.info(_LogTag,"Query purchases completed,the list is empty or null");
            }
        } catch (Exception e) {
            Log.error(_LogTag,"Query purchases failed," + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Maps the library's response codes to short messages used in failure reports; any code not
     * listed maps to "unknown error".
     */
    private String getErrorMessageByCode(  int code) {

        if (code ==BillingClient.BillingResponseCode.OK)
            return "success";
        else if (code ==BillingClient.BillingResponseCode.USER_CANCELED)
            return "user canceled";
        else if (code ==BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            return "service disconnected";
        else if (code ==BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
            return "service unavailable";
        else if (code ==BillingClient.BillingResponseCode.SERVICE_TIMEOUT)
            return "service timeout";
        else if (code ==BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
            return "billing unavailable";
        else if (code ==BillingClient.BillingResponseCode.DEVELOPER_ERROR)
            return "developer error";
        else if (code ==BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)
            return "feature not supported";
        else if (code ==BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
            return "item already owned";
        else if (code ==BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
            return "item not owned";
        else if (code ==BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
            return "item unavailable";
        else
            return "unknown error";
    }

}
