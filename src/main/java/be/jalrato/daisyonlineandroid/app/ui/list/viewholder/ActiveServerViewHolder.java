/*
 * Shows one SessionServer in a list row as its server's name and logo, and reports taps on the row
 * to the server selection controller.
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

public class ActiveServerViewHolder extends BaseViewHolder<SessionServer> {

    protected TextView serverName;
    protected ImageView cover;

    public ActiveServerViewHolder(View itemView, IServerSelectController controller) {
        super(itemView);

        // The lambda reads the holder's item when the tap happens, so a recycled row selects
        // whatever server it last rendered.
        itemView.setOnClickListener((view) -> controller.select(item));
    }

    @Override
    protected void render(SessionServer item) {

        Server server = item.getServer();

        // Name and logo are looked up from the server using each view's own context.
        serverName.setText(server.getName(serverName.getContext()));
        cover.setImageResource(server.getLogo(cover.getContext()));
    }

    @Override
    protected void bindViews() {

        serverName = itemView.findViewById(R.id.textview_server_name);
        cover = itemView.findViewById(R.id.imageview_cover);
    }
}
