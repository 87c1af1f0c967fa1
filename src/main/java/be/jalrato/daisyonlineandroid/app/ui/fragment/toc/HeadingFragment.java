/*
 * Shows headings as a list of tree nodes and lets a HeadingController drive it. The controller
 * supplies the nodes through renderHeadings and can ask for one to be scrolled into view through
 * renderPosition; renderReader returns to the reader. The adapter and list are fully configured
 * before initialize, because the controller may call back as soon as it starts.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.toc;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.toc.HeadingController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.toc.HeadingAdapter;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;
import be.jalrato.daisyonlineandroid.framework.ui.list.misc.TreeNode;

import java.util.List;

public class HeadingFragment extends FragmentTab<ReaderNavigation, HeadingController>
    implements HeadingController.UIHandler {

  RecyclerView recyclerView;

  private HeadingAdapter adapter;

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    adapter = new HeadingAdapter(controller);
    // Stable ids together with a null item animator make a fresh setItems redraw rows in place
    // without change animations.
    adapter.setHasStableIds(true);
    recyclerView.setAdapter(adapter);
    recyclerView.setItemAnimator(null);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setHasFixedSize(true);
    recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

    controller.initialize();
  }

  @Override protected HeadingController createController() {
    return new HeadingController(this);
  }

  @Override protected void bindViews(View view) {
    recyclerView = view.findViewById(R.id.recyclerview_headings);
  }

  @Override protected int getLayoutResource() {
    return R.layout.fragment_heading;
  }

  @Override public void renderPosition(TreeNode<Heading> headingTreeNode) {
    // The cast holds because onViewCreated installs a LinearLayoutManager.
    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
    // An offset of 0 puts the given heading at the top of the visible list rather than anywhere on
    // screen.
    lm.scrollToPositionWithOffset(adapter.getPosition(headingTreeNode), 0);
  }

  @Override public void renderHeadings(List<TreeNode<Heading>> items) {
    adapter.setItems(items);
  }

  @Override public void renderReader() {
    goBack();
  }
}
