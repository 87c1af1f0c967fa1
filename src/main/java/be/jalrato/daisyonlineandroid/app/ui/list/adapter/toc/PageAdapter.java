/*
 * Lists NavigationPageElement entries with the page_list_item layout, wrapping each given view in
 * a PageViewHolder.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.toc;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IPageController;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.toc.PageViewHolder;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationPageElement;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class PageAdapter extends SimpleAdapter<NavigationPageElement, PageViewHolder> {


    /**
     * Set once in the constructor and shared by every PageViewHolder the adapter creates, so all
     * page rows use the same IPageController.
     */
    private final IPageController controller;

    public PageAdapter(IPageController controller) {
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.page_list_item;
    }

    @Override
    protected PageViewHolder createViewHolder(View view) {
        return new PageViewHolder(view, controller);
    }
}
