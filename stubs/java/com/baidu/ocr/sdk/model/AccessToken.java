// Stand-in for the Baidu OCR SDK (not served here): the token that requests are made with.
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
