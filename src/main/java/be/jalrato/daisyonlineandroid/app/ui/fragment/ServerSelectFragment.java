/*
 * Lists session servers for the user to choose from, and switches to the onboarding, login or main
 * screen when the controller asks for it. bindViews wires the info button to the controller.
 * onViewCreated builds the list and then calls controller.initialize(), after which the controller
 * pushes servers and navigation through the render methods. renderSessionAvailable hides the hint
 * bar.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.ServerSelectController;
import be.jalrato.daisyonlineandroid.app.core.model.server.SessionServer;
import be.jalrato.daisyonlineandroid.app.ui.activity.LoginActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.OnBoardingActivity;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.ServerSelectAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

public class ServerSelectFragment extends BaseFragment<ServerSelectController> implements ServerSelectController.UIHandler {

    protected RecyclerView recyclerview;
    protected AppBarLayout hint;
    protected ImageButton onboarding_info;

    private ServerSelectAdapter adapter;

    @Override
    protected ServerSelectController createController() {
        return new ServerSelectController(this);
    }

    @Override
    protected void bindViews(View view) {
        recyclerview = view.findViewById(R.id.recyclerview_serverList);
        hint = view.findViewById(R.id.appBarLayout_hint);
        onboarding_info = view.findViewById(R.id.onboarding_info);

        // Forwards the tap to the controller, which decides what follows.
        onboarding_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                controller.onboadingClicked();
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_select_server;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new ServerSelectAdapter(controller);
        // The adapter is created and attached before initialize, so servers the controller pushes
        // have a list to land in.
        recyclerview.setAdapter(adapter);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        // Fixed size is safe here because item changes never resize the RecyclerView itself.
        recyclerview.setHasFixedSize(true);
        recyclerview.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        controller.initialize();
    }

    //region UIHandler
    //*********************************************************************************************************************************
    @Override
    public void renderOnboarding() {
        launch(OnBoardingActivity.class);
    }

    @Override
    public void renderLogin() {
        launch(LoginActivity.class);
    }

    @Override
    public void renderMain() {
        // Unlike the onboarding and login launches, this one passes true as the extra argument to
        // launch.
        launch(MainActivity.class, true);
    }

    @Override
    public void renderSessionAvailable() {
        // Hiding uses GONE, so the hint bar gives up its space in the layout.
        hint.setVisibility(View.GONE);
    }

    @Override
    public void renderServers(List<SessionServer> servers) {
        // The null guard drops servers that arrive before onViewCreated has built the adapter.
        if (adapter != null) adapter.setItems(servers);
    }
    //*********************************************************************************************************************************
    //endregion
}
