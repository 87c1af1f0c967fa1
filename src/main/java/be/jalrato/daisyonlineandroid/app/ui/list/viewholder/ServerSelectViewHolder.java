/*
 * Renders a SessionServer as a name, a logo and a checkmark that is shown only when it has
 * sessions, and passes the current item to the server selection controller when the row is tapped.
 * Views are looked up in bindViews and then reused by each render.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IServerSelectController;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.server.SessionServer;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

public class ServerSelectViewHolder extends BaseViewHolder<SessionServer> {

    protected TextView serverName;
    protected ImageView cover;
    protected ImageView check;

    public ServerSelectViewHolder(View itemView, IServerSelectController controller) {
        super(itemView);

        // item is read at tap time rather than captured here, so it follows whatever the row last
        // rendered.
        itemView.setOnClickListener((view) -> controller.select(item));
    }

    @Override
    protected void render(SessionServer item) {

        Server server = item.getServer();

        serverName.setText(server.getName(serverName.getContext()));
        cover.setImageResource(server.getLogo(cover.getContext()));
        setCheck(item);
    }

    @Override
    protected void bindViews() {

        serverName = itemView.findViewById(R.id.textview_server_name);
        cover = itemView.findViewById(R.id.imageview_cover);
        check = itemView.findViewById(R.id.imageview_have_session_checkmark);
    }

    private void setCheck(SessionServer item) {

        if (item.hasSessions()) {
            check.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the checkmark's space, so rows without sessions
            // keep the same layout.
            check.setVisibility(View.INVISIBLE);
        }
    }
}
