/*
 * Builds the description of one HTTP request: a what tag, a URL, a GET or POST method and a JSON
 * object of parameters. Callers get a Builder, chain url, method and parameter calls, then call
 * build(); the Builder changes a single RequestParams it owns and returns that same instance.
 * withIdentity fills in token and timestamp when they are missing, then signs every parameter
 * present at that moment with an MD5 of the key-sorted key=value string, so it belongs after all
 * other parameters. The typed getters and setters for token, timestamp, sign and paging are thin
 * views over the same JSON object.
 */
package com.star.taxbaby.util;

import com.star.taxbaby.base.SessionStorage;
import com.star.taxbaby.entity.CSEntity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {

    private int what;

    private String url;

    /**
     * Single store for every request parameter, including token, timestamp and sign; all typed
     * accessors read and write keys here.
     */
    private JSONObject params = new JSONObject();

    private RequestMethod method;

    public static Builder builder() {
        return new Builder();
    }

    public int getWhat() {
        return what;
    }

    public String getUrl() {
        return url;
    }

    public RequestMethod getMethod() {
        return method;
    }

    /**
     * Returns null rather than an empty string when no token key is set; withIdentity relies on
     * that null to decide whether to fill it in.
     */
    public String getToken() {
        return params.optString("token", null);
    }

    public void setToken(String token) {
        try {
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTimestamp() {
        return params.optString("timestamp", null);
    }

    public void setTimestamp(String timestamp) {
        try {
            params.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSign() {
        return params.optString("sign", null);
    }

    public void setSign(String sign) {
        try {
            params.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to 0 when the key is absent or not convertible to a number, so 0 cannot be told
     * apart from unset.
     */
    public Integer getPageSize() {
        return params.optInt("pageSize", 0);
    }

    public void setPageSize(Integer pageSize) {
        try {
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Integer getPageIndex() {
        return params.optInt("pageIndex", 0);
    }

    public void setPageIndex(Integer pageIndex) {
        try {
            params.put("pageIndex", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unchecked cast: a wrong T is not caught here but fails with ClassCastException where the
     * caller assigns the result.
     */
    public <T> T getParam(String key) {
        return (T) params.opt(key);
    }

    public void setParam(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the field itself, so changes made through it show up in this request.
     */
    public JSONObject jsonObject() {
        return params;
    }

    public boolean contains(String key) {
        return params.has(key);
    }

    public static class Builder {

        /**
         * Each Builder wraps exactly one RequestParams and build() hands out that instance, so
         * using a Builder after build() changes the request already returned.
         */
        private RequestParams params = new RequestParams();

        Builder() {
        }

        public Builder what(int what) {
            params.what = what;
            return this;
        }

        public Builder url(String url) {
            params.url = url;
            return this;
        }

        public Builder post() {
            params.method = RequestMethod.POST;
            return this;
        }

        public Builder get() {
            params.method = RequestMethod.GET;
            return this;
        }

        /**
         * Drops null values and empty strings, so such a key is absent from both the request and
         * the signature; other values, including 0 or false, are stored.
         */
        public Builder withParam(String key, Object value) {
            if (value != null && !(value instanceof String && "".equals(value))) {
                params.setParam(key, value);
            }
            return this;
        }

        /**
         * Each entry goes through withParam, so the same null and empty-string filtering applies;
         * map iteration order does not matter because signing sorts the keys.
         */
        public Builder withParams(Map<String, Object> map) {
            for (String key : map.keySet()) {
                withParam(key, map.get(key));
            }

            return this;
        }

        /**
         * Unlike withParam this does no filtering: both values are always written, replacing
         * earlier ones.
         */
        public Builder withPage(int pageSize, int pageIndex) {
            params.setPageSize(pageSize);
            params.setPageIndex(pageIndex);
            return this;
        }

        /**
         * Keeps a token or timestamp the caller already set and only fills missing ones from the
         * session store and DataUtils.
         */
        public Builder withIdentity() {
            if (params.getToken() == null) {
                params.setToken(SessionStorage.storage().getToken());
            }
            if (params.getTimestamp() == null) {
                params.setTimestamp(String.valueOf(DataUtils.getTimeStamp()));
            }

            // Each key is wrapped with nick and initial both set to the key itself, so the
            // comparator below in effect orders by key.
            List<CSEntity> sortedList = new ArrayList<>();
            Iterator<String> iterator = params.jsonObject().keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                CSEntity csEntity = new CSEntity();
                csEntity.setNick(key);
                csEntity.setInitial(key);
                csEntity.setWholePy(key);
                csEntity.setValue(params.getParam(key));
                sortedList.add(csEntity);
            }

            // 根据字符串顺序排序
            Collections.sort(sortedList, (o1, o2) -> {
                // JSON keys are unique, so equal initials occur only when an entry meets itself
                // and gives 0; otherwise keys order by case-sensitive String.compareTo (uppercase
                // before lowercase), and a key that is exactly "#" goes last.
                if (o1.getInitial().equals(o2.getInitial())) {
                    return o1.getNick().compareTo(o2.getNick());
                } else {
                    // #开头的排序在最后
                    if ("#".equals(o1.getInitial())) {
                        return 1;
                    } else if ("#".equals(o2.getInitial())) {
                        return -1;
                    } else {
                        return o1.getInitial().compareTo(o2.getInitial());
                    }
                }
            });

            StringBuilder stringBuilder = new StringBuilder();
            // append(Object) uses the value's string form, so an Integer 10 becomes 10 and a
            // nested JSON value appears as its JSON text.
            for (CSEntity csEntity : sortedList) {
                stringBuilder
                        .append(csEntity.getInitial())
                        .append("=")
                        .append(csEntity.getValue())
                        .append("&");
            }

            // Example: a=1, b=2 plus identity gives "a=1&b=2&timestamp=T&token=K" before the salt
            // pair is appended. A timestamp is always present, so there is always a trailing '&'
            // to trim.
            String signMessage = stringBuilder.substring(0, stringBuilder.length() - 1) + "&__salt__=SALT_PLACEHOLDER";
            // The sign key is written after the message is built, so it is not part of this
            // message; a further withIdentity call would find it among the keys and include it in
            // its own message.
            params.setSign(MD5.get32MD5Str(signMessage));
            return this;
        }

        /**
         * Requests built without post() or get() default to GET.
         */
        public RequestParams build() {
            if (params.method == null) {
                params.method = RequestMethod.GET;
            }

            return params;
        }

    }

}
