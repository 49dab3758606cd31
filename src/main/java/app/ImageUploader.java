package app;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a chat picture to the chat server as a JPEG. On success the server's path for it, relative
 * to https://chat.shop.example/, goes to SetResult; results arrive on the main thread.
 */
public class ImageUploader {
    private ImageUploaderInterface inter;

    public interface ImageUploaderInterface {
        void SetResult(boolean IsSuccess, String Path, String ErrMessage);

        void OnDownloadError(String ErrorText);
    }

    public ImageUploader(ImageUploaderInterface contractClass) {
        inter = contractClass;
    }

    public void SendPic(Context ctx, String deviceId, String token, String appVersion, String userId, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        final HashMap<String, String> params = new HashMap<>();
        params.put("did", deviceId);
        params.put("token", token);
        params.put("appv", appVersion);
        params.put("uid", userId == null ? "" : userId);
        params.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        GZipRequest strReq = new GZipRequest(Request.Method.POST, "https://chat.shop.example/api/upload", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JsonObject r = JsonParser.parseString(response).getAsJsonObject();
                    if (r.get("success").getAsBoolean()) {
                        inter.SetResult(true, r.get("path").getAsString(), "");
                    } else {
                        inter.SetResult(false, "", r.get("message").getAsString());
                    }
                } catch (Exception e) {
                    inter.SetResult(false, "", "ارسال تصویر انجام نشد.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                inter.OnDownloadError(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // A picture takes longer than a text call, and a retry would send it twice.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        appController.getInstance().addToRequestQueue(strReq);
    }
}
