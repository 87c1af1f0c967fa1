/*
 * Acts as the view side of the login flow: it passes itself to LoginController as its UIHandler,
 * forwards taps, server picks and the password field's done key to that controller, and shows what
 * the controller sends back through the render methods. Typed credentials leave the screen only
 * through login, which wraps each field's text together with a callback that places a validation
 * error under that same field. Every dialog goes through show, so the dialog field holds at most
 * one at a time, and onDestroyView dismisses it together with the view. controller.initialize is
 * called from onViewCreated, once the view has been created.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.LoginController;
import be.jalrato.daisyonlineandroid.app.core.model.input.DefaultInput;
import be.jalrato.daisyonlineandroid.app.core.model.input.InputType;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.ui.activity.EulaActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.OnBoardingActivity;
import be.jalrato.daisyonlineandroid.app.ui.custom.ServerRadioGroup;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.framework.core.model.Input;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

import com.google.android.material.textfield.TextInputLayout;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Login screen. It shows the selected server, the credential fields in the input type the server
 * asks for, and the EULA and server toggle when the configuration wants them. Servers with
 * external authentication sign in through the browser instead of the fields.
 */
public class LoginFragment extends BaseFragment<LoginController> implements LoginController.UIHandler {

    protected ImageView serverLogo;
    protected TextView serverName;
    protected ServerRadioGroup serverRadioGroup;
    protected TextInputLayout usernameLayout;
    protected EditText usernameEdit;
    protected TextInputLayout passwordLayout;
    protected EditText passwordEdit;
    protected CheckBox stayLoggedInCheckBox;
    protected CheckBox acceptEulaCheckBox;
    protected Button eulaButton;
    protected Button loginButton;
    protected Button extraLoginButton;
    protected ProgressBar progressBar;
    protected ImageButton onboardingInfo;

    /**
     * The one dialog on screen. show replaces it and onDestroyView clears it, so the fragment
     * keeps no dialog after its view is gone.
     */
    private AlertDialog dialog;

    @Override
    protected LoginController createController() {
        // The controller receives this fragment as its UIHandler, which is why the fragment
        // implements that interface.
        return new LoginController(this);
    }

    @Override
    protected void bindViews(View view) {
        serverLogo = view.findViewById(R.id.imageview_server_logo);
        serverName = view.findViewById(R.id.textview_server_name);
        serverRadioGroup = view.findViewById(R.id.radiogroup_servers);
        usernameLayout = view.findViewById(R.id.textinputlayout_username);
        usernameEdit = view.findViewById(R.id.edittext_username);
        passwordLayout = view.findViewById(R.id.textinputlayout_password);
        passwordEdit = view.findViewById(R.id.edittext_password);
        stayLoggedInCheckBox = view.findViewById(R.id.checkbox_stay_logged_in);
        acceptEulaCheckBox = view.findViewById(R.id.checkbox_accept_eula);
        eulaButton = view.findViewById(R.id.button_eula);
        loginButton = view.findViewById(R.id.button_login);
        extraLoginButton = view.findViewById(R.id.button_extra_login);
        progressBar = view.findViewById(R.id.progressbar_login);
        onboardingInfo = view.findViewById(R.id.onboarding_info);

        // Picking a server only reports it to the controller. The logo, name and extra-login
        // button change only in renderServer.
        serverRadioGroup.setOnServerSelectedListener(server -> controller.select(server));

        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                login();
            }
        });

        // The done key of the password field logs in like the button.
        passwordEdit.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login();
                // Returning true consumes the done action, so the keyboard does not also run its
                // default handling after login starts.
                return true;
            }
            // Any other editor action, such as next, is left to the default handling.
            return false;
        });

        extraLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                // The extra login sends no field values. Its button is visible only while the
                // rendered server has a non-null getExtraAuth.
                controller.tryExtraAuthLogin();
            }
        });

        eulaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                launch(EulaActivity.class);
            }
        });

        onboardingInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                controller.onBoardingClicked();
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller is started here and not in createController, because its answers arrive
        // through render methods that touch the widgets.
        controller.initialize();
    }

    @Override
    public boolean onBackPressed() {
        // A login still running is cancelled; the back press itself goes on as usual.
        controller.cancelLogin();
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to the view being destroyed. Clearing the field means the next show
        // has no earlier dialog to dismiss.
        Dialogs.dismiss(dialog);
        dialog = null;
    }

    /**
     * The errors of the previous attempt are cleared first; a field that fails validation shows
     * its error under itself.
     */
    private void login() {
        usernameLayout.setError(null);
        passwordLayout.setError(null);

        // The inputs are keyed by the model InputType. Each DefaultInput pairs the field's text
        // with a callback that takes a string resource id. If the controller reports a username
        // error, for example, the message appears under usernameLayout and not in a dialog.
        Map<InputType, Input> inputs = new EnumMap<>(InputType.class);
        inputs.put(InputType.USERNAME, new DefaultInput(usernameEdit.getText().toString(), error -> usernameLayout.setError(getString(error))));
        inputs.put(InputType.PASSWORD, new DefaultInput(passwordEdit.getText().toString(), error -> passwordLayout.setError(getString(error))));

        // Both checkbox states are read at the moment of the press, so a change made after a
        // failed attempt counts on the next try.
        controller.tryLogin(inputs, acceptEulaCheckBox.isChecked(), stayLoggedInCheckBox.isChecked());
    }

    private void show(AlertDialog alertDialog) {
        // The previous dialog is dismissed before its reference is overwritten, so two dialogs
        // never stack and none is left without a reference.
        Dialogs.dismiss(dialog);
        dialog = alertDialog;
        dialog.show();
    }

    //region UIHandler
    //*********************************************************************************************************************************
    @Override
    public void renderAcceptEula() {
        acceptEulaCheckBox.setVisibility(View.VISIBLE);
        eulaButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void renderError(int errorRes) {
        // Both error overloads, and renderMessage and renderHtmlError, route through show and so
        // replace any dialog already open.
        show(Dialogs.error(getContext(), errorRes));
    }

    @Override
    public void renderError(String error) {
        show(Dialogs.error(getContext(), error));
    }

    @Override
    public void renderLoading(boolean loading) {
        // Called from the controller's stop as well, when the view may already be gone.
        if (progressBar == null) return;

        // Disabling both login buttons while loading stops a second attempt from starting over one
        // that is still running.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        loginButton.setEnabled(!loading);
        extraLoginButton.setEnabled(!loading);
    }

    @Override
    public void renderServer(final Server server) {
        serverLogo.setImageResource(server.getLogo(getContext()));
        serverName.setText(server.getName(getContext()));
        serverRadioGroup.select(server);
        // The browser-based login button is offered only when the server defines extra
        // authentication, and it is hidden again when switching to a server without it.
        extraLoginButton.setVisibility(server.getExtraAuth() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void renderInputTypes(final InputType inputType, be.jalrato.daisyonlineandroid.app.core.enums.InputType type) {
        // The second parameter is the enum from core.enums, which is why it is written with its
        // full name, next to the model InputType and android.text.InputType. Only NUMBER selects
        // the numeric keypad; every other value gives text input.
        boolean number = type == be.jalrato.daisyonlineandroid.app.core.enums.InputType.NUMBER;

        // An InputType with no case here leaves both fields unchanged.
        switch (inputType) {
            case USERNAME:
                usernameEdit.setInputType(number
                        ? android.text.InputType.TYPE_CLASS_NUMBER
                        : android.text.InputType.TYPE_CLASS_TEXT);
                break;
            case PASSWORD:
                // The password field stays masked in both modes. With NUMBER it gets a digit
                // keypad with hidden digits; otherwise it gets a masked text field.
                passwordEdit.setInputType(number
                        ? android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        : android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
        }
    }

    @Override
    public void renderServers(List<Server> servers) {
        serverRadioGroup.setServers(servers);
        // The server picker is made visible only here, after it has received its list.
        serverRadioGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void renderMessage(int messageRes) {
        show(Dialogs.message(getContext(), messageRes));
    }

    @Override
    public void renderMain() {
        launch(MainActivity.class, true);
    }

    @Override
    public void renderExternalLogin(Uri uri) {
        try {
            // The URI opens in whichever app handles ACTION_VIEW for it. When no app can, a
            // general error dialog is shown instead of the activity failing to start.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            renderError(R.string.error_general);
        }
    }

    @Override
    public void renderOnBoarding() {
        launch(OnBoardingActivity.class);
    }

    @Override
    public void renderHtmlError(String html) {
        // FROM_HTML_MODE_LEGACY keeps block elements separated by blank lines, as the one-argument
        // fromHtml did.
        show(Dialogs.error(getContext(), Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)));
    }

    @Override
    public void renderHtmlError(int htmlRes) {
        // The resource is resolved to its text first, so both overloads build the dialog in the
        // same way.
        renderHtmlError(getString(htmlRes));
    }

    @Override
    public void renderInputControlsHidden() {
        // Only the credential fields and the stay-logged-in box are hidden. The login buttons keep
        // their own visibility.
        usernameLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        stayLoggedInCheckBox.setVisibility(View.GONE);
    }
    //*********************************************************************************************************************************
    //endregion
}
