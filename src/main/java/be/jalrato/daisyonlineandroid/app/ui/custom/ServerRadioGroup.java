/*
 * Horizontal segmented toggle with one radio button per server. setServers rebuilds the buttons in
 * list order with left, center and right backgrounds. select checks the button at a server's
 * index, and the checked-change listener maps the checked child's index back to its server and
 * reports it. Both directions rely on a child's index equalling its server's index in the list.
 */
package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.content.res.AppCompatResources;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.framework.ui.util.DisplayUtil;

import java.util.List;
import java.util.ListIterator;

public class ServerRadioGroup extends RadioGroup {

    private List<Server> servers;

    private OnServerSelectedListener onServerSelectedListener;

    private static final int TOGGLE_HEIGHT_DP = 32;

    public ServerRadioGroup(Context context) {
        super(context);
        init();
    }

    public ServerRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setServers(List<Server> servers) {
        this.servers = servers;
        buildLayout(servers);
    }

    public void setOnServerSelectedListener(OnServerSelectedListener onServerSelectedListener) {
        this.onServerSelectedListener = onServerSelectedListener;
    }

    /**
     * Checking a button fires the group's change listener, so select also notifies
     * onServerSelectedListener. An unknown server, or a call before setServers, does nothing.
     */
    public void select(Server server) {
        if (servers != null && servers.contains(server)) {
            ((RadioButton) getChildAt(servers.indexOf(server))).setChecked(true);
        }
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setOnCheckedChangeListener((group, checkedId) -> {
            if (onServerSelectedListener != null) {
                // Resolves the checked button by id, then its position, which equals its server's
                // index in the list.
                int index = indexOfChild(findViewById(checkedId));
                onServerSelectedListener.onServerSelected(servers.get(index));
            }
        });
    }

    private void buildLayout(List<Server> servers) {
        removeAllViews();
        ListIterator<Server> serverIterator = servers.listIterator();

        // The first server gets toggle_left. A single server therefore gets only that background,
        // and an empty list adds no buttons.
        if (serverIterator.hasNext()) {
            addView(createRadioButton(serverIterator.next(), R.drawable.toggle_left));
        }

        while (serverIterator.hasNext()) {
            // Calling hasNext after taking a server tells whether it is the last one: middle
            // servers get toggle_center, the final one toggle_right. For example, three servers
            // give left, center, right.
            addView(createRadioButton(serverIterator.next(), serverIterator.hasNext() ? R.drawable.toggle_center : R.drawable.toggle_right));
        }
    }

    private RadioButton createRadioButton(Server server, int resId) {
        RadioButton rb = new RadioButton(getContext());
        rb.setGravity(Gravity.CENTER);
        // An empty StateListDrawable removes the radio circle, so only the background drawable
        // shows the checked state.
        rb.setButtonDrawable(new StateListDrawable());
        // MATCH_PARENT width with equal weight 1 splits the row evenly among the buttons.
        rb.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(TOGGLE_HEIGHT_DP), 1));
        rb.setText(server.getName(getContext()));
        rb.setTextColor(AppCompatResources.getColorStateList(getContext(), R.color.toggle_text));
        rb.setBackgroundResource(resId);
        return rb;
    }

    public interface OnServerSelectedListener {

        void onServerSelected(Server server);
    }
}
