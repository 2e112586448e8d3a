/*
 * Shows the token owner's Weibo friends in a paged list, lets the user replace them with an
 * at-user search, and returns the picked name to the caller. onCreate wires the views and reads
 * the token, then loads the first page. FrindListAdapter asks for more through onMore, and each
 * friends reply advances mCurrentCursor and appends to the shared mFrindInfos. A search clears
 * that list, refills it and ends paging. Network callbacks change the list and flags, then post
 * the adapter refresh to the list view; a row click sets RESULT_OK with user_name and finishes.
 */
package com.alipay.android.shareassist.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.shareassist.api.WeiboApi;
import com.alipay.android.shareassist.misc.Oauth2AccessToken;
import com.alipay.android.shareassist.ui.widget.APSearchBar;
import com.alipay.android.shareassist.ui.widget.ScrollMoreListAdapter;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.alipay.mobile.framework.app.ui.DialogHelper;
import com.alipay.mobile.share.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class WeiboFrindListActivity extends BaseActivity {
    private ListView mFrindListView;
    private FrindListAdapter mAdapter;
    private WeiboApi mWeiboApi;
    private APSearchBar mSearchBar;
    private Oauth2AccessToken mAuthToken;
    private final List<FrindInfo> mFrindInfos = new ArrayList<FrindInfo>();
    /**
     * Page size sent with each friends request.
     */
    private static int FRIND_REQUEST_COUNT = 20;
    /**
     * Most matches asked for by one at-user search.
     */
    private static int AT_USER_SEARCH_COUNT = 200;
    /**
     * Cursor for the next friends page: 0 for the first, then next_cursor from each reply.
     */
    private int mCurrentCursor = 0;
    /**
     * Taken from total_number in each friends reply and only written to the log.
     */
    private int mTotalNumber = 0;
    private View mLoadingView;
    private DialogHelper mDialogHelper;
    /**
     * Becomes false once next_cursor is 0 or less, a friends reply fails to parse, or after any
     * search, so no further pages are requested.
     */
    private boolean mHasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.weibo_frind_list);
        mSearchBar = (APSearchBar) findViewById(R.id.at_urer_search_bar);
        mLoadingView = LayoutInflater.from(this).inflate(R.layout.footview_more_loading, null);
        mFrindListView = (ListView) findViewById(R.id.frind_list);
        mWeiboApi = new WeiboApi();
        mAdapter = new FrindListAdapter(this, mFrindListView);
        mFrindListView.setAdapter(mAdapter);
        mFrindListView.setOnItemClickListener(mAdapter);
        // May be null if the extra is absent; searchFriends then sends nothing and the list stays
        // empty.
        mAuthToken = (Oauth2AccessToken) this.getIntent().getSerializableExtra("weibo_token");
        mDialogHelper = new DialogHelper(this);
        // Search button taps end up in searchAtUser through SearchClickListener.
        mSearchBar.getmSearchBarButton().setOnClickListener(new SearchClickListener(this));
        searchFriends();
    }

    private void searchFriends() {
        // No token or an empty user id means no request, so paging never starts.
        if (mAuthToken == null || TextUtils.isEmpty(mAuthToken.getUserId())) {
            return;
        }
        // Requests FRIND_REQUEST_COUNT friends starting at mCurrentCursor; the user id must parse
        // as a decimal long.
        mWeiboApi.friends(Long.parseLong(mAuthToken.getUserId()), FRIND_REQUEST_COUNT, mCurrentCursor, mAuthToken, new WeiboApi.RequestListener() {

            @Override
            public void onException(Exception exception) {
                // A failed request leaves cursor, list and mHasMore as they were, so a later
                // onMore repeats the same page.
                mFrindListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.getMoreFinish(true);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsObject = new JSONObject(response);
                    JSONArray array = jsObject.optJSONArray("users");
                    // Cursor and total are read before any user, so a reply missing either adds
                    // nobody; for example next_cursor "20" makes the next page start at 20 and
                    // keeps paging on, while "0" ends it.
                    mCurrentCursor = Integer.parseInt(jsObject.getString("next_cursor"));
                    mTotalNumber = Integer.parseInt(jsObject.getString("total_number"));
                    mHasMore = mCurrentCursor > 0;
                    Log.i("weibo", mCurrentCursor + ":" + mTotalNumber);
                    JSONObject item;
                    FrindInfo info;
                    for (int i = 0; i < array.length(); i++) {
                        item = array.getJSONObject(i);
                        info = new FrindInfo();
                        info.frindName = item.optString("screen_name");
                        info.avatarUrl = item.optString("avatar_large");
                        // Appends, so pages build up in reply order; a bad entry midway keeps the
                        // users before it.
                        mFrindInfos.add(info);
                    }
                } catch (JSONException e) {
                    // A parse failure stops further paging, though the refresh below still runs.
                    mHasMore = false;
                }
                // Posted so the adapter refresh runs on the UI thread after the list has changed.
                mFrindListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.getMoreFinish(true);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    final void searchAtUser() {
        // Whatever is typed, empty text included, is sent as the keyword.
        String keywords = mSearchBar.getmSearchBarInputBox().getEditableText().toString();
        mWeiboApi.atUsers(keywords, AT_USER_SEARCH_COUNT, new WeiboApi.RequestListener() {

            @Override
            public void onException(Exception exception) {
                // Failure only dismisses the dialog; list and flags keep their values.
                mDialogHelper.dismissProgressDialog();
            }

            @Override
            public void onComplete(String response) {
                mDialogHelper.dismissProgressDialog();
                // Cleared before parsing, so a reply that fails to parse leaves an empty list
                // rather than the friends.
                mFrindInfos.clear();
                // Ends paging, so hasMore reports false to the adapter.
                mHasMore = false;
                try {
                    JSONArray array = new JSONArray(response);
                    JSONObject item;
                    FrindInfo info;
                    for (int i = 0; i < array.length(); i++) {
                        item = array.getJSONObject(i);
                        info = new FrindInfo();
                        // Search entries carry only a nickname; avatarUrl stays null.
                        info.frindName = item.optString("nickname");
                        info.avatarUrl = null;
                        mFrindInfos.add(info);
                    }
                } catch (JSONException e) {

                }
                mFrindListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.getMoreFinish(true);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
    private class FrindListAdapter extends ScrollMoreListAdapter {

        public FrindListAdapter(Context context, ListView listView) {
            super(context, listView);
        }

        @Override
        public int getCount() {
            // Rows mirror mFrindInfos, which both network callbacks change.
            return mFrindInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mFrindInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {
            FrindInfo info = mFrindInfos.get(position);
            // A new row view gets its image and text views cached in a ViewHold tag; recycled
            // views reuse it.
            if (convertView == null) {
                convertView = LayoutInflater.from(WeiboFrindListActivity.this).inflate(R.layout.frind_item_view, null);
                ViewHold hold = new ViewHold();
                hold.avatarIV = (ImageView) convertView.findViewById(R.id.avatar_iv);
                hold.userNameTV = (TextView) convertView.findViewById(R.id.usename_tv);
                convertView.setTag(hold);
            }

            ViewHold hold = (ViewHold) convertView.getTag();
            // The avatar is hidden on every row, so avatarUrl is never shown.
            hold.avatarIV.setVisibility(View.GONE);
            TextView nameTv = (TextView) convertView.findViewById(R.id.usename_tv);
            nameTv.setText(info.frindName);
            return convertView;
        }

        @MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
        class ViewHold {
            ImageView avatarIV;
            TextView userNameTV;
        }

        @Override
        protected boolean hasMore() {
            return mHasMore;
        }

        @Override
        protected View getLoadingView() {
            return mLoadingView;
        }

        @Override
        protected View getFailView() {
            return null;
        }

        @Override
        protected void onRetry() {

        }

        @Override
        protected void itemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or past the list size are ignored: with 20 names, a click at position
            // 20 returns with no result.
            if (position >= getCount()) {
                return;
            }
            Intent data = new Intent();
            // The caller gets the screen name or, after a search, the nickname under user_name.
            data.putExtra("user_name", mFrindInfos.get(position).frindName);
            setResult(Activity.RESULT_OK, data);
            finish();
        }

        @Override
        protected void onMore() {
            // Loads the page at mCurrentCursor and appends it to the list.
            searchFriends();
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
    private class FrindInfo {
        String frindName = null;
        String avatarUrl = null;
    }
}
