/*
 * Lists Bookmark items through SimpleAdapter: each row uses the bookmark_list_item layout, and
 * each BookmarkViewHolder it creates gets the one IBookmarkController passed to the constructor.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.colibriotoc;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookmarkController;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.colibriotoc.BookmarkViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class BookmarkAdapter extends SimpleAdapter<Bookmark, BookmarkViewHolder> {

	private final IBookmarkController controller;

	public BookmarkAdapter(IBookmarkController controller) {
		this.controller = controller;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.bookmark_list_item;
	}

	@Override
	protected BookmarkViewHolder createViewHolder(View view) {
		return new BookmarkViewHolder(view, controller);
	}
}
