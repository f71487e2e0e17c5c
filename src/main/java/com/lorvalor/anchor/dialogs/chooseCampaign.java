/*
 * Shows a title-less dialog with a spinner over the campaign names passed in, and records the one
 * the user picks. The constructor keeps the activity and the array, onCreate binds that array to
 * the spinner and wires the proceed button, and onClick does the work. On proceed, the placeholder
 * entry is refused; any other choice is saved through UserCRUD, written into Dashboard.campaign,
 * and followed by a getProducts task when the connectivity check passes.
 */
package com.lorvalor.anchor.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorvalor.anchor.Dashboard;
import com.lorvalor.anchor.R;
import com.lorvalor.anchor.asynctasks.getProducts;
import com.lorvalor.anchor.database.UserCRUD;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.NetworkTools;

public class chooseCampaign extends Dialog
        implements android.view.View.OnClickListener {

    public AppCompatActivity context;
    Spinner campaignSpinner;
    Button proceed;
    String[] campaignArray;
    UserCRUD userCRUD;
    AppCompatActivity appCompatActivity;
    NetworkTools networkTools;

    /**
     * campaignArray should hold at least one entry, because onClick calls toString on the
     * spinner's selected item.
     */
    public chooseCampaign(AppCompatActivity a,String [] campaignArray) {
        super(a);
        this.appCompatActivity = a;
        this.campaignArray =  campaignArray;
        networkTools = new NetworkTools(a);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choose_campaign);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(appCompatActivity,android.R.layout.simple_spinner_item,campaignArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        campaignSpinner = (Spinner)findViewById(R.id.campaignSpinner);
        proceed = (Button) findViewById(R.id.proceed);

        campaignSpinner.setAdapter(adapter);

        userCRUD = new UserCRUD();

        proceed.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.proceed:

                // The match ignores case, so the placeholder is refused whether it reads "Select
                // Campaign" or "select campaign", and the dialog stays open for another choice.
                if(campaignSpinner.getSelectedItem().toString().equalsIgnoreCase(ConstantValues.SELECT_CAMPAIGN)){
                    Toast.makeText(appCompatActivity,ConstantValues.SELECT_CAMPAIGN,Toast.LENGTH_SHORT).show();
                }else{
                    // The choice is saved and shown, and the dialog is closed, before the product
                    // fetch starts, so the fetch runs with the campaign already stored.
                    userCRUD.updateCampaign(campaignSpinner.getSelectedItem().toString());
                    Dashboard.campaign.setText(campaignSpinner.getSelectedItem().toString());
                    dismiss();

                    Toast.makeText(appCompatActivity,ConstantValues.CAMPAIGN_SELECTED,Toast.LENGTH_SHORT).show();

                    // Without connectivity the campaign stays saved, but no products are fetched
                    // and only an error toast appears.
                    if(networkTools.checkConnectivity()){
                        getProducts mTask = new getProducts(appCompatActivity);
                        mTask.execute();
                    }else{
                        Toast.makeText(appCompatActivity,ConstantValues.ERROR_INTERNET,Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

}
