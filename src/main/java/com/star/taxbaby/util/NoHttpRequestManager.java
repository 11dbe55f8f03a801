/*
 * Runs NoHttp string requests and file downloads through one shared manager, and routes each
 * result to the callback registered for that request. Every request gets a fresh tag from one
 * counter. addRequest queues the request with the manager as listener and returns a
 * RequestHandlerBuilder holding that tag; callers use it to register handlers in handlerMap or
 * uiHandlerMap, or a file consumer in downloadHandlerMap. When NoHttp reports, doHandle looks up
 * the tag and runs the handler on the thread pool or the UI thread. A result that arrives before
 * its handler is parked in unclaimed and replayed at registration. The three handler maps and
 * unclaimed are read and written under the manager's lock.
 */
package com.star.taxbaby.util;

import android.app.Activity;
import android.os.Environment;
import android.util.SparseArray;

import com.star.taxbaby.base.BaseApplication;
import com.star.taxbaby.base.SessionStorage;
import com.star.taxbaby.xmpp.XMPPConnectionManager;
import com.yanzhenjie.nohttp.Binary;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class NoHttpRequestManager implements OnResponseListener<String>, DownloadListener {
    public static final int NO_HTTP_REQUEST_QUEUE_SIZE = 10;
    public static final int NO_HTTP_DOWNLOAD_QUEUE_SIZE = 3;
    public static final int FAILED = 1;
    public static final int SUCCESS = 0;
    private static NoHttpRequestManager manager;
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Shared by requests and downloads, so a tag identifies one request or one download across all
     * maps.
     */
    private AtomicInteger counter = new AtomicInteger(0);
    /**
     * At most 10 requests and 3 downloads run at once; the rest wait in their queues.
     */
    private RequestQueue requestQueue = NoHttp.newRequestQueue(NO_HTTP_REQUEST_QUEUE_SIZE);
    private DownloadQueue downloadQueue = NoHttp.newDownloadQueue(NO_HTTP_DOWNLOAD_QUEUE_SIZE);
    private SparseArray<NoHttpRequestResultHandler<String>> handlerMap = new SparseArray<>();
    private SparseArray<Consumer<String>> downloadHandlerMap = new SparseArray<>();
    private SparseArray<NoHttpRequestResultHandler<String>> uiHandlerMap = new SparseArray<>();
    // 后台线程发出的请求，结果可能先于回调登记到达，先存着等登记
    private SparseArray<Runnable> unclaimed = new SparseArray<>();

    private NoHttpRequestManager() {

    }

    /**
     * Synchronized so that concurrent first calls still create a single manager.
     */
    public static synchronized NoHttpRequestManager manager() {
        if (manager == null) {
            manager = new NoHttpRequestManager();
        }
        return manager;
    }

    public static RequestQueue queue() {
        return manager().requestQueue;
    }

    public static RequestHandlerBuilder addRequest(int what, Request<String> request) {
        NoHttpRequestManager m = manager();
        // Handlers are keyed by this tag, not by what; what is only passed on to NoHttp and back
        // to the handler.
        int tag = m.counter.getAndIncrement();
        request.setTag(tag);
        m.requestQueue.add(what, request, m);
        return new RequestHandlerBuilder(tag);
    }

    public static RequestHandlerBuilder addRequest(int what, String url, Map<String, String> params) {
        return addRequest(what, url, RequestMethod.GET, params);
    }

    public static RequestHandlerBuilder addRequest(int what, String url) {
        return addRequest(what, url, RequestMethod.GET, null);
    }

    public static RequestHandlerBuilder addRequest(int what, String url, RequestMethod method){
        return addRequest(what, url, method, null);
    }

    public static RequestHandlerBuilder addRequest(RequestParams params) {
        Request<String> request = NoHttp.createStringRequest(params.getUrl(), params.getMethod());
        String key = null;
        Object value = null;
        // Only String, Integer and Binary values are sent, and null or other types are dropped.
        // Unlike the map form, this form adds no token, timestamp or sign.
        for (Iterator<String> it = params.jsonObject().keys(); it.hasNext(); ) {
            key = it.next();
            value = params.getParam(key);
            if (value != null) {
                if (value instanceof String) {
                    request.add(key, (String) value);
                } else if (value instanceof Integer) {
                    request.add(key, (int) value);
                } else if (value instanceof Binary) {
                    request.add(key, (Binary) value);
                }
            }
        }
        return addRequest(params.getWhat(), request);
    }


    public static RequestHandlerBuilder addRequest(int what, String url, RequestMethod method, Map<String, String> params) {
        Request<String> request = NoHttp.createStringRequest(url, method);

        if (params == null) {
            params = new HashMap<>();
        }
        // token and timestamp are added to the caller's own map when missing. The map is therefore
        // changed by this call, and the sign below covers both values.
        if (!params.containsKey("token")) {
            params.put("token", SessionStorage.storage().getToken());
        }
        if(!params.containsKey("timestamp")) {
            params.put("timestamp", String.valueOf(DataUtils.getTimeStamp()));
        }

        for(String key : params.keySet()) {
            request.add(key, params.get(key));
        }

        // The sign is computed over every parameter, token and timestamp included, and added last,
        // so it is not part of the signed map itself. Example: addRequest(1, url) sends a GET with
        // token, timestamp and sign.
        request.add("sign", SessionStorage.getSignByMap(params));
        return addRequest(what, request);
    }

    public static RequestHandlerBuilder upload(int what, String url, Map<String, FileBinary> params) {
        // Upload parameters go out as they are in a POST, with no token or sign.
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        for (String key : params.keySet()) {
            request.add(key, params.get(key));
        }
        return addRequest(what, request);
    }

    public static RequestHandlerBuilder download(String url) {
        // Files are saved in the root of external storage.
        DownloadRequest request = NoHttp.createDownloadRequest(url, Environment.getExternalStorageDirectory().getPath(), true);
        NoHttpRequestManager m = manager();
        int tag = m.counter.getAndIncrement();
        request.setTag(tag);
        // The tag is also passed as what, so the download callbacks below receive the tag in their
        // what argument.
        m.downloadQueue.add(tag, request, m);
        return new RequestHandlerBuilder(tag);
    }

    /**
     * doHandle compares this key with the request tag, so callers pass the tag held by
     * RequestHandlerBuilder.
     */
    public static void addListener(int what, NoHttpRequestResultHandler<String> handler) {
        manager().register(manager().handlerMap, what, handler);
    }

    public static void addUiListener(int what, NoHttpRequestResultHandler<String> handler) {
        manager().register(manager().uiHandlerMap, what, handler);
    }

    /**
     * Registering replaces any handler already stored under the key. A parked result is taken out
     * under the lock but run after the lock is released. The replay re-enters doHandle, which now
     * finds the handler and dispatches as usual.
     */
    private void register(SparseArray<NoHttpRequestResultHandler<String>> map, int what, NoHttpRequestResultHandler<String> handler) {
        Runnable result;
        synchronized (this) {
            map.put(what, handler);
            result = unclaimed.get(what);
            unclaimed.remove(what);
        }
        if (result != null) {
            result.run();
        }
    }

    /**
     * Handlers registered without runOnUI run on the cached thread pool. Handlers registered with
     * runOnUI run on the UI thread, and only while an activity exists. A result whose tag has
     * neither registered yet is kept until one is. Each tag answers once, so its handler is
     * forgotten once it has run (or when no activity is there to run it).
     */
    private void doHandle(int status, int what, Response<String> response) {
        // The tag is the Integer set by addRequest, and it selects both the handler and the parked
        // entry.
        int requestId = (int) response.getTag();
        NoHttpRequestResultHandler<String> handler, uiHandler;
        synchronized (this) {
            handler = handlerMap.get(requestId);
            uiHandler = uiHandlerMap.get(requestId);
            if (handler == null && uiHandler == null) {
                // The lambda re-runs this method with the same status and response once a handler
                // registers.
                unclaimed.put(requestId, () -> doHandle(status, what, response));
                return;
            }
        }
        if(handler == null){
            handler = uiHandler;
            if(handler!=null && BaseApplication.currentActivity() != null){
                NoHttpRequestResultHandler<String> finalHandler = handler;
                XMPPConnectionManager.currentActivity().runOnUiThread(()-> {
                    try {
                        finalHandler.handle(what, status, response);
                    } finally {
                        forget(requestId);
                    }
                });
            } else {
                forget(requestId);
            }
        }else{
            // 由线程池异步处理返回结果，避免阻塞主线程
            NoHttpRequestResultHandler<String> finalHandler = handler;
            executorService.submit(() -> {
                try {
                    finalHandler.handle(what, status, response);
                } finally {
                    forget(requestId);
                }
            });
        }
    }

    /**
     * Removes the tag from all three maps, so a tag's handlers and its download consumer go
     * together.
     */
    private synchronized void forget(int tag) {
        handlerMap.remove(tag);
        uiHandlerMap.remove(tag);
        downloadHandlerMap.remove(tag);
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        // The handler receives SUCCESS (0) here and FAILED (1) from onFailed.
        doHandle(SUCCESS, what, response);
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        doHandle(FAILED, what, response);
    }

    @Override
    public void onDownloadError(int what, Exception exception) {
        // On a download error the consumer is dropped without being called.
        forget(what);
    }

    @Override
    public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

    }

    @Override
    public void onProgress(int what, int progress, long fileCount, long speed) {

    }

    @Override
    public void onFinish(int what) {

    }

    @Override
    public void onFinish(int what, String filePath) {
        // The what argument is the download tag set in download().
        Consumer<String> consumer;
        synchronized (this) {
            consumer = downloadHandlerMap.get(what);
        }
        try {
            if (consumer != null) {
                consumer.apply(filePath);
            }
        } finally {
            // The consumer is forgotten even if it throws, so each download reports to it at most
            // once.
            forget(what);
        }
    }

    @Override
    public void onCancel(int what) {

    }

    @Override
    public void onStart(int what) {

    }

    /**
     * Returned by addRequest. Call runOnUI before success or fail, because the handler is
     * registered by each of them, after its consumer is set, using the onUI value at that moment.
     */
    public static class RequestHandlerBuilder {
        private DefaultResultHandler handler;
        private boolean onUI;
        private int id;

        RequestHandlerBuilder(int id) {
            this.id = id;
        }

        public RequestHandlerBuilder runOnUI(){
            this.onUI = true;
            return this;
        }

        /**
         * Registers the given handler unchanged, so a custom handler can be given in place of
         * success and fail.
         */
        public RequestHandlerBuilder finish(NoHttpRequestResultHandler<String> handler) {
            if(onUI){
                addUiListener(id, handler);
            }else{
                addListener(id, handler);
            }
            return this;
        }

        public RequestHandlerBuilder success(Consumer<Response<String>> consumer) {
            // If the result has already arrived, registering here dispatches it at once, so a
            // consumer set by a later fail call may miss it.
            bind();
            handler.success(consumer);
            return finish(handler);
        }

        public RequestHandlerBuilder fail(Consumer<Response<String>> consumer) {
            bind();
            handler.fail(consumer);
            return finish(handler);
        }

        public RequestHandlerBuilder downloaded(Consumer<String> consumer) {
            NoHttpRequestManager m = NoHttpRequestManager.manager();
            synchronized (m) {
                // Download consumers are kept apart from request handlers and do not use runOnUI.
                m.downloadHandlerMap.put(id, consumer);
            }
            return this;
        }

        /**
         * Creates one DefaultResultHandler, so success and fail together share a single handler.
         */
        private void bind(){
            if (handler == null) {
                handler = new DefaultResultHandler();
            }
        }
    }

    private static class DefaultResultHandler implements NoHttpRequestResultHandler<String> {
        private Consumer<Response<String>> successHandler;
        private Consumer<Response<String>> failedHandler;

        @Override
        public void handle(int what, int status, Response<String> response) {
            // A success whose body contains the invalid-token marker goes to disconnect handling
            // on the UI thread instead of to the success consumer. With no success consumer set, a
            // success is dropped without that check.
            if (status == SUCCESS && successHandler != null) {
                String result = response.get();
                if (result.contains("无效的token")) {
                    Activity activity = BaseApplication.currentActivity();
                    activity.runOnUiThread(() -> XMPPConnectionManager.getSharedContext().onUserSocketDisconnected(activity, "账号已退出，请重新登录"));
                } else {
                    successHandler.apply(response);
                }
            } else if (status == FAILED && failedHandler != null) {
                // A failure with no fail consumer set is dropped.
                failedHandler.apply(response);
            }
        }

        public void success(Consumer<Response<String>> handler) {
            this.successHandler = handler;
        }

        public void fail(Consumer<Response<String>> handler) {
            failedHandler = handler;
        }

    }
}
