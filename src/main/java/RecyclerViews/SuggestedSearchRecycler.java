/*
 * Binds search suggestions into rows built from recycler_suggested_search and passes taps to the
 * SuggestedSearchClickInterface given at construction. Each row's title is built from the
 * suggestion's title and category fields. Tapping the title or the more icon sends MainClicked
 * with a new SavedSearchJson copied from the suggestion. The close icon is shown only when
 * ShowClose is set, and sends CloseClicked with the suggestion's TheSavedSearch. ShowClose and
 * ShowMore apply to every row alike.
 */
package RecyclerViews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.velsania.app.R;

import java.util.List;

import json.SavedSearchJson;
import json.SuggestedSearchJson;

public class SuggestedSearchRecycler extends RecyclerView.Adapter<SuggestedSearchRecycler.CategoryViewHolder> {

    List<SuggestedSearchJson> suggestions;
    Activity Act;
    boolean ShowMore, ShowClose;
    SuggestedSearchClickInterface TheInterface;

    /**
     * _ShowClose comes before _ShowMore here, the reverse of the field order, so swapping the
     * arguments at a call site swaps which icon appears.
     */
    public SuggestedSearchRecycler(List<SuggestedSearchJson> suggestions, Activity act, boolean _ShowClose, boolean _ShowMore, SuggestedSearchClickInterface _the) {
        this.suggestions = suggestions;
        this.Act = act;
        ShowMore = _ShowMore;
        ShowClose = _ShowClose;
        TheInterface = _the;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_suggested_search, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {

        final SuggestedSearchJson suggest = suggestions.get(position);
        // The holder's click listener is attached once, when the view is created, so it reads this
        // field to act on whichever suggestion the recycled row shows now.
        holder.suggest = suggest;

        // Three title cases. If onlyCat is set, a fixed prefix goes before onlyCatName and title
        // is ignored. Otherwise a non-empty onlyCatName is appended after title with a connecting
        // word. Otherwise title is shown alone. Example: onlyCat false, title "shoes", onlyCatName
        // "men" gives "shoes", the connector, then "men".
        if (suggest.onlyCat) {
            holder.Rc_Suggest_TvTitle.setText("کالاهای گروه " + suggest.onlyCatName);
        } else if (suggest.onlyCatName != null && !suggest.onlyCatName.isEmpty())
            holder.Rc_Suggest_TvTitle.setText(suggest.title + " در " + suggest.onlyCatName);
        else
            holder.Rc_Suggest_TvTitle.setText(suggest.title);

        // The close listener is reattached on every bind because it captures this row's suggest;
        // when hidden, any old listener stays but a GONE view cannot be tapped.
        if (ShowClose) {
            holder.Rc_Suggest_Close.setVisibility(View.VISIBLE);
            holder.Rc_Suggest_Close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TheInterface.CloseClicked(suggest.TheSavedSearch);
                }
            });
        } else
            holder.Rc_Suggest_Close.setVisibility(View.GONE);

        // Only visibility is set here; the more icon's click is wired in the holder and leads to
        // MainClicked, the same as the title.
        if (ShowMore) {
            holder.Rc_Suggest_More.setVisibility(View.VISIBLE);
        } else
            holder.Rc_Suggest_More.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView Rc_Suggest_Close, Rc_Suggest_More;
        final TextView Rc_Suggest_TvTitle;
        SuggestedSearchJson suggest;

        CategoryViewHolder(View view) {
            super(view);
            Rc_Suggest_Close = view.findViewById(R.id.Rc_Suggest_Close);
            Rc_Suggest_TvTitle = view.findViewById(R.id.Rc_Suggest_TvTitle);
            Rc_Suggest_More = view.findViewById(R.id.Rc_Suggest_More);
            Rc_Suggest_More.setOnClickListener(this);
            Rc_Suggest_TvTitle.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            TheInterface.MainClicked(new SavedSearchJson(suggest.title, suggest.id, suggest.onlyCatName, suggest.onlyCat));
        }
    }

    public interface SuggestedSearchClickInterface {

        void MainClicked(SavedSearchJson theSavedSearch);

        void CloseClicked(SavedSearchJson theSavedSearch);

    }
}
