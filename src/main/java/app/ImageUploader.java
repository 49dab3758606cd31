package app;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import chat.DownloadChat;

/**
 * Sends a chat picture to the chat server as a JPEG (DownloadChat's "upload" call). On success the
 * server's path for it, relative to https://chat.shop.example/, goes to SetResult; results arrive
 * on the main thread.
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
        HashMap<String, String> params = new HashMap<>();
        params.put("did", deviceId);
        params.put("token", token);
        params.put("appv", appVersion);
        params.put("uid", userId);
        params.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        GZipRequest strReq = new DownloadChat(new DownloadChat.DownloadChatInterface() {
            @Override
            public void OnDownloadTextSuccess(String response) {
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

            @Override
            public void OnDownloadError(String ErrorMessage) {
                inter.OnDownloadError(ErrorMessage);
            }
        }).NewRequest("upload", params);
        // A picture takes longer than a text call, and a retry would send it twice.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        appController.getInstance().addToRequestQueue(strReq);
    }
}
