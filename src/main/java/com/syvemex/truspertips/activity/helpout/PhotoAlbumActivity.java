/*
 * Queries MediaStore for external images, groups them by bucket into albums and shows the albums
 * in a grid. The grid's adapter and the click listener both use aibumList, so a tapped position
 * maps to the same album. A tap opens PhotoActivity for that album with request code 1024. A
 * successful result from it is passed on unchanged as this activity's own result, and then this
 * activity finishes too.
 */
package com.syvemex.truspertips.activity.helpout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.helpout.PhotoAibumAdapter;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.choosephoto.PhotoAibum;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class PhotoAlbumActivity extends BasicActivity {

	private GridView aibumGV;
	private List<PhotoAibum> aibumList;
	private TextView title, leftText;
	private ImageButton back, right;
	//在相册中，常用到的列
	private static final String[] STORE_IMAGES = {
			MediaStore.Images.Media.DISPLAY_NAME,   //展示的图片名称
			MediaStore.Images.Media.DATA,           //图片绝对路径
			MediaStore.Images.Media.LONGITUDE,      //经度
			MediaStore.Images.Media._ID,            //_id
			MediaStore.Images.Media.BUCKET_ID,      //bucket_id
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME //bucket_display_name
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_photoalbum);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		aibumGV = (GridView) findViewById(R.id.album_gridview);
		title = (TextView) findViewById(R.id.comment_title_text);
		leftText = (TextView) findViewById(R.id.comment_title_left_text);
		back = (ImageButton) findViewById(R.id.comment_title_left);
		right = (ImageButton) findViewById(R.id.comment_title_right);
		back.setVisibility(View.INVISIBLE);
		right.setVisibility(View.INVISIBLE);
		leftText.setVisibility(View.VISIBLE);
		leftText.setTextColor(getResources().getColor(R.color.black));
		leftText.setText(R.string.cancel);
		title.setText("ALBUM");
	}

	@Override
	protected void initData() {
		aibumList = getPhotoAlbum();
		aibumGV.setAdapter(new PhotoAibumAdapter(aibumList, getContext()));
	}

	@Override
	protected void setEvent() {
		aibumGV.setOnItemClickListener(aibumClickListener);
		leftText.setOnClickListener(clickListener);
	}

	private List<PhotoAibum> getPhotoAlbum() {
		List<PhotoAibum> list = new ArrayList<PhotoAibum>();
		//得到一个游标
		Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);

		if (cursor == null) {
			//查询失败，返回空列表
			return list;
		}

		// Albums are keyed by bucket ID so that every row from one bucket lands in the same album.
		// Because this is a HashMap, the final list follows hash order, not query order.
		Map<String, PhotoAibum> map = new HashMap<>();
		//对cursor进行遍历
		while (cursor.moveToNext()) {
			//获得图片的路径
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			// Rows whose file no longer exists on disk are skipped, so counts and photo lists only
			// cover files that are present.
			if (!new File(path).exists()) {
				continue;
			}
			// Indexes 3, 4 and 5 are _ID, BUCKET_ID and BUCKET_DISPLAY_NAME because of their
			// positions in STORE_IMAGES. Reordering that array would make these reads pick the
			// wrong columns.
			String id = cursor.getString(3);
			String bucketId = cursor.getString(4);
			String bucketName = cursor.getString(5);

			//按bucketId查找对应的相册
			if (!map.containsKey(bucketId)) {
				//map中没有该bucketId对应的相册，于是就new一个相册
				PhotoAibum albumItem = new PhotoAibum();

				albumItem.setName(bucketName);               //相册名称为bucketName
				// The cover ID comes from the first row read for the bucket and is never updated,
				// while the path is overwritten on each row.
				albumItem.setBitmap(Integer.parseInt(id)); //相册封面图片的_id
				// The count is stored as a string and increased by parsing it, adding one and
				// writing it back, so "1" becomes "2".
				albumItem.setCount("1");                 //相册数量

				//再向该相册放一张图片
				//再new一个图片的实体类
				PhotoModel photo = new PhotoModel();
				photo.setmPath(path);

				//把该图片放到相册中的集合中
				albumItem.getBitList().add(photo);

				//把这个相册放到一个map容器当中
				//通过bucketId，便可以取到该相册
				map.put(bucketId, albumItem);

				//记录相册中最新一张图片的路径
				albumItem.setPath(path);
			} else {
				//有bucketId对应的相册，那么就向该相册里面再加一张图片
				//先获得该bucketId下的相册的对象
				PhotoAibum album = map.get(bucketId);
				//把图片数量加一
				album.setCount(String.valueOf(Integer.parseInt(album.getCount()) + 1));
				//再new一个图片的实体类
				PhotoModel photo = new PhotoModel();
				photo.setmPath(path);
				//把该图片放入集合
				album.getBitList().add(photo);

				//记录相册中最新一张图片的路径
				album.setPath(path);
			}
		}

		cursor.close();

		//遍历该map集合，取出相册，放入list集合中
		Set<String> keys = map.keySet();
		// Each album is copied out once. An empty cursor gives an empty list.
		for (String key : keys) {
			list.add(map.get(key));
		}
		return list;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == leftText) {
				finish();
			}

		}
	};

	AdapterView.OnItemClickListener aibumClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getContext(), PhotoActivity.class);
			PhotoAibum a = aibumList.get(position);
			intent.putExtra("aibum", a);
			// A null album name becomes an empty title; any other name is shown in upper case.
			intent.putExtra("title", a.getName() == null ? "" : a.getName().toUpperCase());
			startActivityForResult(intent, 1024);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 1024 is forwarded. If the user cancels in PhotoActivity, this
		// album grid stays open.
		if (resultCode == RESULT_OK && requestCode == 1024) {
			setResult(RESULT_OK, data);
			finish();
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
