/*
 * Grid form of the local bookshelf adapter: it pairs the local_bookshelf_grid_item layout with
 * LocalBookshelfGridViewHolder rows, each given this adapter and the controller held by
 * LocalBookshelfAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.localbookshelf;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ILocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.localbookshelf.base.LocalBookshelfAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf.LocalBookshelfGridViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf.base.LocalBookshelfViewHolder;

public class LocalBookshelfGridAdapter extends LocalBookshelfAdapter {

	public LocalBookshelfGridAdapter(ILocalBookshelfController controller) {
		super(controller);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.local_bookshelf_grid_item;
	}

	@Override
	protected LocalBookshelfViewHolder createViewHolder(View view) {
		// Unlike the adapters outside the local bookshelf, the holder also receives this adapter
		// itself, so holder code can reach the adapter it belongs to as well as the controller.
		return new LocalBookshelfGridViewHolder(view, this, controller);
	}
}
