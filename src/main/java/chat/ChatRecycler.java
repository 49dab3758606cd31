/*
 * Binds chat messages into bubbles and copies a message's text to the clipboard on long press.
 * When the shop is offline, an offline notice row is appended to the caller's own list, either in
 * the constructor or later through UpdateOnlineStatus, and is drawn in a separate panel from
 * simple HTML. Each real message shows either an image, loaded through Glide and opened full
 * screen on tap, or its text with line-break tags turned into newlines. The side a bubble sits on,
 * its tint, and the sent or seen tick all come from byMe read against IsAdmin.
 */
package chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import chat.json.ChatMessageJson;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import ir.velsania.app.R;
import ir.velsania.app.ZoomImageActivity;

import java.util.List;

public class ChatRecycler extends RecyclerView.Adapter<ChatRecycler.DataObjectHolder> {
    private List<ChatMessageJson> mDataSet;
    Activity Act;
    /**
     * ColorByUn tints left bubbles and ColorByMe right ones. Both have alpha 23 of 255, so they
     * are mostly see-through.
     */
    int ColorByUn,ColorByMe;
    Drawable DrSeen,DrSend;
    final String TAG="ChatRc";
    boolean IsAdmin ;

    /**
     * The offline notice is added to myDataset itself, so the caller's list grows by one, after
     * every message already in it. No notify call is made, since a newly built adapter has no
     * observers yet.
     */
    public ChatRecycler(List<ChatMessageJson> myDataset, Activity act, boolean isOffline, String LastAction,Boolean IS_ADMIN) {
        mDataSet = myDataset;
        IsAdmin=IS_ADMIN;
        if (isOffline)
        {
            ChatMessageJson tmp=new ChatMessageJson();
            tmp.offline=true;
            if (LastAction!=null&&!LastAction.isEmpty())
            {
                 // LastAction shows in bold on a second line after the break tag, which
                 // Html.fromHtml renders in the offline panel.
                 tmp.text="در حال حاضر فروشگاه آفلاین می‌باشد،<br><b>آخرین بازدید: "+LastAction+"</b>";
            }
            else
            {
                 // Without a LastAction, a fixed second line is used instead.
                 tmp.text="در حال حاضر فروشگاه آفلاین می‌باشد،<br><b>لطفا بعداً مراجعه کنید.</b>";
            }
            mDataSet.add(tmp);
        }
        Act = act;
        ColorByUn=Color.argb(23,0,148, 255);
        ColorByMe=Color.argb(23,55, 190, 1);
        DrSeen= ResourcesCompat.getDrawable(Act.getResources(), R.drawable.chat_seen, null);
        DrSend= ResourcesCompat.getDrawable(Act.getResources(), R.drawable.chat_send, null);
        DrSend.setBounds(0,0,60,60);
        DrSeen.setBounds(0,0,60,60);
    }

    /**
     * Only isOffline true changes anything: each such call appends one more notice, and false
     * leaves the list as it is.
     */
    public void UpdateOnlineStatus(boolean isOffline, String LastAction)
    {
        if (isOffline)
        {

            ChatMessageJson tmp=new ChatMessageJson();
            tmp.offline=true;
            if (LastAction!=null&&!LastAction.isEmpty())
            {
                tmp.text="در حال حاضر فروشگاه آفلاین می‌باشد،<br><b>آخرین بازدید: "+LastAction+"</b>";
            }
            else
            {
                tmp.text="در حال حاضر فروشگاه آفلاین می‌باشد،<br><b>لطفا بعداً مراجعه کنید.</b>";
            }
            mDataSet.add(tmp);
            // The notice is always the last item, so notifying that single index inserts just the
            // new row.
            notifyItemInserted(mDataSet.size() - 1);
        }

    }
    public  class DataObjectHolder extends RecyclerView.ViewHolder
                                implements View.OnLongClickListener {
        LinearLayout lv_chat_LinearContent,lv_chat_LinearText,lv_chat_LinearTotal,lv_chat_LinearOffline;
        CardView lv_chat_CardImage,lv_chat_CardViewChatItem;
        TextView lv_chat_TvText,lv_chat_TvTime,lv_chat_TvOffline;
        ImageView lv_chat_ImgImage;
        /**
         * The text bound most recently, or null for an image message. onLongClick copies it only
         * when it is non-empty.
         */
        String TheText;
        DataObjectHolder(View itemView) {
            super(itemView);
            lv_chat_LinearText =(LinearLayout) itemView.findViewById(R.id.lv_chat_LinearText);
            lv_chat_TvText =(TextView) itemView.findViewById(R.id.lv_chat_TvText);
            lv_chat_TvTime =(TextView) itemView.findViewById(R.id.lv_chat_TvTime);
            lv_chat_ImgImage =(ImageView) itemView.findViewById(R.id.lv_chat_ImgImage);
            lv_chat_CardImage =(CardView) itemView.findViewById(R.id.lv_chat_CardImage);
            lv_chat_LinearTotal =(LinearLayout) itemView.findViewById(R.id.lv_chat_LinearTotal);
            lv_chat_TvOffline =(TextView) itemView.findViewById(R.id.lv_chat_TvOffline);
            lv_chat_LinearOffline =(LinearLayout) itemView.findViewById(R.id.lv_chat_LinearOffline);
            lv_chat_CardViewChatItem =(CardView) itemView.findViewById(R.id.lv_chat_CardViewChatItem);
            lv_chat_LinearContent =(LinearLayout) itemView.findViewById(R.id.lv_chat_LinearContent);

            // Both the whole row and the text view copy on long press.
            itemView.setOnLongClickListener(this);
            lv_chat_TvText.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            if (TheText!=null && !TheText.isEmpty())
            {
                setClipboard(TheText);
                Toast.makeText(Act,"متن پیام کپی شد...",Toast.LENGTH_SHORT).show();
            }
            // Returning false leaves the long press unconsumed, so the view's default long-click
            // handling still runs after the copy.
            return false;
        }
    }

    private void setClipboard(String text) {
        // Below API 11 only the older text-only clipboard exists. From 11 on, a labeled plain-text
        // ClipData is set as the primary clip.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) Act.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) Act.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }


    @Override
    public ChatRecycler.DataObjectHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_chat, parent, false);

        return new ChatRecycler.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        final ChatMessageJson tmp = mDataSet.get(position);
        // For an admin, the other side's messages go left and its own go right. For a user it is
        // the reverse: the user's own byMe messages go left.
        boolean IsLeft=true;
        if (IsAdmin)
        {
            IsLeft=!tmp.byMe;
        }
        else
        {
            IsLeft=tmp.byMe;
            Log.e(TAG, (tmp.byMe?"ByME":"byUn")+tmp.text);
        }
        // Fake rows show the full bubble with a placeholder image and gray text and time
        // backgrounds.
        if (tmp.IsFake)
        {
            holder.lv_chat_LinearTotal.setVisibility(View.VISIBLE);
            holder.lv_chat_LinearOffline.setVisibility(View.GONE);

            holder.lv_chat_ImgImage.setImageResource(R.drawable.placeholder);
            holder.lv_chat_TvText.setBackgroundResource(R.color.Gray_VeryVeryLight);
            holder.lv_chat_TvTime.setBackgroundResource(R.color.Gray_VeryVeryLight);
        }
        else {

            // These are the bubble's margins inside its LinearLayout parent. They are changed in
            // place, and the requestLayout calls below apply them.
            LinearLayout.LayoutParams LP=(LinearLayout.LayoutParams)  holder.lv_chat_LinearTotal.getLayoutParams();
            if (tmp.offline)
            {
                holder.lv_chat_LinearTotal.setVisibility(View.GONE);
                holder.lv_chat_LinearOffline.setVisibility(View.VISIBLE);
                // Offline notices hide the bubble and render their HTML text in the offline panel.
                holder.lv_chat_TvOffline.setText(Html.fromHtml(tmp.text));
            }
            else
            {
                holder.lv_chat_LinearTotal.setVisibility(View.VISIBLE);
                holder.lv_chat_LinearOffline.setVisibility(View.GONE);

                // An image message hides the text and shows the image card. Its path is joined to
                // the chat server's base URL for both the thumbnail and the zoom screen.
                if (tmp.image!=null&& !tmp.image.isEmpty())
                {
                    holder.lv_chat_TvText.setVisibility(View.GONE);
                    holder.lv_chat_CardImage.setVisibility(View.VISIBLE);
                    Glide.with(Act)
                            .load("https://chat.shop.example/" + tmp.image)
                            .thumbnail(0.5f)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.lv_chat_ImgImage);

                    // The listener is replaced on each bind and captures tmp, so a tap always
                    // zooms the image of the row currently shown.
                    holder.lv_chat_ImgImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Act, ZoomImageActivity.class);
                            intent.putExtra("URL", "https://chat.shop.example/" + tmp.image);
                            Act.startActivity(intent);
                        }
                    });
                    holder.TheText=null;
                }
                else {
                    // The null text is replaced with an empty string on the message object itself,
                    // so later binds and the copy check see "" rather than null.
                    if (tmp.text==null)
                    {
                        tmp.text="";
                    }
                    holder.TheText=tmp.text;
                    holder.lv_chat_TvText.setVisibility(View.VISIBLE);
                    holder.lv_chat_CardImage.setVisibility(View.GONE);
                    // Both "<br />" and "<br/>" become newlines, so "hi<br />there" shows on two
                    // lines. Any other tags stay as literal text, because no HTML parsing happens
                    // here.
                    holder.lv_chat_TvText.setText(tmp.text.replace("<br />","<br/>").replace("<br/>", "\n"));
                }
                if (IsLeft) {
                    // Left bubbles get 15 px on the left and 100 on the right; right bubbles
                    // mirror this.
                    LP.setMargins(15, 0, 100, 0);
                    holder.lv_chat_CardViewChatItem.requestLayout();

                    holder.lv_chat_LinearContent.setBackgroundColor(ColorByUn);
                    // The tick is cleared because this view may have been recycled from a right
                    // bubble that showed one.
                    holder.lv_chat_TvTime.setCompoundDrawables(null, null, null, null);

                } else {
                    LP.setMargins(100, 0, 15, 0);
                    holder.lv_chat_CardViewChatItem.requestLayout();

                    holder.lv_chat_LinearContent.setBackgroundColor(ColorByMe);

                    // Right bubbles show DrSeen once the message is seen, else DrSend. The bounds
                    // set in the constructor make them draw at 60 by 60 px.
                    if (tmp.seen) {
                        holder.lv_chat_TvTime.setCompoundDrawables(null, null, DrSeen, null);
                    } else {
                        holder.lv_chat_TvTime.setCompoundDrawables(null, null, DrSend, null);
                    }


                }

                // The time text is set for both sides, after the side-specific styling.
                holder.lv_chat_TvTime.setText(tmp.date);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count includes any offline notice rows appended to the list.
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

}
