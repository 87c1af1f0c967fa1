/*
 * Shows a page entry's title in a row and, on a tap, passes the bound page element to the
 * controller's select action.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.toc;

import android.view.View;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IPageController;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationPageElement;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

public class PageViewHolder extends BaseViewHolder<NavigationPageElement> {

    protected TextView page;

    public PageViewHolder(View itemView, IPageController controller) {
        super(itemView);
        // The item field is read at tap time, so the tap targets whichever page the row shows at
        // that moment.
        itemView.setOnClickListener((View view) -> controller.select(item));
    }

    @Override
    protected void bindViews() {
        page = (TextView) itemView.findViewById(R.id.textview_page);
    }

    @Override
    protected void render(NavigationPageElement item) {
        page.setText(item.getTitle());
    }
}
