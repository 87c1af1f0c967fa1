/*
 * Shows one book list as a row with its label, and sends a tap on the row to the browse controller
 * as a selection of that list.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.core.model.booklist.BookList;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

public class BrowseBookListViewHolder extends BaseViewHolder<BookList> {

    private static final String TAG = BrowseBookListViewHolder.class.getSimpleName();

    private final IBrowseController controller;

    TextView title;

    public BrowseBookListViewHolder(View itemView, IBrowseController controller) {
        super(itemView);

        this.controller = controller;
    }

    @Override
    protected void render(BookList item) {
        Log.d(TAG, "render() called with: item = [" + item + "]");
        title.setText(item.getLabel());
        // The listener is replaced on every render and captures the list passed in, so a tap
        // always selects the list this row last showed.
        itemView.setOnClickListener(view -> controller.select(item));
    }

    @Override
    protected void bindViews() {
        title = itemView.findViewById(R.id.textview_title);
    }
}
