// Stand-in for Tencent's TUIKit (not served here): IM events for the app; override what is needed.
package uikit;

public abstract class IMEventListener {

    /** The login user has logged in on another device and is logged out here. */
    public void onForceOffline() {
    }
}
