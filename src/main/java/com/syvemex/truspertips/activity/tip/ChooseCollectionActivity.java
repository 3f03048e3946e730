/*
 * Lets the user pick one of their own folders to add a tip to. The folders show in a two-column
 * pull-to-refresh grid, loaded 20 at a time, with a text search as a second source. Both sources
 * append into the folderDatas list that the adapter was built on. sortKey pages the plain folder
 * list, and the loaded count pages the search. isLoading and needLoad stop overlapping or useless
 * requests, and isSearch decides which source a pull reloads. Tapping a folder, or creating one in
 * EditCollectionActivity, sends the add-tip request. On success the screen returns RESULT_OK and
 * closes; a 409 status shows an already-added dialog instead.
 */
package com.syvemex.truspertips.activity.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.tip.FolderListAdapter;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.FolderData;
import com.syvemex.truspertips.api.netbean.FolderItemData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ServiceListener;
import com.syvemex.truspertips.business.ViewFolderService;
import com.syvemex.truspertips.business.ViewMyProfileService;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.pulltorefresh.PullToRefreshBase;
import com.syvemex.truspertips.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.syvemex.truspertips.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.syvemex.truspertips.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择要将tip加入的收藏夹
 */
public class ChooseCollectionActivity extends BasicActivity implements
		View.OnClickListener {
	private ImageView closeButton;
	private TextView addButton;
	private EditText searchEdit;
	private ImageView searchImg;
	private ImageView deleteImg;
	private PullToRefreshGridView gridView;
	private View noResultHint;

	private FolderListAdapter adapter;
	/**
	 * The same list instance is handed to the adapter in initData, so callbacks append here and
	 * then call notifyDataSetChanged, and item positions index straight into it.
	 */
	private List<FolderData> folderDatas;
	private ViewMyProfileService viewMyProfileService;
	/**
	 * Cursor for the next page of the user's own folders, taken from the last folder of the
	 * previous page; null or empty means fetch the first page.
	 */
	private String sortKey;
	/**
	 * Set before pull-triggered requests and cleared in every response callback, so pulls are
	 * ignored while a request is in flight.
	 */
	private boolean isLoading;
	private HttpResponseHandler searchFoldersHandler;
	/** 是否可以加载下一页 */
	private boolean needLoad;
	/**
	 * Handles the add-tip reply: an Integer result carries a status code, and a FolderItemData
	 * result means the tip was added.
	 */
	private HttpResponseHandler addTipToFolderHandler;
	
	/**
	 * Holds -1 when the intent carries no tip id, and item taps are then ignored.
	 */
	private long tipId;
	/**
	 * Becomes true after an enter-key search with non-empty text and false once the field is
	 * emptied; pulls then call searchFolders instead of getFolderList.
	 */
	private boolean isSearch;
	private String queryStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window is resized to the full display width and height, and the base onCreate runs
		// only after that.
		setContentView(R.layout.activity_pick_collection);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 高度设置为屏幕的1.0
		lp.height = display.getHeight();
		// 宽度设置为屏幕的1.0
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
		super.onCreate(savedInstanceState);

		// Loads the first page straight away, which needs the viewMyProfileService that initData
		// creates.
		getFolderList();
	}

	@Override
	protected void initView() {
		closeButton = (ImageView) findViewById(R.id.close);
		addButton = (TextView) findViewById(R.id.add_button);
		searchEdit = (EditText) findViewById(R.id.search_editText);
		searchImg = (ImageView) findViewById(R.id.search_icon);
		deleteImg = (ImageView) findViewById(R.id.delete_icon);
		noResultHint = findViewById(R.id.no_result_hint);

		gridView = (PullToRefreshGridView) findViewById(R.id.collection_list);
		gridView.getRefreshableView().setNumColumns(2);
		// BOTH allows pull-down refresh and pull-up paging; the response callbacks narrow this to
		// PULL_FROM_START once a short page shows there is nothing more.
		gridView.setMode(Mode.BOTH);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		tipId = intent.getLongExtra(Constants.INTENT_TIP_ID, -1);
		
		folderDatas = new ArrayList<FolderData>();

		adapter = new FolderListAdapter(this, folderDatas);
		gridView.setAdapter(adapter);

		viewMyProfileService = new ViewMyProfileService();
		viewMyProfileService
				.setServiceCallBack(new ServiceListener() {
					@Override
					public void onDataback(int code, Object obj) {
						// Only a successful List result is appended, but isLoading and the refresh
						// spinner are reset whatever the code, so a failed request does not block
						// later pulls.
						if (ServiceRequest.MSG_SUCCESS == code) {
							if (obj instanceof List<?>) {
								// This local list shadows the field, which is why the field is
								// reached through ChooseCollectionActivity.this.
								List<FolderData> folderDatas = (List<FolderData>) obj;

								ChooseCollectionActivity.this.folderDatas
										.addAll(folderDatas);
								// The last folder's sort key is the cursor for the next page.
								if (folderDatas.size() > 0) {
									sortKey = folderDatas.get(folderDatas.size() - 1).sortKey;
								}
								// 20 is the page size sent as "n": a page of 20 keeps pull-up
								// enabled, while a page of 7 turns needLoad off and leaves only
								// pull-down.
								if (folderDatas.size() < 20) {
									needLoad = false;
									gridView.setMode(Mode.PULL_FROM_START);
								} else {
									needLoad = true;
									gridView.setMode(Mode.BOTH);
								}

								adapter.notifyDataSetChanged();

								// The empty hint is shown only when nothing at all has been
								// loaded, not when one page is empty.
								if (ChooseCollectionActivity.this.folderDatas
										.size() == 0) {
									noResultHint.setVisibility(View.VISIBLE);
								} else {
									noResultHint.setVisibility(View.GONE);
								}
							}

						}
						isLoading = false;
						gridView.onRefreshComplete();
					}
				});

		searchFoldersHandler = new HttpResponseHandler() {
			@Override
			public void onSuccess(HttpResponseResult response, final Object object) {
				// Moves onto the UI thread before touching the grid and flags.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						isLoading = false;
						gridView.onRefreshComplete();

						// Unlike the profile callback, this does not move sortKey; search paging
						// uses the loaded count sent as "s".
						if (object != null && object instanceof List) {
							List<FolderData> folderDatas = (List<FolderData>) object;

							ChooseCollectionActivity.this.folderDatas
									.addAll(folderDatas);

							if (folderDatas.size() < 20) {
								needLoad = false;
								gridView.setMode(Mode.PULL_FROM_START);
							} else {
								needLoad = true;
								gridView.setMode(Mode.BOTH);
							}

							gridView.post(new Runnable() {

								@Override
								public void run() {
									adapter.notifyDataSetChanged();

									if (ChooseCollectionActivity.this.folderDatas
											.size() == 0) {
										noResultHint.setVisibility(View.VISIBLE);
									} else {
										noResultHint.setVisibility(View.GONE);
									}
								}
							});
						}
					}
				});
			}

			@Override
			public void onError(HttpResponseResult response, Object obj) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						isLoading = false;
						gridView.onRefreshComplete();
					}
				});
			}

		};
		
		addTipToFolderHandler = new HttpResponseHandler() {
			
			@Override
			public void onSuccess(HttpResponseResult response, Object object) {
				// Any status other than 409 in an Integer result is ignored.
				if (object instanceof Integer) {
					int status = (Integer)object;
					if (status == 409) {
						showAlreadyAddDialog();
					}
				} else if (object instanceof FolderItemData) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("Tip ID", tipId + "");
					// Records the success in analytics before returning RESULT_OK to the caller
					// and closing.
					GlobalAnalytics.getInstance().log("ADD_TIP_TO_COLLECTION_SUCCESS", params);
					
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				
			}
			
			@Override
			public void onError(HttpResponseResult response, Object object) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Skips the dialog if the activity is already closing.
							if (getActivity().isFinishing())
								return;
							CommonAlertDialog alertDialog = new CommonAlertDialog(getActivity());
							alertDialog.setTitle("Error");
							alertDialog.setContent("Something went wrong, please try later");
							alertDialog.setDialogMode(1);
							alertDialog.show();
						}
					});
				}
			}
		};
	}

	@Override
	protected void setEvent() {
		closeButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		deleteImg.setOnClickListener(this);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Emptying the field swaps the delete icon for the search icon and leaves search
				// mode, so the next pull reloads the user's own folders; the list itself reloads
				// only through the delete icon.
				if (TextUtils.isEmpty(editable.toString())) {
					deleteImg.setVisibility(View.GONE);
					searchImg.setVisibility(View.VISIBLE);
					if (isSearch == true) {
						isSearch = !isSearch;
					}
				} else {
					searchImg.setVisibility(View.GONE);
					deleteImg.setVisibility(View.VISIBLE);
				}
			}
		});
		searchEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-up event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_UP)) {
					// Only a key-up Enter runs a search; an empty query returns false, leaving the
					// key unhandled.
					queryStr = searchEdit.getText().toString();
					if (TextUtils.isEmpty(searchEdit.getText().toString())) {
						return false;
					} else {
						isSearch = true;

						// The list is cleared first so that searchFolders sends no "s" offset and
						// fetches the first page of results.
						adapter.clear();

						searchFolders();

						return true;
					}
				} else {
					return false;
				}
			}
		});
		
		gridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// isLoading is cleared in the service callback and in the search success and error
				// handlers.
				if (isLoading) {
					return;
				}

				// The label uses the time saved by the previous refresh, which is read before the
				// current time is stored.
				long lastRefreshTime = TrusperUtils
						.getRefreshTime(ChooseCollectionActivity.class
								.getSimpleName());
				String label = getString(R.string.xlistview_header_last_time)
						+ TrusperUtils
								.countDate(lastRefreshTime > 0 ? new Date(
										lastRefreshTime) : null);
				gridView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				TrusperUtils.saveRefreshTime(ChooseCollectionActivity.class
						.getSimpleName());

				// A pull-down starts over from the first page of whichever source is active,
				// clearing the list and re-enabling pull-up paging.
				sortKey = "";
				isLoading = true;
				needLoad = true;
				adapter.clear();
				if (isSearch) {
					searchFolders();
				} else {
					getFolderList();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-up does nothing while a request is running or after a page shorter than 20.
				if (isLoading || !needLoad) {
					return;
				}

				isLoading = true;
				if (isSearch) {
					searchFolders();
				} else {
					getFolderList();
				}
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (tipId == -1 || position < 0) {
					return;
				}

				// The position indexes folderDatas directly, because that list backs the adapter.
				FolderData folderData = folderDatas.get(position);
				addTipToCollection(folderData.id);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.add_button:
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("From", "Tip Detail");
			GlobalAnalytics.getInstance().log("CLICK_ADD_COLLECTION_BUTTON", params);
			
			// The new-folder screen opens in create mode, and its result is handled in
			// onActivityResult, which adds the tip to the folder it returns.
			Intent intent = new Intent(this, EditCollectionActivity.class);
			intent.putExtra(Constants.INTENT_COLLECTION_PERMISSION, Constants.COLLECTION_PERMISSTION_CREATE);
			startActivityForResult(intent, Constants.INTENT_ADD_TIP_TO_FOLDER);
			break;
		case R.id.delete_icon:
			// Clearing the text also runs afterTextChanged, which turns isSearch off; the list
			// then reloads the user's folders from the first page.
			searchEdit.setText("");
			adapter.clear();
			sortKey = null;
			isLoading = true;
			needLoad = true;
			getFolderList();
			break;
		default:
			break;
		}
	}

	private void getFolderList() {
		Map<String, String> params = new HashMap<String, String>();
		// "n" is the page size that the callbacks compare against 20, and "nocache" is sent on
		// every request.
		params.put("n", "20");
		params.put("nocache", "1");
		// The first page sends no "a" value; sortKey is reset to "" on pull-down and to null on
		// clearing the search, and both count as empty here. Each page of folders moves it on.
		if (!TextUtils.isEmpty(sortKey)) {
			params.put("a", sortKey);
		}
		viewMyProfileService.getMyFolders(params);
	}

	private void searchFolders() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("n", "20");
		params.put("nocache", "1");
		// Search is limited to the current user's folders; "s" is the offset, so after one full
		// page of 20 results the next request sends s=20.
		params.put("foi", "" + TrusperUtils.getUserInfo(this).getId());
		params.put("q", queryStr);
		if (folderDatas != null && folderDatas.size() != 0) {
			params.put("s", "" + folderDatas.size());
		}
		
		HashMap<String, String> params4analytics = new HashMap<String, String>();
		params4analytics.put("From", "Tip Detail");
		params4analytics.put("Search Query", queryStr);
		GlobalAnalytics.getInstance().log("SEARCH_COLLECTION", params4analytics);
		
		String urlParams = TrusperUtils.generateUrlParamFromMap(params, "");

		// The reply arrives at searchFoldersHandler, which appends to the same list as the profile
		// listing.
		ViewFolderService.getInstance().searchFolders(urlParams, searchFoldersHandler);
	}
	
	private void addTipToCollection(long folderId) {
		// Both ids are sent as decimal strings, and the reply goes to addTipToFolderHandler.
		ViewFolderService.getInstance().addTipToFolder("" + folderId, "" + tipId, addTipToFolderHandler);
	}
	
	private void showAlreadyAddDialog() {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Skips the dialog if the activity is already finishing.
				if (isFinishing())
					return;
				
				CommonAlertDialog alertDialog = new CommonAlertDialog(getActivity());
				alertDialog.setTitle("Whoops!");
				alertDialog.setContent( getResources().getString(R.string.you_ve_already_added_this_tip));
				alertDialog.setDialogMode(1);
				alertDialog.show();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply is handled; the created folder comes back as a serializable extra
		// and gets the tip right away.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.INTENT_ADD_TIP_TO_FOLDER:
				FolderData folderData = (FolderData) data.getSerializableExtra(Constants.INTENT_FOLDER_DATA);
				addTipToCollection(folderData.id);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected Context getContext() {
		return this;
	}
}
