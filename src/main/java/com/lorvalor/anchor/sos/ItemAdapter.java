/*
 * Backs a list of product SKU rows and narrows it by a case-insensitive substring search on
 * product name. filter rebuilds searchList from the full categoryList and swaps it into the
 * adapter, which getView then renders into the sos_list_items layout.
 */
package com.lorvalor.anchor.sos;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorvalor.anchor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Array adapter over ItemList rows. categoryList keeps every row given; the base class holds a
 * copy of it, the rows shown, which filter replaces and getView reads.
 */
public class ItemAdapter extends ArrayAdapter<ItemList> {

    private Context mContext;
    private List<ItemList> categoryList = new ArrayList<>();
    private List<ItemList> searchList = new ArrayList<>();

    public ItemAdapter(@NonNull Context context, ArrayList<ItemList> list) {
        // The resource id 0 is never used because getView inflates its own layout; passing a copy
        // matters because filter calls clear(), which would otherwise empty the full list too.
        super(context, 0, new ArrayList<>(list));
        mContext = context;
        // The caller's list itself is kept, not copied, so later changes the caller makes to it
        // show up in the next filter.
        categoryList = list;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {


        // A recycled row view is reused as is; only a null convertView is inflated fresh, with
        // parent given so its layout params apply without attaching it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sos_list_items, parent, false);
        }


        ItemList currentCategory = getItem(position);

        TextView productID = (TextView) convertView.findViewById(R.id.productID);
        TextView productName = (TextView) convertView.findViewById(R.id.productName);
        TextView skuID = (TextView) convertView.findViewById(R.id.skuID);
        TextView skuName = (TextView) convertView.findViewById(R.id.skuName);
        TextView shareID = (TextView) convertView.findViewById(R.id.shareID);

        productID.setText(currentCategory.getProductID());
        productName.setText(currentCategory.getProductName());
        skuID.setText(currentCategory.getSkuID());
        skuName.setText(currentCategory.getSkuName());
        shareID.setText(currentCategory.getShareID());


        return convertView;
    }

    // filter by product name
    public void filter(String charText) {
        // Both the query and each name are lower-cased with the default locale, so "COLA" matches
        // a product named "Coca-Cola 1L"; an empty query restores every row.
        charText = charText.toLowerCase(Locale.getDefault());
        searchList.clear();
        if (charText.length() == 0) {
            searchList.addAll(categoryList);
        }
        else
        {
            for (ItemList wp : categoryList)
            {
                if (wp.getProductName().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    searchList.add(wp);
                }
            }
        }
        clear();
        addAll(searchList);
        notifyDataSetChanged();
    }

}
