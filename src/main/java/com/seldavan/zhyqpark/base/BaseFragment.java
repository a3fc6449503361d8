/*
 * Base for fragments whose subclasses supply a view, load data and handle clicks. The framework
 * calls onCreate, onCreateView and onActivityCreated in that order, so context is set before
 * initView runs, and initData runs only once the host activity exists.
 */
package com.seldavan.zhyqpark.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tab of MainActivity: like BasePage, it builds its view in initView, loads in initData and forwards
 * all clicks to processClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/** 上下文 */
	protected Context context;

	/**
	 * 初始化视图
	 */
	protected abstract View initView(LayoutInflater inflater);

	/**
	 * 初始化数据
	 */
	protected abstract void initData(Bundle savedInstanceState);

	/**
	 * 处理点击事件
	 */
	protected abstract void processClick(View v);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Only views that were given this fragment as their click listener reach processClick.
		processClick(v);
	}
}
