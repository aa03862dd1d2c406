/*
 * Builds a multipart/form-data body for a Volley request and hands the raw server response to the
 * listener. getBody writes one text part per entry of getParams(), then one file part per DataPart
 * from getByteData(), each opened by the boundary, and ends with the closing boundary. Subclasses
 * supply the data by overriding those two methods.
 */
package net.drarilin.mygarage.model;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

// A POST request with multipart/form-data body: the text fields of getParams() and the files of getByteData()
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Set once per request from the clock at construction, so the content type and every part
     * marker share the same value.
     */
    final String boundary = "mygarage-" + System.currentTimeMillis();
    final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Null by default, which getBody treats as no file parts; subclasses override it to attach
     * files.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null)
                for (Map.Entry<String, String> entry : params.entrySet())
                    writePart(out, "name=\"" + entry.getKey() + "\"", "text/plain; charset=UTF-8", entry.getValue() == null ? new byte[0] : entry.getValue().getBytes(StandardCharsets.UTF_8));
            Map<String, DataPart> data = getByteData();
            if (data != null)
                for (Map.Entry<String, DataPart> entry : data.entrySet())
                    writePart(out, "name=\"" + entry.getKey() + "\"; filename=\"" + entry.getValue().fileName + "\"", entry.getValue().type, entry.getValue().content);
            // The closing delimiter adds two trailing dashes and is written even when there are no
            // parts.
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * For key "photo", file "a.jpg" and type "image/jpeg", the header is --boundary, then
     * Content-Disposition: form-data; name="photo"; filename="a.jpg", then Content-Type:
     * image/jpeg, then a blank line, followed by the bytes and CRLF.
     */
    void writePart(ByteArrayOutputStream out, String disposition, String type, byte[] content) throws IOException {
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\nContent-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(content);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    public static class DataPart {
        String fileName;
        byte[] content;
        String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
