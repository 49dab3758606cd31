/*
 * Shows each tag as a row whose title carries a "#" prefix. Tapping the row's background opens
 * LstActivity with the tag serialized to JSON under the extra "StrTopBtnTAGS". The holder keeps
 * the bound tag, so the listener wired once at creation always opens the tag the row currently
 * shows.
 */
package RecyclerViews;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ir.velsania.app.LstActivity;
import ir.velsania.app.R;

import java.util.List;

import json.tbltags;

public class TagsRecycler extends RecyclerView.Adapter<TagsRecycler.CategoryViewHolder> {

    List<tbltags> tags;
    Activity Act;

    public TagsRecycler(List<tbltags> tags, Activity act) {
        this.tags = tags;
        this.Act = act;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_tags, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {

        // The tag is stored on the holder and in a local variable in one assignment; the holder
        // copy is what a later click reads.
        tbltags item = holder.TheItem = tags.get(position);

        holder.recycler_Tags_Title.setText("#" + item.title);

    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        tbltags TheItem;
        final TextView recycler_Tags_Title;
        final LinearLayout recycler_Tags_LinearBack;

        CategoryViewHolder(View view) {
            super(view);
            recycler_Tags_Title = view.findViewById(R.id.recycler_Tags_Title);
            recycler_Tags_LinearBack = view.findViewById(R.id.recycler_Tags_LinearBack);
            recycler_Tags_LinearBack.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // TheItem is set only in onBindViewHolder, so a click on a row that was never bound
            // does nothing.
            if (TheItem == null)
                return;

            OpenTag(TheItem);
        }

        void OpenTag(tbltags Item) {
            // Act serves both as the Intent's context and to start the activity; the receiving
            // screen must read the same extra key and parse the same JSON shape.
            Intent intent = new Intent(Act, LstActivity.class);
            intent.putExtra("StrTopBtnTAGS", new Gson().toJson(Item));
            Act.startActivity(intent);
        }
    }
}
