/*
 * Shows the current user's circles in two linked lists: classifications on the left and the
 * circles of the selected classification on the right. getCircleData fetches one response for the
 * user id. parseJson stores its classification list and a map from classification name to circles,
 * then selects the first classification. Left taps look up that map by the tapped classification's
 * name and swap the right list; right taps open CircleTopicActivity for the tapped circle.
 * onResume fetches again whenever Constant.ADD_NEW_TOPIC is set, then clears that flag.
 */
package com.seldavan.zhyqpark.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.adapter.CircleTypeLeftAdapter;
import com.seldavan.zhyqpark.adapter.CircleTypeRightAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Circle;
import com.seldavan.zhyqpark.bean.Circleclassify;
import com.seldavan.zhyqpark.bean.Circlegather;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: CircleActivity
 * @Description: 圈子界面
 */
public class CircleActivity extends BaseActivity {
	@ViewInject(R.id.ll_bar_left)
	private LinearLayout ll_bar_left;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.iv_search)
	private ImageView iv_search;
	@ViewInject(R.id.listview_left)
	private ListView listview_left;
	@ViewInject(R.id.listview_right)
	private ListView listview_right;
	
	/**
	 * Keyed by classification name; both left taps and parseJson look circles up with
	 * getClassifyname().
	 */
	private Map<Object, List<Circle>> circleMap;
	private Circlegather circlegather;
	/**
	 * Null until the first successful parseJson. The left adapter is created with this null value
	 * and receives the loaded list through setMlist.
	 */
	List<Circleclassify> circleclassifys;
	private CircleTypeLeftAdapter leftAdapter;
	private CircleTypeRightAdapter rightAdapter;
	public List<String> circleTypes = new ArrayList<String>();
	/**
	 * Holds whatever list the right adapter currently shows. The right-click listener indexes into
	 * it, so it must be reassigned together with rightAdapter.setMlist to keep positions matching.
	 */
	private List<Circle> circles = new ArrayList<Circle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_circle);
		super.onCreate(savedInstanceState);
		initView();
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
	}

	@Override
	protected void setViewsValue() {
		leftAdapter = new CircleTypeLeftAdapter(context, circleclassifys,
				R.layout.listview_circle_type_left);
		listview_left.setAdapter(leftAdapter);
		rightAdapter = new CircleTypeRightAdapter(context, circles,
				R.layout.listview_circle_type_right);
		listview_right.setAdapter(rightAdapter);
		listview_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				leftAdapter.setSelectedPosition(position);
				leftAdapter.notifyDataSetChanged();
				// The tapped position indexes circleclassifys, and that entry's name selects the
				// circle list. The selection highlight is updated first so the left list redraws
				// with the new row marked.
				circles = circleMap.get(circleclassifys.get(position)
						.getClassifyname());
				rightAdapter.setMlist(circles);
				rightAdapter.notifyDataSetChanged();
			}
		});
		
		listview_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> viewGroup, View view, int position,
					long id) {
				// The Circle goes across as a Serializable extra under "circle".
				startActivity(new Intent(context,
						CircleTopicActivity.class).putExtra("circle", circles.get(position)));
			}

		});	
		ll_bar_left.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		getCircleData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is read and then reset, so each time it is set the lists are fetched again on
		// the next resume.
		if (Constant.ADD_NEW_TOPIC) {
			getCircleData();
			Constant.ADD_NEW_TOPIC = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPressClick(View view) {
		switch (view.getId()) {
		// Only the back area in the title bar has an action here; any other registered view falls
		// through to default.
		case R.id.ll_bar_left:
			finish();
			break;
		default:
			break;
		}
	}


	public void getCircleData() {
		SimpleHUD.showLoadingMessage(context,
				getString(R.string.loading), true);
		String url = "http://sns.example/sociality/app/sns/circle/getCircleList.json";
		// Reads the user id from MyApplication.userInfo at call time, so each refetch uses the
		// currently stored user.
		String finalurl = url + "?userid=" + MyApplication.userInfo.getUserid();
		DataUtil.requestPost(context, finalurl, Request.Method.GET,
				new DataUtil.OnRequestPostListener() {

					@Override
					public void onResponseSuccess(String json) {
						SimpleHUD.dismiss();
						parseJson(json);
					}

					@Override
					public void onResponseServerFail(String code, String errmsg) {
						// Server and network failures only show a toast; the lists keep whatever
						// they showed before.
						CommonUtil.showToast(context, errmsg);
					}

					@Override
					public void onResponseFail(VolleyError error) {
						CommonUtil.showToast(context, R.string.network_error);
					}

					@Override
					public void noNetwork() {
						CommonUtil.showToast(context, R.string.network_error);
					}
				});

	}

	protected void parseJson(String json) {
				ValidateEntity<Circlegather> entityData = gson.fromJson(json,
						new TypeToken<ValidateEntity<Circlegather>>() {
						}.getType());
				circlegather = entityData.getEntity();
				circleMap = circlegather.getCircles();
				circleclassifys = circlegather.getCircleclassifys();
				
				// Each load resets the selection to the first classification; with none, the
				// circle list stays as it is.
				leftAdapter.setSelectedPosition(0);
				leftAdapter.setMlist(circleclassifys);
				leftAdapter.notifyDataSetChanged();
				if (circleclassifys != null && circleclassifys.size() > 0) {
					circles = circleMap.get(circleclassifys.get(0).getClassifyname());
				}
				rightAdapter.setMlist(circles);
				rightAdapter.notifyDataSetChanged();

	}

	/**
	 * Empties circles and circleTypes, then fills circleTypes with each key of m in the map's
	 * iteration order. Every key is cast to String, so a key of any other type throws
	 * ClassCastException.
	 */
	public void iteratorMap(Map m) {
		Iterator i = m.entrySet().iterator();
		circles.clear();
		circleTypes.clear();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry) i.next();
			circleTypes.add((String) e.getKey());
		}
	}

}
