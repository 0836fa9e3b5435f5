/*
 * Binds DataRow items from the inherited list to rows of the my_message_item layout, and each
 * row's MessageViewHolder is reused whenever its view is recycled. getView loads the sender's
 * avatar as a circular bitmap and shows the message body. It then builds a details line from the
 * bold nickname and the elapsed time. When there are replies, the count goes into a dedicated
 * count view, or onto the end of that line if the layout has no count view. A tap on a row opens
 * MessagesRepliesActivity for that message unless setIsReplies(true) has been called, which makes
 * taps do nothing.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.news.CustomTypefaceSpan;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.UrlHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

class MessagesListAdapter extends AbstractListAdapter {

	final static String TAG = "com.zalralor.devpackage.user.MessagesListAdapter";

	/**
	 * When true, the rows belong to a reply thread and onItemClick ignores taps; it is false until
	 * setIsReplies changes it.
	 */
	private boolean isReplies;

	MessagesListAdapter(Activity activity) {
		super(activity);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DataRow item = items.get(position);
		MessageViewHolder holder;
		// The holder is stored as the view's tag on first inflation, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_message_item, parent, false);
			holder = new MessageViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		// The anonymous Glide target can only use an effectively final reference to the holder.
		final MessageViewHolder finalHolder = holder;
		String url = item.getValue(R.string.K_PROFILE_IMAGE);
		Glide.with(activity).load(UrlHelper.toHttps(url))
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
								RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
						circularBitmapDrawable.setCircular(true);
						finalHolder.mAvatarIV.setImageDrawable(circularBitmapDrawable);
					}
				});
		String comment = item.getValue(R.string.K_BODY);

		holder.mCommentTV.setText(comment);
		// INVISIBLE rather than GONE keeps the body's space in the row when the body is empty.
		holder.mCommentTV.setVisibility(TextUtils.isEmpty(comment) ? View.INVISIBLE : View.VISIBLE);

		String nickName = item.getValue(R.string.K_NICKNAME);
		String date = item.getValue(R.string.K_CREATED);
		String time = DateUtil.getTimeElapsed(date);
		String details = nickName + " " + time;

		int repliesCount = item.getInt(R.string.K_REPLY_COUNT);
		String repliesCountText = null;
		int repliesCountLength = 0;
		// Clears any count left over from the row this view showed last; the view is null when the
		// layout has no comment_count_tv.
		if (holder.mCommentCountTV != null) {
			holder.mCommentCountTV.setText("");
		}

		if (repliesCount > 0) {
			String iconText = getString(R.string.ic_content_comment);
			repliesCountText = "  " + repliesCount + " " + iconText;
			// Without a count view, the count is appended to details, and its length is recorded
			// so the spans below can locate it.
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
		// Both spans are measured back from the end of the text. Example with a one-character icon
		// text: "Ann 5m" plus "  3 X" makes 11 characters, so the icon typeface covers indices 9
		// to 11 (" X") and bold covers 6 to 10 ("  3 ").
		if (repliesCountLength > 0) {
			styledDetails.setSpan(new CustomTypefaceSpan(FontIcon.iconTypeface), styledDetails.length() - 2, styledDetails.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			styledDetails.setSpan(new StyleSpan(Typeface.BOLD), styledDetails.length() - repliesCountLength, styledDetails.length() - 1,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		holder.mCommentDetailsTV.setText(styledDetails);

		boolean enabled = false;
		holder.mCommentDetailsTV.setTextColor(
				ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		holder.mCommentTV.setTextColor(
				ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		return ViewBuilder.listViewRow(convertView, position, enabled, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!isReplies) {
			showMessages(position);
		}
	}

	/**
	 * Passes the row's id as parentId and its sender as userId, and starts the activity only when
	 * Utils.isEmpty reports that the id is not empty.
	 */
	private void showMessages(int position) {
		DataRow item = items.get(position);
		String id = item.getValue(R.string.K_ID);
		String userId = item.getValue(R.string.K_FROM_DEVICE_ID);
		if (!Utils.isEmpty(id)) {
			Intent intent = new Intent(App.get(), MessagesRepliesActivity.class);
			intent.putExtra("parentId", id);
			intent.putExtra("userId", userId);
			activity.startActivity(intent);
		}
	}

	void setIsReplies(boolean isReplies) {
		this.isReplies = isReplies;
	}

	/**
	 * Holds the row's child views; mCommentCountTV stays null for layouts without that id.
	 */
	public class MessageViewHolder {
		public ImageView mAvatarIV;
		public TextView mCommentTV;
		public TextView mCommentDetailsTV;
		public TextView mCommentCountTV;

		public MessageViewHolder(View view) {
			mAvatarIV = view.findViewById(R.id.avatar_iv);
			mCommentTV = view.findViewById(R.id.comment_tv);
			mCommentDetailsTV = view.findViewById(R.id.comment_details_tv);
			mCommentCountTV = view.findViewById(R.id.comment_count_tv);
		}

		@Override
		public String toString() {
			return super.toString() + " '" + mCommentTV.getText();
		}
	}

}
