/*
 * Shows category titles as breadcrumb rows and opens the product list for a tapped category.
 * onBindViewHolder stores each category on its holder, and the holder's click handler, registered
 * on the whole row, reads that category to build an Intent for LstActivity.
 */
package RecyclerViews;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.velsania.app.LstActivity;
import ir.velsania.app.R;

import java.util.List;

import json.tblCategory;

public class CategoryBreadcrumbRecycler extends RecyclerView.Adapter<CategoryBreadcrumbRecycler.CategoryViewHolder> {

    /**
     * Stored by reference, not copied, so the caller's later edits show up only after a notify
     * call on this adapter.
     */
    List<tblCategory> categories;
    Activity Act;

    public CategoryBreadcrumbRecycler(List<tblCategory> categories,Activity Act) {
        this.categories = categories;
        this.Act=Act;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater v = LayoutInflater.from(parent.getContext());
        View view = v.inflate(R.layout.recycler_cat_breadcrumb, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, final int position) {
        tblCategory category = categories.get(position);
        holder.Rc_Cat_BreadCrumb_TvTitle.setText(category.title);
        // The holder keeps the bound category so that onClick acts on the item currently shown,
        // even after the view is recycled.
        holder.category = category;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView Rc_Cat_BreadCrumb_TvTitle;

        tblCategory category;

        CategoryViewHolder(View itemView) {
            super(itemView);
            Rc_Cat_BreadCrumb_TvTitle=itemView.findViewById(R.id.Rc_Cat_BreadCrumb_TvTitle);
            // The whole row is clickable, and the listener is set once per holder rather than on
            // every bind.
            itemView.setOnClickListener(this);
        }



        @Override
        public void onClick(View v) {

            Intent intent = new Intent(Act, LstActivity.class);
            intent.putExtra("catid", category.iD);
            // A non-empty findstr means a search inside this category: it is sent as searchincat
            // and put in front of the title, so findstr "shoes" with title "Men" gives cattitle
            // "shoes-Men".
            if(category.findstr!=null && !category.findstr.equals("")) {
                intent.putExtra("searchincat", category.findstr);
                intent.putExtra("cattitle",category.findstr+"-"+category.title);
            }
            else
                intent.putExtra("cattitle", category.title);
            // cat_name always holds the bare title, while cattitle may carry the search prefix.
            intent.putExtra("cat_name", category.title);
            Act.startActivity(intent);
        }
    }
}
