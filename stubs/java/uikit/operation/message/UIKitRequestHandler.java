// Stand-in for Tencent's TUIKit (not served here): answers the requests of one model.
package uikit.operation.message;

public interface UIKitRequestHandler {

    Object handleRequest(UIKitRequest request);
}
