/*
 * Adapter that draws one row per rating summary: a star bar, a coloured bar whose width follows
 * the percentage, and a count label. Each row's values come straight from its ShowRatingJson
 * entry, and the host Activity supplies the display density and the colour resources.
 */
package RecyclerViews;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.FarsiHelper;

import ir.velsania.app.R;

import java.util.List;

import json.ShowRatingJson;

public class RatingMoreRecycler extends RecyclerView.Adapter<RatingMoreRecycler.CategoryViewHolder> {

    List<ShowRatingJson> ratings;
    Activity Act;

    public RatingMoreRecycler(List<ShowRatingJson> ratings, Activity act) {
        this.ratings = ratings;
        Act = act;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View V = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_rating_info, parent, false);
        return new CategoryViewHolder(V);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        ShowRatingJson theItem = ratings.get(position);
        holder.RatingMore_Rating.setRating(theItem.Stars);
        Log.e("RatingMore", "Rating: " + "percent: " + theItem.Percent);
        // The bar width is Percent times 2.2 dp, converted to pixels with the density, plus 0.5 so
        // that the int cast rounds to the nearest pixel for non-negative values. At Percent 50 and
        // density 2, 50 * 2.2 * 2 = 220, and 220.5 truncates to 220 px, so 100 percent spans 220
        // dp.
        float scale = Act.getResources().getDisplayMetrics().density;
        int wid = (int) (theItem.Percent * 2.2 * scale + 0.5f);
        ViewGroup.LayoutParams lp = holder.RatingMore_TheRatePercent.getLayoutParams();
        lp.width = wid;
        Log.e("RatingMore", "wid: " + wid);
        // Setting the params back on the view is what applies the new width to the bar.
        holder.RatingMore_TheRatePercent.setLayoutParams(lp);
        // The cast drops any fractional part of Count before the number is passed to
        // FarsiHelper.toPersianNumber and given a fixed suffix.
        holder.RatingMore_TxtCount.setText(FarsiHelper.toPersianNumber("" + (int) theItem.Count) + " نفر");
        // Color holds a colour resource id, which is resolved here without a theme.
        int dyColor = ResourcesCompat.getColor(Act.getResources(), theItem.Color, null);
        holder.RatingMore_TheRatePercent.setBackgroundColor(dyColor);

    }

    @Override
    public int getItemCount() {
        return ratings.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        final RatingBar RatingMore_Rating;
        final RelativeLayout RatingMore_TheRatePercent;
        final TextView RatingMore_TxtCount;
        ShowRatingJson TheItem;

        CategoryViewHolder(View itemView) {
            super(itemView);
            RatingMore_Rating = itemView.findViewById(R.id.RatingMore_Rating);
            RatingMore_TxtCount = itemView.findViewById(R.id.RatingMore_TxtCount);
            RatingMore_TheRatePercent = itemView.findViewById(R.id.RatingMore_TheRatePercent);
        }
    }
}
