/*
 * Inflates reservation_grid_item for each reserved Content and binds it with a grid holder that
 * receives the controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.reservations;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IReservationsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.base.NotifyVisibleAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.reservations.ReservationGridViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.reservations.base.ReservationViewHolder;

/**
 * Grid form of the reservations. It differs from ReservationListAdapter only in layout and holder class.
 */
public class ReservationGridAdapter extends NotifyVisibleAdapter<Content, ReservationViewHolder> {

    /**
     * The controller is kept with its IReservationsController type, because the base constructor
     * alone does not give createViewHolder this typed reference for the holder.
     */
    protected IReservationsController controller;

    public ReservationGridAdapter(IReservationsController controller) {
        super(controller);
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.reservation_grid_item;
    }

    @Override
    protected ReservationViewHolder createViewHolder(View view) {
        // It returns the base ReservationViewHolder type, so the grid holder fills the same
        // generic slot as the list holder.
        return new ReservationGridViewHolder(view, controller);
    }
}
