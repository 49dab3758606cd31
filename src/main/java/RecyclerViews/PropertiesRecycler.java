/*
 * Adapter that shows item properties as rows, each either a group header or a name and value pair,
 * chosen per row from its tblitemproperties entry. Every bind sets the visibility of both the
 * header layout and the value view, because a recycled row may have been the other kind before.
 */
package RecyclerViews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.velsania.app.R;

import java.util.List;
import java.util.regex.Pattern;

import json.tblitemproperties;

public class PropertiesRecycler extends RecyclerView.Adapter<PropertiesRecycler.DataObjectHolder> {

    final String TAG = "PrpList";
    private List<tblitemproperties> mDataSet;
    Activity Act;

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView Rc_Prp_PName, Rc_Prp_PValue, Rc_Prp_TvHead;
        LinearLayout Rc_Prp_LayoutHead;

        DataObjectHolder(View itemView) {
            super(itemView);
            Rc_Prp_TvHead = itemView.findViewById(R.id.Rc_Prp_TvHead);
            Rc_Prp_LayoutHead = itemView.findViewById(R.id.Rc_Prp_LayoutHead);
            Rc_Prp_PName = itemView.findViewById(R.id.Rc_Prp_PName);
            Rc_Prp_PValue = itemView.findViewById(R.id.Rc_Prp_PValue);
        }
    }

    public PropertiesRecycler(List<tblitemproperties> myDataSet, Activity act) {
        mDataSet = myDataSet;
        Act = act;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View V = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_properties, parent, false);

        return new DataObjectHolder(V);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        tblitemproperties theItem = mDataSet.get(position);
        // A non-empty Grouptitle makes this row a group header. The name is cleared and the value
        // hidden, so a recycled row shows no other property under the header.
        if (theItem.Grouptitle != null && !theItem.Grouptitle.isEmpty()) {
            holder.Rc_Prp_TvHead.setText(theItem.Grouptitle);
            holder.Rc_Prp_LayoutHead.setVisibility(View.VISIBLE);
            holder.Rc_Prp_PName.setText("");
            holder.Rc_Prp_PValue.setVisibility(View.GONE);
        } else {
            holder.Rc_Prp_PName.setText(theItem.Atttitle + ":");
            // A null Val shows as an empty value instead of leaving the old text of a recycled
            // row.
            String ValString = "";
            if (theItem.Val != null) {
                // Both spellings of the break tag are first made identical, so the second replace
                // turns either one into a newline; for example "a<br />b<br/>c" becomes three
                // lines.
                String ValWithNewlines = theItem.Val.replace("<br />", "<br/>").replace("<br/>", "\n");
                // Removes a tag together with the double quotes around it, matching as little as
                // possible and across newlines; for example x"<span>"y becomes xy, while an
                // unquoted tag stays in the text.
                Pattern QuotedTag = Pattern.compile("\"<.*?>\"", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                ValString = QuotedTag.matcher(ValWithNewlines).replaceAll("");
            }
            holder.Rc_Prp_PValue.setText(ValString);
            // Hiding the header here undoes any header state left by an earlier bind of the same
            // view.
            holder.Rc_Prp_LayoutHead.setVisibility(View.GONE);
            holder.Rc_Prp_PValue.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

}
