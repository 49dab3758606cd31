/*
 * Adapter for a row of tabs built from ListPrdTab items, where the IsActive flag on each item
 * decides whether it is drawn highlighted. Tapping a tab runs UpdateVisibleItem to move the
 * highlight to that tab, then passes the tab's Id to the ScrollToViewById callback. The caller can
 * also call UpdateVisibleItem directly to keep the highlight in step. The adapter writes IsActive
 * straight into the shared list, and onBindViewHolder reads those flags back to pick the styling.
 */
package RecyclerViews;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.velsania.app.R;

import java.util.List;

import json.ListPrdTab;

public class PrdTabsRecycler extends RecyclerView.Adapter<PrdTabsRecycler.CategoryViewHolder> {

    List<ListPrdTab> tabs;
    Activity Act;
    ScrollToViewById TheInterface;

    public PrdTabsRecycler(List<ListPrdTab> tabs, ScrollToViewById theInterface, Activity act) {
        this.tabs = tabs;
        TheInterface = theInterface;
        Act = act;
    }

    /**
     * Sets IsActive on every item whose Id equals theId and clears it on all others, and notifies
     * only the rows whose flag actually flipped. With Ids 3, 5 and 7 and tab 5 active, calling
     * with 7 redraws two rows. Calling with an Id that is not in the list leaves every tab
     * inactive.
     */
    public void UpdateVisibleItem(int theId) {
        for (int i = 0; i < tabs.size(); i++) {
            ListPrdTab theItem = tabs.get(i);
            if (theItem.Id == theId) {
                if (!theItem.IsActive) {
                    theItem.IsActive = true;
                    notifyItemChanged(i);
                }
            } else {
                if (theItem.IsActive) {
                    theItem.IsActive = false;
                    notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View V = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_prd_tabs, parent, false);
        return new CategoryViewHolder(V);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        ListPrdTab theItem = tabs.get(position);
        // Kept on the holder so that its click handler acts on the item bound most recently, not
        // on the one the view was first created for.
        holder.TheItem = theItem;
        // An active tab gets plain text, a filled background and white text; an inactive tab gets
        // a bold name, an empty-style background and gray text.
        if (theItem.IsActive) {
            holder.recycler_PrdTabs_Title.setText(theItem.Name);
            holder.recycler_PrdTabs_Title.setBackgroundResource(R.drawable.cat_prdpage_filled);
            holder.recycler_PrdTabs_Title.setTextColor(Act.getResources().getColor(R.color.White));
        } else {
            holder.recycler_PrdTabs_Title.setText(Html.fromHtml("<b>" + theItem.Name + "</b>"));
            holder.recycler_PrdTabs_Title.setBackgroundResource(R.drawable.cat_listpage_empty);
            holder.recycler_PrdTabs_Title.setTextColor(Act.getResources().getColor(R.color.Gray));
        }
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView recycler_PrdTabs_Title;
        final LinearLayout recycler_PrdTabs_LinearBack;
        ListPrdTab TheItem;

        CategoryViewHolder(View itemView) {
            super(itemView);
            recycler_PrdTabs_Title = itemView.findViewById(R.id.recycler_PrdTabs_Title);
            recycler_PrdTabs_LinearBack = itemView.findViewById(R.id.recycler_PrdTabs_LinearBack);
            recycler_PrdTabs_LinearBack.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            UpdateVisibleItem(TheItem.Id);
            // The highlight flags are already updated when the callback fires, so the caller sees
            // the new active tab.
            TheInterface.DoScroll(TheItem.Id);
        }
    }

    public interface ScrollToViewById {
        void DoScroll(int TheViewId);
    }
}
