/*
 * Builds its panel lazily inside the activity's content view and drives one speech EventManager
 * with start, stop and cancel commands. show and acceptFile both go through start, which reads the
 * subclass's settings keys from the default preferences into the start JSON. acceptFile also adds
 * an IN_FILE entry naming the static createInputStream, which opens the path kept in the static
 * inFile. Recogniser events put the final text into the box and set the status line when
 * recognition ends, and the send button passes the edited text to the listener.
 */
package com.star.taxbaby.view;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.asr.SpeechConstant;
import com.star.taxbaby.R;
import com.star.taxbaby.util.Consumer;
import com.star.taxbaby.view.asr.recognization.CommonRecogParams;
import com.star.taxbaby.view.asr.recognization.online.FileAudioInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

/**
 * Speech-to-text panel at the bottom of an activity: the Baidu recogniser listens (or reads a
 * recorded voice file), the recognised text is shown for editing and handed to the onSend callback.
 */
public abstract class AsrView implements EventListener {

    /** The recorded voice file that the recogniser reads through createInputStream. */
    private static String inFile;

    /**
     * Status text that show() puts on the panel when it opens.
     */
    protected Activity context;
    protected String descText = "";

    private View panel;
    private TextView descTv;
    private EditText resultEt;
    private Consumer<String> sendListener;
    /**
     * Created once per instance with this object registered as its listener; destroy unregisters
     * it.
     */
    private final EventManager asr;

    public AsrView(Activity activity) {
        this.context = activity;
        asr = EventManagerFactory.create(activity, "asr");
        asr.registerListener(this);
    }

    protected abstract CommonRecogParams getApiParams();

    /** The recogniser's audio source for acceptFile (IN_FILE "#...createInputStream()"). */
    public static InputStream createInputStream() throws FileNotFoundException {
        return new FileAudioInputStream(inFile);
    }

    private void ensurePanel() {
        if (panel != null) {
            return;
        }
        ViewGroup content = context.findViewById(android.R.id.content);
        // Inflated without attaching so it can be wired and hidden first, then added to the end of
        // the content view.
        panel = LayoutInflater.from(context).inflate(R.layout.view_asr, content, false);
        descTv = panel.findViewById(R.id.asr_desc);
        resultEt = panel.findViewById(R.id.asr_result);
        panel.findViewById(R.id.asr_close).setOnClickListener(v -> hide());
        // 说完了：停止录音，等待最终结果
        panel.findViewById(R.id.asr_finish).setOnClickListener(v -> {
            descTv.setText("正在识别...");
            asr.send(SpeechConstant.ASR_STOP, "{}", null, 0, 0);
        });
        panel.findViewById(R.id.asr_send).setOnClickListener(v -> {
            String text = resultEt.getText().toString();
            // An empty box sends nothing and leaves the panel open.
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
        descTv.setText(descText);
        resultEt.setText("");
        panel.setVisibility(View.VISIBLE);
        start(null);
    }

    public void hide() {
        // Cancel is sent even when the panel was never built.
        asr.send(SpeechConstant.ASR_CANCEL, "{}", null, 0, 0);
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    public void destroy() {
        asr.send(SpeechConstant.ASR_CANCEL, "{}", null, 0, 0);
        asr.unregisterListener(this);
        if (panel != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
            // Cleared so that a later show or acceptFile builds a fresh panel, and so onEvent's
            // null check drops stray events.
            panel = null;
        }
    }

    /**
     * Recognises a recorded voice file into the panel.
     */
    public void acceptFile(String path) {
        ensurePanel();
        descTv.setText("正在识别...");
        panel.setVisibility(View.VISIBLE);
        // Static, so this path is shared by every instance.
        inFile = path;
        // For example "#com.star.taxbaby.view.AsrView.createInputStream()": the recogniser calls
        // that static method for its audio.
        start("#" + AsrView.class.getName() + ".createInputStream()");
    }

    public void onSend(Consumer<String> listener) {
        this.sendListener = listener;
    }

    private void start(String in) {
        // Settings are read again on each start, so a changed preference applies to the next
        // recognition.
        Map<String, Object> params = getApiParams().fetch(PreferenceManager.getDefaultSharedPreferences(context));
        if (in != null) {
            // Only acceptFile supplies a value here; show passes null.
            params.put(SpeechConstant.IN_FILE, in);
        }
        asr.send(SpeechConstant.ASR_START, new JSONObject(params).toString(), null, 0, 0);
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Events that come before a panel exists or after destroy are ignored.
        if (panel == null) {
            return;
        }
        try {
            if (SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL.equals(name)) {
                JSONObject json = new JSONObject(params);
                // Partial events carry intermediate text too; only a final_result replaces the
                // box, overwriting any edit made meanwhile.
                if ("final_result".equals(json.optString("result_type"))) {
                    resultEt.setText(json.optString("best_result"));
                }
            } else if (SpeechConstant.CALLBACK_EVENT_ASR_FINISH.equals(name)) {
                JSONObject json = new JSONObject(params);
                // An error of 0 means success; any other code shows the failure text followed by
                // the event's desc.
                descTv.setText(json.optInt("error") == 0 ? "识别完成" : "识别失败：" + json.optString("desc"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
