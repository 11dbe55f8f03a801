package com.star.taxbaby.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between the sent text form ("[微笑]" codes) and text with face images.
 */
public class ParseEmojiMsgUtil {

    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * Text with an ImageSpan over every known "[name]" code; the text itself keeps the codes.
     */
    public static SpannableString getExpressionString(Context context, String str) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        return getExpressionString(context, str, size);
    }

    public static SpannableString getExpressionString(Context context, String str, int size) {
        SpannableString span = new SpannableString(str == null ? "" : str);
        EmojiParser parser = EmojiParser.getInstance(context);
        Matcher m = CODE.matcher(span);
        while (m.find()) {
            int id = parser.drawableOf(m.group());
            if (id == 0) {
                continue;
            }
            Drawable d = context.getResources().getDrawable(id);
            d.setBounds(0, 0, size, size);
            span.setSpan(new ImageSpan(d, m.group()), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * The text to send: every face image becomes its code.
     */
    public static String convertToMsg(CharSequence cs, Context context) {
        if (cs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(cs);
        if (cs instanceof Spannable) {
            Spannable sp = (Spannable) cs;
            ImageSpan[] spans = sp.getSpans(0, sp.length(), ImageSpan.class);
            // Replaced from the end so earlier offsets stay valid.
            java.util.Arrays.sort(spans, (a, b) -> sp.getSpanStart(b) - sp.getSpanStart(a));
            for (ImageSpan s : spans) {
                if (s.getSource() != null) {
                    sb.replace(sp.getSpanStart(s), sp.getSpanEnd(s), s.getSource());
                }
            }
        }
        return sb.toString();
    }
}
