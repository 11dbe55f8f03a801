// Stand-in for Tencent's TUIKit (not served here): result of a UI kit call.
package uikit.common;

public interface IUIKitCallBack {

    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
