/*
 * Shows search suggestions in which each row is either a category or a similar word. Binding sets
 * the displayed title, the parent name and an icon chosen from isSimilarWord and iD. Clicking a
 * similar-word row passes its title and id back through SimilarSearchClicked without starting an
 * activity. Other rows open LstActivity with the same extras as the other category adapters.
 */
package RecyclerViews;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.velsania.app.LstActivity;
import ir.velsania.app.R;

import java.util.List;

import json.tblCategory;

public class CategorySearchCompleteRecycler extends RecyclerView.Adapter<CategorySearchCompleteRecycler.CategoryViewHolder> {

    /**
     * Implemented by the host screen, which decides what to do with a similar word and its
     * category id; the id can be 0, and binding gives that case its own icon.
     */
    public interface SimilarSearchClicked{
        void SimilarClicked(String findstr,long CatId);
    }

    public CategorySearchCompleteRecycler(List<tblCategory> categories, Activity Act, SimilarSearchClicked TheSimilarInterface) {
        this.categories = categories;
        this.Act=Act;
        this.myInterface=TheSimilarInterface;
    }

    List<tblCategory> categories;
    Activity Act;
    SimilarSearchClicked myInterface;

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater v = LayoutInflater.from(parent.getContext());
        View view = v.inflate(R.layout.recycler_cat_search_complete, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, final int position) {
        tblCategory category = categories.get(position);
        // This copy is used only to pick the icon; onClick reads category.isSimilarWord directly.
        holder.IsSimilar=category.isSimilarWord;
        // Removes a fixed leading phrase from the displayed title and trims the spaces; the click
        // handler still uses the untouched category.title.
        holder.RcSearchComplete_TvTitle.setText(category.title.replace("جستجو در ","").trim());
        // Cleared when missing so that a recycled row does not keep the previous parent name.
        if(category.fatherName!=null)
            holder.RcSearchComplete_TvFather.setText(category.fatherName);
        else
            holder.RcSearchComplete_TvFather.setText("");
        holder.category = category;
        // The search icon is set first on every bind so a recycled similar-word row loses its old
        // icon. Similar words then get listview when iD is non-zero and ic_left_enter when it is
        // 0.
        holder.RcSearchComplete_Image.setImageResource(R.drawable.ic_bottom_search);
        if(holder.IsSimilar){
            if(category.iD!=0)
                holder.RcSearchComplete_Image.setImageResource(R.drawable.listview);
            else
                holder.RcSearchComplete_Image.setImageResource(R.drawable.ic_left_enter);
        }
        // The gray tint applies to whichever of the three icons was chosen.
        holder.RcSearchComplete_Image.setColorFilter(Act.getResources().getColor(R.color.Gray));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        final TextView RcSearchComplete_TvTitle,RcSearchComplete_TvFather;
        final RelativeLayout RcSearchComplete_RelativeItem;
        final ImageView RcSearchComplete_Image;
        boolean IsSimilar;
        tblCategory category;

        CategoryViewHolder(View itemView) {
            super(itemView);
            RcSearchComplete_Image=itemView.findViewById(R.id.RcSearchComplete_Image);
            RcSearchComplete_TvTitle = itemView.findViewById(R.id.RcSearchComplete_TvTitle);
            RcSearchComplete_TvFather= itemView.findViewById(R.id.RcSearchComplete_TvFather);
            RcSearchComplete_RelativeItem=itemView.findViewById(R.id.RcSearchComplete_RelativeItem);
            RcSearchComplete_RelativeItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Similar-word rows stop here: the full title, prefix included, and the id go to the
            // callback, and no activity starts.
            if(category.isSimilarWord) {
                myInterface.SimilarClicked(category.title,category.iD);
                return;
            }
            Intent intent = new Intent(Act, LstActivity.class);
            intent.putExtra("catid", category.iD);
            if(category.findstr!=null && !category.findstr.equals("")) {
                intent.putExtra("searchincat", category.findstr);
                intent.putExtra("cattitle",category.findstr+"-"+category.title);
            }
            else
                intent.putExtra("cattitle",category.title);
            intent.putExtra("cat_name",category.title);
            Act.startActivity(intent);
        }
    }
}
