// Stand-in for the HTTP library's JSON object request (GET only; the body argument is unused).
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class JsonObjectRequest extends Request<JSONObject> {

    public JsonObjectRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected JSONObject parse(byte[] body) throws Exception {
        // Always decodes as UTF-8, while Volley takes the charset from the response headers.
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }
}
