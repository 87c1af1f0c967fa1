/*
 * Shows a book's bookmarks in a divided vertical list inside a reader-navigation tab, fed by a
 * BookmarkController. onViewCreated wires the list and adapter, then starts the controller, which
 * reports back through render, while renderReader leaves the tab. The progress bar stays visible
 * until the first render, and dismissing a dialog that reports to this fragment makes the
 * controller reload the list.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.colibriotoc;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc.BookmarkController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.colibriotoc.BookmarkAdapter;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;

import java.util.List;

public class BookmarkFragment extends FragmentTab<ReaderNavigation, BookmarkController>
        implements BookmarkController.UIHandler,
                DialogInterface.OnDismissListener{

    RecyclerView recyclerView;
    ProgressBar progressBar;
    private BookmarkAdapter bookmarkAdapter;

    @Override
    protected BookmarkController createController() {
        return new BookmarkController(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter gets the controller so row actions go straight to it, and it must exist
        // before initialize below because render writes into it without a null check.
        bookmarkAdapter = new BookmarkAdapter(controller);
        recyclerView.setAdapter(bookmarkAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        controller.initialize();
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_bookmarks);
        progressBar = view.findViewById(R.id.progressbar_bookmarks);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_bookmark;
    }

    @Override
    public void render(List<Bookmark> bookmarkList) {
        // The progress bar is looked up by id and may not be bound, so it is hidden only when
        // present; it is hidden on every render, including one with an empty list.
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        bookmarkAdapter.setItems(bookmarkList);
    }

    @Override
    public void renderReader() {
        goBack();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Reloads the bookmarks each time a dialog reporting here closes, whether or not that
        // dialog changed anything.
        controller.refresh();
    }
}
