package com.netease.ntunisdk.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in (UniSDK host): the host's plain dialog. The message is HTML; a link in it calls the
 * given span with the link's href as its action.
 */
public class Alerter {
    private final Context context;
    private AlertDialog dialog;

    public Alerter(Context context) {
        this.context = context;
    }

    public void showDialog(String title, String message, String positive,
                           DialogInterface.OnClickListener onPositive, NtSdkStringClickableSpan span) {
        showDialog(title, message, positive, onPositive, null, null, span);
    }

    public void showDialog(String title, String message, String positive, DialogInterface.OnClickListener onPositive,
                           String negative, DialogInterface.OnClickListener onNegative,
                           final NtSdkStringClickableSpan span) {
        SpannableString text = new SpannableString(Html.fromHtml(message == null ? "" : message));
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            text.removeSpan(link);
            if (span != null) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        span.setAction(link.getURL());
                        span.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        span.updateDrawState(ds);
                    }
                }, start, end, 0);
            }
        }
        TextView view = new TextView(context);
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(view)
                .setPositiveButton(positive, onPositive);
        if (negative != null) {
            builder.setNeutralButton(negative, onNegative);
        }
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
