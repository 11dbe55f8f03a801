package com.star.taxbaby.view;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.util.Consumer;
import com.star.taxbaby.view.asr.recognization.CommonRecogParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Speech-to-text panel at the bottom of an activity: it listens, shows the recognised text for
 * editing and hands it to the onSend callback.
 * The Baidu speech cloud is not available here, so recognition is a plain stand-in: a voice file
 * (acceptFile) is recognised as the text of the side-car file "&lt;path&gt;.txt" if there is one;
 * otherwise, and for live speech ("说完了"), the result is the system property "asr.result"
 * ("" if unset).
 */
public abstract class AsrView {

    protected Activity context;
    protected String descText = "";

    private View panel;
    private TextView descTv;
    private EditText resultEt;
    private Consumer<String> sendListener;
    private Map<String, Object> params;

    public AsrView(Activity activity) {
        this.context = activity;
    }

    protected abstract CommonRecogParams getApiParams();

    private void ensurePanel() {
        if (panel != null) {
            return;
        }
        ViewGroup content = context.findViewById(android.R.id.content);
        panel = LayoutInflater.from(context).inflate(R.layout.view_asr, content, false);
        descTv = panel.findViewById(R.id.asr_desc);
        resultEt = panel.findViewById(R.id.asr_result);
        panel.findViewById(R.id.asr_close).setOnClickListener(v -> hide());
        panel.findViewById(R.id.asr_finish).setOnClickListener(v -> {
            resultEt.setText(recognize(null));
            descTv.setText("识别完成");
        });
        panel.findViewById(R.id.asr_send).setOnClickListener(v -> {
            String text = resultEt.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            if (sendListener != null) {
                sendListener.apply(text);
            }
            resultEt.setText("");
            hide();
        });
        panel.setVisibility(View.GONE);
        content.addView(panel);
    }

    /**
     * Opens the panel and starts listening.
     */
    public void show() {
        ensurePanel();
        params = getApiParams().fetch(PreferenceManager.getDefaultSharedPreferences(context));
        descTv.setText(descText);
        resultEt.setText("");
        panel.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    public void destroy() {
        if (panel != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
            panel = null;
        }
    }

    /**
     * Recognises a recorded voice file into the panel.
     */
    public void acceptFile(String path) {
        ensurePanel();
        if (params == null) {
            params = getApiParams().fetch(PreferenceManager.getDefaultSharedPreferences(context));
        }
        resultEt.setText(recognize(path));
        descTv.setText("识别完成");
        panel.setVisibility(View.VISIBLE);
    }

    public void onSend(Consumer<String> listener) {
        this.sendListener = listener;
    }

    private String recognize(String file) {
        String text = null;
        if (file != null) {
            File side = new File(file + ".txt");
            if (side.isFile()) {
                try (InputStream in = new FileInputStream(side)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    text = out.toString("UTF-8").trim();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (text == null) {
            text = System.getProperty("asr.result", "");
        }
        if (params != null && Boolean.TRUE.equals(params.get("disable-punctuation"))) {
            text = text.replaceAll("\\p{P}", "");
        }
        return text;
    }
}
