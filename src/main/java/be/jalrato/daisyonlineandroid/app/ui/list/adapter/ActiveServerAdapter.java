/*
 * Supplies rows for a list of SessionServer items by filling the two SimpleAdapter hooks: the
 * active_server_list_item layout and a factory that wraps a row View in an ActiveServerViewHolder.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IServerSelectController;
import be.jalrato.daisyonlineandroid.app.core.model.server.SessionServer;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.ActiveServerViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class ActiveServerAdapter extends SimpleAdapter<SessionServer, ActiveServerViewHolder> {

    private final IServerSelectController controller;



    public ActiveServerAdapter(IServerSelectController controller) {
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.active_server_list_item;
    }

    @Override
    protected ActiveServerViewHolder createViewHolder(View view) {
        // Every holder receives the one controller given to the constructor, so all rows share the
        // same IServerSelectController instance.
        return new ActiveServerViewHolder(view, controller);
    }
}
