/*
 * Shows the user's album as two pages, album list and latest, in a ViewPager synced with a
 * RadioGroup. Swiping checks the matching button, and checking a button moves the pager and sets
 * currentPage. A page loads its data on selection until it reports success. The add button opens a
 * popup, built with rl_bar, offering to add pictures, add a video or create an album. Picked
 * pictures come back through onActivityResult, where their paths are appended to the static
 * Bimp.drr list before the posting screen opens.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.base.BasePage;
import com.seldavan.zhyqpark.bean.Useralbum;
import com.seldavan.zhyqpark.page.AlbumLatestPage;
import com.seldavan.zhyqpark.page.AlbumListPage;
import com.seldavan.zhyqpark.widget.picture.Bimp;

import java.util.ArrayList;

/**
 * 
 * 功能：我的相册
 */
public class MyAlbumActivity extends BaseActivity
{
	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.rl_bar)
	private View rl_bar;
	@ViewInject(R.id.ll_barleft)
	private LinearLayout ll_barleft;
	@ViewInject(R.id.iv_add)
	private ImageView iv_add;
	@ViewInject(R.id.main_radio)
	private RadioGroup main_radio;
	private CommonPagerAdapter adapter;
	/**
	 * Kept so a tap while it is showing does not build a second one, and so the choice callbacks
	 * can dismiss it.
	 */
	private AddAlbumPopupWindows popupWindows;

	private int curCheckId = R.id.rb_list;// 当前被选中的
	private int currentPage = 0;// 当前的界面位置

	/**
	 * Page order: Ids[0] is rb_list for AlbumListPage, and Ids[1] is rb_latest for
	 * AlbumLatestPage.
	 */
	private int[] Ids = { R.id.rb_list, R.id.rb_latest };
	private ArrayList<BasePage> pages = new ArrayList<BasePage>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_my_album);
		super.onCreate(savedInstanceState);
		initView();
		setViewsValue();
	}

	@Override
	protected void initView()
	{
		ViewUtils.inject(this);
	}

	@Override
	protected void setViewsValue()
	{
		ll_barleft.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		pages.add(new AlbumListPage(context));
		pages.add(new AlbumLatestPage(context));

		adapter = new CommonPagerAdapter(context, pages);
		viewPager.setAdapter(adapter);

		// Loaded directly because the page-change listener is registered afterwards and misses
		// this first selection.
		pages.get(currentPage).initData();
		viewPager.setCurrentItem(currentPage);// 设置当前item
		viewPager.setOffscreenPageLimit(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int pos)
			{
				BasePage basePage = pages.get(pos);
				MyLog.i(basePage + "--------------------------------- : " + pos);

				// Pages whose isLoadSuccess is still false load again on each selection.
				if (!basePage.isLoadSuccess)
				{// 未加载成功则加载数据
					basePage.initData();
				}
				main_radio.check(Ids[pos]);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
		// 监听radio的选中事件
		main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
				case R.id.rb_list:
					currentPage = 0;
					break;

				case R.id.rb_latest:
					currentPage = 1;
					break;

				default:
					break;
				}
				viewPager.setCurrentItem(currentPage, false);// 设置当前选择的界面
				curCheckId = checkedId;
			}
		});
		// Selects the default rb_list. When that changes the checked state, the listener sets
		// currentPage and the pager to position 0.
		main_radio.check(curCheckId);// 当前checked
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		BasePage page = pages.get(currentPage);
		// Runs after onCreate too, so the first page gets both initData and onResume.
		page.onResume();// 更新界面内容
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 判断当在选择图片完成的时候
		if (resultCode == Constant.SELECTOR_PIC_BACK)
		{
			@SuppressWarnings("unchecked")
			ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
			// A null or empty list adds no paths, but the posting screen below still opens.
			if (photos != null)
			{
				if (photos.size() > 0)
				{
					MyLog.i("selected.size() " + photos.size());
					for (PhotoModel photoModel : photos)
					{
						// Bimp.drr is static and is not cleared here. Example: picking 3 photos
						// while it already holds 2 paths leaves 5.
						Bimp.drr.add(photoModel.getOriginalPath());
					}
				}
			}
			
			Useralbum useralbum = null;
			// The extra is an explicit null Useralbum, so the posting screen receives no target
			// album from this path.
			startActivity(new Intent(context, AlbumPicPostActivity.class).putExtra("useralbum", useralbum));
		}
	}

	@Override
	protected void onPressClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_barleft:
			finish();
			break;
		case R.id.iv_add:
			// A new popup is built only when none exists or the last one is no longer showing. A
			// tap while it shows does nothing.
			if (popupWindows == null || !popupWindows.isShowing())
			{
				popupWindows = new AddAlbumPopupWindows(context, rl_bar, new AddAlbumPopupWindows.OnChooseListener()
				{
					@Override
					public void addPic()
					{
						Intent intent = new Intent(context, PhotoSelectorActivity.class);
						// Request code 0 is not checked on return, because onActivityResult keys
						// on the result code.
						startActivityForResult(intent, 0);
						popupWindows.dismiss();
					}

					@Override
					public void addVideo()
					{
						// Adding a video only shows the R.string.is_development toast before the
						// popup closes.
						CommonUtil.showToastCenter(context, getString(R.string.is_development));
						popupWindows.dismiss();
					}

					@Override
					public void addAlbum()
					{
						startActivity(new Intent(context, AlbumCreateActivity.class));
						popupWindows.dismiss();
					}
				});
			}
			break;

		default:
			break;
		}
	}

	class CommonPagerAdapter extends PagerAdapter
	{

		private ArrayList<BasePage> pages;
		private Context mContext;

		public CommonPagerAdapter(Context context, ArrayList<BasePage> pages)
		{
			mContext = context;
			this.pages = pages;
		}

		@Override
		public int getCount()
		{
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// Identity holds because instantiateItem returns the page's own content view as the
			// key.
			return arg1 == arg0;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(pages.get(position).getContentView());

		}

		/**
		 * 加载view对象
		 */
		@Override
		public Object instantiateItem(View container, int position)
		{
			// 给ViewPager添加的视图
			((ViewPager) container).addView(pages.get(position).getContentView(), 0);
			return pages.get(position).getContentView();
		}
	}
}
