/*
 * Adapter for a list of shop comments whose row layout the caller chooses by passing a layout id,
 * so each layout used must contain every view id the holder looks up. Each bind copies the
 * comment's id and sender name onto the holder, and the holder's reply icon then reports them to
 * the ShopCommentInterface callback. Entries flagged IsFake are drawn as grey placeholder blocks
 * and get a view type of their own. The card quoting a replied-to comment appears only outside the
 * horizontal layout.
 */
package RecyclerViews;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.velsania.app.R;

import java.util.List;

import json.ShopCommentJson;

public class ShopCommentRecycler extends RecyclerView.Adapter<ShopCommentRecycler.DataObjectHolder> {

    final String TAG = "Comments";
    private List<ShopCommentJson> mDataSet;
    Activity Act;
    /**
     * The layout resource inflated for every row, whatever the view type; it is also compared
     * against the horizontal layout to decide whether reply quotes can show.
     */
    int TheViewId;
    ShopCommentInterface inter;

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        RatingBar Rc_ShopCm_Rating;
        CardView Rc_ShopCm_CardMain;
        CardView Rc_ShopCm_CardHasReply;
        public TextView Rc_ShopCm_ReplyToText, Rc_ShopCm_ReplyToName,
                Rc_ShopCm_TvSemat,
                Rc_ShopCm_TvUserName, Rc_ShopCm_TvTime,
                Rc_ShopCm_TvComment, Rc_ShopCm_TvIcon;
        public ImageView Rc_ShopCm_ImgReply;
        /**
         * Set on each bind so that the shared click listener reports the comment shown now, not
         * the first one this view held.
         */
        public long MsgId;
        public String MsgSenderName;

        DataObjectHolder(View itemView) {
            super(itemView);
            Rc_ShopCm_Rating = itemView.findViewById(R.id.Rc_ShopCm_Rating);
            Rc_ShopCm_CardMain = itemView.findViewById(R.id.Rc_ShopCm_CardMain);
            Rc_ShopCm_CardHasReply = itemView.findViewById(R.id.Rc_ShopCm_CardHasReply);
            Rc_ShopCm_ReplyToText = itemView.findViewById(R.id.Rc_ShopCm_ReplyToText);
            Rc_ShopCm_ReplyToName = itemView.findViewById(R.id.Rc_ShopCm_ReplyToName);
            Rc_ShopCm_TvSemat = itemView.findViewById(R.id.Rc_ShopCm_TvSemat);
            Rc_ShopCm_TvUserName = itemView.findViewById(R.id.Rc_ShopCm_TvUserName);
            Rc_ShopCm_TvTime = itemView.findViewById(R.id.Rc_ShopCm_TvTime);
            Rc_ShopCm_TvComment = itemView.findViewById(R.id.Rc_ShopCm_TvComment);
            Rc_ShopCm_TvIcon = itemView.findViewById(R.id.Rc_ShopCm_TvIcon);
            Rc_ShopCm_ImgReply = itemView.findViewById(R.id.Rc_ShopCm_ImgReply);
            Rc_ShopCm_ImgReply.setOnClickListener(ReplyClicked);
        }

        View.OnClickListener ReplyClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inter.ReplyTo(MsgId, MsgSenderName);
            }
        };
    }

    public ShopCommentRecycler(List<ShopCommentJson> myDataSet, int viewId, Activity act, ShopCommentInterface _inter) {
        mDataSet = myDataSet;
        Act = act;
        TheViewId = viewId;
        inter = _inter;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View V = LayoutInflater.from(parent.getContext())
                .inflate(TheViewId, parent, false);

        return new DataObjectHolder(V);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        ShopCommentJson theItem = mDataSet.get(position);
        holder.MsgId = theItem.commentid;
        holder.MsgSenderName = theItem.name;
        holder.Rc_ShopCm_TvSemat.setText(theItem.semat);
        // Both break-tag spellings are unified first and then turned into newlines, because the
        // rest of the text is shown without HTML parsing.
        holder.Rc_ShopCm_TvComment.setText(theItem.text.replace("<br />", "<br/>").replace("<br/>", "\n"));
        holder.Rc_ShopCm_TvTime.setText(theItem.senddate);
        holder.Rc_ShopCm_TvUserName.setText(theItem.name);
        // The avatar letter is the first character of the name in upper case. A null, empty or
        // whitespace-only name falls back to a fixed letter instead of failing in substring.
        if (theItem.name == null || theItem.name.trim().length() < 1) {
            holder.Rc_ShopCm_TvIcon.setText("E");
        } else {
            holder.Rc_ShopCm_TvIcon.setText(theItem.name.substring(0, 1).toUpperCase());
        }
        holder.Rc_ShopCm_Rating.setRating(theItem.ratestar);
        // A comment that answers another one gets a tinted card and a quote of the replied-to name
        // and text, except in the horizontal layout, where the reply card stays hidden. The else
        // branch resets both the tint and the card, so a recycled view never keeps an old quote.
        if (theItem.repf_has && TheViewId != R.layout.recycler_shop_comment_horizontal) {
            holder.Rc_ShopCm_CardMain.setCardBackgroundColor(Act.getResources().getColor(R.color.BlueWhite));
            holder.Rc_ShopCm_CardHasReply.setVisibility(View.VISIBLE);
            // The replied-to name is wrapped in bold HTML after a fixed prefix label.
            holder.Rc_ShopCm_ReplyToName.setText(Html.fromHtml("در پاسخ به: <b>" + theItem.repf_name + "</b>"));
            holder.Rc_ShopCm_ReplyToText.setText(theItem.repf_text);
        } else {
            holder.Rc_ShopCm_CardMain.setCardBackgroundColor(Act.getResources().getColor(R.color.Gray_White));
            holder.Rc_ShopCm_CardHasReply.setVisibility(View.GONE);
        }
        // A placeholder loses its avatar letter, and each text field gets a grey background; the
        // text set above stays in place under those backgrounds.
        if (theItem.IsFake) {
            holder.Rc_ShopCm_TvIcon.setText("");
            holder.Rc_ShopCm_TvUserName.setBackgroundColor(Color.GRAY);
            holder.Rc_ShopCm_TvTime.setBackgroundColor(Color.GRAY);
            holder.Rc_ShopCm_TvComment.setBackgroundColor(Color.DKGRAY);
            holder.Rc_ShopCm_TvSemat.setBackgroundColor(Color.GRAY);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Placeholder and real comments are kept apart, so a recycled view never carries the grey
     * blocks onto a real comment.
     */
    @Override
    public int getItemViewType(int position) {
        return mDataSet.get(position).IsFake ? 1 : 0;
    }

    /**
     * Receives the id and sender name of the comment whose reply icon was tapped.
     */
    public interface ShopCommentInterface {
        void ReplyTo(long MsgId, String MsgUserName);
    }

}
