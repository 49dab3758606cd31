/*
 * Builds form requests to the shop web service and sends analytics events to Metrix and Google
 * Analytics. An instance stores an Activity, used to read the device id, and a DownloadInterface
 * callback. Each request method fills a HashMap with form fields and passes it with a relative
 * path to SendRequestAndGetResponse. Most maps carry the fixed app version, and many also carry
 * the device id and StaticClasses.TheUser's id. SendRequestAndGetResponse prefixes the host,
 * queues a POST on appController, and later hands the response body or error message to the
 * callback. The static analytics helpers catch and drop their own failures.
 */
package app;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import ir.metrix.Metrix;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The two-argument constructor must be used before any request method, because the response
 * listeners and the error paths call inter, which the no-argument constructor leaves null.
 */
public class DownloadData {
    final String TAG="DownloadData";
    /**
     * Used only as the argument to StaticClasses.GetAndroidId when a request needs the device id.
     */
    private Activity TheContext=null;
    /**
     * Gets the outcome of every request that reaches the queue, and also the synchronous "error"
     * reports from the guarded methods.
     */
    private DownloadInterface inter=null;
    //***************************************** METRIX *****************************************
    public static void SubmitMetrixEvent(String EventSlug,String title,long id,Map<String,String> parameters){
        Map<String, String> para;
        // When parameters is non-null, the caller's own map is filled in place, so it still holds
        // the added Title, Id, OS, AppVersion and UserId entries after the call.
        if (parameters == null){
            para=new HashMap<>();
        }
        else{
            para=parameters;
        }
        // Title is added only when title is non-null and non-empty. Id is added only when id is
        // non-zero, so an id of 42 becomes the text "42" under "Id".
        if (title!=null && !title.equals("")) {para.put("Title",title);}
        if (id!=0) {para.put("Id",""+id);}
        para.put("OS","Android");
        para.put("AppVersion","717001");
        // UserId is added only when a user is loaded and has a positive id, so anonymous sessions
        // send events without it.
        if (StaticClasses.TheUser!=null && StaticClasses.TheUser.id>0){
            para.put("UserId",""+StaticClasses.TheUser.id);
        }
        // The event is sent under the caller's slug with the map built above, after all optional
        // keys have been decided.
        Metrix.newEvent(EventSlug, para);
    }
    //***************************************** ANALYTIC *****************************************
    public static Tracker InitialAnalyticTracker() {
        // Every analytics helper calls this before sending. It sets the same fixed app id, name
        // and version on the shared default tracker and returns that tracker.
        Tracker mTracker = appController.getInstance().getDefaultTracker();
        mTracker.setAppId("APP_ID_PLACEHOLDER");
        mTracker.setAppName("shopapp");
        mTracker.setAppVersion("717001");
        return mTracker;
    }
    public static void SubmitGoogleAnalyticError(String ErrorMsg,boolean isFatal){
        // A tracker failure is caught here on its own, so the Metrix report below still runs even
        // when the Google Analytics hit throws.
        try{
            Tracker mTracker=InitialAnalyticTracker();
            mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setFatal(isFatal)
                    .setDescription(ErrorMsg)
                    .build());}
        catch (Exception exp){

        }
        try{
            Map<String, String> para;
            para=new HashMap<>();
            para.put("ErrorMsg",ErrorMsg);
            // The flag is sent as the text "true" or "false" under the key "isFetal", beside the
            // message, in a fixed Metrix event.
            para.put("isFetal",""+isFatal);
            Metrix.newEvent("kvncf", para);
        }
        catch (Exception exp){ }
    }
    /**
     * setScreenName stores the name on the shared tracker before the screen-view hit is built. Any
     * exception is swallowed, so a failed hit is never reported.
     */
    public static void SubmitGoogleAnalyticView(String pageName){
        try{
            Tracker mTracker=InitialAnalyticTracker();
            mTracker.setScreenName(pageName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());}
        catch (Exception exp){ }
    }
    /**
     * Sends one event hit with only a category and an action. No label or value is set, and any
     * exception is ignored.
     */
    public static void SubmitGoogleAnalyticEvent(String category,String action){
        try{
            Tracker mTracker=InitialAnalyticTracker();
            // Build and send an Event.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .build());}
        catch (Exception exp){ }
    }
    //****************************************CONSTRUCTOR**************************************
    public DownloadData() throws UnsupportedEncodingException {}
    /**
     * Stores the Activity and the callback that every later request on this instance relies on.
     */
    public DownloadData(Activity c,DownloadInterface contractClass) {
        TheContext=c;
        inter=contractClass;
    }
    //*****************************************PUSH NOTIFICATION*****************************
    public void UpdatePushStatus(final String InstanceID,final String msgkey,final Boolean IsOpenByUser) {
        // The whole registration runs in one try. Any exception is reported as a non-fatal
        // analytics error, and inter is not called in that case.
        try{
            final HashMap<String, String>  params = new HashMap<>();
            StringBuilder tags =new StringBuilder();
            // The list holds only "android", so the size check below always passes. The list is
            // also published to FirebaseAnalyticClass.lsttag.
            List<String> tagList=new ArrayList<>();
            tagList.add("android");
            FirebaseAnalyticClass.lsttag=tagList;
            // Topic subscription goes through a named FirebaseApp instance. If that app is not
            // registered, the exception goes to the outer catch and no request is sent.
            if (tagList.size()>0){FirebaseApp pushApp= FirebaseApp.getInstance("VelsaniaFirebase");
                for (String tag:tagList) {
                    FirebaseMessaging fm= pushApp.get(FirebaseMessaging.class);
                    fm.subscribeToTopic(tag);
                    // Each tag is followed by "#", so the single tag gives "android#" for the tags
                    // field.
                    tags.append(tag).append("#");}}
            String android_id = StaticClasses.GetAndroidId(TheContext);
            params.put("did",android_id);
            if (StaticClasses.TheUser!=null && StaticClasses.TheUser.id!=0){
                params.put("uid",""+StaticClasses.TheUser.id);
            }
            params.put("appv", "717001");
            // An empty msgkey leaves the field out. Otherwise the key is encrypted with
            // StaticClasses.EncryptAes before it is sent.
            if (!"".equals(msgkey)) {
                String encoderesult=StaticClasses.EncryptAes(msgkey,"MSG_KEY_PLACEHOLDER");
                params.put("msgkey",encoderesult);
            }
            params.put("tags",tags.toString());
            Log.e("MyTAGS",tags.toString());
            params.put("Instanceid",InstanceID);
            params.put("devicename", Build.MANUFACTURER+" "+Build.MODEL);
            // The Boolean is sent as "True" or "False", capitalised, unlike the "1"/"0" flags used
            // by the registration calls.
            params.put("isopenbyuser",(IsOpenByUser?"True":"False"));
            params.put("action","insertupdate");
            // Records the tags, user id, device id, instance id and device name as one analytics
            // event action. It is built before the request is queued.
            SubmitGoogleAnalyticEvent("updatepush","tags: "+tags+",uid:"+StaticClasses.TheUser.id+",did:"+android_id+",Instanceid: "+InstanceID +",devicename:"+ Build.MANUFACTURER+" "+Build.MODEL);
            final String url= "https://shop.example/wservice/apppush.ashx";
            // This call posts to an absolute URL directly rather than through
            // SendRequestAndGetResponse. It therefore keeps GZipRequest's default headers. Errors
            // reach no callback, and only success calls inter.
            GZipRequest strReq = new GZipRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    inter.OnDownloadTextSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    // An empty map falls back to Volley's default body. Here the map always holds
                    // at least did, appv and the other fixed fields.
                    if (params.size() == 0){ return super.getParams();}
                    return params;
                }
            };
            // Queuing returns at once. The listener above runs later, when the response arrives.
            appController.getInstance().addToRequestQueue(strReq);
        }
        catch (Exception exp){ SubmitGoogleAnalyticError("send token to apppush error" ,  false);
        }
    }
    //****************************************** USER ITEMS *********************************************
    public void CheckItemUser(long itemId) {
        try {
            // Without a loaded user with a positive id, the callback gets "error" synchronously
            // and no request is queued.
            if (StaticClasses.TheUser==null || StaticClasses.TheUser.id<=0){
                inter.OnDownloadError("error");
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("appv", "717001");
            // The stored email, id and pass of the current user go with the item id as credentials
            // for the "checkitemuser" action.
            params.put("email", StaticClasses.TheUser.email);
            params.put("uid", ""+StaticClasses.TheUser.id);
            params.put("pass", StaticClasses.TheUser.pass);
            params.put("itemid", ""+itemId);
            params.put("action", "checkitemuser");
            String url = "wservice/users.ashx";
            SendRequestAndGetResponse(url,params);
        }catch (Exception exp){
            inter.OnDownloadError("error");
        }
    }
    /**
     * Sends the final registration step. The email or mobile is Base64-URL encoded first, and
     * isMobile becomes "1" or "0". An exception before queuing sends a fixed message to the
     * callback instead.
     */
    public void RegisterEmailMobile(String email_mobile,String confirm_code,String name,String pass,boolean isMobile) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("did", StaticClasses.GetAndroidId(TheContext));
            params.put("appv", "717001");
            String encodeEmailMobile=StaticClasses.Base64EncodeURL(email_mobile);
            params.put("action", "registeremailmobile");
            params.put("emailmobile", encodeEmailMobile);
            params.put("confirmcode", confirm_code);
            params.put("fullname", name);
            params.put("pass", pass);
            if (isMobile){params.put("ismobile", "1");}else {params.put("ismobile", "0");}
            String url = "wservice/users.ashx";
            SendRequestAndGetResponse(url,params);
        }catch (Exception exp){
            inter.OnDownloadError("خطایی در پردازش داده ها رخ داده است.");
        }
    }
    //****************************************CATEGORY**************************************
    public void SelectAllItem(int cpage,int total,String order,String sortDir,long catid,String tag,long brandId,String filterStr,boolean isPrice,long minPrice,long maxPrice,String selectStr){
        HashMap<String, String>  params=new HashMap<>();
        params.put("uid",""+StaticClasses.TheUser.id);
        String android_id = StaticClasses.GetAndroidId(TheContext);
        params.put("did",android_id);
        params.put("appv", "717001");
        // cpage counts from zero. The page sent is cpage+1, and only when above 1, so cpage 0
        // sends no page field and cpage 2 sends "3".
        int page=cpage+1;
        if (page>1) {params.put("page", ""+page);}
        // Each optional filter is added only when it holds a value: positive numbers, non-null
        // non-empty strings, and a true isPrice, which sends "hsaprice" as "1".
        if (total>0) {params.put("Itemperpage", ""+total);}
        if ((order!=null) && (!order.equals(""))) {params.put("sort", order);}
        if ((sortDir!=null) && (!sortDir.equals(""))) {params.put("sortdi", sortDir);}
        if (catid>0) {params.put("catid", ""+catid);}
        if ((tag!=null) && (!tag.equals(""))) {params.put("filter", tag);}
        if (brandId>0) {params.put("brandid", ""+brandId);}
        if ((filterStr!=null) && (!filterStr.equals(""))) {params.put("search", filterStr);}
        if (isPrice) {params.put("hsaprice", "1");}
        if (minPrice>0) {params.put("minprice", ""+minPrice);}
        if (maxPrice>0) { params.put("maxprice", ""+maxPrice);}
        // selectStr is put into the map unconditionally, whatever value the caller passed.
        params.put("selectstr",selectStr);
        String url= "wservice/itemlist.ashx";
        SendRequestAndGetResponse(url,params);
    }
    /**
     * Requests the ads for one zone. Only the zone id and the app version are sent.
     */
    public void SelectAllAds(long zoneId){
        HashMap<String, String>  params=new HashMap<>();
        params.put("zoneid",""+zoneId);
        params.put("appv", "717001");
        String url= "wservice/adlist.ashx";
        SendRequestAndGetResponse(url,params);
    }
    /**
     * Every request method except UpdatePushStatus ends here. url is a path relative to the
     * service host. Each call builds and queues a new request, so a method called twice gives two
     * independent callbacks on the same inter.
     */
    void SendRequestAndGetResponse(String url,final HashMap<String, String> params){
        String TheUrl="https://shop.example/"+url;
        Log.e("TheUrl",TheUrl);
        GZipRequest strReq = new GZipRequest(Request.Method.POST,
                TheUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw response text goes to the callback unparsed. Each caller's own interface
                // implementation must know which endpoint's format it gets.
                inter.OnDownloadTextSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The callback gets VolleyError.getMessage() and no status code. A failed request
                // cannot be told apart by endpoint here.
                inter.OnDownloadError(error.getMessage());
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {new String(error.networkResponse.data, "UTF-8");}
                    catch (UnsupportedEncodingException e1) {e1.printStackTrace();}
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Parsing is left to GZipRequest, which turns the network bytes into the String
                // passed to onResponse.
                return super.parseNetworkResponse(response);
            }
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // An empty map falls back to Volley's default body. Otherwise the caller's map is
                // encoded as the form body.
                if (params.size() == 0){ return super.getParams();}
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This replaces the whole header map with just the form-urlencoded Content-Type,
                // to match the form body from getParams.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        appController.getInstance().addToRequestQueue(strReq);
    }
    /**
     * upperId is sent as catid only when positive, so 0 asks for the top level. searchStr is added
     * only when non-empty.
     */
    public void SelectAllCategory(long upperId, String searchStr){
        HashMap<String, String> params = new HashMap<>();
        params.put("uid",""+StaticClasses.TheUser.id);
        String android_id = StaticClasses.GetAndroidId(TheContext);
        params.put("did",android_id);
        params.put("appv", "717001");
        if (searchStr!=null && !searchStr.isEmpty()) {params.put("searchstr", searchStr);}
        if (upperId>0) {params.put("catid", "" + upperId);}
        String url= "wservice/catlist.ashx";
        SendRequestAndGetResponse(url,params);
    }
    /**
     * Uses the category endpoint with action "itemcat" to fetch the categories of one item.
     */
    public void SelectAllItemCat(long productId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "itemcat");
        params.put("itemid", "" + productId);
        params.put("appv", "717001");
        String url = "wservice/catlist.ashx";
        SendRequestAndGetResponse(url, params);
    }
    /**
     * The search text is added only when non-null and non-empty. The user id and device id are
     * always sent.
     */
    public void SelectSimilarWords(String searchStr){
        HashMap<String, String>  params = new HashMap<>();
        params.put("uid",""+StaticClasses.TheUser.id);
        String android_id = StaticClasses.GetAndroidId(TheContext);
        params.put("did",android_id);
        params.put("appv", "717001");
        if (searchStr!=null && !searchStr.isEmpty()) {params.put("searchstr", searchStr);}
        String url= "wservice/similarsearch.ashx";
        SendRequestAndGetResponse(url,params);
    }
    /**
     * Asks for suggested searches with only the device id and the app version, without any user
     * id.
     */
    public void GetSuggestedSearch(){
        HashMap<String, String> params = new HashMap<>();
        params.put("action","suggest");
        String android_id = StaticClasses.GetAndroidId(TheContext);
        params.put("did",android_id);
        params.put("appv", "717001");
        SendRequestAndGetResponse("wservice/search_suggest.ashx",params);
    }
    /**
     * catId is sent only when positive. With 0, no category field goes to the brand list.
     */
    public void SelectAllBrands(long catId){
        HashMap<String, String>  params=new HashMap<>();
        params.put("appv", "717001");
        if (catId>0) {params.put("catid", ""+catId);}
        String url= "wservice/brandlist.ashx";
        SendRequestAndGetResponse(url,params);
    }
    /**
     * Unlike SelectAllBrands, catid is always sent here, including "0".
     */
    public void SelectAllTags(long catId){
        HashMap<String, String>  params=new HashMap<>();
        params.put("appv", "717001");
        params.put("catid", ""+catId);
        String url= "wservice/taglist.ashx";
        SendRequestAndGetResponse(url,params);
    }
    //****************************************USER**************************************
    public void LoginUser(String email,String pass) {
        // The email and password are sent as given, while the registration calls Base64-URL encode
        // the email or mobile first.
        HashMap<String, String>  params = new HashMap<>();
        String android_id = StaticClasses.GetAndroidId(TheContext);
        params.put("did", android_id);
        params.put("appv", "717001");
        params.put("emailmobile", email);
        params.put("pass", pass);
        params.put("action", "login");
        String url = "wservice/users.ashx";
        SendRequestAndGetResponse(url, params);
    }
    /**
     * The identifier goes under "emailMobile" with a capital M, unlike the "emailmobile" key in
     * the other user calls. The server receives whichever key is written.
     */
    public void ForgotPass(String email_mobile,String captcha) {
        HashMap<String, String>  params = new HashMap<>();
        String android_id = StaticClasses.GetAndroidId(TheContext);
        params.put("did", android_id);
        params.put("appv", "717001");
        params.put("emailMobile", email_mobile);
        params.put("action", "forgot_step1");
        params.put("captcha", captcha);
        // Logs every field, including the captcha, at error level before the request is sent.
        for (HashMap.Entry<String, String> entry : params.entrySet()) {
            Log.e("LoginUser", entry.getKey() + " ===> " + entry.getValue());
        }
        String url = "wservice/forgotpassword.ashx";
        SendRequestAndGetResponse(url, params);
    }
    /**
     * A null isMobile throws when it is unboxed in the if below. The catch then reports "error"
     * and sends no request.
     */
    public void Register_SendConfirmCode(String email_mobile,Boolean isMobile) {
        try {
            HashMap<String, String> params = new HashMap<>();
            String android_id = StaticClasses.GetAndroidId(TheContext);
            params.put("did", android_id);
            params.put("appv", "717001");
            params.put("action", "sendconfirmcode");
            String encodeEmailMobile=StaticClasses.Base64EncodeURL(email_mobile);
            params.put("emailmobile", encodeEmailMobile);
            if (isMobile){params.put("ismobile", "1");}else {params.put("ismobile", "0");}
            for (HashMap.Entry<String, String> entry : params.entrySet()) {
                Log.e("SendConfirmCode", entry.getKey() + " ===> " + entry.getValue());
            }
            String url = "wservice/users.ashx";
            SendRequestAndGetResponse(url, params);
        }
        catch (Exception exp){
            inter.OnDownloadError("error");
        }
    }
    /**
     * Checks a confirmation code for the encoded email or mobile. It uses the same device, version
     * and ismobile fields as the send-code step.
     */
    public void Register_ConfirmCode(String confirmCode, boolean isMobile,String emailOrMobile) {
        try {
            HashMap<String, String> params = new HashMap<>();
            String android_id = StaticClasses.GetAndroidId(TheContext);
            params.put("did", android_id);
            params.put("appv", "717001");
            String encodeEmailMobile=StaticClasses.Base64EncodeURL(emailOrMobile);
            params.put("action", "confirmcode");
            params.put("emailmobile", encodeEmailMobile);
            params.put("confirmcode", confirmCode);
            if (isMobile){params.put("ismobile", "1");}else {params.put("ismobile", "0");}
            for (HashMap.Entry<String, String> entry : params.entrySet()) {
                Log.e("SendConfirmCode", entry.getKey() + " ===> " + entry.getValue());
            }
            String url = "wservice/users.ashx";
            SendRequestAndGetResponse(url, params);
        }
        catch (Exception exp){
            inter.OnDownloadError("error");
        }
    }
    /**
     * Asks for the top list with the current user id and device id, and no other filters.
     */
    public void SelectAllTops() {
        HashMap<String, String>  params=new HashMap<>();
        params.put("uid",""+StaticClasses.TheUser.id);
        String android_id = StaticClasses.GetAndroidId(TheContext);
        params.put("did",android_id);
        params.put("appv", "717001");
        String url= "wservice/toplist.ashx";
        SendRequestAndGetResponse(url,params);
    }
    /**
     * Lists one shop's products by id. The user and device ids go with the request.
     */
    public void SelectAllItemShop(long shopId) {
        HashMap<String, String>  params=new HashMap<>();
        params.put("id",""+shopId);
        params.put("uid",""+StaticClasses.TheUser.id);
        String android_id = StaticClasses.GetAndroidId(TheContext);
        params.put("did",android_id);
        params.put("appv", "717001");
        String url= "wservice/shopproduct.ashx";
        SendRequestAndGetResponse(url,params);
    }
    /**
     * Uses the item list endpoint with action "userprice" and the user id. The device id is not
     * sent.
     */
    public void SelectUserPriceList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action","userprice");
        params.put("uid",""+StaticClasses.TheUser.id);
        params.put("appv", "717001");
        String url= "wservice/itemlist.ashx";
        SendRequestAndGetResponse(url,params);
    }
    /**
     * totalRequest is sent as given under "total" to limit the number of last-seen items returned.
     */
    public void SelectLastSeenUserItem(int totalRequest) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action","lastseen");
        params.put("uid",""+StaticClasses.TheUser.id);
        String android_id = StaticClasses.GetAndroidId(TheContext);
        params.put("did",android_id);
        params.put("total",""+totalRequest);
        params.put("appv", "717001");
        String url= "wservice/itemlist.ashx";
        SendRequestAndGetResponse(url,params);
    }
    /**
     * Uses the same guard as CheckItemUser. Without a positive user id it reports "error"
     * synchronously and sends nothing.
     */
    public void ChangePriceNotification(long itemId) {
        try {
            if (StaticClasses.TheUser==null || StaticClasses.TheUser.id<=0){
                inter.OnDownloadError("error");
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("email", StaticClasses.TheUser.email);
            params.put("uid", ""+StaticClasses.TheUser.id);
            params.put("pass", StaticClasses.TheUser.pass);
            params.put("itemid", ""+itemId);
            params.put("action", "addtolist");
            params.put("appv", "717001");
            String url = "wservice/users.ashx";
            SendRequestAndGetResponse(url,params);
        }catch (Exception exp){
            inter.OnDownloadError("error");
        }
    }
    //****************************************ITEM**************************************
    public void SelectAllSimilarItem(long itemid,int cpage) {
        // Here cpage is sent as pnum only when above 1. So cpage 1 sends no page field and cpage 2
        // sends "2", unlike the zero-based page in SelectAllItem.
        HashMap<String, String>  params = new HashMap<>();
        params.put("itemid", "" + itemid);
        params.put("action", "similar");
        String android_id = StaticClasses.GetAndroidId(TheContext);
        params.put("did", android_id);
        params.put("appv", "717001");
        if (cpage>1 )  { params.put("pnum", ""+cpage); }
        Log.e(TAG, "Similar -  itemId:  " + itemid + " - Page: " + cpage);
        String url = "wservice/itemlist.ashx";
        SendRequestAndGetResponse(url, params);
    }
    /**
     * Requests one item's properties by id. Only the id and the app version are sent.
     */
    public void SelectAllItemProperties(long itemid) {
        HashMap<String, String>  params = new HashMap<>();
        params.put("id", ""+itemid);
        params.put("appv", "717001");
        String url = "wservice/itemproperties.ashx";
        SendRequestAndGetResponse(url,params);
    }
    /**
     * Requests news linked to one item. It uses the same id and app version fields as the
     * properties call.
     */
    public void SelectAllItemOutNews(long itemid) {
        HashMap<String, String>  params = new HashMap<>();
        params.put("id", ""+itemid);
        params.put("appv", "717001");
        String url = "wservice/itemnews.ashx";
        SendRequestAndGetResponse(url,params);
    }
    /**
     * Fetches one item's details. The user id and device id are sent along with the product id.
     */
    public void SelectItem(long productId){
        HashMap<String, String>  params = new HashMap<>();
        params.put("id", ""+productId);
        params.put("uid",""+StaticClasses.TheUser.id);
        String android_id = StaticClasses.GetAndroidId(TheContext);
        params.put("did",android_id);
        params.put("appv", "717001");
        String url= "wservice/itemdetail.ashx";
        SendRequestAndGetResponse(url,params);
    }
    /**
     * The page size and page number are always sent here, including zero values.
     */
    public void SelectAllItemComment(long productId,int total,int cpage) {
        HashMap<String, String>  params = new HashMap<>();
        params.put("id", "" + productId);
        params.put("totalitem", "" + total);
        params.put("pnum", "" + cpage);
        params.put("appv", "717001");
        String url = "wservice/itemcomments.ashx";
        SendRequestAndGetResponse(url, params);
    }
    /**
     * Sends only the item id and the app version to the niazmandiha endpoint.
     */
    public void SelectAllNiazItem(long itemid) {
        HashMap<String, String>  params = new HashMap<>();
        params.put("itemid",""+itemid);
        params.put("appv", "717001");
        String url= "wservice/niazmandiha.ashx";
        SendRequestAndGetResponse(url,params);
    }
    //****************************************FILTERED**************************************
    public void SelectAllFilterAttributes(long catId) {
        // catid is added only when positive. Otherwise the filter list is asked for without a
        // category.
        HashMap<String, String>  params=new HashMap<>();
        params.put("appv", "717001");
        if (catId>0) {params.put("catid", ""+catId);}
        String url= "wservice/filterlist.ashx";
        SendRequestAndGetResponse(url,params);
    }
    /**
     * catid is always sent, even 0, with action "pricelimit" on the category endpoint.
     */
    public void PriceLimit(long catId) {
        HashMap<String, String>  params=new HashMap<>();
        params.put("appv", "717001");
        params.put("catid", ""+catId);
        params.put("action", "pricelimit");
        String url= "wservice/catlist.ashx";
        SendRequestAndGetResponse(url,params);
    }
    //****************************************COMMENTS**************************************
    public void NewComment(long productId,long replyId,String body) {
        // With no loaded user, this returns without calling the callback at all, unlike the
        // guarded user-item calls that report "error".
        if (StaticClasses.TheUser==null || StaticClasses.TheUser.id==0){return;}
        HashMap<String, String>  params = new HashMap<>();
        params.put("itemid", ""+productId);
        params.put("commentbody",body);
        params.put("uid", ""+StaticClasses.TheUser.id);
        // The stored pass value is sent as "phash" to authenticate the comment.
        params.put("phash", StaticClasses.TheUser.pass);
        params.put("action", "newcomment");
        params.put("appv", "717001");
        // replyid is added only for a non-zero reply target, so 0 posts a top-level comment.
        if (replyId!=0){ params.put("replyid", ""+replyId);}
        String url = "wservice/itemcomments.ashx";
        SendRequestAndGetResponse(url,params);
    }
    //****************************************SHOP**************************************
    public void NewShopReport(long shopid,String comment) {
        // The shop id is sent under "exitemid" with the free-text comment. No user or device
        // fields are included.
        HashMap<String, String>  params = new HashMap<>();
        params.put("exitemid", ""+shopid);
        params.put("comment",comment);
        params.put("appv", "717001");
        String url = "wservice/shopreports.ashx";
        SendRequestAndGetResponse(url,params);
    }
    /**
     * Fetches a shop's info by action "info". An exception before queuing sends a fixed message to
     * the callback.
     */
    public void ShopInfo(long shopid) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("did", StaticClasses.GetAndroidId(TheContext));
            params.put("appv", "717001");
            params.put("action", "info");
            params.put("shopid", ""+shopid);
            String url = "wservice/shop_details.ashx";
            SendRequestAndGetResponse(url, params);
        }
        catch (Exception exp){
            inter.OnDownloadError("خطایی در پردازش داده ها رخ داده است.");
        }
    }
    /**
     * Uses the same endpoint as ShopInfo with action "comments". The page size and page number are
     * always sent.
     */
    public void ShopComments(long shopid,int total,int cpage) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("did", StaticClasses.GetAndroidId(TheContext));
            params.put("appv", "717001");
            params.put("action", "comments");
            params.put("shopid", ""+shopid);
            params.put("totalitem", ""+total);
            params.put("pnum", ""+cpage);
            String url = "wservice/shop_details.ashx";
            SendRequestAndGetResponse(url, params);
        }
        catch (Exception exp){
            inter.OnDownloadError("خطایی در پردازش داده ها رخ داده است.");
        }
    }
    /**
     * The shop id goes under "shopID" here, unlike the "shopid" key in the shop_details calls.
     */
    public void ShopProducts(long shopid,int total,int cpage) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("did", StaticClasses.GetAndroidId(TheContext));
            params.put("appv", "717001");
            params.put("shopID", ""+shopid);
            params.put("totalitem", ""+total);
            params.put("pnum", ""+cpage);
            String url = "wservice/listbyshop.ashx";
            SendRequestAndGetResponse(url, params);
        }
        catch (Exception exp){
            inter.OnDownloadError("خطایی در پردازش داده ها رخ داده است.");
        }
    }
    /**
     * Returns silently when no user is loaded. replyid is always sent under "replayid", so 0 is
     * passed through as "0".
     */
    public void NewShopComment(long shopid,long replyid,String comment) {
        if (StaticClasses.TheUser==null || StaticClasses.TheUser.id==0){return;}
        HashMap<String, String>  params = new HashMap<>();
        params.put("appv", "717001");
        params.put("action", "newshopcm");
        params.put("commentbody", comment);
        params.put("shopid", ""+shopid);
        params.put("replayid", ""+replyid);
        params.put("uid", ""+StaticClasses.TheUser.id);
        params.put("phash", StaticClasses.TheUser.pass);
        String url = "wservice/shop_details.ashx";
        SendRequestAndGetResponse(url,params);
    }
    /**
     * Posts a rating with the user id and stored pass. The rate value is sent as given, without a
     * range check here.
     */
    public void NewShopRate(long shopid,int rate) {
        if (StaticClasses.TheUser==null || StaticClasses.TheUser.id==0){return;}
        HashMap<String, String>  params = new HashMap<>();
        params.put("appv", "717001");
        params.put("action", "rateshop");
        params.put("shopid", ""+shopid);
        params.put("rate", ""+rate);
        params.put("uid", ""+StaticClasses.TheUser.id);
        params.put("phash", StaticClasses.TheUser.pass);
        String url = "wservice/shop_details.ashx";
        SendRequestAndGetResponse(url,params);
    }


    //************************************* Download Interface *************************************
    public interface DownloadInterface{
        /**
         * Called with the raw response text of a finished request.
         */
        void OnDownloadTextSuccess(String response);
        /**
         * Called with a Volley error message, a fixed message, or "error" from a failed guard or a
         * caught exception.
         */
        void OnDownloadError(String response);
    }
}
