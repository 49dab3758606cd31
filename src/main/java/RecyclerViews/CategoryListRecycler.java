/*
 * Shows categories as list rows built from the recycler_cat_list layout, each sliding in from the
 * bottom when bound. Tapping a row's inner layout opens LstActivity for the category that the bind
 * step stored on the holder, with the same extras used by the grid and breadcrumb adapters.
 */
package RecyclerViews;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.velsania.app.LstActivity;
import ir.velsania.app.R;

import java.util.List;

import json.tblCategory;

public class CategoryListRecycler extends RecyclerView.Adapter<CategoryListRecycler.CategoryViewHolder> {


    public CategoryListRecycler(List<tblCategory> categories,Activity Act) {
        this.categories = categories;
        this.Act=Act;
    }

    /**
     * Stored by reference, not copied, so changes made by the caller need a notify call before
     * they show.
     */
    List<tblCategory> categories;
    Activity Act;
    final String TAG="Rc_CategoryList";

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater v = LayoutInflater.from(parent.getContext());
        View view = v.inflate(R.layout.recycler_cat_list, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, final int position) {
        tblCategory category = categories.get(position);
        holder.recycler_catList_Title.setText(category.title);
        holder.category=category;
        // The animation starts on every bind, so rows that come back on screen after recycling
        // animate again.
        Animation Anim = AnimationUtils.loadAnimation(Act, R.anim.abc_slide_in_bottom);
        holder.itemView.startAnimation(Anim);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        final TextView recycler_catList_Title;
        final LinearLayout recycler_catList_Linear;
        tblCategory category;

        CategoryViewHolder(View itemView) {
            super(itemView);
            recycler_catList_Title = itemView.findViewById(R.id.recycler_catList_Title);
            recycler_catList_Linear= itemView.findViewById(R.id.recycler_catList_Linear);
            // Clicks are taken only on the inner LinearLayout, so taps outside it in the row do
            // nothing.
            recycler_catList_Linear.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            Intent intent = new Intent(Act, LstActivity.class);
            intent.putExtra("catid", category.iD);
            // catid is always sent. A non-empty findstr adds searchincat and a cattitle of
            // findstr, a dash, then the title, for example "shoes-Men"; otherwise cattitle is the
            // plain title.
            if(category.findstr!=null && !category.findstr.equals("")) {
                intent.putExtra("searchincat", category.findstr);
                intent.putExtra("cattitle",category.findstr+"-"+category.title);
            }
            else
                intent.putExtra("cattitle",category.title);
            // cat_name always holds the bare title, whatever is in cattitle.
            intent.putExtra("cat_name",category.title);
            Act.startActivity(intent);
        }
    }
}
