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

import com.star.taxbaby.R;

/**
 * Panel at the bottom of an activity showing recognised text, which can be selected or copied.
 * The recogniser (RecognizeService) is local, so the access token is granted at once.
 */
public class OcrView {

    public static boolean hasGotToken;

    private Activity context;
    private View panel;
    private TextView textView;

    public OcrView(Activity activity) {
        this.context = activity;
        hasGotToken = true;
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
        ensurePanel();
        textView.setText(text);
    }
}
