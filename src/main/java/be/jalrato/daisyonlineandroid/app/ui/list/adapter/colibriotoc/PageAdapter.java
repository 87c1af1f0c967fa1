/*
 * Feeds ReaderPublicationNavigationItem entries into SimpleAdapter, pairing the page_list_item
 * layout with PageViewHolder rows that all share one ITelnetroPageController.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.colibriotoc;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ITelnetroPageController;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.colibriotoc.PageViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem;

/**
 * Rows are Telnetro navigation items used as they are, not wrapped in an app model.
 */
public class PageAdapter extends SimpleAdapter<ReaderPublicationNavigationItem, PageViewHolder> {

	/**
	 * Set once in the constructor and final; passed unchanged to each PageViewHolder, so all page
	 * rows work with this single controller.
	 */
	private final ITelnetroPageController controller;

	public PageAdapter(ITelnetroPageController controller) {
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
