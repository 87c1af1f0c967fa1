/*
 * Shows the text content of one reading-system navigation item in a row, and sends a tap on the
 * row to the page controller as a selection.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.colibriotoc;

import android.view.View;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ITelnetroPageController;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem;

public class PageViewHolder extends BaseViewHolder<ReaderPublicationNavigationItem> {

    protected TextView page;

    public PageViewHolder(View itemView, ITelnetroPageController pageController) {
        super(itemView);

        // The listener reads the item field when tapped, so it selects whatever item this row last
        // rendered.
        itemView.setOnClickListener((view) -> pageController.select(item));
    }

    @Override
    protected void render(ReaderPublicationNavigationItem item) {
        this.page.setText(item.getTextContent());
    }

    @Override
    protected void bindViews() {
        page = itemView.findViewById(R.id.textview_page);
    }
}
