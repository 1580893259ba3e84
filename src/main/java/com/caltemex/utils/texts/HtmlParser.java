package com.caltemex.utils.texts;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

/** Turns HTML text into styled text. */
public final class HtmlParser {
    private HtmlParser() {}

    /** What to parse; the callers here only pass the text. */
    public static class TextViewParams {
        public final Context context;
        public final TextView textView;
        public final Integer linkColor;
        public final String text;

        public TextViewParams(Context context, TextView textView, Integer linkColor, String text) {
            this.context = context;
            this.textView = textView;
            this.linkColor = linkColor;
            this.text = text;
        }
    }

    /** Returns the parsed text; a null text gives empty text. The listener and flag are unused by the callers. */
    public static Spanned setTextViewHTML(TextViewParams params, View.OnClickListener linkListener, boolean clickableLinks) {
        return HtmlCompat.fromHtml(params.text == null ? "" : params.text, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
