/*
 * Process-wide wrapper around the "info_config" SharedPreferences file, holding one Editor created
 * in the constructor. The put* methods only stage changes on that shared editor, and nothing is
 * written until saveData commits it. The save* helpers put and commit in one call. The get*
 * methods read with fixed defaults: null, 0 or false. The named helpers go through the static
 * instance, which is the same object, because the private constructor runs only inside
 * getInstance.
 */
package com.seldavan.zhyqpark.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesMenager {

	private  SharedPreferences sp;
	/**
	 * A single editor serves every writer, so staged puts from different callers pile up until the
	 * next commit writes them all together.
	 */
	private  SharedPreferences.Editor editor;
	
	
	private static SharedPreferencesMenager mSharedPreferencesHelper;
	public static final String FREE_MESSAGE_BOTHER = "free_message_bother";
	public static final String IS_GET_PIC_ON_WIFI  = "get_pic_on_wifi";
	public static final String CIRCLE_DATA  = "circle_data";
	public static final String CONFIG = "info_config";
	public static final String HOT_CIRCLE_DATA = "hot_circle_data";
	public static final String IS_CHAT_TO_TOP = "is_chat_to_top";
	
	/**
	 * The first call fixes the context and file; later calls ignore their argument and return the
	 * stored instance.
	 */
	public static synchronized SharedPreferencesMenager getInstance(Context mContext){
		if(mSharedPreferencesHelper==null){
			return mSharedPreferencesHelper = new SharedPreferencesMenager(mContext, CONFIG);
		}else{
			return mSharedPreferencesHelper;
		}
	}

	private SharedPreferencesMenager(Context mContext, String tableName) {
		this.sp = mContext.getSharedPreferences(tableName,
				Context.MODE_PRIVATE);
		this.editor = sp.edit();
	}

	@SuppressWarnings("unchecked")
	public Map<String, String> getTableMap() {
		// Unchecked cast: a non-String value stored under any key only fails later, when it is
		// read as String.
		return (Map<String, String>) sp.getAll();
	}

	/**
	 * Staged only; it is not persisted until saveData.
	 */
	public void putValueString(String key, String value) {
		editor.putString(key, value);
	}

	public String getValueString(String key) {
		return sp.getString(key, null);
	}

	public void putValueInt(String key, int value) {
		editor.putInt(key, value);
	}

	public int getValueInt(String key) {
		return sp.getInt(key, 0);
	}
	public int getValueInt(String key,int defValue) {
		return sp.getInt(key, defValue);
	}

	/**
	 * Staged like the puts, so it needs saveData to take effect.
	 */
	public void remove(String key) {
		editor.remove(key);
	}

	public void saveData() {
		// commit writes synchronously and also flushes anything staged earlier through any put or
		// remove.
		editor.commit();
	}

	public SharedPreferences getSharedPreferences() {
		return sp;
	}
	//存储float
	public void putValueFloat(String key, float value) {
		editor.putFloat(key, value);
	}
	//读取float
		public float getValueFloat(String key) {
			return sp.getFloat(key, 0);
		}
		
	 //存储boolean value
	public void putValueBoolean( String key, boolean value){
			editor.putBoolean(key, value);
		}
	//读取boolean
	public boolean getValueBoolean(String key){
		return sp.getBoolean(key, false);
	}

	//存储Long value
	public void putValueLong(String key, long value){
		editor.putLong(key, value);
	}
	//读取Long
	public long getValueLong(String key){
		return sp.getLong(key, 0);
	}

	/**
	 * The key "park_area" is written and committed at once; getParkArea returns null until it has
	 * been saved.
	 */
	public  void saveParkArea(String value){
		mSharedPreferencesHelper.putValueString("park_area",value);
		mSharedPreferencesHelper.saveData();
	}

	public String getParkArea(){
		return mSharedPreferencesHelper.getValueString("park_area");
	}

	public  void saveParkHistory(String value){
		mSharedPreferencesHelper.putValueString("park_search_history",value);
		mSharedPreferencesHelper.saveData();
	}

	public String getParkHistory(){
		return mSharedPreferencesHelper.getValueString("park_search_history");
	}

	/**
	 * Backed by the key "is_first_in"; getIsShowWelcome returns false when it was never saved.
	 */
	public  void saveIsShowWelcome(boolean is){
		mSharedPreferencesHelper.putValueBoolean("is_first_in",is);
		mSharedPreferencesHelper.saveData();
	}

	public boolean getIsShowWelcome(){
		return mSharedPreferencesHelper.getValueBoolean("is_first_in");
	}

	public  void saveIsThirdLogin(boolean is){
		mSharedPreferencesHelper.putValueBoolean("is_third_login",is);
		mSharedPreferencesHelper.saveData();
	}

	public boolean getIsThirdLogin(){
		return mSharedPreferencesHelper.getValueBoolean("is_third_login");
	}
	public  void saveIsFreeMessage(boolean is){
		mSharedPreferencesHelper.putValueBoolean(FREE_MESSAGE_BOTHER,is);
		mSharedPreferencesHelper.saveData();
	}

	public boolean getIsFreeMessage(){
		return mSharedPreferencesHelper.getValueBoolean(FREE_MESSAGE_BOTHER);
	}
	public  void saveIsChattoTop(boolean is){
		mSharedPreferencesHelper.putValueBoolean(IS_CHAT_TO_TOP,is);
		mSharedPreferencesHelper.saveData();
	}

	public boolean getIsChattoTop(){
		return mSharedPreferencesHelper.getValueBoolean(IS_CHAT_TO_TOP);
	}

	public void saveString(String name,String value){
		mSharedPreferencesHelper.putValueString(name, value);
		mSharedPreferencesHelper.saveData();
	}

	/**
	 * Stores an empty string rather than removing the key, so getString afterwards returns ""
	 * instead of null.
	 */
	public void saveStringNull(String name){
		mSharedPreferencesHelper.putValueString(name, "");
		mSharedPreferencesHelper.saveData();
	}

	public String getString(String name){
		return mSharedPreferencesHelper.getValueString(name);
	}

	public void saveBoolean(String name,boolean value){
		mSharedPreferencesHelper.putValueBoolean(name, value);
		mSharedPreferencesHelper.saveData();
	}

	public boolean getBoolean(String name){
		return  mSharedPreferencesHelper.getValueBoolean(name);
	}

	/**
	 * Staged only, unlike the save* helpers; call saveData to persist the removal.
	 */
	public void removeString(String name){
		this.editor.remove(name);
	}

	/**
	 * Clears and commits in one step, removing every key in the file, including changes staged but
	 * not yet committed.
	 */
	public void clearMsg(){
		this.editor.clear();
		this.editor.commit();
	}

}
