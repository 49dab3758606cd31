/*
 * Turns a Volley reply body into text: a body that looks gzip-compressed is inflated in memory
 * before decoding, and the text goes back with cache entries parsed from the response headers.
 */
package app;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * A StringRequest whose reply may be gzip-compressed (it starts with 1f 8b); the text is always
 * read as UTF-8.
 */
public class GZipRequest extends StringRequest {
    public GZipRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            byte[] data = response.data;
            // The length check guards the two-byte peek; an empty or one-byte body skips inflating
            // and decodes as it is.
            if (data.length > 1 && data[0] == (byte) 0x1f && data[1] == (byte) 0x8b) {
                GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                in.close();
                data = out.toByteArray();
            }
            // The listener gets the inflated text, not the raw bytes.
            return Response.success(new String(data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            // A truncated or corrupt gzip body throws here and reaches the caller's error listener
            // as a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
