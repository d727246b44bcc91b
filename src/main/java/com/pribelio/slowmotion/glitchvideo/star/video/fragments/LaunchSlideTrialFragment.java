/*
 * Builds a flat list of category headers and product rows from GateKeepClass's catalogue. Each row
 * shows either the owned state or the price. onCreateView and refresh both rebuild the list from
 * scratch. refresh also notifies an activity that implements IOnRestorePurchaseComplete. Taps
 * reach onClick through each unowned row's tag and start a purchase with the store helper.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.modelstore.StoreCategory;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.purchase.popup.ProductNameLocalizer;

import java.util.ArrayList;

/**
 * The store screen's product list: every category of the store catalogue with its products,
 * each showing its price or that it is owned. A tap on a product not owned buys it. Each refresh
 * reports to a host that waits for a restore to complete.
 */
public class LaunchSlideTrialFragment extends Fragment implements View.OnClickListener {
    /**
     * This label is passed along with every purchase started here.
     */
    private static final String SOURCE = "Store";

    private LinearLayout categoryList;

    /**
     * Told each time the list was refreshed from the store, e.g. after a restore.
     */
    public interface IOnRestorePurchaseComplete {
        void onRestore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_launch_slide_trial, container, false);
        categoryList = (LinearLayout) root.findViewById(R.id.store_category_list);
        buildList(inflater);
        return root;
    }

    /**
     * Rebuilds the list from the store's current state and tells the host.
     */
    public void refresh() {
        // Before the view exists or once detached there is nothing to rebuild, so the host is not
        // notified either.
        if (categoryList == null || getContext() == null) {
            return;
        }
        buildList(LayoutInflater.from(getContext()));
        // The host is told only after the list has been rebuilt, and only if it implements the
        // interface.
        if (getActivity() instanceof IOnRestorePurchaseComplete) {
            ((IOnRestorePurchaseComplete) getActivity()).onRestore();
        }
    }

    /**
     * The rebuild clears the old views first, so repeated refreshes never duplicate rows.
     */
    private void buildList(LayoutInflater inflater) {
        categoryList.removeAllViews();
        GateKeepClass store = GateKeepClass.getInstance(getContext());
        ArrayList<StoreCategory> categories = store.getCategory();
        for (StoreCategory category : categories) {
            // Categories with a null or empty product list get no header.
            if (category.getChildList() == null || category.getChildList().isEmpty()) {
                continue;
            }
            TextView header = (TextView) inflater.inflate(R.layout.store_category_header, categoryList, false);
            header.setText(category.getCategoryName());
            categoryList.addView(header);
            for (StoreProduct product : category.getChildList()) {
                categoryList.addView(buildRow(inflater, product));
            }
        }
    }

    private View buildRow(LayoutInflater inflater, StoreProduct product) {
        View row = inflater.inflate(R.layout.store_category_sub_item, categoryList, false);
        TextView title = (TextView) row.findViewById(R.id.product_title);
        TextView price = (TextView) row.findViewById(R.id.product_price);
        CardView item = (CardView) row.findViewById(R.id.subitem_cardview);
        title.setText(ProductNameLocalizer.localize(getContext(), product.getProductName()));

        // Owned rows show "subscribed" for subscriptions and "owned" otherwise. They are disabled
        // and have no listener, so taps on them do nothing.
        boolean owned = isOwned(product);
        if (owned) {
            price.setText(getResources().getString(StoreProduct.KIND_SUBSCRIPTION.equals(product.getKind())
                    ? R.string.subscribed_text : R.string.store_owned));
            row.findViewById(R.id.tick_image).setVisibility(View.VISIBLE);
            row.findViewById(R.id.store_sub_item_root).setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
            item.setEnabled(false);
            item.setClickable(false);
        } else {
            String text = product.getPrice();
            // A missing or empty price falls back to the no-connection text.
            price.setText(text == null || text.isEmpty() ? getResources().getString(R.string.purchase_no_net) : text);
            // The product travels in the tag, which is how onClick finds which row was tapped.
            item.setTag(product);
            item.setOnClickListener(this);
        }
        return row;
    }

    private boolean isOwned(StoreProduct product) {
        return GateKeepClass.getInstance(getContext()).isProductOwned(product);
    }

    @Override
    public void onClick(View view) {
        StoreProduct product = (StoreProduct) view.getTag();
        // Ownership is checked again at tap time, since it may have changed after the list was
        // built.
        if (product != null && !isOwned(product)) {
            GateKeepClass store = GateKeepClass.getInstance(getActivity());
            // The store helper is set up with the activity before each purchase.
            store.setUpStoreHelper(getActivity());
            store.purchaseProduct(product, SOURCE);
        }
    }
}
