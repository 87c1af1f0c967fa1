/*
 * Shows a book's page list in a reader-navigation tab, fed by a PageController, with a text view
 * that stands in when there are no pages. The fragment builds the controller and wires the list in
 * onViewCreated, then initialize makes the controller call renderPageList. renderReader leaves the
 * tab.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.colibriotoc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc.PageController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.colibriotoc.PageAdapter;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;

import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem;

import java.util.List;

public class PageFragment extends FragmentTab<ReaderNavigation, PageController> implements PageController.UIHandler{
    RecyclerView recyclerView;
    TextView empty;
    private PageAdapter pageAdapter;
    /**
     * A typed reference of its own, set in createController and used in onViewCreated; it hides
     * the base class field of the same name.
     */
    private PageController controller;

    @Override
    protected PageController createController() {
        controller = new PageController(this);
        return controller;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageAdapter = new PageAdapter(controller);
        recyclerView.setAdapter(pageAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        controller.initialize();
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_pages);
        empty = view.findViewById(R.id.textview_no_pages);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_page;
    }


    @Override
    public void renderPageList(List<ReaderPublicationNavigationItem> pageList) {
        // Items reach the adapter only when pages exist; an empty list leaves the adapter
        // untouched and just reveals the no-pages text.
        if(!pageList.isEmpty()) {
            pageAdapter.setItems(pageList);
            empty.setVisibility(View.GONE);

        } else {
            empty.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void renderReader() {
        goBack();
    }
}
