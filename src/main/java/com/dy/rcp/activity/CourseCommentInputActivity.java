/*
 * Collects a course review made of text, a three-level rating and uploaded pictures, and hands it
 * back to the calling screen as an activity result. onCreate builds the custom title bar, wires
 * the views in initView, and shows the course picture and title passed in the "img" and "title"
 * extras. Tapping a grid cell past the uploaded pictures opens an image picker. onActivityResult
 * gets a bitmap, compresses it and posts it to the file server. uploadImageCb appends the returned
 * reference to commentIMgs and messages handler, which refreshes the grid. Submitting joins
 * commentIMgs with "|" and returns content, score and imgs with RESULT_OK.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dy.ebs.util.Tools;
import com.dy.rcp.R;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ImageTools;
import com.dy.rcp.view.adapter.CourseCommentUploadImgAdapter;
import com.dy.sso.util.Dysso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CourseCommentInputActivity extends BaseAty implements android.view.View.OnClickListener{
	private TextView tittleBarText;
	private ImageView backImageView;
	private org.cny.awf.view.ImageView titleImage;
	private TextView title;
	private RadioGroup commentType;
	private EditText content;
	private TextView subCommetBtn;
	private GridView uploadImgsGridView;
	private CourseCommentUploadImgAdapter uploadImageAdapter;
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Rating sent back on submit: 3 for good (the default when no button is changed), 2 for
	 * middle, 1 for bad.
	 */
	private int score = 3;
	/**
	 * Server references of the uploaded pictures, in upload order; the grid, the
	 * delete-by-position logic and the submitted "imgs" string all read this list.
	 */
	private List<String> commentIMgs=new ArrayList<String>();
	@SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	Log.i("AAAAA", "notifyDataSetChanged");
            	uploadImageAdapter.setUploadImgAdapterData(commentIMgs);
            	uploadImageAdapter.notifyDataSetChanged();
                super.handleMessage(msg);
            }
    };
    
    
    
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
		// Custom title features must be requested before setContentView, and setFeatureInt only
		// takes effect after it, so this order is required.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); //使用自定义标题栏
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_course_comment_input);
		getWindow().setFeatureInt( 
				Window.FEATURE_CUSTOM_TITLE,R.layout.item_titlebar);   //设置自定义标题栏
		// initView must run before the intent handling below, which writes into titleImage and
		// title.
		initView();
		
		
		Intent intent=getIntent();
		logger.info("getIntent----");
		String[] picture=intent.getStringArrayExtra("img");
        logger.info("img----"+intent.getStringExtra("title"));
        logger.info("img-HEH---"+picture);
		logger.info("img-FOR---");
        if(picture!=null&&picture.length>=1){
			titleImage.setUrl(ImageTools.MyCourseImageSize(picture[0]));
		}
		
		title.setText(intent.getStringExtra("title"));

	}

	@Override
	public void onClick(View v) {
		int vid=v.getId();
		switch(vid){
		case R.id.backImg:
			this.finish();
			break;
		case R.id.sub_comment:
			String msg=content.getText().toString().trim();
			logger.info("comment content:"+msg);
			// Whitespace-only input trims to empty, so the toast is shown and the screen stays
			// open.
			if(msg.length()<1){
				Tools.showToast(this, "评论内容不能为空");
				break;
			}
			String imgs="";
			// Example: ["a","b","c"] gives "a|b|c"; with no uploads imgs stays "".
			for(int i=0;i<commentIMgs.size();i++){
				if(i!=(commentIMgs.size()-1)){
					imgs+=(commentIMgs.get(i)+"|");
				}else{
					imgs+=(commentIMgs.get(i));
				}
			}
			Intent intent=new Intent();
			intent.putExtra("content", msg);
			intent.putExtra("score", score);
			intent.putExtra("imgs", imgs);
			Log.i("AAAAA", imgs);

			this.setResult(RESULT_OK, intent);
			this.finish();
			break;
		}
	}
	private void initView() {
		tittleBarText=(TextView)findViewById(R.id.tittleBarText);
		tittleBarText.setText("课程评价");

		backImageView=(ImageView)findViewById(R.id.backImg);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		titleImage=(org.cny.awf.view.ImageView) findViewById(R.id.comment_intput_title_img);
		title=(TextView) findViewById(R.id.comment_intput_title);
		commentType=(RadioGroup) findViewById(R.id.comment_select_group);
		commentType.setOnCheckedChangeListener(new CommentTypeOnClickListener());
		content=(EditText) findViewById(R.id.comment_content);
		subCommetBtn=(TextView) findViewById(R.id.sub_comment);
		subCommetBtn.setOnClickListener(this);
		uploadImgsGridView=(GridView) findViewById(R.id.comment_upload_img_listview);
		uploadImageAdapter=new CourseCommentUploadImgAdapter(this);
		uploadImgsGridView.setAdapter(uploadImageAdapter);
		uploadImgsGridView.setOnItemClickListener(new GridViewClickDel());
	}
	private class CommentTypeOnClickListener implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Reads the group's current selection; an id not listed leaves score unchanged.
			int id = group.getCheckedRadioButtonId();
			switch(id){
			case R.id.course_comment_listview_sel_good:
				score=3;
				break;
			case R.id.course_comment_listview_sel_middle:
				score=2;
				break;
			case R.id.course_comment_listview_sel_bad:
				score=1;
				break;
			}
		}
	}
	// 点击已有图片删除，点击末尾项选择新图片
	private class GridViewClickDel implements GridView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Example: with 2 pictures, positions 0 and 1 delete that picture, while position 2 or
			// more opens the picker with request code 1.
			if(commentIMgs.size()<=position){
				Intent i = new Intent();
				i.setAction("android.intent.action.PICK");
				i.setType("image/*");
				CourseCommentInputActivity.this.startActivityForResult(i,1);
			}else{
				commentIMgs.remove(position);
				uploadImageAdapter.setUploadImgAdapterData(commentIMgs);
				uploadImageAdapter.notifyDataSetChanged();
			}
		}



	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

		// requestCode is not checked, so any successful result with data is treated as a picked
		// image.
		if(data!=null&&resultCode==RESULT_OK)
		{
			Uri selectedImage = data.getData();
			// Some pickers return no Uri and instead put a small Bitmap in the "data" extra; it is
			// uploaded after quality compression only, without the size reduction used for file
			// paths.
			if(selectedImage==null){
				Bundle extras = data.getExtras();
	            if (extras != null) {
	                Bitmap photo = (Bitmap) extras.get("data");
	                H.doPost(Config.getFSSrvAddr() + "Fsrv/" + "srv/api/uload?m=C&picType=2&pub=1&token=" + Dysso.getToken(), "file", compressImageQuality(photo), uploadImageCb);
	            }
			} else {
				// Resolves the content Uri to a file path through the MediaStore DATA column,
				// which compressImageWidthHeight needs.
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// A provider without the column, or one that leaves it null, gives no path.
				String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
				cursor.close();
				uploadImage(picturePath);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void uploadImage(String path) {
		logger.info("starting uploading image ,image path:"+path);
		// A missing or unreadable path decodes to null, and nothing is uploaded.
		Bitmap image = compressImageWidthHeight(path,480,800);
		if(image==null){
			Tools.showToast(this, "图片读取失败");
			return;
		}
		H.doPost(Config.getFSSrvAddr() + "Fsrv/" + "srv/api/uload?m=C&picType=2&pub=1&token=" + Dysso.getToken(), 
				"file",
				compressImageQuality(image), 
				uploadImageCb);
	}
	/**
	 * The first JPEG pass is at quality 50. While the output is over 100 KB by integer division
	 * (103424 bytes is 101 and loops, 102399 bytes is 99 and stops), it re-encodes at 100, 90, 80
	 * and so on. The final bytes are decoded back to a Bitmap for upload.
	 */
	private Bitmap compressImageQuality(Bitmap image){
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//質量壓縮方法，以50的質量壓縮，把壓縮后的數據存放到baos中
        int options = 100;
        while ( baos.toByteArray().length / 1024>100) {	//循環判斷如果壓縮后圖片是否大於100kb,大於繼續壓縮		
        	Log.i("AAAAA", "com");
        	baos.reset();//重置baos即清空baos
        	image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        	options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把壓縮後的數據baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream數據生成圖片
	}
	
	 /**
	  * The first decode reads only the dimensions. Sample size is the average of the two integer
	  * ratios: 1920x1080 against 480x800 gives (4 + 1) / 2 = 2. A zero dimension keeps it at 1,
	  * and results below 1 (300x400 gives 0) are treated by BitmapFactory as 1.
	  */
	 public Bitmap compressImageWidthHeight(String path, int w, int h){
		 	BitmapFactory.Options opts = new BitmapFactory.Options();
		  	opts.inJustDecodeBounds = true;
		  	BitmapFactory.decodeFile(path, opts);
		  	int srcWidth = opts.outWidth;
		  	int srcHeight = opts.outHeight;
		  	opts.inDither = false;
          	opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
          	opts.inSampleSize = 1;
		  if (srcWidth == 0 || srcHeight == 0 || w == 0 || h == 0) {
          } else {
                // 计算实际缩放比例
                int scale = (srcWidth / w + srcHeight / h) / 2;

                opts.inSampleSize = scale;
          }
		  opts.inJustDecodeBounds = false;
		  BitmapFactory.decodeFile(path, opts);
		  return BitmapFactory.decodeFile(path, opts);
	 }

	protected HCallback.HCacheCallback uploadImageCb = new HCallback.HCacheCallback() {

		@Override
		public void onError(CBase request, String cache, Throwable error)
				throws Exception {
		}

		@Override
		public void onSuccess(CBase request, HResp response, String data)
				throws Exception {
			try
			{
				// The server reply's "data" field is the stored picture reference. Parse failures
				// are only logged, so that picture never joins commentIMgs.
				JSONObject json = new JSONObject(data);
				logger.info("upload image path:"+json.getString("data"));
				commentIMgs.add(json.getString("data"));
				Message message = Message.obtain(); 
                handler.sendMessage(message);
			}
			catch(Exception e)
			{
				logger.error(e.getMessage());
			}

		}
	};
	
}
