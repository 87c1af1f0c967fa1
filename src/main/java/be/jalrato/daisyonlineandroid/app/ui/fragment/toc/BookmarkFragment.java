/*
 * Lists bookmarks in a RecyclerView and hands user actions to a BookmarkController, which the
 * adapter receives directly. onViewCreated builds the list after the base setup and only then
 * calls initialize, so the adapter exists before the controller first calls render. render hides
 * the loading indicator and swaps in the new items, while renderReader leaves this tab by going
 * back. When a dialog that reports to this fragment is dismissed, the controller is told to
 * refresh, so the list can be reloaded after that dialog closes.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.toc;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.toc.BookmarkController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.toc.BookmarkAdapter;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;

import java.util.List;

public class BookmarkFragment extends FragmentTab<ReaderNavigation, BookmarkController>
    implements BookmarkController.UIHandler, DialogInterface.OnDismissListener {

  RecyclerView recyclerView;
  ProgressBar progressBar;

  private BookmarkAdapter bookmarkAdapter;

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The controller must already be set by the time super.onViewCreated returns, because the
    // adapter is built around it.
    bookmarkAdapter = new BookmarkAdapter(controller);
    recyclerView.setAdapter(bookmarkAdapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // With a fixed size, changes to the items do not make the RecyclerView lay itself out again.
    recyclerView.setHasFixedSize(true);
    recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

    controller.initialize();
  }

  @Override public void render(List<Bookmark> bookmarks) {
    // The progress bar is optional: bindViews leaves it null when the layout has no view with that
    // id.
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }

    bookmarkAdapter.setItems(bookmarks);
  }

  @Override public void renderReader() {
    goBack();
  }

  @Override public void onDismiss(DialogInterface dialog) {
    controller.refresh();
  }

  @Override protected BookmarkController createController() {
    return new BookmarkController(this);
  }

  @Override protected void bindViews(View view) {
    recyclerView = view.findViewById(R.id.recyclerview_bookmarks);
    progressBar = view.findViewById(R.id.progressbar_bookmarks);
  }

  @Override protected int getLayoutResource() {
    return R.layout.fragment_bookmark;
  }
}
