/*
 * Renders one node of a heading tree in a table of contents: the title as plain text, an expand or
 * collapse arrow when the node has children, a level label, and an indent that grows with the
 * heading level. A tap on the heading area selects the heading through the controller, while the
 * arrow goes to the tree node's own click handling. Accessibility text for the title and arrow is
 * rebuilt on each render from the plain title and the level.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.colibriotoc;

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

    ViewGroup titleContainer, dropImageContainer;
    ImageButton dropImage;
    ConstraintLayout heading;
    TextView title;
    Button level;

    public HeadingViewHolder(View itemView, IHeadingController controller) {
        super(itemView);

        // Clearing the row's own click listener leaves the heading area and the arrow as the only
        // tap targets.
        itemView.setOnClickListener(null);
        dropImage.setOnClickListener((v) -> onClick(v));
        // item is a TreeNode here, so getItem() passes the Heading itself to the controller.
        heading.setOnClickListener((v) -> controller.select(item.getItem()));
    }

    @Override
    protected void bindViews() {
        heading = itemView.findViewById(R.id.viewgroup_heading);
        dropImageContainer = itemView.findViewById(R.id.container_imageview_dropdown);
        dropImage = itemView.findViewById(R.id.imageview_dropdown);
        titleContainer = itemView.findViewById(R.id.container_textview_heading);
        title = itemView.findViewById(R.id.textview_heading);
        level = itemView.findViewById(R.id.button_level);
    }

    @Override
    protected void render(TreeNode<Heading> item) {
        // render title
        Heading h = item.getItem();
        // Turns HTML into plain text, e.g. "<b>Intro &amp; notes</b>" becomes "Intro & notes".
        // This local shadows the field; the TextView is this.title. FROM_HTML_MODE_COMPACT needs
        // API 24.
        String title = Html.fromHtml(h.getTitle(), Html.FROM_HTML_MODE_COMPACT).toString();
        this.title.setText(title);

        // Talkback Interaction:
        // make sure when the user selects a heading, it interacts and reads out the navigate string
        ViewCompat.setAccessibilityDelegate(this.title, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK,
                        host.getContext().getString(R.string.navigate)));
            }
        });

        // update ui show if it has children or not
        if (item.hasChildren()) {
            dropImageContainer.setVisibility(View.VISIBLE);

            if (item.isExpanded()) {
                dropImage.setImageResource(R.drawable.ic_arrow_drop_up);
                // The arrow points up when expanded and down when collapsed, and its description
                // inserts the plain title into the collapse or expand string.
                this.dropImage.setContentDescription(itemView.getContext().getString(R.string.toc_item_toggle_collapse, title));
            } else {
                dropImage.setImageResource(R.drawable.ic_arrow_drop_down);
                this.dropImage.setContentDescription(itemView.getContext().getString(R.string.toc_item_toggle_expand, title));
            }

        } else {
            // GONE removes the arrow's space, so leaf headings take no room for it.
            dropImageContainer.setVisibility(View.GONE);
        }

        int tocLevel = h.getLevel();
        // Level n maps to the (n-1)th Navigation constant and then to its string; e.g. level 1
        // uses Navigation.values()[0]. tocLevel must be between 1 and the number of constants, or
        // the array index throws.
        String sLevel = itemView.getContext().getString(NavigationSpinner.RESOURCE_MAP.get(Navigation.values()[tocLevel - 1]));
        level.setText(sLevel);

        // Title and level label are read together, e.g. "Intro & notes" followed by a space and
        // the level string.
        this.title.setContentDescription(title + " " + sLevel);

        // adapt layout
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) titleContainer.getLayoutParams();
        // Each level from 1 to 6 ties the title container's start to one guideline, level n to
        // guideline n-1, which sets the indent; other levels leave params unchanged.
        switch (tocLevel) {
            case 1:
                params.startToStart = R.id.guideline0;
                break;
            case 2:
                params.startToStart = R.id.guideline1;
                break;
            case 3:
                params.startToStart = R.id.guideline2;
                break;
            case 4:
                params.startToStart = R.id.guideline3;
                break;
            case 5:
                params.startToStart = R.id.guideline4;
                break;
            case 6:
                params.startToStart = R.id.guideline5;
                break;
        }

        // requestLayout makes the changed constraint take effect on the next layout pass.
        heading.requestLayout();
    }
}
