/*
 * Lists page targets and sends taps to a PageController through the adapter. createController
 * keeps its own reference to the controller it builds, and onViewCreated reads that reference for
 * the adapter and for initialize, so createController must have run before then. renderPageList
 * either shows the pages or, for an empty list, reveals a no-pages text view, and renderReader
 * goes back to the reader.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.toc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.toc.PageController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.toc.PageAdapter;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationPageElement;

import java.util.List;

public class PageFragment extends FragmentTab<ReaderNavigation, PageController> implements
    PageController.UIHandler {

  RecyclerView recyclerView;
  TextView empty;

  /**
   * Set only by createController; this field is what the adapter and initialize call below use.
   */
  private PageController controller;
  private PageAdapter pageAdapter;

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    pageAdapter = new PageAdapter(controller);
    recyclerView.setAdapter(pageAdapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setHasFixedSize(true);
    recyclerView.addItemDecoration(
        new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

    controller.initialize();
  }

  @Override protected PageController createController() {
    this.controller = new PageController(this);
    return controller;
  }

  @Override protected void bindViews(View view) {
    recyclerView = view.findViewById(R.id.recyclerview_pages);
    empty = view.findViewById(R.id.textview_no_pages);
  }

  @Override protected int getLayoutResource() {
    return R.layout.fragment_page;
  }

  @Override public void renderPageList(List<NavigationPageElement> items) {
    // An empty list leaves the adapter's current items untouched and only shows the empty message.
    if (!items.isEmpty()) {
      pageAdapter.setItems(items);
      empty.setVisibility(View.GONE);
    } else {
      empty.setVisibility(View.VISIBLE);
    }
  }

  @Override public void renderReader() {
    goBack();
  }
}
