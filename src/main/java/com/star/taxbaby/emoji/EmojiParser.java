/*
 * Holds one shared face table with two maps: face codes to drawable ids, and Unicode emoji to
 * those same codes. The private constructor fills both maps through add, so each registered face
 * gets one entry in each map. getInstance builds the single instance lazily. parseEmoji rewrites
 * incoming text into codes, drawableOf resolves a code to its image, and faces lists the panel
 * cells in registration order.
 */
package com.star.taxbaby.emoji;

import android.content.Context;

import com.star.taxbaby.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The face table, and the mapping of Unicode emoji (as typed by other clients) to the app's
 * "[name]" codes.
 */
public class EmojiParser {

    /**
     * Created on the first getInstance call and shared from then on; getInstance is synchronized,
     * so concurrent first calls still build only one.
     */
    private static EmojiParser instance;

    /** code → drawable, in panel order */
    private final Map<String, Integer> faces = new LinkedHashMap<>();
    /** Unicode emoji → code */
    private final Map<String, String> unicode = new LinkedHashMap<>();

    /**
     * The order of these add calls is the panel order, because faces is a LinkedHashMap.
     * Registering an existing code again would replace its drawable but keep its first position.
     */
    private EmojiParser() {
        add("[微笑]", R.drawable.face_01, "\uD83D\uDE42");
        add("[撇嘴]", R.drawable.face_02, "\uD83D\uDE12");
        add("[色]", R.drawable.face_03, "\uD83D\uDE0D");
        add("[发呆]", R.drawable.face_04, "\uD83D\uDE33");
        add("[得意]", R.drawable.face_05, "\uD83D\uDE0E");
        add("[流泪]", R.drawable.face_06, "\uD83D\uDE22");
        add("[害羞]", R.drawable.face_07, "\uD83D\uDE0A");
        add("[闭嘴]", R.drawable.face_08, "\uD83E\uDD10");
        add("[睡]", R.drawable.face_09, "\uD83D\uDE34");
        add("[大哭]", R.drawable.face_10, "\uD83D\uDE2D");
        add("[尴尬]", R.drawable.face_11, "\uD83D\uDE05");
        add("[发怒]", R.drawable.face_12, "\uD83D\uDE21");
        add("[调皮]", R.drawable.face_13, "\uD83D\uDE1C");
        add("[呲牙]", R.drawable.face_14, "\uD83D\uDE01");
        add("[惊讶]", R.drawable.face_15, "\uD83D\uDE2E");
        add("[难过]", R.drawable.face_16, "\uD83D\uDE1E");
    }

    /**
     * Writes both maps together so every emoji maps to a code that faces can resolve. A repeated
     * emoji key would be remapped to the newer code.
     */
    private void add(String code, int drawable, String emoji) {
        faces.put(code, drawable);
        unicode.put(emoji, code);
    }

    public static synchronized EmojiParser getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiParser();
        }
        return instance;
    }

    /**
     * Replaces known Unicode emoji by their codes; null gives "".
     */
    public String parseEmoji(String text) {
        if (text == null) {
            return "";
        }
        // Goes through the emoji in registration order, and String.replace swaps every occurrence.
        // For example, text holding the first registered emoji twice comes back with "[微笑]" in
        // both places.
        for (Map.Entry<String, String> e : unicode.entrySet()) {
            if (text.contains(e.getKey())) {
                text = text.replace(e.getKey(), e.getValue());
            }
        }
        return text;
    }

    /**
     * Drawable of a code, 0 if the code is unknown.
     */
    int drawableOf(String code) {
        // An unknown or null code gives null here, which the method turns into 0;
        // ParseEmojiMsgUtil skips any match that resolves to 0.
        Integer id = faces.get(code);
        return id == null ? 0 : id;
    }

    /**
     * Builds a new list on each call, so callers can slice or change it without touching the
     * table.
     */
    List<MsgEmojiModle> faces() {
        List<MsgEmojiModle> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : faces.entrySet()) {
            list.add(new MsgEmojiModle(e.getValue(), e.getKey()));
        }
        return list;
    }
}
