/*
 * Shows a list of title and text rows and animates each row as it is bound. The direction depends
 * on whether its position is after or before the previously bound one. Taps on the text are passed
 * to the ShowInfoList_ClickListener with the row's type, id and back-click string. Rows whose id
 * is 0 or whose back-click string is null ignore taps.
 */
package RecyclerViews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.velsania.app.R;

import java.util.List;

import json.EnumShowInfoType;
import json.ShowInfoListJson;

public class ShowInfoListRecycler extends RecyclerView.Adapter<ShowInfoListRecycler.DataObjectHolder> {

    private List<ShowInfoListJson> mDataSet;
    final String TAG = "ShowInfoList";
    ShowInfoList_ClickListener TheInter;
    Activity Act;
    /**
     * Position of the row bound most recently, starting at -1 so the first bind always counts as
     * moving down the list.
     */
    int lastPosition = -1;

    public ShowInfoListRecycler(List<ShowInfoListJson> mDataSet, Activity Act, ShowInfoList_ClickListener ItemSourceInterface) {
        this.mDataSet = mDataSet;
        this.TheInter = ItemSourceInterface;
        this.Act = Act;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_show_info, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        ShowInfoListJson rc = mDataSet.get(position);

        // Scrolling down binds higher positions and uses up_from_bottom. Scrolling back uses
        // down_from_top. Example: after binding 4, binding 5 animates up; binding 3 next animates
        // down.
        Animation animation = AnimationUtils.loadAnimation(Act, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        lastPosition = position;

        // Copied into the holder so the text listener, created once per holder, reports the row
        // bound most recently.
        holder.TheTextColor = rc.Color;
        holder.TheId = rc.Id;
        holder.BackClick = rc.BackClickStr;
        holder.TheType = rc.Type;
        holder.Rc_ShowInfo_Title.setText(rc.Title);
        holder.Rc_ShowInfo_Text.setText(rc.Text);
        // rc.Color is applied as a color value, not a resource id.
        holder.Rc_ShowInfo_Text.setTextColor(rc.Color);
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView Rc_ShowInfo_Title;
        public TextView Rc_ShowInfo_Text;

        public int TheTextColor;
        String BackClick = "";
        public long TheId;
        EnumShowInfoType TheType;

        DataObjectHolder(View itemView) {
            super(itemView);
            Rc_ShowInfo_Title = (TextView) itemView.findViewById(R.id.Rc_ShowInfo_Title);
            Rc_ShowInfo_Text = (TextView) itemView.findViewById(R.id.Rc_ShowInfo_Text);
            Rc_ShowInfo_Text.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (TheId == 0 || BackClick == null)
                return; //show words without click action

            // Only the text view is clickable; taps on the title do nothing.
            TheInter.onListClick(TheType, TheId, BackClick);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Receives the row's type, id and back-click string when a clickable row's text is tapped.
     */
    public interface ShowInfoList_ClickListener {
        void onListClick(EnumShowInfoType TheSubCatType, long Id, String BackClick);
    }
}
