/*
 * A single screen that handles registration, login and changes to account data, with the mode and
 * a finish flag read from its arguments. onCreate reads both and creates the preferences helper.
 * onCreateView inflates one shared layout, then shows, hides and prefills fields for the mode. The
 * button handler checks the input locally and then runs the matching server call on an AsyncTask.
 * The background work writes results to the stored preferences, and onPostExecute reports with
 * toasts; after a successful registration or login it either pops the back stack or finishes the
 * activity.
 */
package org.renralor.android.g4partner.ui.fragment.registration;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.Card;
import org.renralor.android.g4partner.model.user.RegistrationResponse;
import org.renralor.android.g4partner.traffipax.ReportPreTask;
import org.renralor.android.g4partner.ui.BaseFragment;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;
import org.renralor.android.g4partner.util.Utils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegistrationAndLoginFragment extends BaseFragment {

    /**
     * Stores the mode under "TYPE"; onCreate reads it back with the same key, so the two must stay
     * in step.
     */
    public static RegistrationAndLoginFragment newInstance(Type type, boolean finishActivity) {
        Bundle args = new Bundle();
        args.putSerializable("TYPE", type);
        RegistrationAndLoginFragment fragment = new RegistrationAndLoginFragment();
        // finishActivity goes in the arguments too, so a re-created fragment keeps it; on success it
        // chooses between popping the back stack and finishing the activity.
        args.putBoolean("FINISH_ACTIVITY", finishActivity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read from the arguments in onCreate. After a successful registration or login, false pops
     * the back stack and true calls ReportPreTask.onSuccess and finishes the activity.
     */
    private boolean finishActivity;
    /**
     * Stays null when the arguments lack "TYPE". Then onCreateView changes nothing and
     * onLoginClick matches no branch, so the button does nothing.
     */
    private Type type;
    /**
     * Holds the stored user id, token, username, email, names and newsletter flag. The tasks below
     * write it from their background threads, and onCreateView reads it to prefill the data change
     * form.
     */
    private PrefsSaveUtil prefsSaveUtil;

    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etUsername)
    EditText etUsername;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.etPassword2)
    EditText etPassword2;
    @BindView(R.id.btnLogin)
    Button btnLogin;
    @BindView(R.id.tvGoToLogin)
    TextView tvGoToLogin;
    @BindView(R.id.tvRegistration)
    TextView tvRegistration;

    /**
     * These four views are made visible only in DATACHANGE mode; otherwise their visibility comes
     * from the layout.
     */
    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.etFamilyName)
    EditText etFamilyName;
    @BindView(R.id.etPasswordCurrent)
    EditText etPasswordCurrent;
    @BindView(R.id.cbNewletter)
    CheckBox cbNewsletter;

    /**
     * Each value selects both the view setup in onCreateView and the branch taken in onLoginClick.
     */
    public enum Type {
        REGISTRATION, LOGIN, DATACHANGE
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("TYPE")) {
            this.type = (Type)getArguments().getSerializable("TYPE");
        }
        // getBoolean returns false for a missing key, so without the flag a success pops the back
        // stack.
        finishActivity = getArguments() != null && getArguments().getBoolean("FINISH_ACTIVITY");
        // Created here rather than in onCreateView because that method needs it to prefill the
        // DATACHANGE form.
        prefsSaveUtil = new PrefsSaveUtil(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration, container, false);
        ButterKnife.bind(this, view);
        // REGISTRATION keeps the layout as inflated; LOGIN needs only the username and one
        // password, so it hides the email and confirmation fields.
        if(type == Type.LOGIN){
            tvRegistration.setText("Bejelentkezés");
            btnLogin.setText("Bejelentkezés");
            etEmail.setVisibility(View.GONE);
            etPassword2.setVisibility(View.GONE);
            tvGoToLogin.setText("Még nincs fiókod? Kattints ide a regisztrációhoz!");
        }
        // The username is not editable here; the request sends the stored username instead, and
        // the password fields take the new password.
        if(type == Type.DATACHANGE){
            tvRegistration.setText("Adatmódosítás");
            btnLogin.setText("Adatmódosítás");
            etUsername.setVisibility(View.GONE);
            tvGoToLogin.setVisibility(View.GONE);
            etFamilyName.setVisibility(View.VISIBLE);
            etName.setVisibility(View.VISIBLE);
            etPasswordCurrent.setVisibility(View.VISIBLE);
            cbNewsletter.setVisibility(View.VISIBLE);
            etPassword.setHint("Új jelszó");
            etPassword2.setHint("Új jelszó megerősítése");
            etEmail.setText(prefsSaveUtil.getAmpegoEmail());
            cbNewsletter.setChecked(prefsSaveUtil.isAmpegoNewsletter());
            // Names are filled only when stored, so a missing value leaves the layout's own text
            // and hint in place.
            if(prefsSaveUtil.getAmpegoFamilyName() != null) etFamilyName.setText(prefsSaveUtil.getAmpegoFamilyName());
            if(prefsSaveUtil.getAmpegoName() != null) etName.setText(prefsSaveUtil.getAmpegoName());
        }

        return view;
    }

    @OnClick(R.id.btnLogin)
    public void onLoginClick() {
        // The checks run in order (email format, matching passwords, then required fields), and
        // the first failure shows a toast and returns before any request. For example, an empty
        // email already fails the format check, so the required-fields toast appears only for an
        // empty username or password.
        if(type == Type.REGISTRATION){
            if(!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString()).matches()){
                Toast.makeText(getContext(), "Az email formátuma nem megfelelő", Toast.LENGTH_LONG).show();
                return;
            }
            if(!etPassword.getText().toString().equals(etPassword2.getText().toString())){
                Toast.makeText(getContext(), "A megadott jelszavak nem egyeznek", Toast.LENGTH_LONG).show();
                return;
            }
            if(etEmail.getText().toString().equals("") || etUsername.getText().toString().equals("") || etPassword.getText().toString().equals("")){
                Toast.makeText(getContext(), "Minden adat kitöltése kötelező", Toast.LENGTH_LONG).show();
                return;
            }
            new AsyncTask<Void, Void, Void>(){
                // success and message are written in doInBackground and read in onPostExecute,
                // which AsyncTask runs after it on the main thread.
                boolean success = false;
                String message = null;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Response response = ConnUtils.getRestEndpointInterface().registerUserToAmpego(etUsername.getText().toString(),
                                etEmail.getText().toString(),etPassword.getText().toString());
                        // The response body is read as text: a prefix of "ok" means success, and
                        // otherwise exact codes are mapped to messages.
                        String r = Utils.getStringByResponse(response);
                        Logger.d(r);
                        if(r.startsWith("ok")){
                            // registration succeeded, log the new user in right away
                            RegistrationResponse loginResponse = ConnUtils.getRestEndpointInterface().loginUserToAmpego(etUsername.getText().toString(),
                                    etPassword.getText().toString());
                            // If this follow-up login is not "ok", success and message both stay
                            // unset, so onPostExecute shows no toast and the screen stays open.
                            if(loginResponse.getResult().equals("ok")){
                                prefsSaveUtil.setUserId(loginResponse.getUserId());
                                prefsSaveUtil.setToken(loginResponse.getToken());
                                prefsSaveUtil.setAmpegoUsername(etUsername.getText().toString());
                                prefsSaveUtil.setAmpegoEmail(etEmail.getText().toString());
                                success = true;
                            }
                        }else{
                            // Known server codes get specific messages; any other text falls
                            // through to the generic failure message.
                            if(r.equals("userexists")){
                                message = "A felhasználónév már foglalt";
                            }else  if(r.equals("emailexists")){
                                message = "Az email cím már foglalt";
                            }else  if(r.equals("shortpass")){
                                message = "A jelszó túl rövid";
                            }else{
                                message = "Sikertelen regisztráció";
                            }
                        }
                    } catch (RetrofitError e) {
                        // A network or HTTP failure gets the same generic message as an unknown
                        // server code.
                        Logger.e(e);
                        message = "Sikertelen regisztráció";
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // A screen left meanwhile has no activity to tell.
                    if(getActivity() == null) return;
                    // message is only set on failure paths and success only on the "ok" path, so
                    // at most one of the two toasts appears.
                    if(message !=null) Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    if(success){
                        Toast.makeText(getContext(), "Sikeres regisztráció", Toast.LENGTH_LONG).show();
                        ((MainActivity)getActivity()).setLoginLogout();
                        // The same finishActivity choice ends a successful login below.
                        if(finishActivity == false){
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        }else {
                            ReportPreTask.onSuccess();
                            getActivity().finish();
                        }
                    }
                }
            }.execute();
        }else if(type == Type.LOGIN){
            // Login checks only that both fields are filled; no format check is needed because the
            // email field is hidden.
            if(etUsername.getText().toString().equals("") || etPassword.getText().toString().equals("")){
                Toast.makeText(getContext(), "Minden adat kitöltése kötelező", Toast.LENGTH_LONG).show();
                return;
            }
            new AsyncTask<Void, Void, Void>(){
                boolean success = false;
                // Taken while the screen is shown; the user may leave it before the cards arrive.
                final Context context = getContext().getApplicationContext();

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        RegistrationResponse loginResponse = ConnUtils.getRestEndpointInterface().loginUserToAmpego(etUsername.getText().toString(),
                                etPassword.getText().toString());
                        // Any other result, or a network error, leaves success false, and
                        // onPostExecute shows a single wrong-credentials toast whatever the cause.
                        if(loginResponse.getResult().equals("ok")){
                            // The email field is hidden at login, so the email stored for the same
                            // user is kept; another user's is replaced with the empty field.
                            boolean sameUser = etUsername.getText().toString().equals(prefsSaveUtil.getAmpegoUsername());
                            prefsSaveUtil.setUserId(loginResponse.getUserId());
                            prefsSaveUtil.setToken(loginResponse.getToken());
                            prefsSaveUtil.setAmpegoUsername(etUsername.getText().toString());
                            // The email is also filled in when none was stored yet, even for the
                            // same user.
                            if(!sameUser || prefsSaveUtil.getAmpegoEmail() == null) prefsSaveUtil.setAmpegoEmail(etEmail.getText().toString());
                            success = true;
                            Logger.d("login token received");
                            // fetch the user's cards already stored on the server
                            try {
                                // The card fetch has its own try, so a failure here is only logged
                                // and the login still counts as a success. The cards are marked
                                // uploaded because they come from the server.
                                List<Card> cards = ConnUtils.getRestEndpointInterface().getUserCards(loginResponse.getToken());
                                for (Card card : cards) {
                                    card.setUploaded(true);
                                }
                                // Uses the application context captured when the task was created,
                                // because the fragment may already be gone.
                                new DatabaseActions(context).saveCards(cards);
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }
                    } catch (RetrofitError e) {
                        Logger.e(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Same guard as the registration task: without an activity, there is nothing
                    // to show or navigate.
                    if(getActivity() == null) return;
                    if(!success){
                        Toast.makeText(getContext(), "Rossz felhasználónév vagy jelszó", Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getContext(), "Sikeres bejelentkezés", Toast.LENGTH_LONG).show();
                        ((MainActivity)getActivity()).setLoginLogout();
                        if(finishActivity == false){
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        }else {
                            ReportPreTask.onSuccess();
                            getActivity().finish();
                        }
                    }
                }
            }.execute();
        }else if(type == Type.DATACHANGE){
            // Checks in order: current password present, email format, and new passwords matching.
            // The match is checked only when a new password is typed, so a new password of "" with
            // a confirmation of "x" passes and is sent as is.
            if(etPasswordCurrent.getText().toString().equals("")){
                Toast.makeText(getContext(), "A jelenlegi jelszót meg kell adni az adatok módosításához", Toast.LENGTH_LONG).show();
                return;
            }
            if(!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString()).matches()){
                Toast.makeText(getContext(), "Az email formátuma nem megfelelő", Toast.LENGTH_LONG).show();
                return;
            }
            if(!etPassword.getText().toString().equals("") && !etPassword.getText().toString().equals(etPassword2.getText().toString())){
                Toast.makeText(getContext(), "A megadott jelszavak nem egyeznek", Toast.LENGTH_LONG).show();
                return;
            }
            new AsyncTask<Void, Void, Void>(){
                boolean success = false;
                String message = null;

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // Identifies the account by the stored user id and username, not by a form
                        // field, and sends the newsletter choice as 1 or 0.
                        Response response = ConnUtils.getRestEndpointInterface().dataChangeAmpego(prefsSaveUtil.getUserId(), prefsSaveUtil.getAmpegoUsername(),
                                etFamilyName.getText().toString(), etName.getText().toString(), etEmail.getText().toString(), etPasswordCurrent.getText().toString(),
                                etPassword.getText().toString(), etPassword2.getText().toString(), cbNewsletter.isChecked()?1:0);

                        String r = Utils.getStringByResponse(response);
                        if(r.startsWith("ok")){
                            // Preferences are updated only after an "ok", so the prefilled form
                            // matches what the server accepted; the passwords are never stored.
                            prefsSaveUtil.setAmpegoEmail(etEmail.getText().toString());
                            prefsSaveUtil.setAmpegoFamilyName(etFamilyName.getText().toString());
                            prefsSaveUtil.setAmpegoName(etName.getText().toString());
                            prefsSaveUtil.setAmpegoNewsletter(cbNewsletter.isChecked());
                            success = true;
                        }else{
                            if(r.equals("wrongpass")){
                                message = "A jelenlegi jelszó hibás";
                            }else  if(r.equals("emailexists")){
                                message = "Az email cím már foglalt";
                            }else  if(r.equals("shortpass")){
                                message = "A jelszó túl rövid";
                            }else{
                                message = "Sikertelen adatmódosítás";
                            }
                        }
                    } catch (RetrofitError e) {
                        Logger.e(e);
                        message = "Sikertelen adatmódosítás";
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if(getActivity() == null) return;
                    if(message !=null) Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    // Unlike registration and login, a successful change leaves the screen open,
                    // with no navigation.
                    if(success){
                        Toast.makeText(getContext(), "Sikeres adatmódosítás", Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }
    }

    /**
     * DATACHANGE hides this link, so only REGISTRATION and LOGIN reach it; any mode other than
     * REGISTRATION switches to registration.
     */
    @OnClick(R.id.tvGoToLogin)
    public void goToLogin() {
        // The registration and login screens swap without a back stack entry and pass finishActivity
        // on, so a success from a prompt still finishes the activity.
        if(type == Type.REGISTRATION) ((MainActivity)getActivity()).replaceFragmentNoBackStack(RegistrationAndLoginFragment.newInstance(Type.LOGIN, finishActivity));
        else ((MainActivity)getActivity()).replaceFragmentNoBackStack(RegistrationAndLoginFragment.newInstance(Type.REGISTRATION, finishActivity));
    }
}
