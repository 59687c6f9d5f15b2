package com.garrarex.android.core.http.request;

/**
 * A request with params: in the query for GET, form-encoded in the body otherwise. Arrays are
 * sent as repeated name[]=value; null values are left out.
 */
public class HttpRequest extends Request {

    public HttpRequest(String url, HttpMethod method) {
        super(url, method);
    }

    public void addParam(String name, String value) {
        // A null value is dropped rather than sent as text. Repeated names are kept in order.
        if (value != null) {
            params.add(new String[]{name, value});
        }
    }

    public void addParam(String name, String[] values) {
        if (values != null) {
            for (String value : values) {
                // Each element becomes its own pair: tags {a, b} gives tags[]=a and tags[]=b. An
                // empty array adds nothing.
                addParam(name + "[]", value);
            }
        }
    }

    public void addParamInt(String name, Integer[] values) {
        if (values != null) {
            for (Integer value : values) {
                // Null elements are skipped, so {1, null, 3} sends two pairs.
                if (value != null) {
                    addParam(name + "[]", String.valueOf(value));
                }
            }
        }
    }
}
