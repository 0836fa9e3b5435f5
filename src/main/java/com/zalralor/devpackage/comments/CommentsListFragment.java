/*
 * Shows a paged list of comments for an item, replies under one parent comment, or the user's own
 * comments, and lets the user post a comment with an optional photo or delete selected own
 * comments. onActivityCreated builds either the bottom input bar or the toolbar delete icon, then
 * asks for the blocked-user list; that response starts the comment load. Every network response
 * comes back through onDataReady or onDataError and is posted to the handler as a runnable, which
 * merges the page into the comments list that the inner CommentsAdapter shares. Scrolling to the
 * end moves currPage forward, a failed page moves it back, and posting or deleting runs in an
 * AsyncTask and then reloads page one. Draft text, the attached picture and the delete selection
 * are saved and restored across recreation.
 */
package com.zalralor.devpackage.comments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.fanwall.CommentsModel;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.devpackage.news.CustomTypefaceSpan;
import com.zalralor.devpackage.user.FriendsModel;
import com.zalralor.devpackage.user.UserProfileModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.RequestPermissionHelper;
import com.zalralor.helpers.SocialFeaturesHelper;
import com.zalralor.helpers.UrlHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.views.FontIcon;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CommentsListFragment extends StatedFragment implements OnDataReadyListener, OnUserActionCommentPost, CatchMediaPlayer {

    public static final String TAG = "CommentsListFragment";
    protected final ConfigManager confMan = ConfigManager.get();
    protected final PreferenceManager prefMan = PreferenceManager.get();

    public static final String COMMENT_TYPE_KEY = "comment_type";
    public static final String COMMENTS_OWNER_ID_KEY = "itemId";
    public static final String PARENT_COMMENT_ID_KEY = "commentId";
    public static final String PROFILE_COMMENTS = "profileComments";
    public static final String PARENT_COMMENT_KEY = "parentComment";
    private static final String BUNDLE_KEY = "BUNDLE_KEY";

    private static final String BUNDLE_SELECTED_COMMENTS_TO_DELETE = "BUNDLE_SELECTED_COMMENTS_TO_DELETE";
    private static final String BUNDLE_COMMENT_TEXT = "BUNDLE_COMMENT_TEXT";
    private static final String BUNDLE_CAPTURED_IMAGE_URI = "BUNDLE_CAPTURED_IMAGE_URI";
    private static final String BUNDLE_UPLOAD_PICTURE_URI = "BUNDLE_UPLOAD_PICTURE_URI";

    protected Bundle extras;
    /**
     * One-based number of the last page asked for; a base pull resets it to 1, onLoadMore raises
     * it and a failed load-more lowers it again.
     */
    protected int currPage = 1;
    protected String commentType = "";
    private String controller;

    protected Handler handler = new Handler();
    /**
     * Total comment count reported by the server; the scroll listener compares it with the adapter
     * size to decide whether another page exists.
     */
    private int rowsCount = 0;
    /**
     * Derived from rowsCount in commentsReady and used only to decide whether the footer spinner
     * stays visible.
     */
    private int pageCount = 0;
    /**
     * Accumulated rows of every loaded page; setItems hands this same list to the adapter, so it
     * is the adapter's data as well.
     */
    private List<DataRow> comments = new ArrayList<>();
    /**
     * Set by the scroll listener before a page request and cleared when the page or an error
     * arrives, so one scroll burst starts at most one request.
     */
    private boolean isLoadingMore = false;
    /**
     * Set by onDataError on a "Zero Records" error with an empty list; it suppresses the error
     * toast and shows the empty message in profile mode.
     */
    private boolean noResults;

    /**
     * Own user id, read from preferences in onCreate and refreshed by fetchShortDeviceId; "0"
     * means unknown, and rows whose device id equals it are drawn right-aligned when the style
     * allows.
     */
    private String deviceId;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private CommentsAdapter listAdapter;
    private View progress;
    private TextView emptyView;
    private EditText postCommentET;
    private String itemId;
    private String parentCommentId;
    private boolean profileComments;
    /**
     * Set once any page or error has been handled; showErrorLoadingData rolls currPage back only
     * after this, so a failed first load keeps page 1.
     */
    protected boolean initialized;
    protected String serviceUrl;
    private Uri capturedImageURI;
    private Uri uploadPictureUri;

    /**
     * Ids of the comments whose checkboxes are ticked in profile mode; saved in
     * onSaveInstanceState and emptied by DeleteCommentAsyncTask after the requests are sent.
     */
    private HashSet<String> commentsToDelete = new HashSet<>();
    private View deleteButton;
    private View typeCommentView;
    private ViewPager.SimpleOnPageChangeListener onPageChangeListener;
    /**
     * True while a swipe refresh is in progress, so the blocked-users callback does a fresh base
     * pull with the refresh spinner instead of a normal load.
     */
    private Boolean manualUpdated = false;
    /**
     * Device ids whose comments commentsReady drops; ids are only added, so they stay across
     * refreshes.
     */
    private HashSet<String> blockedUserIds = new HashSet<>();
    /**
     * Runs after the blocked-friends list arrives: it records each friend's device id and only
     * then loads the comments, so the first page is already filtered.
     */
    private DataReadyRunnable blockedUsers = new DataReadyRunnable() {
        @Override
        public void execute() {
            FriendsModel blockedFriends = ((FriendsModel) data);
            for (DataRow row : blockedFriends.getData()) {
                String value = row.getValue(R.string.K_DEVICE_ID);
                blockedUserIds.add(value);
            }
            // Both arguments are manualUpdated: a swipe refresh forces a fresh page one with the
            // pull spinner, the first load uses the normal path with the footer spinner.
            getComments(manualUpdated, manualUpdated);
        }
    };

    /**
     * Handles one page of comments: it works out the paging values, merges the rows into the list,
     * refreshes the adapter and spinners, and reports the total to a detail activity.
     */
    final DataReadyRunnable commentsReady = new DataReadyRunnable() {

        @Override
        public void execute() {
            CommentsModel model = (CommentsModel) this.data;
            // Worked numbers: a total of 100 gives pageCount 100 / 42 = 2; a total of 20 gives 0,
            // which the next check raises to 1; a total of 0 leaves 0.
            rowsCount = model.getTotal();
            pageCount = rowsCount / 42;
            if (pageCount == 0 && rowsCount!=0) {
                pageCount = 1;
            }

            // Page one replaces the old list only when it brings rows, so an empty first page
            // keeps what is shown.
            if (currPage == 1 && model.getData() != null && !model.getData().isEmpty()) {
                comments.clear();
            }
            for (DataRow row : model.getData()) {
                // Rows already in the list, as judged by contains, and rows from blocked device
                // ids are skipped, so a reloaded or overlapping page adds no duplicates.
                if (!comments.contains(row) && !blockedUserIds.contains(row.getValue(R.string.K_DEVICE_ID))) {
                    comments.add(row);
                }
            }

            hideProgress();
            isLoadingMore = false;
            // The adapter keeps a reference to this same list, so setItems only re-binds it and
            // notifies the change.
            listAdapter.setItems(comments, commentType);

            // The footer spinner stays visible only when there is more than one page, currPage is
            // before pageCount, the adapter holds under 1000 items and the total is non-zero.
            // Otherwise it is hidden.
            boolean hideFooter = !(pageCount > 1 && currPage < pageCount
                    && listAdapter.getItemCount() < 1000 && rowsCount != 0);
            progress.setVisibility(hideFooter ? View.GONE : View.VISIBLE);
            initialized = true;

            // The count is pushed even when the page added no rows, so the activity always shows
            // the server total.
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof BaseDetailActivity) {
                ((BaseDetailActivity) activity).updateCommentsCount(rowsCount);
                // A page without its parent comment leaves the replies header as it is.
                if (activity instanceof CommentsRepliesActivity && model.getParentComment() != null) {
                    CommentsRepliesActivity repliesActivity = (CommentsRepliesActivity) activity;
                    repliesActivity.initUI(model.getParentComment());
                }
            }

            // Only profile mode toggles the empty message here; the other modes leave it hidden as
            // getComments set it.
            if (profileComments) {
                if (comments.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * All five values go into the arguments bundle, which onCreate and onCreateView read back, so
     * they survive recreation of the fragment; parentCommentId is what limits the list to replies.
     */
    public static CommentsListFragment newInstance(String commentType, String controllerName, String itemId, String parentCommentId, boolean profileComments) {
        CommentsListFragment fragment = new CommentsListFragment();
        Bundle args = new Bundle();
        args.putSerializable(PROFILE_COMMENTS, profileComments);
        args.putSerializable(COMMENT_TYPE_KEY, commentType);
        args.putSerializable("controller", controllerName);
        args.putSerializable(COMMENTS_OWNER_ID_KEY, itemId);
        args.putSerializable(PARENT_COMMENT_ID_KEY, parentCommentId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the input bar to exist: postCommentET is set only by createTypeCommentView.
     */
    public void showKeyboard() {
        postCommentET.requestFocus();
        ViewBuilder.showSoftKeyboard(postCommentET);
    }

    /**
     * First step of every load: the response comes back as AppSections.FRIENDS through
     * onDataReady, and blockedUsers then starts the comment request.
     */
    public void getBlockedUsers() {
        String url = confMan.getFriendsBlockedListUrl(confMan.getDeviceId());
        DataAccess.newInstance().getNewFreshData(url, AppSections.FRIENDS, this);
    }

    /**
     * Runs after onCreateView, so the list and spinners exist; the input bar is attached here
     * because it goes into the activity's root view, not into this fragment's layout.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores what onSaveInstanceState stored; absent string keys read as empty and leave the
        // URIs null.
        if (savedInstanceState != null) {
            extras = savedInstanceState.getBundle(BUNDLE_KEY);
            Serializable selectedComments = savedInstanceState.getSerializable(BUNDLE_SELECTED_COMMENTS_TO_DELETE);
            // Keeps the saved selection so the ticked checkboxes and the delete icon come back
            // after recreation.
            commentsToDelete = selectedComments != null ? (HashSet<String>) selectedComments : commentsToDelete;
            if (extras != null) {
                profileComments = extras.getBoolean(PROFILE_COMMENTS, false);
                itemId = extras.getString(COMMENTS_OWNER_ID_KEY, "0");
                commentType = extras.getString(COMMENT_TYPE_KEY, "");
            }

            String capturedImageUri = savedInstanceState.getString(BUNDLE_CAPTURED_IMAGE_URI, "");
            if (!capturedImageUri.equals("")) {
                capturedImageURI = Uri.parse(capturedImageUri);
            }
            String pictureUri = savedInstanceState.getString(BUNDLE_UPLOAD_PICTURE_URI, "");
            if (!pictureUri.equals("")) {
                uploadPictureUri = Uri.parse(pictureUri);
            }
        }
        // Item and reply lists get the input bar when commenting is enabled; profile lists inside
        // CommentsActivity get the toolbar delete icon instead, visible only while a selection
        // exists.
        if (!profileComments) {
            if (confMan.isCommentFeatureEnabled()) {
                createTypeCommentView();
                // Text and picture are restored once the input bar exists.
                if (savedInstanceState != null && typeCommentView != null) {
                    String commentText = savedInstanceState.getString(BUNDLE_COMMENT_TEXT, "");
                    restoreTypeCommentViewState(commentText);
                }
            }
        } else if (getActivity() instanceof CommentsActivity) {
            // The icon is added by the activity, and its visibility is then switched by the
            // checkbox listener in the adapter and by DeleteCommentAsyncTask.
            deleteButton = ((CommentsActivity) getActivity()).addIconToToolBar(R.string.ic_delete_comments);
            deleteButton.setVisibility(commentsToDelete.isEmpty() ? View.GONE : View.VISIBLE);
            deleteButton.setOnClickListener(deleteCommentsClickListener);
        }
        // Starts the load chain for every mode; the comments follow once the blocked list has
        // arrived.
        getBlockedUsers();
    }

    /**
     * Saves what onActivityCreated reads back: the arguments, the delete selection, both picture
     * URIs as strings and the draft text of the input bar when it exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The arguments are stored too, so onActivityCreated can read the mode, item id and
        // comment type from the saved state.
        outState.putBundle(BUNDLE_KEY, extras);
        outState.putSerializable(BUNDLE_SELECTED_COMMENTS_TO_DELETE, commentsToDelete);
        if (capturedImageURI != null) {
            outState.putString(BUNDLE_CAPTURED_IMAGE_URI, capturedImageURI.toString());
        }
        if (uploadPictureUri != null) {
            outState.putString(BUNDLE_UPLOAD_PICTURE_URI, uploadPictureUri.toString());
        }
        // No input bar exists in profile mode or when commenting is off, so no draft text is
        // stored then.
        if (typeCommentView != null) {
            EditText commentTextField = (EditText) typeCommentView.findViewById(R.id.comment_text);
            String commentText = commentTextField.getText().toString();
            outState.putString(BUNDLE_COMMENT_TEXT, commentText);
        }
    }

    @Override
    public void onDestroyView() {
        // Disables the posted callbacks so a response arriving after the view is gone does not
        // touch released views; onCreateView enables them again. The input bar and its page
        // listener go with the view, as a new view adds its own.
        commentsReady.setEnabled(false);
        blockedUsers.setEnabled(false);
        error.setEnabled(false);
        if (typeCommentView != null && typeCommentView.getParent() != null) {
            ((ViewGroup) typeCommentView.getParent()).removeView(typeCommentView);
        }
        // The listener exists only when createTypeCommentView found a ViewPager in a
        // BaseDetailActivity, so the cast applies only in that case.
        if (onPageChangeListener != null) {
            ((BaseDetailActivity) getActivity()).getViewPager().removeOnPageChangeListener(onPageChangeListener);
        }
        super.onDestroyView();
    }

    /**
     * The codes match those passed by startCameraIntent and startGalleryIntent; either way
     * uploadPictureUri is set and addPicture shows the preview in the input bar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // camera capture
            case 117:
                if (resultCode == Activity.RESULT_OK) {
                    if (capturedImageURI != null) {
                        uploadPictureUri = capturedImageURI;
                        addPicture();
                    }
                }
                break;
            // gallery pick
            case 118:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    uploadPictureUri = data.getData();
                    addPicture();
                }
        }
    }

    /**
     * Reads the controller name and the cached user id; the account is fetched only when the id is
     * still "0" and the user is logged in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getArguments();
        controller = extras.getString("controller");
        // "0" is the default meaning unknown; fetchShortDeviceId writes the real value under the
        // same key.
        deviceId = prefMan.getString("userId", "0");
        if (deviceId.equals("0") && Utils.isLoggedIn()) {
            fetchShortDeviceId();
        }
    }

    /**
     * Builds the list and spinners each time the view is created; the arguments are read here
     * again, since onCreate runs only once per fragment instance while views can be recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defaults apply when a key is missing: not profile mode, item and parent id "0", empty
        // comment type.
        profileComments = extras.getBoolean(PROFILE_COMMENTS, false);
        itemId = extras.getString(COMMENTS_OWNER_ID_KEY, "0");
        commentType = extras.getString(COMMENT_TYPE_KEY, "");
        parentCommentId = extras.getString(PARENT_COMMENT_ID_KEY, "0");
        // Turns the callbacks back on after onDestroyView turned them off for the previous view.
        commentsReady.setEnabled(true);
        blockedUsers.setEnabled(true);
        error.setEnabled(true);

        View view = inflater.inflate(R.layout.comments_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // A refresh starts at the blocked-users request, as the first load does, with
        // manualUpdated forcing a fresh page one.
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        manualUpdated = true;
                        getBlockedUsers();
                    }
                }
        );

        setupRecyclerView(recyclerView);
        view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        setupEmptyView(view);
        return view;
    }

    /**
     * isBasePull restarts at page one with getNewFreshData; otherwise the current currPage is
     * asked for with getData. manual picks the pull-to-refresh spinner over the footer spinner.
     */
    public void getComments(boolean isBasePull, boolean manual) {
        showProgress(manual);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        // The URL is built after currPage is reset, so a base pull always asks for page 1.
        if (isBasePull) {
            currPage = 1;
            DataAccess.newInstance().getNewFreshData(buildGetCommentsUrl(), AppSections.COMMENTS, this);
        } else {
            DataAccess.newInstance().getData(buildGetCommentsUrl(), AppSections.COMMENTS, this);
        }
    }

    /**
     * Swaps the camera icon for the preview and loads uploadPictureUri into it; the input bar must
     * exist, since typeCommentView is used unchecked.
     */
    public void addPicture() {
        typeCommentView.findViewById(R.id.photo_icon_layout).setVisibility(View.GONE);
        View photoAttachedLayout = typeCommentView.findViewById(R.id.photo_attached_layout);
        photoAttachedLayout.setVisibility(View.VISIBLE);
        ImageView photoIV = (ImageView) photoAttachedLayout.findViewById(R.id.photo_attached);
        Glide.with(getActivity()).load(uploadPictureUri).centerCrop().crossFade().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(photoIV);
    }

    /**
     * Called after a successful post: the removal listener restores the camera icon and drops the
     * picture, then the text field is emptied.
     */
    public void clearCommentValues(){
        if (uploadPictureUri != null) {
            View photoAttachedLayout = typeCommentView.findViewById(R.id.photo_attached_layout);
            removePhotoListener.onClick(photoAttachedLayout);
            uploadPictureUri = null;
        }
        EditText commentTextField = (EditText) typeCommentView.findViewById(R.id.comment_text);
        commentTextField.setText("");
    }

    /**
     * Re-shows the attached picture before putting back the draft text; onActivityCreated calls it
     * only when the input bar was created.
     */
    public void restoreTypeCommentViewState(String commentText) {
        if (uploadPictureUri != null) {
            addPicture();
        }
        EditText commentTextField = (EditText) typeCommentView.findViewById(R.id.comment_text);
        commentTextField.setText(commentText);
    }

    /**
     * The request code decides which runnable handles the data; both are posted to the handler, so
     * the views are touched from the handler's thread and not from the loader's callback.
     */
    @Override
    public void onDataReady(Object data, String requestCode) {
        if (requestCode.equals(AppSections.COMMENTS)) {
            commentsReady.setData(data);
            handler.post(commentsReady);
            // Cleared as soon as a comment page arrives, so the next load uses the normal path
            // unless another refresh sets it again.
            manualUpdated = false;
        } else if (requestCode.equals(AppSections.FRIENDS)) {
            blockedUsers.setData(data);
            handler.post(blockedUsers);
        }
    }

    @Override
    public void onDataError(Exception e) {
        // Every error ends the load through the error runnable. A "Zero Records" error with
        // nothing loaded marks noResults, so that runnable shows no toast, and in profile mode
        // the empty message.
        if ("Zero Records".equals(e.getMessage())) {
            if (comments.isEmpty()) {
                noResults = true;
            }
        }
        handler.post(error);
    }

    /**
     * The parameter is not read; the outcome depends on initialized, isLoadingMore and noResults.
     */
    public void showErrorLoadingData(boolean firstLoading) {
        if (initialized && isLoadingMore) {
            // The failed page is asked for again on the next scroll.
            currPage--;
            // Worked numbers: with 50 comments the list scrolls to position 43; with 5 or fewer it
            // goes to 0, which keeps the bottom in reach so the next scroll can retry.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(comments.size()-7 > 0 ? comments.size()-7 : 0 );
                }
            });
        }
        // A true noResults means the list is just empty, so no error toast is shown.
        if (!noResults) {
            MoroToast.makeText(getString(R.string.error_try_again), Toast.LENGTH_SHORT);
        }
        isLoadingMore = false;
    }

    /**
     * Reloads page one from the server after this fragment's own post, through a fresh base pull
     * with the footer spinner.
     */
    @Override
    public void onCommentPostedSuccessfully(String posted) {
        getComments(true, false);
    }

    /**
     * The listener's other overloads are empty; DataAccess answers this fragment through the
     * two-argument versions, which carry the request code.
     */
    @Override
    public void onDataReady(Object data) {

    }

    @Override
    public void onDataError(Exception e, String requestCode) {

    }

    @Override
    public void onDataReady(Object data, String requestCode, Object param) {

    }

    @Override
    public void onDataError(Exception e, String requestCode, Object param) {

    }

    /**
     * Raises the page before building the URL, so getComments asks for the next page;
     * commentsReady then appends it to the list.
     */
    protected void onLoadMore() {
        currPage++;
        getComments(false, false);
    }

    /**
     * Profile mode asks for the user's own comments by page only; otherwise type, owner and parent
     * id select the list. The URL is also kept in serviceUrl.
     */
    protected String buildGetCommentsUrl() {
        if (profileComments) {
            serviceUrl = confMan.getMyCommentsUrl(currPage);
        } else {
            serviceUrl = confMan.getCommentsUrl(commentType, itemId, parentCommentId, currPage);
        }
        return serviceUrl;
    }

    /**
     * Posts go to the same type, owner and parent as the list, so a post in a replies screen
     * becomes a reply.
     */
    protected String buildPostCommentUrl() {
        return confMan.getCommentsPostUrl(commentType, itemId, parentCommentId);
    }

    private void setupEmptyView(View baseView) {
        emptyView = (TextView) baseView.findViewById(R.id.text_empty);
        emptyView.setText(getString(R.string.no_comments_msg));
        emptyView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
    }

    /**
     * A manual refresh shows only the swipe spinner and hides the footer spinner, so only one
     * spinner is visible at a time.
     */
    private void showProgress(boolean showPullToRefresh) {
        if (showPullToRefresh) {
            refreshLayout.setRefreshing(true);
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        refreshLayout.setRefreshing(false);
        progress.setVisibility(View.GONE);
    }

    /**
     * Builds the input bar and pins it to the bottom of the activity's root_view; without that
     * view nothing is created and typeCommentView stays null, which the callers check.
     */
    private void createTypeCommentView() {
        ViewGroup parent = (ViewGroup) getActivity().findViewById(android.R.id.content);
        ViewGroup rootView = (ViewGroup) parent.findViewById(R.id.root_view);
        // Returning here also skips the media-player margin and the page listener.
        if (rootView == null) {
            return;
        }

        // Inflated without a parent because it is added to the activity's root below with explicit
        // layout params.
        typeCommentView = getActivity().getLayoutInflater().inflate(R.layout.type_comment_layout, null);

        // Lifts the media player above the bar through its bottom margin.
        catchUpMediaPlayer(true);

        postCommentET = (EditText) typeCommentView.findViewById(R.id.comment_text);
        ViewCompat.setBackgroundTintList(postCommentET,
                ThemeManager.buildColorStateList(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR),
                        ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR)));

        // Custom cursor drawable through reflection; silently skipped where the field is not accessible
        try {
            Field cursor = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursor.setAccessible(true);
            cursor.set(postCommentET, R.drawable.cursor_drawable);
        } catch (Exception ignored) {
        }

        // ALIGN_PARENT_BOTTOM keeps the bar at the bottom edge of root_view at full width.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        rootView.addView(typeCommentView, layoutParams);

        ViewBuilder.postCommentLayout(typeCommentView, addPhotoListener, removePhotoListener, postCommentListener);

        // In a paged detail screen the bar must show only on comment pages, since it sits in the
        // shared root view rather than in one page.
        if (getActivity() instanceof BaseDetailActivity) {
            final ViewPager viewPager = ((BaseDetailActivity) getActivity()).getViewPager();
            if (viewPager != null) {
                // The bar shows when the selected page's fragment is a CommentsListFragment and is
                // hidden, with the keyboard closed, for any other page.
                onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        PagerAdapter adapter = viewPager.getAdapter();
                        if (adapter != null && adapter instanceof FragmentPagerAdapter) {
                            Fragment fragmentAtPosition = ((FragmentPagerAdapter) adapter).getItem(position);
                            if (fragmentAtPosition instanceof CommentsListFragment) {
                                typeCommentView.setVisibility(View.VISIBLE);
                            } else {
                                typeCommentView.setVisibility(View.GONE);
                                ViewBuilder.hideSoftKeyboard(typeCommentView);
                            }
                        }
                    }
                };
                viewPager.addOnPageChangeListener(onPageChangeListener);
                // Applies the rule once at once for page 0, since addOnPageChangeListener does not
                // report the page already selected.
                onPageChangeListener.onPageSelected(0);
            }
        }
    }

    /**
     * true adds a bottom margin of Utils.pix(50) to the media player so it clears the input bar;
     * false sets it to Utils.pix(0). Nothing happens when the root view or the player is missing.
     */
    @Override
    public void catchUpMediaPlayer(Boolean setupMediaPlayer) {
        ViewGroup parent = (ViewGroup) getActivity().findViewById(android.R.id.content);
        ViewGroup rootView = (ViewGroup) parent.findViewById(R.id.root_view);
        if (rootView == null) {
            return;
        }
        MediaPlayerLayout mediaPlayerLayout = (MediaPlayerLayout) rootView.findViewById(R.id.media_player);
        if (mediaPlayerLayout == null) return;
        ViewGroup.LayoutParams lp = mediaPlayerLayout.getLayoutParams();
        // Only margin-aware layout params can take the margin; other params are left alone.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(0, 0, 0, setupMediaPlayer ? Utils.pix(50) : Utils.pix(0));
        }
    }

    /**
     * Drops the attached picture and shows the camera icon again; clearCommentValues also calls it
     * after a successful post.
     */
    private View.OnClickListener removePhotoListener = new View.OnClickListener() {
        public void onClick(View v) {
            uploadPictureUri = null;
            typeCommentView.findViewById(R.id.photo_icon_layout).setVisibility(View.VISIBLE);
            typeCommentView.findViewById(R.id.photo_attached_layout).setVisibility(View.GONE);
        }
    };

    /**
     * Offers two options in a fixed order, take photo then choose photo;
     * OnSelectPhotoOptionClickListener relies on that order through the item index.
     */
    private View.OnClickListener addPhotoListener = new View.OnClickListener() {
        public void onClick(View v) {
            DialogOptionsListAdapter optionsAdapter = new DialogOptionsListAdapter(getActivity());
            ArrayList<DialogOptionsListAdapter.OptionItem> options = new ArrayList<>();
            options.add(optionsAdapter.new OptionItem(null, App.get().getString(R.string.take_photo), null));
            options.add(optionsAdapter.new OptionItem(null, App.get().getString(R.string.choose_photo), null));
            optionsAdapter.setItems(options);

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.select_image_source)
                    .setSingleChoiceItems(optionsAdapter, -1, new OnSelectPhotoOptionClickListener())
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show();
        }
    };

    /**
     * The camera opens only after the permission request reports granted; a denied result is
     * filtered out and nothing happens.
     */
    private void startCameraIntent() {
        try {
            // RxPermissions asks for camera and storage access together and reports one combined
            // result.
            new RxPermissions(requireActivity())
                    .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .filter(granted -> granted)
                    .subscribe(granted -> {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra("return-data", true);
                        // An empty MediaStore row gives a URI for the camera to write into; it is
                        // kept in capturedImageURI so the result handler and the saved state can
                        // reach the photo.
                        capturedImageURI = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                        // With EXTRA_OUTPUT the camera writes the full image to that URI, and the
                        // result handler reads the URI rather than the result intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);
                        getActivity().startActivityForResult(intent, 117);
                    }, throwable -> L.e(TAG, throwable.getMessage()));
        } catch (ActivityNotFoundException anf) {
            L.e(TAG, "", anf);
        }
    }

    /**
     * Any image type can be picked; the chosen content URI comes back as data.getData() under code
     * 118.
     */
    private void startGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        getActivity().startActivityForResult(intent, 118);
    }

    /**
     * Item 0 is "take photo" and needs a camera, otherwise a toast tells the user it is not
     * supported; any other index opens the gallery. The dialog is dismissed in every case.
     */
    public class OnSelectPhotoOptionClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int item) {
            if (item == 0) {
                if (Utils.isCameraAvailable()) {
                    startCameraIntent();
                } else {
                    MoroToast.makeText(R.string.feature_not_supported_device, Toast.LENGTH_SHORT);
                }
            } else {
                startGalleryIntent();
            }
            dialog.dismiss();
        }
    }

    /**
     * Checks run in order: network, login, then content; the keyboard is hidden whether or not a
     * post starts.
     */
    private View.OnClickListener postCommentListener = new View.OnClickListener() {
        public void onClick(final View v) {

            GATrackingHelper.trackPostComment(GATrackingHelper.getDetailScreenByController(controller));

            // Offline, nothing is sent and the draft is kept.
            if (!Utils.isNetworkUp()) {
                MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                return;
            }

            final EditText commentTextField = (EditText) typeCommentView.findViewById(R.id.comment_text);
            if (Utils.isLoggedIn()) {
                // A post needs non-empty text or an attached picture, so a photo alone is enough.
                if (!Utils.isEmpty(commentTextField.getText().toString()) || uploadPictureUri != null) {
                    RequestPermissionHelper requestPermissionHelper = new RequestPermissionHelper();
                    // postComment runs only after the location permission is accepted, so
                    // coordinates can be added when a recent location exists.
                    requestPermissionHelper.requestLocationPermission(
                            requireActivity(),
                            String.format(getString(R.string.request_location_title), getString(R.string.app_name)),
                            getString(R.string.request_location_subtitle_comments),
                            new RequestPermissionHelper.PermissionListener() {
                                @Override
                                public void permissionAccepted() {
                                    // The text is read and trimmed when the permission is
                                    // accepted, so edits made while the prompt is open are
                                    // included.
                                    postComment(commentTextField.getText().toString().trim());
                                }
                            }
                    );
                } else {
                    MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
                }
                // Logged-out users are sent to the social login instead of posting, and their
                // draft stays.
                ViewBuilder.hideSoftKeyboard(commentTextField);
            } else {
                SocialFeaturesHelper.logInSocialAccount(getActivity());
            }
        }
    };

    /**
     * Sends the comment off the UI thread behind a progress dialog that cannot be cancelled, then
     * either clears the input and reloads, or shows a failure toast.
     */
    private void postComment(final String comment) {
        new AsyncTask<Void, Void, Boolean>() {

            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The dialog blocks input until onPostExecute dismisses it, on success or failure
                // alike.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.posting));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // Form fields: "body" always, "lat" and "lon" only when LocationHelper has a
                // recent location.
                ArrayList<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
                httpParams.add(new BasicNameValuePair("body", comment));

                final Location coordinates = LocationHelper.getRecentLocation();
                if (coordinates != null) {
                    httpParams.add(new BasicNameValuePair("lat", Double.toString(coordinates.getLatitude())));
                    httpParams.add(new BasicNameValuePair("lon", Double.toString(coordinates.getLongitude())));
                }

                // A picture makes it a multipart upload with the file under "image"; otherwise it
                // is a plain form post.
                final String url = buildPostCommentUrl();
                if (uploadPictureUri != null) {
                    // Only the uploadedSuccessfully return code counts as success; any other code
                    // fails the post.
                    MultipartPostRequest postRequest = new MultipartPostRequest(url, httpParams, uploadPictureUri, "image");
                    if (!postRequest.upload().equals(MultipartPostRequest.ReturnCode.uploadedSuccessfully)) {
                        return false;
                    }
                } else if (!HttpClient.get().postRequest(url, httpParams).equals("truetrue")) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                // The input is cleared only on success, so a failed post keeps the text and
                // picture for a retry.
                if (success) {
                    clearCommentValues();
                    // Notifies the hosting activity first when it implements
                    // OnUserActionCommentPost, then reloads this list through
                    // onCommentPostedSuccessfully.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() instanceof OnUserActionCommentPost) {
                                OnUserActionCommentPost.class.cast(getActivity()).onCommentPostedSuccessfully(comment);
                            }
                            onCommentPostedSuccessfully(comment);
                        }
                    });
                } else {
                    MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
                }
                // Dismissed last, after either outcome has been handled.
                progressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * Must run before the first load, since the scroll listener, showProgress and hideProgress use
     * layoutManager, listAdapter and progress.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {

        // Asks for the account on every view creation so right-aligned rows use a current id.
        fetchShortDeviceId();
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        String detailStyle = confMan.getValue(R.string.K_FANWALL_STYLE);
        listAdapter = new CommentsAdapter(getActivity(), detailStyle);
        // The footer holds the load-more spinner; it is inflated in every mode, but only
        // non-profile lists add it to the adapter, while profile lists get dividers instead.
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_progress, recyclerView, false);
        if (profileComments) {
            recyclerView.addItemDecoration(ViewBuilder.recyclerDivider());
        } else {
            listAdapter.addFooter(footView);
        }
        recyclerView.setAdapter(listAdapter);
        // progress is taken from the footer in both modes, so show and hide work even when the
        // footer is not in the list.
        progress = footView.findViewById(R.id.load_more_progress);
        footView.findViewById(R.id.space).setVisibility(View.VISIBLE);
        setupOnScrollListener();
    }

    /**
     * Starts a load-more when the last row is fully visible, the adapter holds fewer items than
     * the server total and no load is running.
     */
    private void setupOnScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Remember the first visible position and the first child's top from the last
            // load-more, to tell a scroll further down from a bounce at the same spot.
            private  int firstVisiblePosition, topOffset;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getItemCount includes the footer. Worked numbers: 42 comments plus one footer
                // give 43 items, so the end is reached when position 42 is fully visible, and a
                // next page is asked for while 43 is below rowsCount.
                if (layoutManager.findLastCompletelyVisibleItemPosition() >= listAdapter.getItemCount() - 1 && listAdapter.getItemCount() < rowsCount && !isLoadingMore) {

                    // The load also needs the list to have moved past the recorded position, or
                    // the first child's top to be at or above the recorded offset.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() > firstVisiblePosition || recyclerView.getChildAt(0).getTop() <= topOffset) {
                        topOffset = recyclerView.getChildAt(0).getTop();
                        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        isLoadingMore = true;
                        onLoadMore();
                    } else {
                        L.e("test", "not in the bottom! -> return ");
                    }
                }
            }
        });
    }

    /**
     * Loads the user's account and stores its device id, both in this fragment and in preferences
     * under "userId"; the result is applied through the handler.
     */
    private void fetchShortDeviceId() {
        String userAccountUrl = confMan.getUserAccountUrl();
        DataAccess.newInstance().getFreshData(userAccountUrl, AppSections.USER_ACCOUNT, new OnDataReadyAdapter() {
            @Override
            public void onDataReady(final Object data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String deviceId;
                        UserProfileModel userModel = (UserProfileModel) data;
                        DataRow account = userModel.getFirst();
                        // The id is kept only while the user is still logged in; otherwise both
                        // the field and the saved preference are reset.
                        if (account != null && Utils.isLoggedIn()) {
                            deviceId = account.getValue(R.string.K_DEVICE_ID);
                            CommentsListFragment.this.deviceId = deviceId;
                            prefMan.setString("userId", deviceId);
                            // Re-binds the list so rows are checked again against the new id for
                            // right alignment.
                            if (listAdapter != null && listAdapter.getItemCount() > 0) {
                                listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // "0" matches no row's device id, so no comment is drawn
                            // right-aligned.
                            CommentsListFragment.this.deviceId = "0";
                            prefMan.remove("userId");
                        }
                    }
                });
            }
        });
    }

    /**
     * Lays out headers first, then the comment rows, then footers, in one position space;
     * positions are mapped back to rows by subtracting headers.size().
     */
    public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View-type codes for getItemViewType and onCreateViewHolder.
         */
        public static final int TYPE_HEADER = 10001;
        public static final int TYPE_FOOTER = 10002;
        public static final int TYPE_ITEM = 10003;
        public static final int TYPE_ITEM_RIGHT = 10004;
        public static final int TYPE_PROFILE = 10005;

        /**
         * Header and footer views are held directly; onCreateViewHolder wraps only the first of
         * each list.
         */
        List<View> headers = new ArrayList<View>();
        List<View> footers = new ArrayList<View>();

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;

        private String mStyle = "BubbleStyle";
        /**
         * Holds the list given to setItems, which is the fragment's comments list itself.
         */
        private List<DataRow> mValues = new ArrayList<>();
        private final LayoutInflater inflater;

        private String commentType;

        /**
         * The selectable-background resource is resolved once from the theme and applied to every
         * standard and right-aligned row.
         */
        public CommentsAdapter(@NonNull Context context, String style) {
            inflater = LayoutInflater.from(context);
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mStyle = style;
        }

        /**
         * Replaces the rows and the comment type used when a row is tapped, then re-binds
         * everything.
         */
        public void setItems(@NonNull List<DataRow> items, String commentType) {
            this.commentType = commentType;
            mValues = items;
            notifyDataSetChanged();
        }

        /**
         * Profile rows use their own layout without the selectable background; right-aligned and
         * standard rows share the selection background.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId;
            View view;
            switch (viewType) {
                case TYPE_HEADER:
                    // Always the first header or footer; a second header or footer view would get
                    // no holder of its own.
                    return new HeaderFooterViewHolder(headers.get(0));
                case TYPE_FOOTER:
                    return new HeaderFooterViewHolder(footers.get(0));
                case TYPE_ITEM_RIGHT:
                    layoutId = R.layout.comment_item_right;
                    view = inflater.inflate(layoutId, parent, false);
                    view.setBackgroundResource(mBackground);
                    return new CommentViewHolder(view);
                case TYPE_PROFILE:
                    layoutId = R.layout.my_comment_item;
                    view = inflater.inflate(layoutId, parent, false);
                    return new CommentViewHolder(view);
                default:
                    layoutId = R.layout.comment_item;
                    view = inflater.inflate(layoutId, parent, false);
                    view.setBackgroundResource(mBackground);
                    return new CommentViewHolder(view);
            }
        }

        /**
         * Worked example with no headers, 3 comments and one footer: positions 0 to 2 are comments
         * and position 3 is the footer.
         */
        @Override
        public int getItemViewType(final int position) {
            // Headers come before everything else, so their positions start at 0.
            if (position < headers.size()) {
                return TYPE_HEADER;
            } else if (position >= headers.size() + mValues.size()) {
                return TYPE_FOOTER;
            } else {
                if (profileComments) {
                    return TYPE_PROFILE;
                } else {
                    // In BubbleStyle every comment uses the standard layout; only other styles set
                    // the user's own comments to the right.
                    if (mStyle.equals("BubbleStyle")) {
                        return TYPE_ITEM;
                    }
                    // A row is right-aligned when its device id equals the fragment's deviceId.
                    final String userId = mValues.get(position - headers.size()).getValue(R.string.K_DEVICE_ID);
                    return (userId != null && userId.equals(deviceId)) ? TYPE_ITEM_RIGHT : TYPE_ITEM;
                }
            }
        }

        /**
         * Header and footer views are already complete, so only comment rows are bound; a row's
         * views are reset here because holders are reused for other rows.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Nothing is bound for headers or footers; their views are used as they are.
            if (position < headers.size()) {
                View view = headers.get(position);
                return;
            } else if (position >= headers.size() + mValues.size()) {
                View view = footers.get(position - mValues.size() - headers.size());
                return;
            }
            // The row index is the adapter position minus the header count.
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            final DataRow row = mValues.get(position - headers.size());
            ViewBuilder.listViewRow(commentHolder.mView, position);
            String commentId = row.getValue(R.string.K_ID);

            final String comment = row.getValue(R.string.K_BODY);
            commentHolder.mCommentTV.setText(comment);
            commentHolder.mCommentTV.setVisibility(TextUtils.isEmpty(comment) ? View.GONE : View.VISIBLE);

            final String nickname = row.getValue(R.string.K_NICKNAME);
            String elapsedTime = DateUtil.getTimeElapsed(row.getValue(R.string.K_CREATED));
            String details = nickname + " " + elapsedTime;

            int replies = row.getInt(R.string.K_REPLIES);

            // Set only when the count is added to the details line, so the spans below know where
            // it starts.
            int countIconStart = 0;
            // Clears any count left by the row this holder showed before.
            if (commentHolder.mCommentCountTV !=null) {
                commentHolder.mCommentCountTV.setText("");
            }
            // With a count view the count goes there in the icon font; without one it is appended
            // to the details line. Worked example: nickname "Ann", elapsed "2h" and 3 replies give
            // "Ann 2h" followed by "  3 " and the icon text.
            if (replies > 0) {
                String count = "  " + replies + " " + getString(R.string.ic_content_comment);
                // countIconStart is the full length of the appended count, so the bold span can
                // start where the count begins.
                if (commentHolder.mCommentCountTV == null) {
                    countIconStart = count.length();
                    details += count;
                } else {
                    commentHolder.mCommentCountTV.setText(count);
                    commentHolder.mCommentCountTV.setTypeface(FontIcon.iconTypeface);
                    commentHolder.mCommentCountTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
                }
            }

            // The nickname is bold from index 0 to its own length, here "Ann" as 0 to 3.
            SpannableStringBuilder ssb = new SpannableStringBuilder(details);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, nickname.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            if (countIconStart > 0) {
                // The icon font covers the last two characters of the line, which end with the
                // icon text.
                ssb.setSpan(new CustomTypefaceSpan(FontIcon.iconTypeface), ssb.length() - 2, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The bold span starts at the count and stops one character before the end.
                ssb.setSpan(new StyleSpan(Typeface.BOLD), ssb.length() - countIconStart, ssb.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            commentHolder.mCommentDetailsTV.setText(ssb);
            commentHolder.mCommentDetailsTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

            String avatarUrl = row.getValue(R.string.K_PROFILE_IMAGE);
            // Avatars are loaded through HTTPS and drawn through a circular RoundedBitmapDrawable
            // instead of the plain bitmap.
            Glide.with(getActivity()).load(UrlHelper.toHttps(avatarUrl)).asBitmap().centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(commentHolder.mAvatarIV) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    commentHolder.mAvatarIV.setImageDrawable(circularBitmapDrawable);
                }
            });

            String attachedImage = UrlUtils.getListImageUrl(row);

            // The attachment view is shown only for rows with an image URL and hidden otherwise,
            // since a reused holder may still show the last row's image.
            if (!TextUtils.isEmpty(attachedImage)){
                commentHolder.mAttachmentIV.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(UrlHelper.toHttps(attachedImage)).centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(commentHolder.mAttachmentIV);
            } else {
                commentHolder.mAttachmentIV.setVisibility(View.GONE);
            }

            commentHolder.mCommentTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));

            // Opens the replies screen for this comment, passing the whole row as the parent and
            // its id as the parent id.
            commentHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, CommentsRepliesActivity.class);
                    // A list opened without a comment type takes it from the tapped row; the value
                    // is stored in the adapter and kept until the next setItems call.
                    if (Utils.isEmpty(commentType)) {
                        commentType = row.getValue(R.string.K_COMMENT_TYPE);
                    }
                    L.d(TAG, "id=" + row.getValue(R.string.K_ID) + " commentType=" + commentType + " itemId=" + itemId);
                    intent.putExtra(CommentsListFragment.COMMENT_TYPE_KEY, commentType);
                    intent.putExtra(CommentsListFragment.PARENT_COMMENT_KEY, row);
                    intent.putExtra(CommentsListFragment.PARENT_COMMENT_ID_KEY, row.getValue(R.string.K_ID));
                    // Profile lists mix comments from many items, so the owner id comes from the
                    // row; other lists use the fragment's itemId.
                    String commentsOwnerId = profileComments ? row.getValue(R.string.K_ITEM_ID) : itemId;
                    intent.putExtra(CommentsListFragment.COMMENTS_OWNER_ID_KEY, commentsOwnerId);
                    intent.putExtra("controller", controller);
                    startActivity(intent);
                }
            });

            // Bubble rows get the theme's icon colour as background with the content background as
            // text colour; profile rows get the delete checkbox instead.
            if (getItemViewType(position)!=TYPE_PROFILE) {
                ((GradientDrawable) commentHolder.mCommentTV.getBackground()).setColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
                commentHolder.mCommentTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
            } else {
                ViewBuilder.checkBox(commentHolder.mCheckBox);
                // The listener is detached before the check state is restored, so restoring the
                // state of a reused holder does not change the selection through the previous
                // row's listener.
                commentHolder.mCheckBox.setOnCheckedChangeListener(null);
                commentHolder.mCheckBox.setChecked(commentsToDelete.contains(commentId));
                commentHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The delete icon is shown when the selection goes from empty to one id
                        // and hidden when it goes back to empty.
                        if (isChecked) {
                            commentsToDelete.add(commentId);
                            if (commentsToDelete.size() == 1) {
                                deleteButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            commentsToDelete.remove(commentId);
                            if (commentsToDelete.size() == 0) {
                                deleteButton.setVisibility(View.GONE);
                            }
                        }
                        buttonView.setChecked(isChecked);
                    }
                });
                commentHolder.mCommentTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
            }
        }

        @Override
        public int getItemCount() {
            // Counts headers, rows and footers together; a null row list counts as 0, footers
            // included.
            return mValues == null ? 0 : headers.size() + mValues.size() + footers.size();
        }

        /**
         * The same view is never added twice, and the insertion is reported at the last position.
         * Worked example: no headers and 0 rows give an insertion at position 0.
         */
        public void addFooter(View view) {
            if (!footers.contains(view)) {
                footers.add(view);
                // The index is computed after the add, so the minus one points at the new footer.
                notifyItemInserted(headers.size() + mValues.size() + footers.size() - 1);
            }
        }

        /**
         * Looks up every field a row layout may have; a view missing from the inflated layout
         * leaves its field null, which onBindViewHolder checks for the count view.
         */
        public class CommentViewHolder extends RecyclerView.ViewHolder {

            public final View mView;
            public final CheckBox mCheckBox;
            public final ImageView mAvatarIV;
            public final ImageView mAttachmentIV;
            public final TextView mCommentTV;
            public final TextView mCommentDetailsTV;
            public final TextView mCommentCountTV;

            public CommentViewHolder(View view) {
                super(view);
                mView = view;

                mCheckBox = (CheckBox) view.findViewById(R.id.checkbox_delete);
                mAvatarIV = (ImageView) itemView.findViewById(R.id.avatar_iv);
                mAttachmentIV = (ImageView) view.findViewById(R.id.attachment_iv);
                mCommentTV = (TextView) view.findViewById(R.id.comment_tv);
                mCommentDetailsTV = (TextView) view.findViewById(R.id.comment_details_tv);
                mCommentCountTV = (TextView) view.findViewById(R.id.comment_count_tv);
                // Worked numbers: a 1080-pixel-wide screen limits the comment text to 810 pixels.
                DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
                mCommentTV.setMaxWidth((int) (0.75 * displayMetrics.widthPixels));
                mCommentDetailsTV.setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mCommentTV.getText();
            }
        }

        /**
         * Holds a ready-made header or footer view, which is used as it is.
         */
        public class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
            View base;

            public HeaderFooterViewHolder(View view) {
                super(view);
                base = view;
            }
        }
    }

    /**
     * Sends one delete request per selected id, ignores the responses, empties the selection, then
     * hides the delete icon and reloads page one with the swipe spinner.
     */
    private class DeleteCommentAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // The requests go out one after another in the set's iteration order, in the
            // background.
            for (String commentId : commentsToDelete) {
                String deleteUrl = ConfigManager.get().getCommentsDeleteUrl(commentId);
                HttpClient.get().makeHttpGetRequestGetString(deleteUrl);
            }
            // The selection is emptied whatever the server answered, so the reload shows which
            // comments are really gone.
            commentsToDelete.clear();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(final Void v) {
            progressDialog.dismiss();
            deleteButton.setVisibility(View.GONE);
            getComments(true, true);
        }
    }

    /**
     * Deleting needs a network connection and a yes in the confirmation dialog; offline, the
     * selection is kept.
     */
    private View.OnClickListener deleteCommentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Utils.isNetworkUp()) {
                MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                return;
            }

            // No keeps the selection; yes starts DeleteCommentAsyncTask.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.delete_comments_msg)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new DeleteCommentAsyncTask().execute();
                        }
                    }).create().show();
        }
    };

    /**
     * Ends a failed load on the handler: it stops both spinners, re-binds whatever is already in
     * the list, marks the fragment initialized and lets showErrorLoadingData roll back the page
     * and decide on the toast.
     */
    private StateCheckRunnable error = new StateCheckRunnable() {

        @Override
        public void execute() {
            // An empty profile list shows the "no comments" message instead of an error.
            if (profileComments && noResults) {
                emptyView.setVisibility(View.VISIBLE);
            }
            hideProgress();
            listAdapter.setItems(comments, commentType);
            initialized = true;

            // Called after initialized is set, so a failed load-more rolls currPage back.
            showErrorLoadingData(false);
        }
    };

}
