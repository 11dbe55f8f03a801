/*
 * Builder for a two-button dialog. with creates an instance, the chained setters store the
 * message, style, images and actions, and show inflates the layout, builds the AlertDialog and
 * wires both buttons. button labels each one from word(image) and adds the image as a top drawable
 * unless style is 1. On click it dismisses the dialog first, then passes the Prompt to the action.
 */
package com.star.taxbaby.components.prompt;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.util.Consumer;

/**
 * A question with two buttons (yes on the right, no on the left). A button given an image shows
 * it above its word; style 1 shows words only. Either button closes the dialog, then runs its
 * action.
 */
public class Prompt {

    private Context context;
    /**
     * Only the value 1 changes anything: it hides the button images.
     */
    private int style;
    private String message;
    private Consumer<Prompt> yesAction;
    private Consumer<Prompt> noAction;
    /**
     * Drawable resource id; 0 means no image and the default word.
     */
    private int yesImage;
    private int noImage;
    /**
     * Created in show. The click listeners read it, so the buttons only work after show.
     */
    private AlertDialog dialog;

    private Prompt(Context context) {
        this.context = context;
    }

    public static Prompt with(Context context) {
        return new Prompt(context);
    }

    public Prompt style(int style) {
        this.style = style;
        return this;
    }

    public Prompt message(String message) {
        this.message = message;
        return this;
    }

    public Prompt yes(Consumer<Prompt> action) {
        return yes(action, 0);
    }

    public Prompt yes(Consumer<Prompt> action, int image) {
        this.yesAction = action;
        this.yesImage = image;
        return this;
    }

    /**
     * Sets only an image; a click just closes the dialog.
     */
    public Prompt no(int image) {
        return no(null, image);
    }

    public Prompt no(Consumer<Prompt> action, int image) {
        this.noAction = action;
        this.noImage = image;
        return this;
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_prompt, null);
        ((TextView) view.findViewById(R.id.prompt_message)).setText(message);
        // dialog is assigned before button wires the listeners that dismiss it.
        dialog = new AlertDialog.Builder(context).setView(view).create();
        button(view.findViewById(R.id.prompt_yes), yesImage, "确定", yesAction);
        button(view.findViewById(R.id.prompt_no), noImage, "取消", noAction);
        dialog.show();
    }

    private void button(TextView button, int image, String defaultWord, Consumer<Prompt> action) {
        button.setText(word(image, defaultWord));
        // Style 1 still labels the button with the image's word.
        if (image != 0 && style != 1) {
            button.setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0);
        }
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (action != null) {
                action.apply(this);
            }
        });
    }

    /**
     * The word a button image stands for.
     */
    private static String word(int image, String defaultWord) {
        // Example: yes(action, R.mipmap.img_ty) labels the right button 同意 instead of 确定. Any
        // other id falls back to the default word.
        if (image == R.mipmap.img_sq) {
            return "申请";
        } else if (image == R.mipmap.img_qx) {
            return "取消";
        } else if (image == R.mipmap.img_ty) {
            return "同意";
        } else if (image == R.mipmap.img_jj) {
            return "拒绝";
        }
        return defaultWord;
    }
}
