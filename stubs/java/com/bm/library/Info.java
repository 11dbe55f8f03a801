// Stand-in for PhotoView (com.bm.library, not served here): the caller only declares a field of it.
package com.bm.library;

public class Info {
}
