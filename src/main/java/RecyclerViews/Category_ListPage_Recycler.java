/*
 * Shows the chips at the top of a product list page, each one a ListPageTop for a filter, tag,
 * price bound, category or the sort mode. Filled items get a filled background, white text and a
 * remove icon; the others get a plain background with bold gray text. Taps are routed by item
 * type: an unfilled category opens LstActivity, an unset price bound asks for a value, and tags
 * and everything else are removed through TopItemsClick. UpdateSortMode rewrites the sorting chip
 * in place when the sort changes.
 */
package RecyclerViews;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import enums.TheFilterType;

import ir.velsania.app.LstActivity;
import ir.velsania.app.R;

import java.util.List;

import json.ListPageTop;

public class Category_ListPage_Recycler extends RecyclerView.Adapter<Category_ListPage_Recycler.CategoryViewHolder> {


    /**
     * Callbacks implemented by the host screen; onClick only calls them and does not change the
     * item list itself.
     */
    public interface TopItemsClick{
        void RemoveFilter(TheFilterType Type,long TheId);
        void RemoveTag();
        void AskMinPrice();
        void AskMaxPrice();
    }

    public Category_ListPage_Recycler(List<ListPageTop> items, TopItemsClick ClickInterface, Activity Act) {
        this.items = items;
        TheInterface=ClickInterface;
        this.Act=Act;
    }

    List<ListPageTop> items;
    TopItemsClick TheInterface;
    Activity Act;

    /**
     * Turns a sort key and direction into a chip title and a filled state. Visit, and any
     * combination not recognised, leave the chip unfilled as the default sort, while price asc,
     * price desc and discount desc fill it. Only the first Sorting item is changed and only its
     * position is redrawn; if there is no Sorting item, nothing happens.
     */
    public void UpdateSortMode(String TheSort,String TheSortDirection) {
        boolean Filled = true;
        String TheTitle="";
        if (TheSort.equals("visit")) {
            TheTitle = "اول پربازدیدترین";
            Filled=false;
        } else if (TheSort.equals("price") && TheSortDirection.equals("asc")) {
            TheTitle="اول ارزان ترین";
        } else if (TheSort.equals("price") && TheSortDirection.equals("desc")) {
            TheTitle="اول گران ترین";
        }
        else if (TheSort.equals("discount") && TheSortDirection.equals("desc")) {
            TheTitle="اول تخفیف دار";
        }
        else{
            // Fallback for every other input, for example ("price", "") or ("discount", "asc").
            TheTitle="پربازدیدترین";
            Filled=false;
        }

        for(int i=0;i< items.size();i++)
            if(items.get(i).Type == TheFilterType.Sorting) {
                items.get(i).Filled=Filled;
                items.get(i).Title=TheTitle;
                notifyItemChanged(i);
                // The break stops the loop after the first Sorting chip, so any later Sorting
                // items keep their old title.
                break;
            }
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater v = LayoutInflater.from(parent.getContext());
        View view = v.inflate(R.layout.recycler_cat_list_page, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, final int position) {
        ListPageTop item = items.get(position);
        holder.TheItem = item;

        // The filled and unfilled branches each set the text, background, color and icon
        // visibility, so a recycled chip never keeps the other state's look.
        if(item.Filled){
            holder.recycler_catListPage_Title.setText(item.Title);
            holder.recycler_catListPage_LinearBack.setBackgroundResource(R.drawable.cat_listpage_filled);
            holder.recycler_catListPage_Title.setTextColor(Act.getResources().getColor(R.color.White));
            holder.recycler_catListPage_ImgRemoveFilter.setVisibility(View.VISIBLE);
        }
        else{
            // Unfilled chips wrap the title in an HTML b tag so it shows in bold.
            holder.recycler_catListPage_Title.setText(Html.fromHtml("<b>" + item.Title + "</b>"));
            holder.recycler_catListPage_LinearBack.setBackgroundResource(R.drawable.cat_listpage_empty);
            holder.recycler_catListPage_Title.setTextColor(Act.getResources().getColor(R.color.Gray31));
            holder.recycler_catListPage_ImgRemoveFilter.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        final TextView recycler_catListPage_Title;
        final LinearLayout recycler_catListPage_LinearBack;
        final ImageView recycler_catListPage_ImgRemoveFilter;

        ListPageTop TheItem;

        CategoryViewHolder(View itemView) {
            super(itemView);
            recycler_catListPage_Title = itemView.findViewById(R.id.recycler_catListPage_Title);
            recycler_catListPage_LinearBack= itemView.findViewById(R.id.recycler_catListPage_LinearBack);
            recycler_catListPage_ImgRemoveFilter=itemView.findViewById(R.id.recycler_catListPage_ImgRemoveFilter);
            recycler_catListPage_LinearBack.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Ignores taps on a holder that has not been bound yet or on an item without a type.
            if(TheItem==null || TheItem.Type==null)
                return;

            // The order of these checks matters. An unfilled Category opens that category, and a
            // PriceFrom or PriceTo whose Id is -1 asks for a value. Any Tag goes to RemoveTag.
            // Everything else, including a filled category, a price bound with another Id or the
            // sorting chip, goes to RemoveFilter with its type and Id.
            if(TheItem.Type== TheFilterType.Category && !TheItem.Filled)
                OpenCategory(TheItem);
            else if(TheItem.Type==TheFilterType.PriceFrom && TheItem.Id==-1)
                TheInterface.AskMinPrice();
            else if(TheItem.Type==TheFilterType.PriceTo && TheItem.Id==-1)
                TheInterface.AskMaxPrice();
            else if(TheItem.Type==TheFilterType.Tag)
                TheInterface.RemoveTag();
            else
                TheInterface.RemoveFilter(TheItem.Type,TheItem.Id);

        }

        /**
         * Builds the same extras as the category adapters from Id, FindStr and Title; a non-empty
         * FindStr adds searchincat and a cattitle such as "shoes-Men".
         */
        void OpenCategory(ListPageTop Item){

            Intent intent = new Intent(Act, LstActivity.class);
            intent.putExtra("catid", Item.Id);
            if(Item.FindStr!=null && !Item.FindStr.equals("")) {
                intent.putExtra("searchincat", Item.FindStr);
                intent.putExtra("cattitle",Item.FindStr+"-"+Item.Title);
            }
            else
                intent.putExtra("cattitle",Item.Title);
            intent.putExtra("cat_name",Item.Title);
            Act.startActivity(intent);
        }
    }
}
