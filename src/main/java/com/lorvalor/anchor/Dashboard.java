/*
 * Home screen shown after sign-in. onCreate binds the cards and the drawer header, fills the
 * header from the stored user record, fetches campaigns when none are stored, and stores a
 * Firebase messaging token once and registers it with the registerDevice service. onResume sends
 * the user to Login or SubmitMenu when needed, refreshes the header, and runs getStatus. Card taps
 * and drawer items either open another activity or start a background task. Most network actions
 * first check Symatech.networkTools and show ConstantValues.ERROR_INTERNET when offline.
 */
package com.lorvalor.anchor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lorvalor.anchor.asynctasks.getCalendarDashboard;
import com.lorvalor.anchor.asynctasks.getCalendars;
import com.lorvalor.anchor.asynctasks.getCampaigns;
import com.lorvalor.anchor.asynctasks.getProducts;
import com.lorvalor.anchor.asynctasks.getStatus;
import com.lorvalor.anchor.database.SqlDatabaseHelper;
import com.lorvalor.anchor.services.registerDevice;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.FormFunctions;

public class Dashboard extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    NavigationView nav_view;
    ActionBarDrawerToggle toggle;
    CardView addOutlet, checkin, calendar, messaging;
    /**
     * These are static, so code outside this activity can reach them without an instance; each new
     * onCreate rebinds them to the newest layout.
     */
    public static TextView campaign, sideName, userType, visited, tobevisited;
    public static CardView cardViewTop;
    FormFunctions formFunctions;
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
        }
        formFunctions = new FormFunctions();
        // Login is started when no user is stored, but the rest of this setup still runs
        // afterwards.
        if (!Symatech.userCRUD.userExists()) {
            startActivity(new Intent(Dashboard.this, Login.class));
        }
        cardViewTop = (CardView) findViewById(R.id.cardViewTop);
        addOutlet = (CardView) findViewById(R.id.addOutlet);
        checkin = (CardView) findViewById(R.id.checkin);
        calendar = (CardView) findViewById(R.id.calendar);
        messaging = (CardView) findViewById(R.id.messaging);
        visited = (TextView) findViewById(R.id.visited);
        tobevisited = (TextView) findViewById(R.id.tobevisited);
        cardViewTop.setVisibility(View.GONE);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        nav_view = (NavigationView) findViewById(R.id.nav_view);
        View header = nav_view.getHeaderView(0);
        campaign = (TextView) header.findViewById(R.id.campaign);
        sideName = (TextView) header.findViewById(R.id.name);
        userType = (TextView) header.findViewById(R.id.userType);

        // The null check covers a missing user type. "1" and "2" become the two role labels, and
        // any other value leaves the label as it is in the layout.
        if (Symatech.userCRUD.get(SqlDatabaseHelper.USER_TYPE) != null) {
            if (Symatech.userCRUD.get(SqlDatabaseHelper.USER_TYPE).equalsIgnoreCase("1")) {
                userType.setText("Merchandiser");
            } else if (Symatech.userCRUD.get(SqlDatabaseHelper.USER_TYPE).equalsIgnoreCase("2")) {
                userType.setText("General Trader");
            }
        }
        sideName.setText(Symatech.userCRUD.get(SqlDatabaseHelper.USER_NAME));
        // An empty stored campaign shows "N/A". For example, getUser("campaign") returning "" has
        // length 0, so the else branch runs.
        if (Symatech.userCRUD.getUser("campaign").length() > 0){
            campaign.setText(Symatech.userCRUD.getUser("campaign"));
        }else {
            campaign.setText("N/A");
        }

        // A count of zero or less means no campaigns are stored, so getCampaigns runs while
        // online; offline only shows a toast.
        if (Symatech.userCRUD.campaignCount() <= 0) {
            if (Symatech.networkTools.checkConnectivity())
                new getCampaigns(Dashboard.this).execute();
            else
                Toast.makeText(Dashboard.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
        }

        ///Get and store FCM
        if (!Symatech.fcmCRUD.tokenExists()) {
            // A token is requested only when none is stored yet. A failed task is logged and
            // nothing is stored, so the next onCreate asks again. On success the token is stored
            // first and registerDevice is started after it.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.d("FCM", String.valueOf(task.getException()));
                                return;
                            }
                            // Get new Instance ID token
                            String token = task.getResult().getToken();

                            Symatech.fcmCRUD.add(token);

                            Intent registerIntent = new Intent(Dashboard.this, registerDevice.class);
                            startService(registerIntent);

                        }
                    });
        }
        addOutlet.setOnClickListener(this);
        checkin.setOnClickListener(this);
        calendar.setOnClickListener(this);
        messaging.setOnClickListener(this);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        // Both the campaign and the name in the drawer header open Account.
        campaign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Dashboard.this, Account.class));
            }
        });
        sideName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Dashboard.this, Account.class));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the home launcher instead of finishing. Returning true consumes the key, so
        // the default back handling never closes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Sync runs getProducts when campaigns are stored and getCampaigns when none are, so a
        // first sync fetches campaigns before products.
        if (id == R.id.sync) {
            if (Symatech.userCRUD.campaignCount() > 0) {
                if (Symatech.networkTools.checkConnectivity())
                    new getProducts(Dashboard.this).execute();
                else
                    Toast.makeText(Dashboard.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
            } else {
                if (Symatech.networkTools.checkConnectivity())
                    new getCampaigns(Dashboard.this).execute();
                else
                    Toast.makeText(Dashboard.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.logout) {
            // The stored user is deleted before Login opens, so onCreate and onResume see no user
            // afterwards.
            Symatech.userCRUD.delete();
            startActivity(new Intent(Dashboard.this, Login.class));
        } else if (id == R.id.choose_campaign) {
            if (Symatech.networkTools.checkConnectivity())
                new getCampaigns(Dashboard.this).execute();
            else
                Toast.makeText(Dashboard.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.about) {
            startActivity(new Intent(Dashboard.this, About.class));
        }
        // The drawer closes after every item, including unmatched ones. Returning true marks the
        // item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A pending check-in count above zero forces the user into SubmitMenu each time this
            // screen resumes, until that count drops to zero.
            if (!Symatech.userCRUD.userExists()) {
                startActivity(new Intent(Dashboard.this, Login.class));
            } else {
                if (Symatech.calendarCRUD.checkInCount() > 0) {
                    Toast.makeText(Dashboard.this, "Kindly complete your report", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Dashboard.this, SubmitMenu.class));
                }
            }



            // The header is refreshed on every resume so edits made elsewhere show up. Any
            // exception in this block is swallowed, and the remaining header updates are skipped.
            sideName.setText(Symatech.userCRUD.get(SqlDatabaseHelper.USER_NAME));
            if (Symatech.userCRUD.get(SqlDatabaseHelper.USER_TYPE).equalsIgnoreCase("1")) {
                userType.setText("Merchandiser");
            } else if (Symatech.userCRUD.get(SqlDatabaseHelper.USER_TYPE).equalsIgnoreCase("2")) {
                userType.setText("General Trader");
            }
            if (Symatech.userCRUD.getUser("campaign").length() > 0){
                campaign.setText(Symatech.userCRUD.getUser("campaign"));
            }else {
                campaign.setText("N/A");
            }
        }catch (Exception ex){
        }

        // getStatus runs only when calendars are stored and the device is online. It sits outside
        // the try, so it also runs when no user is stored.
        if (Symatech.calendarCRUD.calendarCount() > 0 && Symatech.networkTools.checkConnectivity())  {
            new getStatus(Dashboard.this, 1).execute();
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addOutlet:
                startActivity(new Intent(Dashboard.this, AddOutlet.class));
                break;

            case R.id.checkin:
                // Online, getCalendarDashboard is started. Offline, CheckIn opens only when
                // calendars are stored locally; otherwise the internet error toast shows.
                if (Symatech.networkTools.checkConnectivity()) {
                    new getCalendarDashboard(Dashboard.this).execute();
                } else {
                    if (Symatech.calendarCRUD.calendarCount() > 0) {
                        startActivity(new Intent(Dashboard.this, CheckIn.class));
                    } else {
                        Toast.makeText(Dashboard.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.calendar:
                // Online, getCalendars runs with argument 2. Offline, this uses allCalCount rather
                // than calendarCount. Stored entries open CalendarView with a warning that they
                // may be out of date, and no entries ask for a sync.
                if (Symatech.networkTools.checkConnectivity()) {
                    new getCalendars(Dashboard.this, 2).execute();
                } else {
                    if (Symatech.calendarCRUD.allCalCount() > 0) {
                        startActivity(new Intent(Dashboard.this, CalendarView.class));
                        Toast.makeText(Dashboard.this,
                                "You seem to be offline. Note that the entries may not be up to date", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Dashboard.this, "Kindly sync to get the latest entries", Toast.LENGTH_LONG).show();
                    }

                }
                break;
            case R.id.messaging:
                startActivity(new Intent(Dashboard.this, Messages.class));
                break;
            default:
                break;
        }
    }


}
