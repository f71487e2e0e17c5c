/*
 * Builds an order out of rows the user adds and sends it. Each row has a product spinner, an SKU
 * spinner filled from the chosen product, and a quantity field. Pressing add inflates a row into
 * container, and the row's close button removes it again. Pressing submit walks the container's
 * children in order and turns each row into a JSON object with qty, productID and skuID in the
 * static salesArray. It then starts submitOrderAsync if online and closes the dialog.
 */
package com.lorvalor.anchor.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorvalor.anchor.R;
import com.lorvalor.anchor.Symatech;
import com.lorvalor.anchor.asynctasks.submitOrderAsync;
import com.lorvalor.anchor.utilities.ConstantValues;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ordersDialog extends Dialog
        implements android.view.View.OnClickListener {
    /**
     * Static, so it stays reachable after the dialog closes; it is replaced with a new array at
     * the start of every submit, so it only ever holds the latest attempt.
     */
    public static JSONArray salesArray;

    LinearLayout cancel, submit, container;
    Button add;
    WindowManager.LayoutParams lp;
    DisplayMetrics metrics;
    Calendar calendar;
    AppCompatActivity appCompatActivity;

    public ordersDialog(AppCompatActivity a) {
        super(a);
        this.appCompatActivity = a;
        lp = new WindowManager.LayoutParams();
        metrics = appCompatActivity.getResources().getDisplayMetrics();
        calendar = Calendar.getInstance();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_dialog);

        cancel = (LinearLayout) findViewById(R.id.cancel);
        submit = (LinearLayout) findViewById(R.id.submit);
        container = (LinearLayout) findViewById(R.id.container);
        add = (Button) findViewById(R.id.add);

        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add: {

                LayoutInflater inflater = (LayoutInflater) appCompatActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated with no parent, so the row takes its layout parameters only when
                // container.addView adds it.
                final View myView = inflater.inflate(R.layout.sales_form_two, null);

                myView.setPadding(0,10,0,10);

                ImageButton close = (ImageButton) myView.findViewById(R.id.close);

                final EditText qty = (EditText) myView.findViewById(R.id.qty);

                final Spinner salesProduct = (Spinner) myView.findViewById(R.id.salesProduct);
                final Spinner salesSKU = (Spinner) myView.findViewById(R.id.salesSKU);


                // Product names come from Symatech.productCRUD; the same names are mapped back to
                // IDs at submit.
                ArrayAdapter productAdapter = new ArrayAdapter<String>(appCompatActivity, android.R.layout.simple_spinner_dropdown_item,
                        Symatech.productCRUD.getProducts());

                salesProduct.setAdapter(productAdapter);

                salesProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                        // On selecting a product, load its SKUs


                        if (adapter.getItemAtPosition(position).toString().length()>0){
                            // The chain goes from the selected name to productCRUD.getProductID
                            // and then to skuCRUD.getSKUs, so two products with the same display
                            // name resolve to whatever ID getProductID returns for that name.
                            ArrayAdapter skuAdapter = new ArrayAdapter<String>(appCompatActivity, android.R.layout.simple_spinner_dropdown_item,
                                    Symatech.skuCRUD.getSKUs(Symatech.productCRUD.getProductID(adapter.getItemAtPosition(position).toString())));

                            salesSKU.setAdapter(skuAdapter);

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });



                close.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Removing the view from container is what drops the row from the next
                        // submit; hiding it alone would not, because submit counts children.
                        myView.setVisibility(View.GONE);
                        container.removeView(myView);

                    }

                });


                // Rows are appended at the end, and submit reads them in the same order, so
                // salesArray follows the on-screen order.
                container.addView(myView);

                break;
            }

            case R.id.cancel:
                dismiss();
                break;

            case R.id.submit:

             salesArray = new JSONArray();

                // This counts rows added with add and not yet closed, so a dialog where every row
                // was closed also lands here.
                if (container.getChildCount() <= 0) {
                    Toast.makeText(appCompatActivity, "You can't submit an Empty Order", Toast.LENGTH_SHORT).show();

                } else {

                    for (int i = 0; i < container.getChildCount(); i++) {

                        // Only children that are LinearLayouts are read as rows; any other child
                        // is skipped without a toast.
                        if (container.getChildAt(i) instanceof LinearLayout) {

                            JSONObject salesObject = new JSONObject();

                            LinearLayout innerLayout = (LinearLayout) container.getChildAt(i);

                            EditText qty = (EditText) innerLayout.findViewById(R.id.qty);

                            Spinner salesProduct = (Spinner) innerLayout.findViewById(R.id.salesProduct);

                            Spinner salesSKU = (Spinner) innerLayout.findViewById(R.id.salesSKU);

                            // A row without a chosen SKU, or a whitespace-only qty, stops the whole
                            // submit with salesArray holding only the earlier rows, and the dialog
                            // stays open.
                            if(salesSKU.getSelectedItem() == null){
                                Toast.makeText(appCompatActivity, ConstantValues.FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Trimming means a quantity of "  " counts as empty. With three rows
                            // where the second is blank, salesArray ends with row one only, the
                            // toast names the second row's SKU, and nothing is sent.
                            if(qty.getText().toString().trim().length()==0){
                                Toast.makeText(appCompatActivity, "Enter qty :"+salesSKU.getSelectedItem().toString(), Toast.LENGTH_SHORT).show();
                                return;

                            }else{

                                try {
                                    // The quantity goes in as the raw text typed, not parsed as a
                                    // number, while both IDs are looked up from the displayed
                                    // names.
                                    salesObject.put("qty", qty.getText().toString());
                                    salesObject.put("productID", Symatech.productCRUD.getProductID(salesProduct.getSelectedItem().toString()));
                                    salesObject.put("skuID", Symatech.skuCRUD.getSKUID(salesSKU.getSelectedItem().toString()));

                                    salesArray.put(salesObject);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }

                        }

                    }

                    // The task is created only after every row has passed the checks and
                    // salesArray is fully built.
                    if (Symatech.networkTools.checkConnectivity()){
                        submitOrderAsync orderSubmit = new submitOrderAsync(appCompatActivity);
                        orderSubmit.execute();
                    }else{
                        Toast.makeText(appCompatActivity, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                    }



                    // Runs in both branches, so with no connectivity the dialog still closes with
                    // its rows, and only salesArray keeps the built order.
                    dismiss();

                }

                break;

            default:
                break;
        }
    }
}
