/*
 * Shows a dialog where the user picks a bookshelf category filter and a sort order, each as a
 * radio group filled at runtime. After the base setup, onViewCreated calls controller.initialize,
 * and the controller supplies the choices through the UIHandler callbacks renderCategories and
 * renderSortingOptions. Each radio change is sent to the controller straight away, so the Confirm
 * button only has to call controller.positive. The fragment is also its own DialogContainer, which
 * supplies the dialog title and buttons.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookshelf_filter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookshelf_filter.BookShelfSortController;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.misc.CategoryFilter;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseDialogFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookShelfSortDialogFragment
    extends BaseDialogFragment<BookShelfSortController>
    implements BookShelfSortController.UIHandler, BaseDialogFragment.DialogContainer {

  public AppCompatTextView filterDialogTitle;

  public RadioGroup filterGroup;

  public RadioGroup sortGroup;


  @Override
  public void onStart() {
    super.onStart();
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Runs after the base class's onViewCreated; the render callbacks this triggers write into the
    // fields set in bindViews, so those must already be bound.
    controller.initialize();
  }

  @Override
  protected BookShelfSortController createController() {
    return new BookShelfSortController(this);
  }

  @Override
  protected void bindViews(View view) {
    filterDialogTitle = view.findViewById(R.id.title_filter_dialog);
    filterGroup = view.findViewById(R.id.filter_group);

    sortGroup = view.findViewById(R.id.sort_group);
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.dialog_fragment_bookshelf_filter;
  }

  @Override
  public int getTitle() {
    return R.string.settings_sort_bookshelf_menu_option_title;
  }

  @Override
  public DialogContainerButton getPositiveButton() {
    // The cast fixes the lambda's target type as DialogInterface.OnClickListener. Confirm only
    // calls controller.positive, because the filter and sort choices already reached the
    // controller as they changed.
    return new DialogContainerButton(
        R.string.action_label_confirm,
        (DialogInterface.OnClickListener) (d, which) -> controller.positive()
    );
  }

  @Override
  public DialogContainerButton getNeutralButton() {

    return null;
  }

  @Override
  public DialogContainerButton getNegativeButton() {

    // Cancel has a null listener, so it makes no controller call of its own.
    return new DialogContainerButton(
        R.string.action_label_cancel, null
    );
  }


  /**
   * Each option gets a radio button with a generated view id, and the map ties that id back to its
   * option so the change listener can resolve clicks. For example, with three options where the
   * second equals current, checkedId ends as the second button's id and that button starts
   * checked. If no option equals current, checkedId stays 0.
   */
  @Override
  public void renderCategories(
      List<CategoryFilter> options, @Nullable CategoryFilter current) {

    final Map<Integer, CategoryFilter> map;
    filterDialogTitle.setVisibility(View.VISIBLE);
    filterGroup.setVisibility(View.VISIBLE);

    map = new HashMap<>();
    int checkedId = 0;
    for (CategoryFilter option : options) {
      RadioButton radio = new RadioButton(getContext());
      radio.setId(View.generateViewId());
      map.put(radio.getId(), option);

      radio.setText(option.getName(getResources()));
      if (option.equals(current)) checkedId = radio.getId();
      filterGroup.addView(radio);
    }
    filterGroup.check(checkedId);

    // The listener is attached only after check(), so the initial selection does not reach
    // controller.setCategoryFilter.
    filterGroup.setOnCheckedChangeListener((group, checkedId1) -> {
      final CategoryFilter filter = map.get(checkedId1);
      controller.setCategoryFilter(filter);
    });

  }

  /**
   * Adds one radio per SortType constant, in declaration order. selectedSortType must be non-null,
   * since equals is called on it.
   */
  @Override
  public void renderSortingOptions(SortType selectedSortType) {
    final Map<Integer, SortType> map;

    map = new HashMap<>();
    int checkedId = 0;
    for (SortType type : SortType.values()) {
      RadioButton radio = new RadioButton(getContext());
      radio.setId(View.generateViewId());
      radio.setText(type.getLabel());
      map.put(radio.getId(), type);

      if (selectedSortType.equals(type)) checkedId = radio.getId();
      sortGroup.addView(radio);
    }
    sortGroup.check(checkedId);

    // Set after check() for the same reason as in renderCategories: the preselected sort type is
    // not echoed back to the controller.
    sortGroup.setOnCheckedChangeListener((group, checkedId1) -> {
      final SortType sortType = map.get(checkedId1);
      controller.setSortType(sortType);
    });
  }


  /**
   * Returning this makes the title and buttons defined above the ones the base class uses.
   */
  @Override
  protected DialogContainer getDialogContainer() {
    return this;
  }
}
