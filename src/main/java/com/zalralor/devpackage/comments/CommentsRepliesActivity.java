/*
 * Shows one comment as a detail header above a list of its replies. processExtras copies the
 * launching extras into fields. onCreate then adds a report icon bound to the comment id and hosts
 * a single CommentsListFragment in a pager whose tab strip is hidden. The fragment's arguments are
 * the activity's own extras Bundle, rewritten with the comment type, owner item id, comment id and
 * controller, so both sides read the same keys. When the intent carries the parent comment row,
 * initUI fills the title, nickname, date, round avatar and optional attachment image, and hands
 * the same values to the share listener.
 */
package com.zalralor.devpackage.comments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.UrlHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnFlagCommentClickListener;
import com.zalralor.views.ActionButton;

import java.util.ArrayList;
import java.util.List;

public class CommentsRepliesActivity extends BaseSocialActivity {

    public static final String TAG = CommentsRepliesActivity.class.getName();

    private ImageView attachmentIV;
    /**
     * Id of the item the comments belong to; the replies fragment receives it under "itemId".
     */
    private String commentsOwnerId;
    /**
     * Parent comment row from the "parentComment" extra; null when the caller passed none, in
     * which case onCreate skips initUI.
     */
    private DataRow mComment;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        GATrackingHelper.trackScreen(GAScreen.COMMENT_REPLY_SCREEN);
        init();
        initAppBar(false);
        // The report listener captures getGuid() at this point, so the comment id must already
        // have been read from the extras.
        addFontIconToToolBar(R.string.ic_report, true)
                .setOnClickListener(new OnFlagCommentClickListener(this, getGuid()));
        // The tab strip is hidden, yet setupViewPager still binds it to the pager and styles its
        // single tab.
        hideTabLayout();
        setupViewPager();

        // Without the "parentComment" extra, the header waits for the parent the replies list
        // brings.
        if (mComment != null) {
            initUI(mComment);
        }
    }

    @Override
    protected void processExtras() {
        super.processExtras();
        mComment = (DataRow) extras.getSerializable("parentComment");
        commentType = extras.getString("comment_type");
        guid = extras.getString("commentId");
        commentsOwnerId = extras.getString("itemId");
    }

    public void onDataReady(Object data) {
    }

    /**
     * Builds the action bar from feature flags: share first, then comment, each only when enabled
     * in configuration; with both off the panel gets an empty array.
     */
    public void setUpActionPanel() {
        List<ActionButton> actionsList = new ArrayList<>();

        if (confMan.isSharingFeatureEnabled()) {
            actionsList.add(actionShare);
        }

        if (confMan.isCommentFeatureEnabled()) {
            actionsList.add(actionComment);
        }

        ActionButton[] actions = actionsList.toArray(new ActionButton[actionsList.size()]);
        actionPanel.setUpActionButtons(actions);
    }

    @Override
    public String getCommentType() {
        return commentType;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public String getController() {
        // Read from extras on every call rather than cached, so it returns whatever value
        // setupViewPager writes back under the same key.
        return extras.getString("controller");
    }

    protected String getShareType() {
        return "comment";
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Clears any views already attached to the pager before the new adapter is set.
        viewPager.removeAllViews();

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        CommentsListFragment fragment = new CommentsListFragment();

        // These writes go into the activity's own extras Bundle, which then becomes the fragment's
        // arguments, so the fragment sees the same Bundle the activity keeps reading from.
        extras.putSerializable("comment_type", getCommentType());
        extras.putSerializable("itemId", commentsOwnerId);
        extras.putSerializable("commentId", getGuid());
        extras.putSerializable("controller", getController());
        fragment.setArguments(extras);
        pagerAdapter.addFragment(fragment, getString(R.string.comments).toUpperCase());

        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // Index 0 exists because exactly one fragment was added above; the custom view replaces
        // the default tab label with the upper-cased comments string.
        tabLayout.getTabAt(0).setCustomView(ViewBuilder
                .setUpTabView(getString(R.string.comments).toUpperCase(), null, context));
        tabLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * Fills the header from the comment row: body as title and toolbar text, nickname as subtitle,
     * creation time as extra info, profile image as the avatar and the blurred background.
     */
    public void initUI(final DataRow row) {
        additionalInfoTV = (TextView) findViewById(R.id.add_info);
        attachmentIV = (ImageView) findViewById(R.id.attachment_iv);
        attachmentIV.setVisibility(View.VISIBLE);
        attachmentIV.setClickable(true);
        attachmentIV.setFocusable(true);
        View.OnClickListener attachmentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the attachment opens the photo viewer with the detail image URL and the
                // comment body as title, an empty "id" and COMMENTS_REPLIES as the initiator.
                Intent intent = new Intent(CommentsRepliesActivity.this, PhotoViewActivity.class);
                intent.putExtra("thumbnail", UrlUtils.getDetailImageUrl(row));
                intent.putExtra("id", "");
                intent.putExtra("title", row.getValue(R.string.K_BODY));
                intent.putExtra("initiator", AppSections.COMMENTS_REPLIES);
                startActivity(intent);
            }
        };
        attachmentIV.setOnClickListener(attachmentClickListener);

        titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
        descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));

        final String description = row.getValue(R.string.K_NICKNAME);
        final String title = row.getValue(R.string.K_BODY);
        final String additionalInfo = row.getValue(R.string.K_CREATED);

        titleTV.setText(title);
        setToolbarValue(title);
        descriptionTV.setText(description);
        additionalInfoTV.setText(additionalInfo);
        additionalInfoTV.setVisibility(View.VISIBLE);
        imageUrl = row.getValue(R.string.K_PROFILE_IMAGE);

        // The avatar is loaded as a bitmap so setResource can wrap it in a circular drawable
        // instead of showing the square crop.
        Glide.with(this)
                .load(UrlHelper.toHttps(imageUrl))
                .asBitmap().centerCrop()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(thumbnailIV) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        thumbnailIV.setImageDrawable(circularBitmapDrawable);
                    }
                });

        String url = UrlUtils.getDetailImageUrl(row);
        // A load starts only for a non-empty detail URL; the share listener's request listener is
        // attached to this load, so it sees the attachment image.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this)
                    .load(UrlHelper.toHttps(url))
                    .asBitmap()
                    .centerCrop()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(shareClickListener.getShareImageRequestListener())
                    .into(attachmentIV);
        }

        thumbnailIV.setOnClickListener(new OnAvatarClickListener(
                this,
                row.getValue(R.string.K_DEVICE_ID),
                row.getValue(R.string.K_NICKNAME),
                null));

        // url is passed here even when it is empty, since it is the same value checked above.
        shareClickListener.setShareValues(description, title, url, null);
        setBlurredHeaderImage(imageUrl);
        // Set last, after every header view has been filled.
        initialized = true;
    }

    @Override
    protected void getDetail() {
    }
}
