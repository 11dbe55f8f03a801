// Stand-in for AndPermission (not served here): a callback with the permissions concerned.
package com.yanzhenjie.permission;

import java.util.List;

public interface Action {
    void onAction(List<String> permissions);
}
