/*
 * Lists a book's headings as tree nodes in a reader-navigation tab driven by a HeadingController.
 * onViewCreated sets up the list, then initialize lets the controller push nodes through
 * renderHeadings and a current node through renderPosition, which scrolls that heading to the top.
 * renderReader leaves the tab.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.colibriotoc;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc.HeadingController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.toc.HeadingAdapter;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;
import be.jalrato.daisyonlineandroid.framework.ui.list.misc.TreeNode;

import java.util.List;

public class HeadingFragment extends FragmentTab<ReaderNavigation, HeadingController> implements HeadingController.UIHandler {

    RecyclerView recyclerView;
    private HeadingAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new HeadingAdapter(controller);
        // Stable ids are set before the adapter is attached, because RecyclerView refuses this
        // change once an adapter has registered observers.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // With no item animator, rows are swapped in place when the heading list changes instead
        // of being animated.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        controller.initialize();
    }

    @Override
    protected HeadingController createController() {
        return new HeadingController(this);
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_headings);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_heading;
    }

    @Override
    public void renderHeadings(List<TreeNode<Heading>> headings) {
        adapter.setItems(headings);
    }

    @Override
    public void renderPosition(TreeNode<Heading> node) {
        // The cast holds because onViewCreated always installs a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // An offset of 0 puts the node's row flush with the top edge, and the row index comes from
        // the adapter's current items.
        layoutManager.scrollToPositionWithOffset(adapter.getPosition(node), 0);

    }

    @Override
    public void renderReader() {
        goBack();
    }
}
