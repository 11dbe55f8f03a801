// Stand-in for Tencent's TUIKit (not served here): a request to a UI kit model (e.g. model
// "model_session", action "start_chat" with a SessionInfo).
package uikit.operation.message;

public class UIKitRequest {

    private String model;
    private String action;
    private Object request;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Object getRequest() {
        return request;
    }

    public void setRequest(Object request) {
        this.request = request;
    }
}
