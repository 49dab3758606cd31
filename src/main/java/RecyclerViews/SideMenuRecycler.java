/*
 * Shows side-menu entries, each with a title, an icon and an optional border and spacer. Each
 * holder keeps the SideMenuJson it was bound to. A tap on the row's click area reports that
 * entry's Type through the SideMenuInterface passed to the constructor. The menu list is held by
 * reference, so changes to it need the usual notify calls.
 */
package RecyclerViews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.velsania.app.R;

import java.util.List;

import json.SideMenuEnum;
import json.SideMenuJson;

public class SideMenuRecycler extends RecyclerView.Adapter<SideMenuRecycler.CategoryViewHolder> {

    final String TAG = "Rc_SideMenu";
    List<SideMenuJson> menuItems;
    Activity Act;
    /**
     * Public, so the receiver of menu taps can be replaced after construction; every holder reads
     * it at tap time.
     */
    public SideMenuInterface inter;

    public SideMenuRecycler(List<SideMenuJson> menuItems, SideMenuInterface SideInter, Activity Act) {
        this.menuItems = menuItems;
        this.Act = Act;
        this.inter = SideInter;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_side_menu, viewGroup, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int position) {
        SideMenuJson menuItem = menuItems.get(position);

        categoryViewHolder.RcSide_Title.setText(menuItem.Title);
        // IconDrawable is used as a drawable resource id.
        categoryViewHolder.RcSide_Image.setImageResource(menuItem.IconDrawable);

        // Both branches set the border and spacer explicitly, because a reused holder would
        // otherwise keep the previous entry's visibility.
        if (menuItem.Border) {
            categoryViewHolder.RcSide_Border.setVisibility(View.VISIBLE);
            categoryViewHolder.RcSide_Space.setVisibility(View.VISIBLE);
        } else {
            categoryViewHolder.RcSide_Border.setVisibility(View.GONE);
            categoryViewHolder.RcSide_Space.setVisibility(View.GONE);
        }

        // Stored so that a later tap reports this entry even after the holder has been reused for
        // other positions.
        categoryViewHolder.TheSideMenu = menuItem;
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView RcSide_Image;
        final TextView RcSide_Title;
        final View RcSide_Border;
        final View RcSide_Space;
        final RelativeLayout RcSide_ClickArea;

        SideMenuJson TheSideMenu;

        CategoryViewHolder(View itemView) {
            super(itemView);

            RcSide_Image = (ImageView) itemView.findViewById(R.id.RcSide_Image);
            RcSide_Title = (TextView) itemView.findViewById(R.id.RcSide_Title);
            RcSide_Border = itemView.findViewById(R.id.RcSide_Border);
            RcSide_Space = itemView.findViewById(R.id.RcSide_Space);
            RcSide_ClickArea = (RelativeLayout) itemView.findViewById(R.id.RcSide_ClickArea);

            // Only the click area view handles taps, not the whole item view.
            RcSide_ClickArea.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes only the entry's Type; the listener has no access to the title or icon.
            inter.SideMenuOnClick(TheSideMenu.Type);
        }

    }

    /**
     * Implemented by the menu's owner to act on the selected entry type.
     */
    public interface SideMenuInterface {
        void SideMenuOnClick(SideMenuEnum SelectedMenu);
    }

}
