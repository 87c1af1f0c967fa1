/*
 * Renders one table-of-contents heading in a collapsible tree. The title is stripped of HTML,
 * coloured when it is the heading now playing, indented by its level and labelled with that
 * level's navigation name. A dropdown arrow appears only for nodes with children and shows whether
 * the node is expanded. Tapping the arrow goes to the inherited onClick, while tapping the heading
 * area asks the controller to select the heading. Accessibility text pairs the title with its
 * level name and names the expand or collapse action.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.toc;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IHeadingController;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;
import be.jalrato.daisyonlineandroid.app.ui.custom.NavigationSpinner;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.framework.ui.list.misc.TreeNode;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseTreeNodeViewHolder;

public class HeadingViewHolder extends BaseTreeNodeViewHolder<Heading> {

    ImageButton dropImage;
    ViewGroup dropImageContainer;
    ConstraintLayout heading;
    Button level;
    TextView title;
    ViewGroup titleContainer;

    public HeadingViewHolder(View itemView, IHeadingController controller) {
        super(itemView);
        // Clears the row's own listener, so taps are handled only by the arrow and the heading
        // area.
        itemView.setOnClickListener(null);
        // dropImage and heading are assigned only in bindViews and have no initializers, so these
        // lines rely on bindViews having run inside super(itemView).
        dropImage.setOnClickListener(this::onClick);
        heading.setOnClickListener((View view) ->
        {
            // Here item is the tree node bound to the holder, and the controller receives the
            // heading inside it rather than the node.
            TreeNode<Heading> treeNode = item;

            controller.select(treeNode.getItem());

        });
    }

    @Override
    protected void bindViews() {
        heading = (ConstraintLayout) itemView.findViewById(R.id.viewgroup_heading);
        dropImageContainer = (ViewGroup) itemView.findViewById(R.id.container_imageview_dropdown);
        dropImage = (ImageButton) itemView.findViewById(R.id.imageview_dropdown);
        titleContainer = (ViewGroup) itemView.findViewById(R.id.container_textview_heading);
        title = (TextView) itemView.findViewById(R.id.textview_heading);
        level = (Button) itemView.findViewById(R.id.button_level);
    }

    @Override
    protected void render(TreeNode<Heading> item) {

        Heading i = item.getItem();
        // Turns HTML in the title into plain text, so markup is neither shown nor read aloud.
        String titleCleaned = Html.fromHtml(i.getTitle(),
                Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY).toString();
        title.setText(titleCleaned);

        boolean isCurrentlyPlaying = i.isCurrentlyPlaying();

        // Both branches set both colours because the same views are rendered again for other
        // headings.
        if (isCurrentlyPlaying) {

            level.setTextColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
            title.setTextColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));

        } else {
            level.setTextColor(itemView.getContext().getResources().getColor(android.R.color.darker_gray));
            title.setTextColor(itemView.getContext().getResources().getColor(R.color.high_contrast_text_color));
        }

        // A new delegate is installed on each render and replaces the previous one. It names the
        // title's click action with the navigate string.
        ViewCompat.setAccessibilityDelegate(title, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, host.getContext().getString(R.string.navigate)));
            }
        });

        // The arrow points up when the node is expanded and down when it is collapsed. Its
        // description names the action a tap would perform, together with the heading title.
        if (item.hasChildren()) {
            dropImageContainer.setVisibility(View.VISIBLE);
            if (item.isExpanded()) {
                dropImage.setImageResource(R.drawable.ic_arrow_drop_up);
                dropImage.setContentDescription(itemView.getContext().getString(R.string.toc_item_toggle_collapse, titleCleaned));
            } else {
                dropImage.setImageResource(R.drawable.ic_arrow_drop_down);
                dropImage.setContentDescription(itemView.getContext().getString(R.string.toc_item_toggle_expand, titleCleaned));
            }
        } else {
            dropImageContainer.setVisibility(View.GONE);
        }

        int item_level = i.getLevel();
        // Levels start at 1 while the Navigation values start at index 0, so level 2 reads
        // values()[1]. A level below 1, or above the number of values, throws.
        String levelText = itemView.getContext().getString(NavigationSpinner.RESOURCE_MAP.get(Navigation.values()[item_level-1]));
        level.setText(levelText);
        title.setContentDescription(titleCleaned + " " + levelText);

        // Level n attaches to guideline n-1, so level 3 uses guideline2. A level outside 1 to 6
        // leaves startToStart as the previous render set it.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) titleContainer.getLayoutParams();
        // Indent the title by attaching it to the guideline that matches the heading level.
        switch (item_level) {
            case 6:
                lp.startToStart = R.id.guideline5;
                break;
            case 5:
                lp.startToStart = R.id.guideline4;
                break;
            case 4:
                lp.startToStart = R.id.guideline3;
                break;
            case 3:
                lp.startToStart = R.id.guideline2;
                break;
            case 2:
                lp.startToStart = R.id.guideline1;
                break;
            case 1:
                lp.startToStart = R.id.guideline0;
                break;
        }
        // The layout params were changed in place, so a new layout pass is requested for the
        // indent to take effect.
        heading.requestLayout();

    }

}
