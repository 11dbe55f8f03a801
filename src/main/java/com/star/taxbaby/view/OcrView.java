/*
 * Keeps one process-wide flag for the OCR access token. Each constructor starts a token request
 * while the flag is false, and the success callback sets it. checkTokenStatus lets callers test
 * the flag before recognising and shows a toast while it is still false. The panel is built on
 * first show or setText and added to the activity's content view, and its copy button puts the
 * shown text on the clipboard.
 */
package com.star.taxbaby.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.star.taxbaby.R;

/**
 * Panel at the bottom of an activity showing recognised text, which can be selected or copied.
 * The first panel asks the OCR cloud for its access token; recognition waits until it is granted.
 */
public class OcrView {

    /**
     * Volatile, so a value set in the SDK callback is seen by readers on other threads. It is
     * never reset, so once it is true, later views skip the request.
     */
    public static volatile boolean hasGotToken;

    private Activity context;
    private View panel;
    private TextView textView;

    public OcrView(Activity activity) {
        this.context = activity;
        // Views created before the first token arrives each start their own request.
        if (!hasGotToken) {
            OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
                @Override
                public void onResult(AccessToken result) {
                    hasGotToken = true;
                }

                @Override
                public void onError(OCRError error) {
                    // On failure the flag stays false, so the next OcrView constructed asks again.
                    error.printStackTrace();
                }
            }, activity.getApplicationContext());
        }
    }

    private void ensurePanel() {
        if (panel != null) {
            return;
        }
        ViewGroup content = context.findViewById(android.R.id.content);
        panel = LayoutInflater.from(context).inflate(R.layout.view_ocr, content, false);
        textView = panel.findViewById(R.id.ocr_text);
        panel.findViewById(R.id.ocr_close).setOnClickListener(v -> hide());
        panel.findViewById(R.id.ocr_copy).setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("识别的文字", textView.getText()));
                Toast.makeText(context, "复制成功！", Toast.LENGTH_SHORT).show();
            }
        });
        panel.setVisibility(View.GONE);
        content.addView(panel);
    }

    public boolean checkTokenStatus() {
        if (!hasGotToken) {
            Toast.makeText(context, "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return hasGotToken;
    }

    public void show() {
        ensurePanel();
        panel.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    public void setText(String text) {
        // Builds the panel if needed but does not make it visible; show does that.
        ensurePanel();
        textView.setText(text);
    }
}
