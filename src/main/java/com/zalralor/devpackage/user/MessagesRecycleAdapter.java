/*
 * Feeds a RecyclerView of chat messages from a list of DataRow items and picks one of three row
 * types for each position. getItemViewType marks the placeholder whose K_ID is "load" as loading,
 * rows whose K_FROM_DEVICE_ID equals deviceId as the user's own, and all other rows as others.
 * onCreateViewHolder turns that type into a holder, and onBindViewHolder fills each non-loading
 * holder with a circular avatar, the body text, a styled details line and click handlers.
 * setItems, clearItems and addLoadItem change the list and then refresh the whole view, and
 * addLoadItem adds or removes a single placeholder at the end. setIsReplies switches the adapter
 * to reply mode, which hides reply counts and ignores row taps.
 */
package com.zalralor.devpackage.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.news.CustomTypefaceSpan;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.UrlHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessagesRecycleAdapter extends RecyclerView.Adapter<MessagesRecycleAdapter.BaseViewHolder>{
   /**
    * These view type codes are returned by getItemViewType and compared in onCreateViewHolder;
    * they are boxed Integers that get unboxed to int in both places.
    */
   public Integer MY_MESSAGE = 1;
   public Integer OTHER_MESSAGE = 2;
   public Integer LOADING = 3;


    protected List<DataRow> items = new ArrayList<>();
    private boolean isReplies;
    /**
     * The activity is held weakly and fetched with get() whenever a context is needed for Glide,
     * resources, strings or starting an activity.
     */
    WeakReference<Activity> weakActivity;
    /**
     * Sender id of this device; rows sent from it are drawn as MY_MESSAGE.
     */
    public String deviceId;
    /**
     * K_ID value that marks the loading placeholder row.
     */
    private final String LOAD = "load";


    public MessagesRecycleAdapter(Activity activity, String deviceID) {
        weakActivity = new WeakReference<>(activity);
        deviceId = deviceID;
    }

    /**
     * An empty list leaves the current items in place and only drops a trailing placeholder, while
     * a non-empty list replaces every item, including any placeholder.
     */
    public void setItems(List<DataRow> list) {
        if (list.size() == 0) {
            addLoadItem(false);
            return;
        }

        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }


    /**
     * true appends a placeholder row unless the last row already is one, so repeated calls still
     * add only one. false removes the last row only when that row is a placeholder. In both cases
     * the whole adapter is refreshed, even when nothing changed.
     */
    public void addLoadItem(boolean isAdd) {
        if (isAdd) {
            if (items.size() > 0) {
                if (items.get(items.size() - 1).getValue(Keys.get(R.string.K_ID)).equals(LOAD)) {
                    return;
                }
            }
            // The placeholder holds only a K_ID value.
            DataRow loadRow = new DataRow(1);
            loadRow.addValue(Keys.get(R.string.K_ID), LOAD);
            items.add(loadRow);

        } else {
            if (items.size() > 0) {
                if (items.get(items.size() - 1).getValue(Keys.get(R.string.K_ID)).equals(LOAD)) {
                    items.remove(items.size() -1 );
                }

            }

        }

        notifyDataSetChanged();
    }

    /**
     * The placeholder (K_ID "load", no sender) is checked first, then a row from this device.
     */
    @Override
    public int getItemViewType(int position) {
        DataRow item = items.get(position);
        String user = item.getValue(R.string.K_FROM_DEVICE_ID);
        String id = item.getValue(Keys.get(R.string.K_ID));
        // This test must stay ahead of the sender comparison, because the placeholder row has no
        // K_FROM_DEVICE_ID value to compare.
        if (id.equals(LOAD)) return LOADING;
        if (user.equals(deviceId)) return MY_MESSAGE;

        return OTHER_MESSAGE;
    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both message types share the my_message_item layout and differ only in holder class; any
        // type code other than those two, not just LOADING, gets an item_loading row.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_message_item, parent, false);
        if (viewType == MY_MESSAGE) {
            return new MyMessageViewHolder(itemView);
        }
        if (viewType == OTHER_MESSAGE) {
            return new OtherMessageViewHolder(itemView);
        }

        final View loadingView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_loading, parent, false);

        return new LoadingViewHolder(loadingView);

    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder,
                                 int position) {
        // Loading holders bind no child views, so their fields stay null and must not be touched
        // below.
        if (holder instanceof LoadingViewHolder ) return;

        DataRow item = items.get(position);
        String url = item.getValue(R.string.K_PROFILE_IMAGE);
        Glide.with(weakActivity.get()).load(UrlHelper.toHttps(url))
                .asBitmap()
                .centerCrop()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(holder.mAvatarIV) {
                    // Wraps the loaded bitmap in a circular drawable before it reaches the avatar
                    // view.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(weakActivity.get().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.mAvatarIV.setImageDrawable(circularBitmapDrawable);
                    }
                });
        String comment = item.getValue(R.string.K_BODY);

        holder.mCommentTV.setText(comment);
        holder.mCommentTV.setVisibility(TextUtils.isEmpty(comment) ? View.INVISIBLE : View.VISIBLE);

        String nickName = item.getValue(R.string.K_NICKNAME);
        String date = item.getValue(R.string.K_CREATED);
        String time = DateUtil.getTimeElapsed(date);
        String details = nickName + " " + time;

        int repliesCount = item.getInt(R.string.K_REPLY_COUNT);
        String repliesCountText;
        int repliesCountLength = 0;
        // Clears a count left over from the message this holder showed before.
        if (holder.mCommentCountTV != null) {
            holder.mCommentCountTV.setText("");
        }

        // Reply counts are shown only outside reply mode. Without a count view, they are appended
        // to details and their length is recorded for the spans below.
        if (repliesCount > 0 && !isReplies) {
            String iconText = weakActivity.get().getString(R.string.ic_content_comment);
            repliesCountText = "  " + repliesCount + " " + iconText;
            if (holder.mCommentCountTV == null) {
                details += repliesCountText;
                repliesCountLength = repliesCountText.length();
            }
            else {
                holder.mCommentCountTV.setText(repliesCountText);
                holder.mCommentCountTV.setTypeface(FontIcon.iconTypeface);
                holder.mCommentCountTV.setTextColor(
                        ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            }
        }

        SpannableStringBuilder styledDetails = new SpannableStringBuilder(details);
        styledDetails.setSpan(new StyleSpan(Typeface.BOLD), 0, nickName.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Both spans count back from the end. Example with a one-character icon text: "Ann 5m"
        // plus "  3 X" gives 11 characters, so the icon typeface spans 9 to 11 (" X") and bold
        // spans 6 to 10 ("  3 ").
        if (repliesCountLength > 0) {
            styledDetails.setSpan(new CustomTypefaceSpan(FontIcon.iconTypeface), styledDetails.length() - 2, styledDetails.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            styledDetails.setSpan(new StyleSpan(Typeface.BOLD), styledDetails.length() - repliesCountLength, styledDetails.length() - 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        holder.mCommentDetailsTV.setText(styledDetails);

        holder.mCommentDetailsTV.setTextColor(
                ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
        holder.mCommentTV.setTextColor(
                ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));

        ViewBuilder.windowBackground(holder.viewForeground);

        // The listener captures the position this holder was bound at and reads items at that
        // index when tapped.
        holder.viewForeground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isReplies) {
                    showMessages(position);
                }
            }
        });

        // Tapping the avatar hands the sender's device id to OnAvatarClickListener.
        holder.mAvatarIV.setOnClickListener(new OnAvatarClickListener(weakActivity.get(),
                items.get(position).getValue(R.string.K_FROM_DEVICE_ID)));



    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void setIsReplies(boolean isReplies) {
        this.isReplies = isReplies;
    }

    /**
     * chatId and parentId both carry the row's K_ID value; the activity starts only when
     * Utils.isEmpty reports that id is not empty.
     */
    private void showMessages(int position) {
        DataRow item = items.get(position);
        String id = item.getValue(R.string.K_ID);
        String userId = item.getValue(R.string.K_FROM_DEVICE_ID);
        String chatId = item.getValue(R.string.K_ID);
        String interlocutorId = item.getValue(R.string.K_INTERLOCUTOR_ID);
        if (!Utils.isEmpty(id)) {
            Intent intent = new Intent(App.get(), MessagesRepliesActivity.class);
            intent.putExtra("parentId", id);
            intent.putExtra("userId", userId);
            intent.putExtra("chatId", chatId);
            intent.putExtra("interlocutor_id", interlocutorId);
            weakActivity.get().startActivity(intent);
        }
    }


        /**
         * Own and other messages look up the same view ids, so the class alone records which type
         * getItemViewType chose.
         */
        class MyMessageViewHolder extends BaseViewHolder {


            public MyMessageViewHolder(View itemView) {
                super(itemView);

                mAvatarIV = itemView.findViewById(R.id.avatar_iv);
                mCommentTV = itemView.findViewById(R.id.comment_tv);
                mCommentDetailsTV = itemView.findViewById(R.id.comment_details_tv);
                mCommentCountTV = itemView.findViewById(R.id.comment_count_tv);

                viewBackground  = itemView.findViewById(R.id.view_background);
                viewForeground  = itemView.findViewById(R.id.view_foreground);



            }

            @Override
            public String toString() {
                return super.toString() + " '" + mCommentTV.getText();
            }
        }

    class OtherMessageViewHolder extends BaseViewHolder {


        public OtherMessageViewHolder(View itemView) {
            super(itemView);

            mAvatarIV = itemView.findViewById(R.id.avatar_iv);
            mCommentTV = itemView.findViewById(R.id.comment_tv);
            mCommentDetailsTV = itemView.findViewById(R.id.comment_details_tv);
            mCommentCountTV = itemView.findViewById(R.id.comment_count_tv);
            viewBackground  = itemView.findViewById(R.id.view_background);
            viewForeground  = itemView.findViewById(R.id.view_foreground);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mCommentTV.getText();
        }
    }

    /**
     * Binds no child views, so every inherited field stays null.
     */
    class LoadingViewHolder extends BaseViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }


    /**
     * The shared fields let onBindViewHolder fill either message holder without knowing its class;
     * viewForeground receives the window background and the row click listener.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public ImageView mAvatarIV;
        public TextView mCommentTV;
        public TextView mCommentDetailsTV;
        public TextView mCommentCountTV;

        public RelativeLayout viewBackground;
        public LinearLayout viewForeground;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    }
