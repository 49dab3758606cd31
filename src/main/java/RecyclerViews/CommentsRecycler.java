/*
 * Binds a list of tblcomment records to comment rows and reports taps back through
 * Comment_ReplyClickListener. onBindViewHolder copies each comment's id and sender name into its
 * holder, so the holder's click handler can pass them to the listener without looking anything up
 * in the list again. The comment text, a relative time, an initial-letter icon and an optional
 * in-reply-to line are all set again on every bind, because a holder is reused for other
 * positions.
 */
package RecyclerViews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.StaticClasses;

import ir.velsania.app.R;

import java.util.Date;
import java.util.List;

import json.tblcomment;

public class CommentsRecycler extends RecyclerView.Adapter<CommentsRecycler.DataObjectHolder> {
    final String TAG = "Comments";
    private List<tblcomment> mDataSet;

    Activity Act;
    /**
     * Receives reply taps. It may be null, and then taps do nothing.
     */
    Comment_ReplyClickListener Inter;

    public CommentsRecycler(List<tblcomment> myDataset, Activity act, Comment_ReplyClickListener inter) {
        mDataSet = myDataset;
        Inter = inter;
        Act = act;
    }


    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView Rc_Cm_TvUserName;
        public TextView Rc_Cm_TvTime;
        public TextView Rc_Cm_TvComment;
        public TextView Rc_Cm_TvIcon;
        public TextView Rc_Cm_TvInReplyToName;
        LinearLayout Rc_Cm_LinearAnswerTime;
        /**
         * Overwritten on every bind, so a tap reports the comment most recently bound to this
         * holder.
         */
        long TheCmID = 0;
        String SenderName;

        DataObjectHolder(View itemView) {
            super(itemView);
            Rc_Cm_TvUserName = (TextView) itemView.findViewById(R.id.Rc_Cm_TvUserName);
            Rc_Cm_TvTime = (TextView) itemView.findViewById(R.id.Rc_Cm_TvTime);
            Rc_Cm_TvComment = (TextView) itemView.findViewById(R.id.Rc_Cm_TvComment);
            Rc_Cm_TvIcon = (TextView) itemView.findViewById(R.id.Rc_Cm_TvIcon);
            Rc_Cm_LinearAnswerTime = (LinearLayout) itemView.findViewById(R.id.Rc_Cm_LinearAnswerTime);
            Rc_Cm_TvInReplyToName = (TextView) itemView.findViewById(R.id.Rc_Cm_TvInReplyToName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (CommentsRecycler.this.Inter != null) {
                Inter.onReplyClick(TheCmID,SenderName);
            }

        }
    }

    @Override
    public CommentsRecycler.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_comment, parent, false);

        return new CommentsRecycler.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentsRecycler.DataObjectHolder Holder, int Position) {
        final tblcomment cm = mDataSet.get(Position);

        Holder.TheCmID=cm.id;
        Holder.SenderName=cm.comentusername;

        // Any "<br />" is first rewritten to "<br/>", so the second replace turns both spellings
        // into newlines.
        Holder.Rc_Cm_TvComment.setText(cm.commenttext.replace("<br />","<br/>").replace("<br/>","\n"));
        Date date = StaticClasses.GetDate(cm.intime);

        // The milliseconds elapsed since the comment's time are passed to GetDateDiff, which
        // builds the relative label.
        String TimeDiff = StaticClasses.GetDateDiff(System.currentTimeMillis() - date.getTime());
        Holder.Rc_Cm_TvTime.setText(TimeDiff);

        Holder.Rc_Cm_TvUserName.setText(cm.comentusername);

        // The icon shows the name's first character in upper case. A null or blank name falls back
        // to the letter E.
        if (cm.comentusername != null && cm.comentusername.trim().length() >= 1) {
            Holder.Rc_Cm_TvIcon.setText(cm.comentusername.substring(0, 1).toUpperCase());
        } else Holder.Rc_Cm_TvIcon.setText("E");

        // Visibility is set in both branches because a reused holder may still show this line from
        // an earlier reply comment. The label reads "in reply to:" followed by the replied-to
        // name.
        if (cm.replyFromId != null) {
            Holder.Rc_Cm_TvInReplyToName.setVisibility(View.VISIBLE);
            Holder.Rc_Cm_TvInReplyToName.setText("در پاسخ به: " +cm.replyFrom);
        } else {
            Holder.Rc_Cm_TvInReplyToName.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public interface Comment_ReplyClickListener {
        void onReplyClick(long id,String senderName);
    }

}
