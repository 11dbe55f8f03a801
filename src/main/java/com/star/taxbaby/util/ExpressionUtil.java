package com.star.taxbaby.util;

import android.content.Context;
import android.widget.TextView;

import com.star.taxbaby.emoji.EmojiParser;
import com.star.taxbaby.emoji.ParseEmojiMsgUtil;

/**
 * Text with its face codes shown as images sized to the TextView's text.
 */
public class ExpressionUtil {

    public static CharSequence parse(Context context, TextView textView, String text) {
        String content = EmojiParser.getInstance(context).parseEmoji(text);
        return ParseEmojiMsgUtil.getExpressionString(context, content, (int) (textView.getTextSize() * 1.2f));
    }
}
