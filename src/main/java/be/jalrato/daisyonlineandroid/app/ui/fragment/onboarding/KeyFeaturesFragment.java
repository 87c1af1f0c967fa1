/*
 * Onboarding page that lists key features in a vertical RecyclerView instead of the inherited
 * WebView. Its controller is built with the context, and renderFeatures builds a fresh adapter for
 * the items each time it is called.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IFeaturesController;
import be.jalrato.daisyonlineandroid.app.core.controller.onboarding.KeyFeaturesController;
import be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding.base.OnboardingScreenFragment;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.onboarding.FeaturesAdapter;

import java.util.List;

public class KeyFeaturesFragment extends OnboardingScreenFragment implements KeyFeaturesController.UIHandler, IFeaturesController {

    private RecyclerView recyclerView;

    public KeyFeaturesFragment() {}

    @Override
    protected KeyFeaturesController createController() {
        return new KeyFeaturesController(this, getContext());
    }

    @Override
    protected void bindViews(@NonNull View view) {
        super.bindViews(view);
        recyclerView = view.findViewById(R.id.recyclerview);
    }

    @Override
    public void renderFeatures(List<KeyFeaturesController.FeatureItem> items) {
        // The fragment passes itself to the adapter as the IFeaturesController.
        FeaturesAdapter adapter = new FeaturesAdapter(this);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setVisibility(View.VISIBLE);
        // webView and title are inherited from OnboardingScreenFragment; the list takes the web
        // view's place, and the title is shown above it.
        webView.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
    }
}
