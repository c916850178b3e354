/*
 * A TextView that renders an HTML string, fetching its images over the network through
 * NetWorkGlideImageGetter. Both setters parse the HTML with a new getter. They then replace each
 * resulting ImageSpan with a CenterAlignImageSpan over the same character range, dropping any
 * ClickableSpan on that range. Finally they set the text with LinkMovementMethod so the remaining
 * links respond to taps. Only setRichText keeps its getter, for onViewDetachedFromWindow to
 * release.
 */
package com.calrovel.live.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calrovel.live.utils.CenterAlignImageSpan;
import com.calrovel.live.utils.NetWorkGlideImageGetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the platform TextView instead of the AppCompat one, with that lint warning suppressed.
 */
@SuppressLint("AppCompatCustomView")
public class RichText extends TextView implements Drawable.Callback,
        View.OnAttachStateChangeListener {
    /**
     * Assigned only by setRichText and read on detach.
     */
    private NetWorkGlideImageGetter imageGetter;
    private OnRichTextImageClickListener imageClickListener;

    /**
     * Both shorter constructors end in the three-argument one, with null attributes and default
     * style 0.
     */
    public RichText(Context context) {
        this(context, null);
    }

    public RichText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Uses a fresh NetWorkGlideImageGetter each call; it is kept so that detaching can release it.
     */
    public void setRichText(String source) {
        imageGetter = new NetWorkGlideImageGetter(getContext(), this);
        // Html.fromHtml calls the getter for each img tag; the null third argument means no custom
        // tag handler.
        Spanned spanned = Html.fromHtml(source, imageGetter, null);
        SpannableStringBuilder strBuilder;
        // When fromHtml returns a SpannableStringBuilder, the edits below are made on the same
        // object that setText receives.
        if (spanned instanceof SpannableStringBuilder) {
            strBuilder = (SpannableStringBuilder) spanned;
        } else {
            strBuilder = new SpannableStringBuilder(spanned);
        }
        // Collected once before the loop, so the centered spans added inside it are not visited
        // again.
        final ImageSpan[] spans = strBuilder.getSpans(0, strBuilder.length(),
                ImageSpan.class);
        List<String> urls = new ArrayList<>();
        for (final ImageSpan span : spans) {
            String url = span.getSource();
            Drawable drawable = span.getDrawable();
            // Reuses the drawable from the original span, so the image shown is whatever the
            // getter supplied, only aligned differently.
            CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // The range must be read before the original span is removed below, because a removed
            // span no longer has a position.
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            urls.add(url);
            new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    if (imageClickListener != null) {
                    }
                }

            };
            // Clickable spans over the image range are removed so a tap on the picture does not
            // fire a link.
            ClickableSpan[] clickSpans = strBuilder.getSpans(start, end,
                    ClickableSpan.class);
            if (clickSpans != null && clickSpans.length != 0) {
                for (ClickableSpan cs : clickSpans) {
                    strBuilder.removeSpan(cs);
                }
            }
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either end.
            strBuilder.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Removing the source span leaves only the centered span over the range.
            strBuilder.removeSpan(span);
        }
        setText(spanned);
        // LinkMovementMethod routes touches to the clickable spans still in the text, such as
        // links outside images.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setRichText2(String text) {
        // Delegates with imgFromSrcAttr set to false.
        setRichTextInternal(text, false);
    }

    /**
     * Same span rewrite as setRichText, but the loader is not stored, so detaching does not
     * release it. imgFromSrcAttr is not used: every image is loaded from its src attribute.
     */
    public void setRichTextInternal(String text, boolean imgFromSrcAttr) {
        // The getter is created inline and not stored.
        Spanned spanned = Html.fromHtml(text, new NetWorkGlideImageGetter(getContext(), this), null);
        SpannableStringBuilder strBuilder;
        if (spanned instanceof SpannableStringBuilder) {
            strBuilder = (SpannableStringBuilder) spanned;
        } else {
            strBuilder = new SpannableStringBuilder(spanned);
        }
        final ImageSpan[] spans = strBuilder.getSpans(0, strBuilder.length(),
                ImageSpan.class);
        List<String> urls = new ArrayList<>();
        for (final ImageSpan span : spans) {
            String url = span.getSource();
            Drawable drawable = span.getDrawable();
            CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            urls.add(url);
            ClickableSpan[] clickSpans = strBuilder.getSpans(start, end,
                    ClickableSpan.class);
            if (clickSpans != null && clickSpans.length != 0) {
                for (ClickableSpan cs : clickSpans) {
                    strBuilder.removeSpan(cs);
                }
            }
            strBuilder.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            strBuilder.removeSpan(span);
        }
        setText(spanned);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnRichTextImageClickListener(OnRichTextImageClickListener listener) {
        this.imageClickListener = listener;
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Releases the getter stored by the most recent setRichText call.
        imageGetter.release();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Drawable callback: on API 21 and later an invalidated drawable only refreshes the
        // outline; on earlier versions nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            invalidateOutline();
        }
    }

    /**
     * Drawable scheduling requests are ignored.
     */
    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
    }

    public interface OnRichTextImageClickListener {

    }
}
