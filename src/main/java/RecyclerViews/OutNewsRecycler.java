/*
 * Lists tbloutnews entries as a title and a summary cut by StaticClasses.Summary to a limit of
 * 100. When a row is tapped, the entry's url goes to OutNews_ClickListener. The url is copied into
 * the holder at bind time, so the click handler needs no position lookup.
 */
package RecyclerViews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.StaticClasses;

import ir.velsania.app.R;

import java.util.List;

import json.tbloutnews;

public class OutNewsRecycler extends RecyclerView.Adapter<OutNewsRecycler.DataObjectHolder> {
    final String TAG = "PrpList";
    private List<tbloutnews> mDataSet;

    Activity Act;
    OutNews_ClickListener TheInter;

    public OutNewsRecycler(List<tbloutnews> myDataset, Activity act, OutNews_ClickListener inter) {
        mDataSet = myDataset;
        TheInter = inter;
        Act = act;
    }


    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView Rc_OutNews_TvTitle;
        public TextView Rc_OutNews_TvSummary;
        /**
         * Empty until the first bind. Each bind overwrites it, so a recycled row reports the url
         * of the entry it now shows.
         */
        String TheLink = "";

        DataObjectHolder(View itemView) {
            super(itemView);
            Rc_OutNews_TvTitle = (TextView) itemView.findViewById(R.id.Rc_OutNews_TvTitle);
            Rc_OutNews_TvSummary = (TextView) itemView.findViewById(R.id.Rc_OutNews_TvSummary);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is called without a null check, so the constructor's inter argument
            // must be non-null before any row is tapped.
            TheInter.onNewsClick(TheLink);
        }
    }

    @Override
    public OutNewsRecycler.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_out_news, parent, false);

        return new OutNewsRecycler.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(OutNewsRecycler.DataObjectHolder Holder, int Position) {
        final tbloutnews news = mDataSet.get(Position);

        Holder.TheLink = news.url;
        Holder.Rc_OutNews_TvTitle.setText(news.title);
        // The title is shown in full; only the summary is shortened.
        Holder.Rc_OutNews_TvSummary.setText(StaticClasses.Summary(news.summry, 100,false));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public interface OutNews_ClickListener {
        void onNewsClick(String link);
    }
}
