/*
 * Hosts a four-tab pager (news, web office, shopping record, queries) under a toolbar tied to the
 * activity's drawer, and handles login and logout from the options menu. A login dialog checks
 * credentials on a background AsyncTask. On success the credentials are saved with PrefsSaveUtil,
 * the shopping and registration tabs refill theirs, and the menu swaps Login for Logout. The
 * shoppingFragment and registrationAndWebFragment fields are shared: the pager adapter creates
 * them lazily, and the login and activity-result code uses them only once they exist.
 */
package org.renralor.android.g4partner.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.connection.RestEndpointInterface;
import org.renralor.android.g4partner.ui.BaseFragment;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

/**
 * Saját sportmánó fragment (belső viewpager - Hírek, Regisztráció és webiroda, Vásárlás rögzítése, Lekérdezések)
 */
public class MySpormanoFragment extends BaseFragment {

    private ViewPager vp;
    private TabLayout tab;

    /**
     * Created lazily by the pager adapter and null until their tab is first requested, which is
     * why every use checks for null.
     */
    private ShoppingFragment shoppingFragment;
    private RegistrationAndWebFragment registrationAndWebFragment;

    /**
     * The menu received in onCreateOptionsMenu, kept so the login result and logout can toggle
     * item visibility; null until the menu is created.
     */
    private Menu menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_spormano, container, false);
        // Requesting an options menu makes the framework call onCreateOptionsMenu, which adds the
        // login and logout items.
        setHasOptionsMenu(true);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar();

        // The drawer lookup is not null-checked, so this fragment requires a host activity whose
        // layout contains drawerLayout.
        DrawerLayout drawerLayout = (DrawerLayout) ((AppCompatActivity) getActivity()).findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle((AppCompatActivity) getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        vp = (ViewPager) view.findViewById(R.id.viewpager);
        tab = (TabLayout) view.findViewById(R.id.tabs);

        // Uses the child fragment manager so the tab fragments are nested inside this fragment
        // rather than the activity.
        vp.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            // Hírek fragment
            private NewsFragment newsFragment;
            // Lekérdezések fragment
            private WebQueryFragment webQueryFragment;

            /**
             * A viewpagerbe való 4 féle(oldalak) típus válaszása
             *
             * @param position
             * @return Fragment
             */
            @Override
            public Fragment getItem(int position) {
                // Each position reuses its cached instance once created; positions outside 0 to 3
                // would return null, but getCount keeps the pager within that range.
                Fragment fragment = null;
                switch (position) {
                    // Hírek
                    case 0:
                        if (newsFragment == null) {
                            newsFragment = new NewsFragment();
                        }
                        fragment = newsFragment;
                        break;
                    // Regisztráció és webiroda
                    case 1:
                        if (registrationAndWebFragment == null) {
                            registrationAndWebFragment = new RegistrationAndWebFragment();
                        }
                        fragment = registrationAndWebFragment;
                        break;
                    // Vásárlás rögzítése
                    case 2:
                        if (shoppingFragment == null) {
                            shoppingFragment = new ShoppingFragment();
                        }
                        fragment = shoppingFragment;
                        break;
                    // Lekérdezések
                    case 3:
                        if (webQueryFragment == null) {
                            webQueryFragment = new WebQueryFragment();
                        }
                        fragment = webQueryFragment;
                        break;
                }

                return fragment;
            }

            /**
             * Összes fül mennyisége
             *
             * @return int
             */
            @Override
            public int getCount() {
                // Must stay equal to the number of cases handled in getItem and getPageTitle.
                return 4;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                CharSequence title = null;
                switch (position) {
                    case 0:
                        title = "Hírek";
                        break;
                    case 1:
                        title = "Webiroda";
                        break;
                    case 2:
                        title = "Vásárlás rögzítés";
                        break;
                    case 3:
                        title = "Lekérdezések";
                        break;
                }
                return title;
            }
        });

        // Creates one tab per page, labelled from getPageTitle, and keeps tab selection and pager
        // swipes in step.
        tab.setupWithViewPager(vp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result is passed to the shopping tab, if it exists, before the base handling; the
        // other tabs receive nothing from here.
        Logger.d("onActivityResult: MySpormanoFragment");
        if (shoppingFragment != null) {
            shoppingFragment.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void buildDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.dialog_register);

        // show() must come before the findViewById calls below, because the dialog's content views
        // only exist once it has been shown.
        final AlertDialog dialog = builder.show();

        // The field with id etEmail supplies the username sent to the server.
        final EditText etUsername = (EditText) dialog.findViewById(R.id.etEmail);
        final EditText etPassword = (EditText) dialog.findViewById(R.id.etPassword);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnLogin = (Button) dialog.findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read on the UI thread when Login is tapped; the background task only sees these
                // final copies.
                final String username = etUsername.getText().toString();
                final String password = etPassword.getText().toString();

                new AsyncTask<Void, Void, Void>() {
                    String response;
                    boolean success = false;

                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            // Empty fields end the task with a message and leave success false, so
                            // the dialog stays open.
                            if (username.equals("") || password.equals("")) {
                                this.response = "Minden mező kitöltése kötelező!";
                                return null;
                            }

                            RestEndpointInterface service = null;
                            try {
                                service = ConnUtils.getRestEndpointInterface();
                            } catch (Exception e) {
                                Logger.e("retrofit user login error: " + e.getMessage());
                                this.response = "Nincs kapcsolat!";
                                return null;
                            }

                            int responseCode = 0;
                            try {
                                // The server receives Base64 of "username:password" in UTF-8
                                // without line breaks; for example "a:b" becomes "YTpi".
                                responseCode = service.authUser(Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
                            } catch (Exception ex) {
                                try {
                                    // An exception whose message contains "primitive" is treated
                                    // as response code 1, which reaches the success branch. Any
                                    // other exception, or a null message (which throws inside this
                                    // try), ends with the no-connection message.
                                    if (ex.getMessage().contains("primitive")) {
                                        responseCode = 1;
                                    } else {
                                        throw ex;
                                    }
                                } catch (Exception e) {
                                    Logger.e("retrofit user login error: " + e.getMessage());
                                    this.response = "Nincs kapcsolat!";
                                    return null;
                                }
                            }

                            // Codes -1, -2 and -3 mean unknown user, wrong password and connection
                            // error; every other code, 0 and 1 included, counts as a successful
                            // login.
                            if (responseCode == -1) {
                                this.response = "Nincs ilyen felhasználó!";
                                return null;
                            } else if (responseCode == -2) {
                                this.response = "Helytelen jelszó!";
                                return null;
                            } else if (responseCode == -3) {
                                this.response = "Kapcsolódási hiba történt, kérlek próbáld újra!";
                                return null;
                            } else {
                                this.response = "Sikeres bejelentkezés!";
                            }

                            // Reached only through the success branch; an exception anywhere above
                            // skips this line and leaves success false.
                            success = true;

                        } catch (Exception e) {
                            Logger.e(e);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {

                        try {
                            // Runs on the UI thread after the background work and shows whichever
                            // response text was set.
                            Toast.makeText(getContext(), response, Toast.LENGTH_LONG).show();

                            if (success) {
                                // Saves the dialog's current field text, read again here rather
                                // than taken from the copies sent to the server.
                                new PrefsSaveUtil(getActivity().getApplicationContext()).setCredentials(etUsername.getText().toString(),
                                        etPassword.getText().toString());
                                if (shoppingFragment != null) {
                                    shoppingFragment.fillCredentials();
                                }
                                if (registrationAndWebFragment != null) {
                                    registrationAndWebFragment.fillCredentials();
                                }
                                if (menu != null) {
                                    menu.findItem(R.id.menuLogin).setVisible(false);
                                    menu.findItem(R.id.menuLogout).setVisible(true);
                                }

                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                }.execute();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Logger.d("create options menu");

        inflater.inflate(R.menu.login_logout, menu);
        this.menu = menu;

        // Stored credentials decide the starting state: with none, Logout is hidden, otherwise
        // Login is hidden, so only one of the two shows.
        if (new PrefsSaveUtil(getActivity().getApplicationContext()).getCredentials() == null) {
            menu.findItem(R.id.menuLogout).setVisible(false);
        } else {
            menu.findItem(R.id.menuLogin).setVisible(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case R.id.menuLogin:
                buildDialog();
                break;
            case R.id.menuLogout:
                // Logout overwrites the stored credentials with empty strings and makes Login
                // visible again in place of Logout.
                new PrefsSaveUtil(getActivity().getApplicationContext()).setCredentials("", "");
                menu.findItem(R.id.menuLogin).setVisible(true);
                menu.findItem(R.id.menuLogout).setVisible(false);
                break;
            // Other items go to the base handler, and false reports that this fragment did not
            // consume the event.
            default:
                super.onOptionsItemSelected(item);
                ret = false;
        }

        return ret;
    }
}
