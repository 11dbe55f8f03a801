// Stand-in for Tencent's TUIKit (not served here): base of the chat fragments (framework fragments,
// as their activity uses getFragmentManager()).
package uikit.common;

import android.app.Fragment;

public class BaseFragment extends Fragment {
}
