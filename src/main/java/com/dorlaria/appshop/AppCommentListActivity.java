/*
 * Shows the comment list for one app, with a rating summary and an input area for posting a new
 * comment. Comments are loaded in pages of 50 through request 141, and the results land in the
 * shared comments list that CommentAdapter renders. The same Page object ties the pieces together:
 * onCreate and pull-to-refresh rewind it to 0, and the adapter advances it when the last row is
 * drawn. The refresh spinner tells the adapter whether a query is already in flight. A submit
 * first passes a guest check, then sends request 22, and the comment the server returns is put at
 * the top of the list.
 */
package com.dorlaria.appshop;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpAppCommentsV;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.chat.bean.GusetEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.PublicDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/** APP评论列表 */
public class AppCommentListActivity extends BaseActivity {
	/**
	 * Comes from the "appId" intent extra and defaults to 0; every list query and every posted
	 * comment carries it.
	 */
	private long appId;
	/**
	 * Read from the intent and used only when building a new comment.
	 */
	private long appHisId;
	private View lyt_comment_summary;
	private SwipeRefreshLayout refresh_layout;
	private ListView lv_listview;
	/**
	 * Null until the first response arrives. A response for offset 0 replaces the list, later
	 * pages are appended, and a newly posted comment is inserted at index 0.
	 */
	private List<MpAppCommentsV> comments;
	private CommentAdapter adapter;
	/**
	 * Paging cursor shared by queryComments, afterQueryComments and the adapter's load-more
	 * trigger.
	 */
	private Page page;
	private View lyt_comment_input;
	private View txt_rate_submit;
	private View txt_comment_submit;
	private EditText edt_comment_content;
	private RatingBar rating_score;
	private boolean beginEdit = false;
	/**
	 * The three counts are set only from the response for offset 0 and feed bindCommentSummary.
	 */
	private long commentCount;
	private long praiseCount;
	private long gagCount;
	/**
	 * Defaults to true. When false, the input area is hidden and comment text is not filled into
	 * the rows.
	 */
	private boolean allowComment;
	
	protected SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
	@SuppressWarnings("unused")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appId = getIntent().getLongExtra("appId", 0l);
		appHisId = getIntent().getLongExtra("appHisId", 0l);
		beginEdit = this.getIntent().getBooleanExtra("beginEdit", false);
		allowComment = this.getIntent().getBooleanExtra("allowComment",true);
		setContentView(R.layout.activity_app_comments);
		this.lyt_comment_summary = findViewById(R.id.lyt_comment_summary);
		this.refresh_layout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		this.lv_listview = (ListView) findViewById(R.id.lv_listview);
		// The spinner starts before the first query goes out, and afterQueryComments or
		// onQueryCommentsError stops it. While it spins, the adapter will not request another
		// page.
		refresh_layout.setRefreshing(true);
		refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Moving the offset back to 0 makes the response replace the list instead of
				// appending to it.
				resetPage();
				queryComments();
			}
		});

		lyt_comment_input = findViewById(R.id.lyt_comment_input);
		txt_rate_submit = findViewById(R.id.txt_rate_submit);
		txt_comment_submit = findViewById(R.id.txt_comment_submit);
		// Both submit buttons take the same path: the guest check, then submitComments.
		txt_rate_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkIsOrNotGuest() ;
			}
		});
		txt_comment_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    checkIsOrNotGuest() ;
            }
		});
		edt_comment_content = (EditText) findViewById(R.id.edt_comment_content);
		rating_score = (RatingBar) findViewById(R.id.rating_score);
		resetPage();
		queryComments();
		adapter = new CommentAdapter();
		lv_listview.setAdapter(adapter);
		// With comments disallowed, the whole input area is hidden. Otherwise only the rate button
		// is hidden, so posting goes through txt_comment_submit.
		if (!allowComment) {
			lyt_comment_input.setVisibility(View.GONE);
		} else {
			txt_rate_submit.setVisibility(View.GONE);
			if (beginEdit) {
				edt_comment_content.requestFocus();
			}
		}
		createCenterTitle(getString(R.string.shop_app_detail_all_ajustment)); 
	}

	/**
	 * Sends the current Page object, not a copy, so a later change to begin affects the next
	 * query. Responses are routed to the handlers named in registerRequestHandler.
	 */
	private void queryComments() {
		VPClient.sendRequest(141, "appId", appId, "page", page, "isAsc", "N");
	}

	/**
	 * Reuses the existing Page and clears eof so that scrolling can load pages again after a
	 * refresh.
	 */
	private void resetPage() {
		if (page == null) {
			page = new Page();
		}
		page.setBegin(0);
		page.setLength(50);
		page.setEof(false);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void registerRequestHandler() {
		// Handlers are bound by method name strings, so these strings must match the public method
		// names below exactly.
		requestCompleteListener.put(141, "afterQueryComments");
		requestErrorListener.put(141, "onQueryCommentsError");
		requestCompleteListener.put(22, "afterSumbtmiComment");
		requestErrorListener.put(22, "onSumbtmiCommentError");
	}

	@SuppressWarnings("unchecked")
	public void afterQueryComments(HashMap<String, Object> data) {
		refresh_layout.setRefreshing(false);
		if (data != null && data.containsKey("comments")) {
			List<MpAppCommentsV> comments = (List<MpAppCommentsV>) data.get("comments");
			// A nonzero begin means this is a load-more response and its rows are appended; an
			// offset of 0 discards the old rows.
			if (this.comments != null && page.getBegin() != 0) {
				this.comments.addAll(comments);
			} else {
				this.comments = comments;
			}
			// Only a full page leaves eof false. For example, 50 rows means more may follow, while
			// 37 rows, or a null list, sets eof and stops scroll loading.
			if (comments != null && comments.size() >= page.getLength()) {
				page.setEof(false);
			} else {
				page.setEof(true);
			}
			adapter.notifyDataSetChanged();
			// The counts are read through toString, so the server may send them as numbers or as
			// strings.
			if (((Page) data.get("page")).getBegin() == 0) {
				praiseCount = Long.parseLong(data.get("praiseCount").toString());
				gagCount = Long.parseLong(data.get("gagCount").toString());
				commentCount = Long.parseLong(data.get("commentCount").toString());
				bindCommentSummary();
			}
		}
	}

	/**
	 * Stopping the spinner also re-enables the load-more trigger in getView.
	 */
	public void onQueryCommentsError(RequestErrorEvent error) {
		refresh_layout.setRefreshing(false);
		toast("亲，网络不给力哦");
	}
	
    /**
     * A missing user, or an authStatus of "GUEST", gets a dialog instead of a submit. Confirming
     * posts a GusetEvent on the default EventBus; cancelling does nothing.
     */
    private void checkIsOrNotGuest() {
        if (VPClient.getInstance().getCurrentUser() == null || "GUEST".equals(VPClient.getInstance().getCurrentUser().authStatus)) {
            PublicDialog dialog=new PublicDialog(AppCommentListActivity.this, getString(R.string.dialog_title), "当前权限不足，请注册后再使用！", getString(R.string.sure), getString(R.string.cancel), new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GusetEvent gusetEvent = new GusetEvent();
                    EventBus.getDefault().post(gusetEvent);
                }
            }, new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.showDialog();
        }else {
            submitComments() ;
        }
    }
	@SuppressWarnings("unused")
    private void submitComments() {
		float commentScore = rating_score.getRating();
		String commentContent = null;
		if (!StringUtils.isNullOrEmpty(edt_comment_content.getText())) {
			commentContent = edt_comment_content.getText().toString();
		}
		if (commentScore == 0) {
			toast(getString(R.string.app_comment_error_star_null));
			return;
		}
		if (commentScore < 0.000001 && commentContent == null) {
			toast(getString(R.string.app_comment_error_content_null));
			return;
		}
		MpAppCommentsV mpAppCommentsV = new MpAppCommentsV();
		mpAppCommentsV.appHisId = appHisId;
		mpAppCommentsV.appId = appId;
		if (!StringUtils.isNullOrEmpty(edt_comment_content.getText())) {
			mpAppCommentsV.commentContent = edt_comment_content.getText().toString();
		}
		mpAppCommentsV.commentScore = rating_score.getRating();
		mpAppCommentsV.createdBy = VPClient.getUserId();
		mpAppCommentsV.userId = VPClient.getUserId();
		this.showMask(getString(R.string.app_name), getString(R.string.shop_submit_comment_mask));
		VPClient.sendRequest(22, "comment", mpAppCommentsV);
	}

	@SuppressWarnings("unchecked")
    public void afterSumbtmiComment(HashMap<String, Object> data) {
		hideMask();
		if (data != null && data.containsKey("comment")) {
			MpAppCommentsV appComment = (MpAppCommentsV) data.get("comment");
			if (appComment != null) {
				if (comments == null) {
					comments = new ArrayList<MpAppCommentsV>();
				}
				comments.add(0, appComment);
				adapter.notifyDataSetChanged();
				edt_comment_content.setText("");
			}
		} else {
			hideMask();
			toast(getString(R.string.app_comment_error));
		}
	}

	/**
	 * The typed text and the rating stay in place, so the user can submit again.
	 */
	public void onSumbtmiCommentError(RequestErrorEvent error) {
		hideMask();
		toast(getString(R.string.app_network_slow));
	}

	/**
	 * The zero check keeps the percent calculation from dividing by zero. The percent uses long
	 * integer division, so 7 praises out of 9 comments gives 700 / 9 = 77. Both bars use
	 * commentCount as their maximum, cast to int.
	 */
	private void bindCommentSummary() {
		if (commentCount == 0) {
			lyt_comment_summary.setVisibility(View.GONE);
		} else {
			lyt_comment_summary.setVisibility(View.VISIBLE);
			((TextView) lyt_comment_summary.findViewById(R.id.txt_praise_percent)).setText("" + praiseCount * 100 / commentCount);
			((TextView) lyt_comment_summary.findViewById(R.id.txt_praise_count)).setText(praiseCount + getString(R.string.shop_praise_count_tip));
			((TextView) lyt_comment_summary.findViewById(R.id.txt_gag_count)).setText(gagCount + getString(R.string.shop_gag_count_tip));
			ProgressBar prg_praise_count = (ProgressBar) lyt_comment_summary.findViewById(R.id.prg_praise_count);
			prg_praise_count.setMax((int) commentCount);
			prg_praise_count.setProgress((int) praiseCount);
			ProgressBar prg_gag_count = (ProgressBar) lyt_comment_summary.findViewById(R.id.prg_gag_count);
			prg_gag_count.setMax((int) commentCount);
			prg_gag_count.setProgress((int) gagCount);
		}
	}

	/**
	 * Reads the activity's comments field directly, and a null list counts as zero rows.
	 */
	private class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return comments == null ? 0 : comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentHolder holder;
			if (convertView == null) {
				convertView = View.inflate(AppCommentListActivity.this, R.layout.item_app_comment_info, null);
				holder = new CommentHolder();
				convertView.setTag(holder);
				holder.img_avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
				holder.rating_score = (RatingBar) convertView.findViewById(R.id.rating_score);
				holder.txt_comment = (TextView) convertView.findViewById(R.id.txt_comment);
				holder.txt_comment_date = (TextView) convertView.findViewById(R.id.txt_comment_date);
				holder.txt_user_name = (TextView) convertView.findViewById(R.id.txt_user_name);
			} else {
				holder = (CommentHolder) convertView.getTag();
			}
			MpAppCommentsV comment = comments.get(position);
			// Recycled rows must get their image reset, so a row with a blank avatar gets the
			// default drawable rather than keeping the previous image.
			if(comment.avatar != null && comment.avatar.trim().length() != 0) {
				ImageLoaderUtils.loadImage(AppCommentListActivity.this, holder.img_avatar, comment.avatar.trim());
			} else {
				holder.img_avatar.setImageResource(R.drawable.default_avatar);
			}
			holder.txt_user_name.setText(comment.userName);
			if (comment.commentDate != null) {
				holder.txt_comment_date.setVisibility(View.VISIBLE);
				holder.txt_comment_date.setText(dateformat.format(comment.commentDate));
			} else {
				holder.txt_comment_date.setVisibility(View.GONE);
			}
			holder.rating_score.setRating((float) comment.commentScore);
			if(allowComment){
				holder.txt_comment.setText(comment.commentContent);
			}
			// reaching the last row loads the next page
			if (position == comments.size() - 1 && !page.isEof() && !refresh_layout.isRefreshing()) {
				refresh_layout.setRefreshing(true);
				page.setBegin(page.getBegin() + page.getLength());
				queryComments();
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so that getView can rebind a recycled row without looking them up
	 * again.
	 */
	private class CommentHolder {
		private RatingBar rating_score;
		private TextView txt_comment;
		private TextView txt_comment_date;
		private ImageView img_avatar;
		private TextView txt_user_name;
	}

	@Override
	public boolean handlePushMsg(List<MpMsgHis> msg) {
		return false;
	}

}
