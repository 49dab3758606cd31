/*
 * Lists the shop offers for one product, filling the row layout given to the constructor from
 * tblshopproduct records. onBindViewHolder either draws a gray placeholder row or copies the
 * offer's ids, titles and phone into the holder and sets the price, discount, rating, guarantee
 * and lock state on the views. The holder's click handlers read those copied fields: buy opens an
 * external link and logs analytics, the shop title opens shop details, chat opens a chat screen,
 * and the report area sends a report. TheItemId, progressDialog and reportDialog live on the
 * adapter and are shared by every holder.
 */
package RecyclerViews;

import Dialogs.CommentDialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.DownloadData;
import app.FarsiHelper;
import app.NumberTextWatcherForThousand;
import app.StaticClasses;

import ir.velsania.app.R;
import ir.velsania.app.ShopDetailActivity;
import ir.velsania.app.ui.chat.ChatUserActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.tblshopproduct;

public class ShopItemsRecycler extends RecyclerView.Adapter<ShopItemsRecycler.DataObjectHolder> {

    /**
     * Held by reference, not copied, so after the caller changes this list it must call the usual
     * notify methods before RecyclerView sees the change.
     */
    private List<tblshopproduct> mDataSet;
    final String TAG = "ShopItems";
    Activity Act;
    CommentDialog reportDialog;
    ProgressDialog progressDialog;
    /**
     * Layout resource inflated for every row, placeholders included, so it needs every view id the
     * holder looks up; the constructor sets listeners on several of them.
     */
    int TheViewID;
    /**
     * Product id shared by all rows; it is sent as ItemId in the buy event and as ShopItemId in
     * the chat intent.
     */
    long TheItemId;

    public ShopItemsRecycler(List<tblshopproduct> mDataSet, Activity Act, int TheViewID, long ItemId) {
        this.mDataSet = mDataSet;
        this.Act = Act;
        this.TheViewID = TheViewID;
        this.TheItemId = ItemId;
        // One progress dialog per adapter, reused by every report; touching outside it does not
        // dismiss it, and only the report callbacks hide it.
        this.progressDialog = new ProgressDialog(this.Act);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMessage("در حال ارسال...");
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {

        // The view type is ignored here. Placeholder and real rows inflate the same layout and
        // differ only in how onBindViewHolder fills them.
        View view = LayoutInflater.from(parent.getContext()).inflate(TheViewID, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        tblshopproduct rc = mDataSet.get(position);


        // Placeholder rows get gray backgrounds and blank or space-only text, then return early.
        // Nothing below runs for them. They have their own view type (getItemViewType), so a
        // holder never passes between a placeholder and a real offer.
        if (rc.IsFake) {
            holder.Rc_ShopItem_TxtShopTitle.setBackgroundResource(R.color.Gray_VeryLight);
            holder.Rc_ShopItem_TxtShopTitle.setText("");
            holder.Rc_ShopItem_TxtPrice.setBackgroundResource(R.color.Gray_VeryVeryLight);
            holder.Rc_ShopItem_TxtPriceUnit.setBackgroundResource(R.color.Gray_VeryVeryLight);
            holder.Rc_ShopItem_TxtItemTitle.setBackgroundResource(R.color.Gray_VeryVeryLight);
            holder.Rc_ShopItem_GoToShop.setBackgroundResource(R.color.Gray_VeryLight);
            holder.Rc_ShopItem_TxtGuaranty.setBackgroundResource(R.color.Gray_VeryLight);
            holder.Rc_ShopItem_TxtItemTitle.setText("                                      ");
            holder.Rc_ShopItem_TxtGuaranty.setText("             ");
            holder.Rc_ShopItem_TxtGoToShop.setText("");
            holder.Rc_ShopItem_CardOffPercent.setBackgroundColor(Color.GRAY);
            holder.Rc_ShopItem_TxtOldPrice.setText("            ");
            holder.Rc_ShopItem_TxtOldPrice.setBackgroundResource(R.color.Gray_VeryVeryLight);
            holder.Rc_ShopItem_TxtPrice.setText("                    ");
            holder.Rc_ShopItem_TxtPriceUnit.setText("      ");
            holder.Rc_ShopItem_TxtDiscountPercent.setText("      ");
            holder.Rc_ShopItem_TxtRate.setText("    ");
            holder.Rc_ShopItem_TxtRate.setBackgroundColor(Color.GRAY);

            return;


        }

        // Copied into the holder because its listeners are created once per holder and must act on
        // whichever offer was bound most recently.
        holder.ExItemID = rc.Id;
        holder.ExBuyUrl = rc.Buyurl;
        holder.ItemTitle = rc.Itemtitle;
        holder.ShopId = rc.Shopid;
        holder.ShopTitle = rc.Shoptitle;
        holder.ShopTell = rc.tell;
        // Only shops that take chats show the chat button.
        holder.Rc_ShopItem_Chat.setVisibility(rc.AllowChat ? View.VISIBLE : View.GONE);

        // Reset on every bind because the lock and invalid-price branches below dim the row to
        // 0.6; without the reset, a reused holder could stay faded.
        holder.Rc_ShopItem_LayoutMain.setAlpha(1);

        // The rating goes through StaticClasses.Round with 1. A result of exactly 0 hides the
        // rating; any other value is shown in Persian digits out of 5.
        double rate = StaticClasses.Round(rc.shoprate, 1);

        if (rate == 0) {
            holder.Rc_ShopItem_TxtRate.setVisibility(View.GONE);
        } else {
            holder.Rc_ShopItem_TxtRate.setVisibility(View.VISIBLE);
            holder.Rc_ShopItem_TxtRate.setText(Html.fromHtml("امتیاز: <b>(" + FarsiHelper.toPersianNumber("" + rate) + ")</b> از ۵"));
        }

        // The shop name is followed by a space and "(location)", with the location drawn at 15
        // density-independent pixels through AbsoluteSizeSpan.
        SpannableString ShopTitleSpannable = new SpannableString(rc.Shoptitle);
        String SpanCity = "(" + rc.Shoplocation + ")";

        SpannableString LocationTitleSpan = new SpannableString(SpanCity);
        LocationTitleSpan.setSpan(new AbsoluteSizeSpan(15, true), 0, SpanCity.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        CharSequence result = TextUtils.concat(ShopTitleSpannable, " ", LocationTitleSpan);
        holder.Rc_ShopItem_TxtShopTitle.setText(result);

        // A zero or negative price blanks the price and hides its unit. Otherwise the price is
        // divided by 10 and formatted, so 1,250,000 is shown as 125,000 in Persian digits.
        if (rc.Price <= 0) {
            holder.Rc_ShopItem_TxtPrice.setText("");
            holder.Rc_ShopItem_TxtPriceUnit.setVisibility(View.GONE);
        } else {
            holder.Rc_ShopItem_TxtPrice.setText(FarsiHelper.toPersianNumber(NumberTextWatcherForThousand.splitDigits(rc.Price / 10)));
            holder.Rc_ShopItem_TxtPriceUnit.setVisibility(View.VISIBLE);
        }

        if (rc.Itemtitle != null) {
            holder.Rc_ShopItem_TxtItemTitle.setText(rc.Itemtitle);
        } else {
            holder.Rc_ShopItem_TxtItemTitle.setText("");
        }

        // Made visible first because a reused holder may have been hidden by the last branch of
        // this method. The text set here is replaced when the offer is locked or its price is
        // flagged.
        holder.Rc_ShopItem_TxtGuaranty.setVisibility(View.VISIBLE);
        holder.Rc_ShopItem_TxtGuaranty.setText(rc.Garanty);
        // notshopsite only changes the button label and color; the buy click handler opens the
        // same link in both cases.
        if (rc.notshopsite) {
            holder.Rc_ShopItem_TxtGoToShop.setText("مشاهده جزئیات");
            holder.Rc_ShopItem_GoToShop.setBackgroundResource(R.drawable.button_orange);
        } else {
            holder.Rc_ShopItem_TxtGoToShop.setText("خرید اینترنتی");
            holder.Rc_ShopItem_GoToShop.setBackgroundResource(R.drawable.button_green);
        }

        holder.Rc_ShopItem_LinearReport.setTag(position);


        // The green background needs the special flag and an unlocked offer. Any other row is
        // explicitly set to white so a reused holder loses the green.
        if (rc.Isspecial && !rc.Islock) {
            holder.Rc_ShopItem_MainParent.setBackgroundColor(Act.getResources().getColor(R.color.GreenOfShops));
        } else {
            holder.Rc_ShopItem_MainParent.setBackgroundColor(Act.getResources().getColor(R.color.White));
        }

        // The old price and discount badge appear only when pprice is above a positive current
        // price. Example: pprice 1,200,000 and Price 1,000,000 give 200,000 / 1,200,000 × 100 =
        // 16.67, shown as ٪17.
        if (rc.pprice != 0 && rc.pprice > rc.Price && rc.Price > 0) {
            holder.Rc_ShopItem_TxtOldPrice.setVisibility(View.VISIBLE);
            holder.Rc_ShopItem_CardOffPercent.setVisibility(View.VISIBLE);

            holder.Rc_ShopItem_TxtOldPrice.setText(FarsiHelper.toPersianNumber(NumberTextWatcherForThousand.splitDigits(rc.pprice / 10)));

            double FirstPercent = (rc.pprice - rc.Price);
            FirstPercent = FirstPercent / rc.pprice;
            double SecondPercent = 100 * FirstPercent;
            double FinalPercent = SecondPercent;

            // Small discounts are raised to 1. For example, 1,000,000 down to 995,000 is 0.5%,
            // which is shown as ٪1 instead of rounding to 0.
            if (SecondPercent < 1)
                FinalPercent = 1;

            holder.Rc_ShopItem_TxtDiscountPercent.setText("٪" + FarsiHelper.toPersianNumber("" + Math.round(FinalPercent)));

        } else {
            holder.Rc_ShopItem_TxtOldPrice.setVisibility(View.GONE);
            holder.Rc_ShopItem_CardOffPercent.setVisibility(View.GONE);
        }
        // Applied on every bind; because the flag is ORed in, repeating it leaves the
        // strike-through unchanged.
        holder.Rc_ShopItem_TxtOldPrice.setPaintFlags(holder.Rc_ShopItem_TxtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // A lock takes precedence over an invalid price. Both dim the row and replace the
        // guarantee text with a warning. Otherwise the text turns blue and is hidden when the
        // guarantee is null or empty.
        if (rc.Islock) {
            holder.Rc_ShopItem_TxtGuaranty.setVisibility(View.VISIBLE);
            holder.Rc_ShopItem_LayoutMain.setAlpha(0.6f);
            holder.Rc_ShopItem_TxtGuaranty.setTextColor(Color.parseColor("#ed5a3a"));
            holder.Rc_ShopItem_TxtGuaranty.setText("ناموجود");
        } else if (rc.notvalidprice) {
            holder.Rc_ShopItem_TxtGuaranty.setVisibility(View.VISIBLE);
            holder.Rc_ShopItem_LayoutMain.setAlpha(0.6f);
            holder.Rc_ShopItem_TxtGuaranty.setTextColor(Color.RED);
            holder.Rc_ShopItem_TxtGuaranty.setText("قیمت این کالا ممکن است نامعتبر باشد");
        } else {
            holder.Rc_ShopItem_TxtGuaranty.setTextColor(Color.BLUE);
            if (rc.Garanty == null || rc.Garanty.equals("")) {
                holder.Rc_ShopItem_TxtGuaranty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the row views once and keeps the bound offer's fields so the click handlers need no
     * adapter position.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView Rc_ShopItem_TxtRate;
        TextView Rc_ShopItem_TxtItemTitle;
        TextView Rc_ShopItem_TxtShopTitle;
        TextView Rc_ShopItem_TxtGuaranty;
        TextView Rc_ShopItem_TxtPrice;
        TextView Rc_ShopItem_TxtPriceUnit;
        LinearLayout Rc_ShopItem_MainParent;
        LinearLayout Rc_ShopItem_LinearReport;
        TextView Rc_ShopItem_TxtGoToShop;
        LinearLayout Rc_ShopItem_GoToShop;
        LinearLayout Rc_ShopItem_LayoutMain;
        TextView Rc_ShopItem_TxtOldPrice;
        LinearLayout Rc_ShopItem_CardOffPercent;
        TextView Rc_ShopItem_TxtDiscountPercent;
        View Rc_ShopItem_Chat;

        /**
         * These defaults remain only until the first bind of a real row; placeholder binds return
         * before setting them.
         */
        long ExItemID = 0;
        long ShopId = 0;
        String ExBuyUrl = "";
        String ItemTitle = "";
        String ShopTell = "";
        String ShopTitle = "";

        DataObjectHolder(View itemView) {
            super(itemView);

            Rc_ShopItem_TxtRate = (TextView) itemView.findViewById(R.id.Rc_ShopItem_TxtRate);
            Rc_ShopItem_TxtItemTitle = (TextView) itemView.findViewById(R.id.Rc_ShopItem_TxtItemTitle);
            Rc_ShopItem_TxtShopTitle = (TextView) itemView.findViewById(R.id.Rc_ShopItem_TxtShopTitle);
            Rc_ShopItem_TxtGuaranty = (TextView) itemView.findViewById(R.id.Rc_ShopItem_TxtGuaranty);
            Rc_ShopItem_TxtPrice = (TextView) itemView.findViewById(R.id.Rc_ShopItem_TxtPrice);
            Rc_ShopItem_TxtPriceUnit = (TextView) itemView.findViewById(R.id.Rc_ShopItem_TxtPriceUnit);
            Rc_ShopItem_MainParent = (LinearLayout) itemView.findViewById(R.id.Rc_ShopItem_MainParent);
            Rc_ShopItem_LinearReport = (LinearLayout) itemView.findViewById(R.id.Rc_ShopItem_LinearReport);
            Rc_ShopItem_TxtGoToShop = (TextView) itemView.findViewById(R.id.Rc_ShopItem_TxtGoToShop);
            Rc_ShopItem_GoToShop = (LinearLayout) itemView.findViewById(R.id.Rc_ShopItem_GoToShop);
            Rc_ShopItem_LayoutMain = (LinearLayout) itemView.findViewById(R.id.Rc_ShopItem_LayoutMain);
            Rc_ShopItem_TxtOldPrice = (TextView) itemView.findViewById(R.id.Rc_ShopItem_TxtOldPrice);
            Rc_ShopItem_CardOffPercent = (LinearLayout) itemView.findViewById(R.id.Rc_ShopItem_CardOffPercent);
            Rc_ShopItem_TxtDiscountPercent = (TextView) itemView.findViewById(R.id.Rc_ShopItem_TxtDiscountPercent);

            // The buy area uses the holder's own onClick; the title, report and chat views each
            // get a separate listener.
            Rc_ShopItem_GoToShop.setOnClickListener(this);
            Rc_ShopItem_TxtShopTitle.setOnClickListener(ShopClicked);
            Rc_ShopItem_LinearReport.setOnClickListener(ReportClicked);
            Rc_ShopItem_Chat = itemView.findViewById(R.id.Rc_ShopItem_Chat);
            Rc_ShopItem_Chat.setOnClickListener(ChatClicked);
        }

        @Override
        public void onClick(View v) {
            // The link is a fixed 17-character prefix with "https" replaced by "http", followed by
            // the offer's ExBuyUrl.
            String ExitLink = "https://m.example/".substring(0, 17).replace("https", "http") + ExBuyUrl;

            DownloadData.SubmitGoogleAnalyticEvent("buy", ExitLink);
            DownloadData.SubmitGoogleAnalyticView("buyfromsite");

            // Event attributes for the Metrix call. Numeric ids are turned into strings by
            // concatenating them with an empty string.
            Map<String, String> Events = new HashMap<String, String>();
            Events.put("ItemId", "" + TheItemId);
            Events.put("ExItemId", "" + ExItemID);
            Events.put("ItemTitle", ItemTitle);
            Events.put("ShopId", "" + ShopId);
            Events.put("ShopTitle", ShopTitle);
            Events.put("LinkOpened", ExitLink);

            DownloadData.SubmitMetrixEvent("sgwqj", "", 0, Events);

            // Opened with the application context rather than the activity.
            StaticClasses.OpenUrl(Act.getApplicationContext(), ExitLink);
        }

        /**
         * Passes the shop and both product ids and the title to ChatUserActivity. The button is
         * hidden unless the offer allows chat.
         */
        View.OnClickListener ChatClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Act, ChatUserActivity.class);
                intent.putExtra("ShopId", ShopId);
                intent.putExtra("ShopTitle", ShopTitle);
                intent.putExtra("ShopItemId", TheItemId);
                intent.putExtra("ItemTitle", ItemTitle);

                Act.startActivity(intent);
            }
        };


        View.OnClickListener ReportClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a new CommentDialog on each tap and stores it in the adapter-wide
                // reportDialog field, so the success callback dismisses the dialog opened most
                // recently.
                reportDialog = new CommentDialog(Act, 0, new CommentDialog.NewComment_Interface() {
                    @Override
                    public void NewCommentSend(long ItemId, String Text) {
                        //NetWork Update
                        DownloadData download = new DownloadData(Act, new DownloadData.DownloadInterface() {
                            @Override
                            public void OnDownloadTextSuccess(String JsonText) {
                                if (reportDialog != null)
                                    reportDialog.dismiss();
                                progressDialog.hide();
                                Toast.makeText(Act, "با تشکر، گزارش شما با موفقیت ثبت شد.", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void OnDownloadError(String Error) {
                                progressDialog.hide();
                                Toast.makeText(Act, "خطایی در ثبت گزارش رخ داده است.", Toast.LENGTH_SHORT).show();
                            }
                        });

                        // Sends the report for this row's ExItemID. Success dismisses the dialog
                        // and shows a thank-you toast; an error leaves the dialog open and shows
                        // an error toast.
                        download.NewShopReport(ExItemID, Text);
                    }
                }, "گزارش مشکل / تخلف:");
                reportDialog.show();
            }
        };

        View.OnClickListener ShopClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shop's details page using the id and title copied at bind.
                Intent intent = new Intent(Act, ShopDetailActivity.class);
                intent.putExtra("ShopId", ShopId);
                intent.putExtra("ShopTitle", ShopTitle);
                Act.startActivity(intent);
            }
        };

    }

    @Override
    public int getItemCount() {
        // The count includes placeholder rows.
        return mDataSet.size();
    }

    /**
     * Placeholder and real rows are kept apart, so a recycled view never carries the other kind's
     * gray blocks or offer.
     */
    @Override
    public int getItemViewType(int position) {
        return mDataSet.get(position).IsFake ? 1 : 0;
    }
}
