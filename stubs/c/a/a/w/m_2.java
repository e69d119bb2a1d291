// Stand-in for the HTTP library's JSON object request (GET only; the body argument is unused).
package c.a.a.w;

import c.a.a.Request;
import c.a.a.p;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class m_2 extends Request<JSONObject> {

    public m_2(int method, String url, JSONObject body, p.b_2<JSONObject> listener, p.a errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected JSONObject parse(byte[] body) throws Exception {
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }
}
