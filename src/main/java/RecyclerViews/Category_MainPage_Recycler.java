/*
 * Shows categories on the main page as rows with a name and an icon loaded through Glide. A tap on
 * either the row or the icon opens LstActivity for that category. As in the other category
 * adapters, onBindViewHolder stores the category on the holder for the click handler to read.
 */
package RecyclerViews;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.velsania.app.LstActivity;
import ir.velsania.app.R;

import java.util.List;

import json.tblCategory;

public class Category_MainPage_Recycler extends RecyclerView.Adapter<Category_MainPage_Recycler.CategoryViewHolder> {


    public Category_MainPage_Recycler(List<tblCategory> categories,Activity Act) {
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
        View view = v.inflate(R.layout.category_main_recycler, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, final int position) {
        tblCategory category = categories.get(position);
        holder.rc_cat_Name.setText(category.title);
        // Stored before the image work so the click handler has the category as soon as the row is
        // bound.
        holder.category=category;
        // The icon is a relative path appended to a fixed base address. Glide loads it only when
        // icon is non-empty; otherwise it clears what a recycled row showed.
        if(category.icon!=null && !category.icon.equals("")){
            // Loading into the same ImageView replaces any earlier Glide request for it, so a row
            // scrolled quickly ends up showing this category's icon.
            Glide.with(holder.rc_cat_Image.getContext()).load("https://shop.example/"+category.icon).into(holder.rc_cat_Image);
        } else {
            Glide.with(holder.rc_cat_Image.getContext()).clear(holder.rc_cat_Image);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        final TextView rc_cat_Name;
        final ImageView rc_cat_Image;
        final LinearLayout rc_cat_View;
        tblCategory category;

        CategoryViewHolder(View itemView) {
            super(itemView);
            rc_cat_View= itemView.findViewById(R.id.rc_cat_View);
            rc_cat_Image= itemView.findViewById(R.id.rc_cat_Image);
            rc_cat_Name = itemView.findViewById(R.id.rc_cat_Name);
            itemView.setOnClickListener(this);
            // The row and the icon use the same onClick, so tapping either one opens the category.
            rc_cat_Image.setOnClickListener(this);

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
            // cat_name always holds the bare title, unlike cattitle.
            intent.putExtra("cat_name",category.title);
            Act.startActivity(intent);
        }
    }
}
