/*
 * Renders product cards from tblItem records into whichever layout resource the caller passes, and
 * can size each card to a fraction of the screen width. Items flagged IsFake are drawn as grey
 * placeholder blocks with blank text, and getItemViewType keeps them in a separate view type from
 * real items. A real item gets an image, or a placeholder when its path is missing or shorter than
 * five characters. It also gets a price divided by ten and, when pprice exceeds minprice, a
 * struck-out old price with a percent badge. Tapping a real card opens ProductActivity, and slide
 * animations run only for the full and price-list layouts and are cleared when a view detaches.
 */
package RecyclerViews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.FarsiHelper;
import app.NumberTextWatcherForThousand;

import com.bumptech.glide.Glide;

import ir.velsania.app.ProductActivity;
import ir.velsania.app.R;

import java.util.List;

import json.tblItem;

public class PrdRecycler extends RecyclerView.Adapter<PrdRecycler.ItemViewHolder> {


    List<tblItem> data;
    Activity Act;
    /**
     * Layout resource inflated for every card. onBindViewHolder also compares it to choose the
     * animation and how the offer area is hidden.
     */
    private int TheViewID;
    /**
     * Number of cards that fit across the screen width; 0 keeps the inflated width.
     */
    private int ItemInPage;
    /**
     * Colours are read once in the constructor, so binds reuse them instead of looking up
     * resources each time.
     */
    private int BlueDark;
    private int Gray_Text_Darker;

    public PrdRecycler(List<tblItem> data, Activity act, int id, int ItemInPage) {
        this.data = data;
        Act = act;
        this.TheViewID = id;
        this.ItemInPage = ItemInPage;
        BlueDark = this.Act.getResources().getColor(R.color.BlueDark);
        Gray_Text_Darker = this.Act.getResources().getColor(R.color.Gray_Text_Darker);
    }

    /**
     * Starts ProductActivity with the product id and name in the PrdId and PrdName extras.
     */
    void OpenProduct(long PrdID, String PrdName) {
        Intent a = new Intent(Act, ProductActivity.class);
        a.putExtra("PrdId", PrdID);
        a.putExtra("PrdName", PrdName);
        Act.startActivity(a);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(TheViewID, viewGroup, false);
        // Card width is the screen width divided by ItemInPage: for example, 1080 px over 3 gives
        // 360 px per card. The inflated height is kept, and a 1 px margin goes on the left and
        // right.
        if (ItemInPage != 0) {
            DisplayMetrics displayMetrics = Act.getResources().getDisplayMetrics();
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(displayMetrics.widthPixels / ItemInPage, v.getLayoutParams().height);
            param.setMargins(1, 0, 1, 0);
            v.setLayoutParams(param);
        }
        return new ItemViewHolder(v);
    }


    /**
     * Position of the latest animated bind, shared by all holders. A higher position slides in
     * left to right and a lower one right to left.
     */
    int lastPosition = -1;
    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
        final tblItem adv = data.get(i);

        if(TheViewID==R.layout.recycler_item_full || TheViewID==R.layout.recycler_item_pricelist)
        {
            // This line will animate the each item one after another.
            Animation NewAnim = AnimationUtils.loadAnimation(Act, i > lastPosition ? R.anim.left_to_right : R.anim.right_to_left);
            itemViewHolder.itemView.startAnimation(NewAnim);
            lastPosition = i;
        }
        // Layouts without the image view skip this whole block, and then the card gets no click
        // listener.
        if (itemViewHolder.ImageOfAdvItem != null) {
            if (adv.IsFake) {
                itemViewHolder.ImageOfAdvItem.setImageResource(R.drawable.placeholder);
            } else {
                //check item img url and load it;
                if (adv.imgurl == null || adv.imgurl.length() < 5) adv.imgurl = "";
                if (adv.imgurl.equals("")) {
                    itemViewHolder.ImageOfAdvItem.setImageResource(R.drawable.placeholder);
                } else {
                    // A non-empty path is appended to a fixed base address before Glide loads it.
                    Glide.with(Act).load("https://catalog.example/" + adv.imgurl).into(itemViewHolder.ImageOfAdvItem);
                }

                // The listener captures this bind's item and replaces any earlier listener on the
                // reused view.
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenProduct(adv.ID, adv.Title);
                    }
                });
            }
        }

        // Skeleton look: text is cleared, fixed text sizes and pixel dimensions are applied, and
        // grey backgrounds stand in for the title, prices and badge.
        if (adv.IsFake) {
            itemViewHolder.OfferLinear.setVisibility(View.VISIBLE);
            itemViewHolder.OfferLinear.setVisibility(View.VISIBLE);
            itemViewHolder.OldPrice.setTextSize(11);
            itemViewHolder.PriceOfAdvItem.setTextSize(11);
            itemViewHolder.PricePercent.setTextSize(11);
            itemViewHolder.TitleOfAdvItem.setTextSize(11);
            itemViewHolder.TitleOfAdvItem.setText("");

            ViewGroup.LayoutParams params = itemViewHolder.TitleOfAdvItem.getLayoutParams();
            params.height = 50;
            itemViewHolder.TitleOfAdvItem.setLayoutParams(params);

            ViewGroup.LayoutParams OldPriceParams = itemViewHolder.OldPrice.getLayoutParams();
            OldPriceParams.height = 40;
            OldPriceParams.width = 100;
            itemViewHolder.OldPrice.setLayoutParams(OldPriceParams);

            ViewGroup.MarginLayoutParams PriceParams = (ViewGroup.MarginLayoutParams) itemViewHolder.PriceOfAdvItem.getLayoutParams();
            PriceParams.height = 60;
            PriceParams.width = 250;
            PriceParams.topMargin = 15;
            PriceParams.bottomMargin = 15;
            itemViewHolder.PriceOfAdvItem.setLayoutParams(PriceParams);

            itemViewHolder.OldPrice.setText("");
            itemViewHolder.PriceOfAdvItem.setText("");
            itemViewHolder.PricePercent.setText("");
            itemViewHolder.MoneyUnit.setText("");

            itemViewHolder.OldPrice.setBackgroundResource(android.R.color.darker_gray);
            itemViewHolder.PricePercent.setBackgroundResource(android.R.color.darker_gray);
            itemViewHolder.PriceOfAdvItem.setBackgroundResource(R.color.Gray_VeryVeryLight);
            itemViewHolder.TitleOfAdvItem.setBackgroundResource(R.color.Gray_VeryLight);
        } else {
            // Fake cards have their own view type (getItemViewType), so none of their skeleton
            // look reaches a real card; the title shows on no background.
            itemViewHolder.TitleOfAdvItem.setBackground(null);


            // Price is minprice divided by ten, grouped by splitDigits and converted by
            // toPersianNumber. For example, a minprice of 125000 is shown from 12500.
            itemViewHolder.PriceOfAdvItem.setText(FarsiHelper.toPersianNumber(NumberTextWatcherForThousand.splitDigits(adv.minprice / 10)));
            itemViewHolder.TitleOfAdvItem.setText(adv.Title);

            // A zero minprice shows the "no price" label in grey and hides the money unit, the
            // offer area and the old price.
            if (adv.minprice == 0) {
                itemViewHolder.PriceOfAdvItem.setText("بدون قیمت");
                itemViewHolder.PriceOfAdvItem.setTextColor(Gray_Text_Darker);

                itemViewHolder.OfferLinear.setVisibility(View.INVISIBLE);
                itemViewHolder.MoneyUnit.setVisibility(View.GONE);

                itemViewHolder.OldPrice.setVisibility(View.INVISIBLE);
            } else {
                itemViewHolder.MoneyUnit.setVisibility(View.VISIBLE);
                itemViewHolder.PriceOfAdvItem.setTextColor(BlueDark);
                itemViewHolder.PriceOfAdvItem.setText(FarsiHelper.toPersianNumber(NumberTextWatcherForThousand.splitDigits(adv.minprice / 10)));

                // Discount case, for example pprice 20000 and minprice 15000: the old price is
                // shown struck through from 2000, and the badge shows 25 after the percent sign.
                if (adv.pprice > adv.minprice && adv.minprice > 0) {
                    itemViewHolder.OfferLinear.setVisibility(View.VISIBLE);

                    itemViewHolder.OldPrice.setVisibility(View.VISIBLE);
                    itemViewHolder.PricePercent.setVisibility(View.VISIBLE);

                    itemViewHolder.OldPrice.setText(FarsiHelper.toPersianNumber(NumberTextWatcherForThousand.splitDigits(adv.pprice / 10)));
                    itemViewHolder.OldPrice.setPaintFlags(itemViewHolder.OldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    // Casting to float before dividing keeps the ratio from truncating. A discount
                    // under 1%, such as 999 against 1000 giving 0.1, is raised to 1, so the badge
                    // never reads 0.
                    float PercDiff = (((float) (adv.pprice - adv.minprice) / adv.pprice) * 100);
                    if (PercDiff < 1) PercDiff = 1;
                    itemViewHolder.PricePercent.setText("\u066A" + FarsiHelper.toPersianNumber("" + Math.round(PercDiff)));
                } else {

                    // Without a discount, the price-list layout removes the offer area completely,
                    // while other layouts keep its space as INVISIBLE.
                    if(TheViewID==R.layout.recycler_item_pricelist) {
                        itemViewHolder.OfferLinear.setVisibility(View.GONE);
                    } else {
                        itemViewHolder.OfferLinear.setVisibility(View.INVISIBLE);
                    }
                    itemViewHolder.OldPrice.setVisibility(View.INVISIBLE);
                    itemViewHolder.PricePercent.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Skeleton and real cards are kept apart, so a recycled view never carries the other kind's
     * sizes, colours or click listener.
     */
    @Override
    public int getItemViewType(int i) {
        return data.get(i).IsFake ? 1 : 0;
    }

    @Override
    public void onViewDetachedFromWindow(ItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any slide animation still running on a view that leaves the window, so it is not
        // carried into the view's next use.
        holder.itemView.clearAnimation();
    }

    /**
     * Looks up the same view ids for every layout, and any id missing from the inflated layout
     * leaves its field null. onBindViewHolder null-checks only ImageOfAdvItem, so every layout
     * passed in must contain the other views.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView PriceOfAdvItem;
        final TextView TitleOfAdvItem;
        final ImageView ImageOfAdvItem;

        final TextView PricePercent;
        final TextView OldPrice;
        final RelativeLayout OfferLinear;
        final TextView MoneyUnit;

        ItemViewHolder(View itemView) {
            super(itemView);
            PriceOfAdvItem = (TextView) itemView.findViewById(R.id.MainIndexNewRecycler_Price);
            TitleOfAdvItem = (TextView) itemView.findViewById(R.id.MainIndexNewRecycler_Title);
            ImageOfAdvItem = (ImageView) itemView.findViewById(R.id.MainIndexNewRecycler_Image);
            PricePercent = (TextView) itemView.findViewById(R.id.MainIndexNewRecycler_PricePercent);
            OldPrice = (TextView) itemView.findViewById(R.id.MainIndexNewRecycler_OldPrice);
            OfferLinear = (RelativeLayout) itemView.findViewById(R.id.MainIndexNewRecycler_LinearOffer);
            MoneyUnit = (TextView) itemView.findViewById(R.id.MainIndexNewRecycler_MoneyUnit);
        }
    }
}
