/*
 * Has the same shape as the active-server adapter but serves the server selection list:
 * SessionServer items use the server_list_item layout and are wrapped in ServerSelectViewHolder
 * instances. The controller from the constructor is kept in a final field and handed to each
 * holder.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IServerSelectController;
import be.jalrato.daisyonlineandroid.app.core.model.server.SessionServer;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.ServerSelectViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class ServerSelectAdapter extends SimpleAdapter<SessionServer, ServerSelectViewHolder> {

    private final IServerSelectController controller;

    public ServerSelectAdapter(IServerSelectController controller) {
        this.controller = controller;
    }

    /**
     * Methode om item layout bij te houden
     *
     * @return int
     */

    @Override
    protected int getLayoutResource() {
        return R.layout.server_list_item;
    }

    @Override
    protected ServerSelectViewHolder createViewHolder(View view) {
        // A new holder is built for each created View, and all of them share the single controller
        // instance.
        return new ServerSelectViewHolder(view, controller);
    }

}
