package net.cynefen.tokenautocomplete;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field that turns picked or typed entries into tokens. Each token is one ',' in the text,
 * drawn as the view that getViewForObject makes for its object. A dropdown pick becomes a token
 * through convertSelectionToString/replaceText; typed text becomes one (via defaultObject) when a
 * ',' follows it. Deleting a token's character removes the token.
 */
public abstract class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {

    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);

        void onTokenIgnored(T token);
    }

    public enum TokenClickStyle {
        /** clicks on tokens do nothing */
        None,
        /** a click selects the token, so the next delete removes it */
        Select
    }

    private final Tokenizer tokenizer = new CommaTokenizer();
    private final List<TokenSpan> spans = new ArrayList<>();
    private TokenListener<T> listener;
    private TokenClickStyle tokenClickStyle = TokenClickStyle.None;
    private T selectedObject;
    private boolean editing;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** The view that shows the object as a token. */
    protected abstract View getViewForObject(T object);

    /** The object for text typed without picking from the dropdown, or null to drop the text. */
    protected abstract T defaultObject(String completionText);

    /** True to refuse this object as a token (the listener hears onTokenIgnored). */
    public boolean shouldIgnoreToken(T token) {
        return false;
    }

    public void setTokenListener(TokenListener<T> listener) {
        this.listener = listener;
    }

    public TokenClickStyle getTokenClickStyle() {
        return tokenClickStyle;
    }

    public void setTokenClickStyle(TokenClickStyle style) {
        tokenClickStyle = style;
    }

    /** Adds a token for the object at the end, on the UI thread. */
    public void addObjectAsync(final T object) {
        post(() -> addObject(object, getText().length(), getText().length()));
    }

    /** Removes every token of an object equal to this one, on the UI thread. */
    public void removeObjectAsync(final T object) {
        post(() -> {
            Editable text = getText();
            for (TokenSpan span : new ArrayList<>(spans)) {
                if (span.object.equals(object) && text.getSpanStart(span) >= 0) {
                    text.delete(text.getSpanStart(span), text.getSpanEnd(span));
                }
            }
        });
    }

    /** The text typed after the last token, up to the cursor. */
    protected String currentCompletionText() {
        Editable text = getText();
        int end = Math.max(getSelectionEnd(), 0);
        int start = tokenizer.findTokenStart(text, end);
        return text.subSequence(start, end).toString().trim();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected CharSequence convertSelectionToString(Object selectedItem) {
        selectedObject = (T) selectedItem;
        return "";
    }

    @Override
    protected void replaceText(CharSequence text) {
        T object = selectedObject;
        selectedObject = null;
        clearComposingText();
        int end = Math.max(getSelectionEnd(), 0);
        int start = tokenizer.findTokenStart(getText(), end);
        if (object != null) {
            addObject(object, start, end);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tokenClickStyle == TokenClickStyle.Select && event.getAction() == MotionEvent.ACTION_UP && getLayout() != null) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            Editable text = getText();
            TokenSpan[] hit = text.getSpans(offset, offset, TokenSpan.class);
            if (hit.length > 0) {
                setSelection(text.getSpanStart(hit[0]), text.getSpanEnd(hit[0]));
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void init() {
        setTokenizer(tokenizer);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editing) {
                    return;
                }
                dropRemovedTokens(s);
                tokenizeTypedText(s);
            }
        });
    }

    /** Tokens whose character was deleted leave the list and are reported. */
    private void dropRemovedTokens(Editable s) {
        for (TokenSpan span : new ArrayList<>(spans)) {
            if (s.getSpanStart(span) < 0) {
                spans.remove(span);
                if (listener != null) {
                    listener.onTokenRemoved(span.object);
                }
            }
        }
    }

    /** Text ending in a ',' that is not a token becomes one through defaultObject. */
    private void tokenizeTypedText(Editable s) {
        int end = s.length();
        if (end == 0 || s.charAt(end - 1) != ',' || s.getSpans(end - 1, end, TokenSpan.class).length > 0) {
            return;
        }
        int start = tokenizer.findTokenStart(s, end - 1);
        String typed = s.subSequence(start, end - 1).toString().trim();
        T object = typed.isEmpty() ? null : defaultObject(typed);
        if (object != null) {
            addObject(object, start, end);
        }
    }

    private void addObject(T object, int start, int end) {
        if (shouldIgnoreToken(object)) {
            if (listener != null) {
                listener.onTokenIgnored(object);
            }
            return;
        }
        TokenSpan span = new TokenSpan(object, render(getViewForObject(object)));
        SpannableStringBuilder token = new SpannableStringBuilder(",");
        token.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editing = true;
        getText().replace(start, end, token);
        editing = false;
        spans.add(span);
        if (listener != null) {
            listener.onTokenAdded(object);
        }
    }

    private BitmapDrawable render(View view) {
        int maxWidth = Math.max(getWidth() - getPaddingLeft() - getPaddingRight(), 1);
        view.measure(MeasureSpec.makeMeasureSpec(getWidth() > 0 ? maxWidth : 0, getWidth() > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = Math.max(view.getMeasuredWidth(), 1);
        int height = Math.max(view.getMeasuredHeight(), 1);
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    private class TokenSpan extends ImageSpan {
        final T object;

        TokenSpan(T object, BitmapDrawable drawable) {
            super(drawable);
            this.object = object;
        }
    }
}
