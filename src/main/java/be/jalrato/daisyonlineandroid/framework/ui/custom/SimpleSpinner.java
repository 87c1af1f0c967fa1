/*
 * Generic spinner that shows a list of T values as formatted strings through an ArrayAdapter. It
 * keeps the selected object in sync in both directions: setSelection(T) moves the spinner to that
 * item's position, and user picks update the stored selection and notify a listener. An optional
 * selectedTextColor attribute colours the selected view.
 */
package be.jalrato.daisyonlineandroid.framework.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import be.jalrato.daisyonlineandroid.R;

import com.annimon.stream.Stream;

import java.util.Collections;
import java.util.List;

import static be.jalrato.daisyonlineandroid.framework.core.util.CommonUtil.notNull;

public abstract class SimpleSpinner<T> extends AppCompatSpinner {

    private ArrayAdapter<String> adapter;
    private T selection;
    private List<T> items;
    private int selectedTextColor;
    private OnSelectionChangeListener<T> onSelectionChangeListener;

    public SimpleSpinner(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SimpleSpinner(Context context, int mode) {
        super(context, mode);
        init(context, null, 0);
    }

    public SimpleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SimpleSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public SimpleSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        init(context, attrs, defStyleAttr);
    }

    public SimpleSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, mode, popupTheme);
        init(context, attrs, defStyleAttr);
    }

    /**
     * An empty list or one equal to the current list leaves the adapter untouched. The selection
     * is applied only if it differs by equals from the current one.
     */
    public void setItems(List<T> items, T selection) {

        if (!items.isEmpty() && !items.equals(this.items)) {
            this.items = items;
            adapter.clear();
            try (Stream<T> stream = Stream.of(items)) {
                adapter.addAll(stream.map(this::format).toList());
            }
        }

        if (getSelection() == null || !getSelection().equals(selection))
            setSelection(selection);

    }

    /**
     * The first item becomes the selection, but only when the list is non-empty and differs from
     * the current one.
     */
    public void setItems(List<T> items) {

        if (!items.isEmpty() && !items.equals(this.items))
            setItems(items, items.get(0));

    }

    public T getSelection() {
        return selection;
    }

    /**
     * The object is stored even when it is not in the list. In that case indexOf gives -1 and the
     * spinner position stays where it was.
     */
    public void setSelection(T selection) {
        this.selection = selection;
        int position = items.indexOf(selection);
        if (position > -1)
            setSelection(position);
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener<T> listener) {
        this.onSelectionChangeListener = listener;
    }

    protected String format(T object) {
        return object.toString();
    }

    /**
     * Runs from every constructor, so an override of getLayoutResource is called before subclass
     * fields are initialised.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (notNull(attrs)) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleSpinner, defStyle, 0);
            selectedTextColor = typedArray.getColor(R.styleable.SimpleSpinner_selectedTextColor, 0);
            typedArray.recycle();
        }

        // Starting with an empty list makes indexOf and the listener's bounds check work before
        // setItems is called.
        items = Collections.emptyList();
        adapter = new ArrayAdapter<>(getContext(), getLayoutResource());
        setAdapter(adapter);

        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position < items.size()) {
                    T t = items.get(position);
                    // A reference comparison, so the listener is notified only for a different
                    // object. setSelection(T) stores the object before the position changes, so
                    // selecting the same instance programmatically doesn't notify.
                    if (selection != t) {
                        selection = t;
                        if (onSelectionChangeListener != null)
                            onSelectionChangeListener.onItemSelected(selection);
                    }

                    // Applied on every selection, including re-selecting the same item, because
                    // the selected view may be a freshly bound one.
                    setTextColor(view, selectedTextColor);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * A colour of 0, the default when the attribute is absent, leaves the text colour unchanged.
     */
    private void setTextColor(View view, int color) {
        if (color != 0 && view instanceof TextView)
            ((TextView) view).setTextColor(color);
    }

    protected int getLayoutResource() {
        return android.R.layout.simple_spinner_dropdown_item;
    }

    public interface OnSelectionChangeListener<T> {
        void onItemSelected(T item);
    }
}
