/*
 * Shows one row per tbltopitems group: a title, plus a horizontal list of the group's products
 * built by a new PrdRecycler on each bind. The bound group is kept on the holder. Tapping the
 * title or the show-all text serializes that group with Gson and opens LstActivity with it under
 * the "topitem" extra.
 */
package RecyclerViews;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ir.velsania.app.LstActivity;
import ir.velsania.app.R;

import java.util.List;

import json.tbltopitems;

public class MainIndexCategoryRecycler extends RecyclerView.Adapter<MainIndexCategoryRecycler.CategoryViewHolder> {
    List<tbltopitems> topItems;
    Activity Act;

    public MainIndexCategoryRecycler(List<tbltopitems> topItems, Activity Act) {
        this.topItems = topItems;
        this.Act = Act;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_toplist, viewGroup, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int i) {
        // Stored on the holder because onClick reads it later, so a reused holder serializes the
        // group it was last bound to.
        categoryViewHolder.TheTopItem = topItems.get(i);
        categoryViewHolder.TopList_TitleOfCategory.setText(categoryViewHolder.TheTopItem.maintitle);
        // The last argument 0 turns off the width override, so each product card keeps its
        // inflated size. With no item list the adapter is cleared, so a recycled row does not keep
        // the previous group's products.
        if (categoryViewHolder.TheTopItem.itemlist != null)
            categoryViewHolder.TopList_RecyclerOfCategory.setAdapter(new PrdRecycler(categoryViewHolder.TheTopItem.itemlist, Act, R.layout.recycler_item, 0));
        else
            categoryViewHolder.TopList_RecyclerOfCategory.setAdapter(null);
    }

    @Override
    public int getItemCount() {
        return topItems.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView TopList_TitleOfCategory;
        final RecyclerView TopList_RecyclerOfCategory;

        tbltopitems TheTopItem;

        final TextView TopList_ShowAllCategory;

        CategoryViewHolder(View itemView) {
            super(itemView);
            TopList_TitleOfCategory = (TextView) itemView.findViewById(R.id.TopList_TitleOfCategory);
            TopList_RecyclerOfCategory = (RecyclerView) itemView.findViewById(R.id.TopList_RecyclerOfCategory);
            TopList_ShowAllCategory = (TextView) itemView.findViewById(R.id.TopList_ShowAllCategory);
            // Set once when the holder is created. Later binds only swap the adapter on this inner
            // list.
            TopList_RecyclerOfCategory.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            TopList_TitleOfCategory.setOnClickListener(this);
            TopList_ShowAllCategory.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both the title and show-all lead here, and the whole group, including its item list,
            // travels as JSON text in the intent.
            Intent a = new Intent(Act, LstActivity.class);
            a.putExtra("topitem", new Gson().toJson(TheTopItem));
            Act.startActivity(a);
        }
    }

}
