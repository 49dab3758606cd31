/*
 * Adapts tblniazitem records into cards showing a title, location, time, price and image. When a
 * card or its image is tapped, the card's URL goes to Niaz_ClickListener. Each bind stores the
 * item's URL in its holder for the click handler. Each bind also starts a slide animation, and its
 * direction depends on whether the list is moving to higher or lower positions, which lastPosition
 * tracks across all binds.
 */
package RecyclerViews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.FarsiHelper;
import app.StaticClasses;

import com.bumptech.glide.Glide;

import ir.velsania.app.R;

import java.util.List;

import json.tblniazitem;

public class NiazRecycler extends RecyclerView.Adapter<NiazRecycler.DataObjectHolder> {
    final String TAG = "NiazList";
    private List<tblniazitem> mDataSet;

    Activity Act;
    Niaz_ClickListener TheInter;

    public NiazRecycler(List<tblniazitem> myDataset, Activity act, Niaz_ClickListener inter) {
        mDataSet = myDataset;
        TheInter = inter;
        Act = act;
    }


    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView Rc_Niaz_Title;
        public TextView Rc_Niaz_Loc;
        public TextView Rc_Niaz_Time;
        public TextView Rc_Niaz_Price;
        ImageView Rc_Niaz_Image;
        /**
         * Starts empty and is replaced by the item's URL on each bind; a tap reports whatever was
         * stored last.
         */
        String TheLink = "";

        DataObjectHolder(View itemView) {
            super(itemView);
            Rc_Niaz_Title = (TextView) itemView.findViewById(R.id.Rc_Niaz_Title);
            Rc_Niaz_Loc = (TextView) itemView.findViewById(R.id.Rc_Niaz_Loc);
            Rc_Niaz_Time = (TextView) itemView.findViewById(R.id.Rc_Niaz_Time);
            Rc_Niaz_Price = (TextView) itemView.findViewById(R.id.Rc_Niaz_Price);
            Rc_Niaz_Image = itemView.findViewById(R.id.Rc_Niaz_Image);
            itemView.setOnClickListener(this);
            // The image gets the same listener, so a tap on it reports the same link as a tap
            // anywhere else on the card.
            Rc_Niaz_Image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Called without a null check, so the listener given to the constructor has to be
            // non-null before any card is tapped.
            TheInter.onNiazClick(TheLink);
        }
    }

    @Override
    public NiazRecycler.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_niaz, parent, false);

        return new NiazRecycler.DataObjectHolder(view);
    }

    /**
     * Position of the most recent bind, shared by all holders. Starting at -1 makes the first bind
     * count as moving forward. For example, after position 5 is bound, binding 6 slides left to
     * right and binding 4 slides right to left.
     */
    int lastPosition = -1;

    @Override
    public void onBindViewHolder(NiazRecycler.DataObjectHolder Holder, int Position) {
        final tblniazitem NiazItem = mDataSet.get(Position);

        // This line will animate the each item one after another.
        Animation NewAnim = AnimationUtils.loadAnimation(Act, Position > lastPosition ? R.anim.left_to_right : R.anim.right_to_left);
        Holder.itemView.startAnimation(NewAnim);
        lastPosition = Position;

        Holder.TheLink = NiazItem.URL;
        // The title is shortened by Summary with a limit of 30. Location and time are shown as
        // given, and the price goes through FarsiHelper.toPersianNumber.
        Holder.Rc_Niaz_Title.setText(StaticClasses.Summary(NiazItem.title, 30,true));

        Holder.Rc_Niaz_Loc.setText(NiazItem.mahal);
        Holder.Rc_Niaz_Price.setText(FarsiHelper.toPersianNumber(NiazItem.price));

        Holder.Rc_Niaz_Time.setText(NiazItem.intimestr);
        // Glide loads mainimg into the image view, using the item view's context.
        Glide.with(Holder.itemView.getContext()).load(NiazItem.mainimg).into(Holder.Rc_Niaz_Image);
    }


    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public interface Niaz_ClickListener {
        void onNiazClick(String link);
    }


}
