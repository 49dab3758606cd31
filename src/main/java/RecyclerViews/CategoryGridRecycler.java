/*
 * Shows categories as grid cards that slide in from the bottom, and opens LstActivity for a tapped
 * card. The category is stored on the holder during binding and read again by the click handler,
 * which builds the Intent extras.
 */
package RecyclerViews;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.velsania.app.LstActivity;
import ir.velsania.app.R;

import java.util.List;

import json.tblCategory;

public class CategoryGridRecycler extends RecyclerView.Adapter<CategoryGridRecycler.CategoryViewHolder> {


    public CategoryGridRecycler(List<tblCategory> categories,Activity Act) {
        this.categories = categories;
        this.Act=Act;
    }

    /**
     * Stored by reference, not copied, so changes made by the caller need a notify call before
     * they show.
     */
    List<tblCategory> categories;
    Activity Act;

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater v = LayoutInflater.from(parent.getContext());
        View view = v.inflate(R.layout.recycler_cat_grid, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, final int position) {
        tblCategory category = categories.get(position);
        holder.recycler_catGrid_Title.setText(category.title);
        holder.category = category;
        // The animation is loaded and started on every bind, so a recycled card slides in again
        // each time it scrolls back into view.
        Animation Anim = AnimationUtils.loadAnimation(Act, R.anim.abc_slide_in_bottom);
        holder.itemView.startAnimation(Anim);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        final TextView recycler_catGrid_Title;
        final CardView recycler_catGrid_CardView;
        tblCategory category;

        CategoryViewHolder(View itemView) {
            super(itemView);
            recycler_catGrid_Title = itemView.findViewById(R.id.recycler_catGrid_Title);
            recycler_catGrid_CardView= itemView.findViewById(R.id.recycler_catGrid_CardView);
            // Only the card receives clicks, not the rest of the item view.
            recycler_catGrid_CardView.setOnClickListener(this);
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
            intent.putExtra("cat_name",category.title);
            Act.startActivity(intent);
        }
    }
}
