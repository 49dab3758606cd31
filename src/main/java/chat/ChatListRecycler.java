/*
 * Binds a list of chat summaries into rows and opens the matching chat screen when a row is
 * tapped. The list is kept by reference, so it holds whatever the caller has put in the list it
 * passed. Fake rows show as gray placeholders. Real rows show name, last message and time, and
 * non-admins also see the shop logo loaded through Glide. A tap opens the admin or the user chat
 * screen according to IsAdmin, using the holder's current chat and, for admins, the adapter's
 * TheWebID and TheAdminUserId.
 */
package chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import chat.json.ChatListShowJson;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import ir.velsania.app.R;
import ir.velsania.app.ui.chat.ChatAdminActivity;
import ir.velsania.app.ui.chat.ChatUserActivity;

import java.util.List;

public class ChatListRecycler extends RecyclerView.Adapter<ChatListRecycler.DataObjectHolder> {
    private List<ChatListShowJson> mDataSet;
    Activity Act;
    int ColorByUn,ColorByMe;
    Drawable DrSeen,DrSend;
    final String TAG="ChatRc";
    boolean IsAdmin ;
    /**
     * Read when a row is tapped, not when it is bound, so a value set after binding still reaches
     * the admin chat screen as the WebId extra.
     */
    public long TheWebID=0;

    public ChatListRecycler(List<ChatListShowJson> myDataset, Activity act,boolean IS_ADMIN) {
        mDataSet = myDataset;

        IsAdmin=IS_ADMIN;
        Act = act;
        ColorByUn=Color.argb(23,0,148, 255);
        ColorByMe=Color.argb(23,55, 190, 1);
        DrSeen= ResourcesCompat.getDrawable(Act.getResources(), R.drawable.chat_seen, null);
        DrSend= ResourcesCompat.getDrawable(Act.getResources(), R.drawable.chat_send, null);
        DrSend.setBounds(0,0,60,60);
        DrSeen.setBounds(0,0,60,60);
    }

    public  class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{
        TextView rc_ChatList_Username,rc_ChatList_LastMessage,rc_ChatList_Date;
        ImageView rc_ChatList_Image;
        /**
         * The row bound most recently into this holder. onClick reads it, so a recycled holder
         * opens the chat it currently shows.
         */
        ChatListShowJson Chat;
        DataObjectHolder(View itemView) {
            super(itemView);
            rc_ChatList_Username =(TextView) itemView.findViewById(R.id.rc_ChatList_Username);
            rc_ChatList_LastMessage =(TextView) itemView.findViewById(R.id.rc_ChatList_LastMessage);
            rc_ChatList_Image =(ImageView) itemView.findViewById(R.id.rc_ChatList_Image);
            rc_ChatList_Date =(TextView) itemView.findViewById(R.id.rc_ChatList_Date);
            // The row, its image and its name share one listener, so a tap on any of them opens
            // the chat.
            itemView.setOnClickListener(this);
            rc_ChatList_Image.setOnClickListener(this);
            rc_ChatList_Username.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Admin screens get the shop id, chat id, web id and admin user id. User screens
            // instead get the row's name as ShopTitle.
            if (IsAdmin)
            {
                Intent intent = new Intent(Act, ChatAdminActivity.class);
                intent.putExtra("ShopId", Chat.shopId);
                intent.putExtra("ChatId", Chat.chatId);
                intent.putExtra("WebId", TheWebID );
                intent.putExtra("AdminUserId", TheAdminUserId );
                Act.startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(Act, ChatUserActivity.class);
                intent.putExtra("ShopId", Chat.shopId);
                intent.putExtra("ShopTitle", Chat.name);
                intent.putExtra("ChatId", Chat.chatId);
                Act.startActivity(intent);
            }
        }
    }




    @Override
    public ChatListRecycler.DataObjectHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_chat_list, parent, false);

        return new ChatListRecycler.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        ChatListShowJson tmp = mDataSet.get(position);
        holder.Chat=tmp;
        // The blank-space texts give the name and date views some width, so their gray backgrounds
        // show as placeholder bars.
        if (tmp.IsFake)
        {
            holder.rc_ChatList_Username.setText("                     ");
            holder.rc_ChatList_LastMessage.setText("");
            holder.rc_ChatList_Date.setText("       ");

            holder.rc_ChatList_Image.setImageResource(R.drawable.placeholder);
            holder.rc_ChatList_Username.setBackgroundResource(R.color.Gray_VeryLight);
            holder.rc_ChatList_LastMessage.setBackgroundResource(R.color.Gray_VeryVeryLight);
            holder.rc_ChatList_Date.setBackgroundResource(R.color.Gray_VeryVeryLight);
        }
        else {
            holder.rc_ChatList_Date.setText(tmp.time);
            if (IsAdmin)
            {
                // A null or empty name falls back to a fixed label followed by "#" and the chat
                // id, so chat 42 shows the label with #42.
                if (tmp.name!=null&&!tmp.name.isEmpty())
                {
                    holder.rc_ChatList_Username.setText(tmp.name);
                }
                else
                {
                    holder.rc_ChatList_Username.setText("گفتگوی #"+tmp.chatId);
                }
            }
            else
            {
                holder.rc_ChatList_Username.setText(tmp.name);
            }

            holder.rc_ChatList_LastMessage.setText(tmp.text);

            // The logo loads only for non-admins with a non-blank logo path. The path is appended
            // to the chat server's base URL, and Glide keeps both the fetched and the resized
            // image in its disk cache.
            if (!IsAdmin&& tmp.logo!=null && !tmp.logo.isEmpty() && !tmp.logo.trim().equals("")) {

                Glide.with(Act)
                        .load("https://chat.shop.example/" + tmp.logo)
                        .thumbnail(0.5f)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rc_ChatList_Image);
            }
            else
            {
                // A load still pending for the chat this holder showed before would land here.
                Glide.with(Act).clear(holder.rc_ChatList_Image);
                // Admins and rows without a logo get the default user icon.
                holder.rc_ChatList_Image.setImageResource( R.drawable.user);

            }
        }
    }



    @Override
    public int getItemCount() {
        // Fake rows are counted too, since they sit in the same list.
        return mDataSet.size();
    }

    /**
     * Fake and real rows are kept apart, so a recycled view never carries the fake row's gray
     * backgrounds onto a real one.
     */
    @Override
    public int getItemViewType(int position) {
        return mDataSet.get(position).IsFake ? 1 : 0;
    }

    /**
     * Passed to the admin chat screen as AdminUserId. It stays 0 until the owner sets it.
     */
    public long TheAdminUserId=0;
}
