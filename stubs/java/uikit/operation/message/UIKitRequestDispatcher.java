// Stand-in for Tencent's TUIKit (not served here): routes a request to the handler the app
// registered for its model; a request no handler takes is dropped (null).
package uikit.operation.message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UIKitRequestDispatcher {

    private static final UIKitRequestDispatcher instance = new UIKitRequestDispatcher();

    private final Map<String, UIKitRequestHandler> handlers = new ConcurrentHashMap<>();

    public static UIKitRequestDispatcher getInstance() {
        return instance;
    }

    /** Replaces any handler registered before for model. */
    public void registerHandler(String model, UIKitRequestHandler handler) {
        handlers.put(model, handler);
    }

    public Object dispatchRequest(UIKitRequest request) {
        UIKitRequestHandler handler = handlers.get(request.getModel());
        return handler == null ? null : handler.handleRequest(request);
    }
}
