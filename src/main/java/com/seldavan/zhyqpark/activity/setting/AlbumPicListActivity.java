package com.seldavan.zhyqpark.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welvenix.flduilibrary.fun.dialog.ActionSheetDialog;
import com.welvenix.flduilibrary.fun.dialog.SheetItem;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.view.NoScrollGridView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.friendcircle.ShowBigImageActivity;
import com.seldavan.zhyqpark.adapter.AlbumPicGridAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Useralbum;
import com.seldavan.zhyqpark.bean.Useralbumimage;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.ImageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the images of one album in a grid, loaded by a GET request keyed by the user id and
 * albumid. It also supports pull-to-refresh, opens a large view on tap, deletes an image after a
 * long-press confirmation, and offers an action sheet to delete the whole album. A button opens
 * the upload screen for this album. The list useralbumimages is replaced on every load and shared
 * by the adapter, the click handlers and deletePic. The albumid comes from the intent and is
 * overridden by the Useralbum extra when one is present.
 */
public class AlbumPicListActivity extends BaseActivity {
    /**
     * Created once in setViewsValue; each load hands it the new list through setMlist.
     */
    private AlbumPicGridAdapter adapter;
    private Useralbum useralbum;
    /**
     * Starts as "", is set from the "id" extra, then is overwritten by the album object's id when
     * a "useralbum" extra is present.
     */
    private String albumid = "";
    /**
     * Null until the first successful load. parseJson replaces it wholesale, and the grid handlers
     * index into it by grid position.
     */
    private List<Useralbumimage> useralbumimages;

    @ViewInject(R.id.iv_bg)
    private SimpleDraweeView iv_bg;
    @ViewInject(R.id.gridview)
    private NoScrollGridView gridview;
    @ViewInject(R.id.tv_album_desc)
    private TextView tv_album_desc;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.chat_swipe_layout)
    private SwipeRefreshLayout chat_swipe_layout;
    @ViewInject(R.id.splash_root)
    private LinearLayout splash_root;


    @Override
    protected void onCreate(Bundle arg0) {
        setContentView(R.layout.activity_album_pic_list);
        super.onCreate(arg0);
        initView();
        initActionBar();
        setViewsValue();
    }

    @Override
    protected void initView() {


        ViewUtils.inject(this);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        barRight.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    protected void setViewsValue() {
        // Both extras are read from getExtras(); an intent started with no extras at all returns
        // null here and this line throws.
        albumid = getIntent().getExtras().getString("id");
        useralbum = (Useralbum) getIntent().getExtras().getSerializable("useralbum");
        // The adapter is built while the list is still null; the real list arrives later through
        // setMlist in parseJson.
        adapter = new AlbumPicGridAdapter(context, useralbumimages, R.layout.gridview_picture);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The grid position is used directly as an index into the list the adapter was
                // last given.
                Useralbumimage useralbumimage = useralbumimages.get(position);

                startActivity(new Intent(context, ShowBigImageActivity.class).putExtra("url", useralbumimage.getBigimage()));

            }

        });

        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id) {
                DialogUtil.showSimpleDialog(context, getString(R.string.is_sure_delete_pic),
                        new DialogUtil.DialogClickListener() {
                            // This field is set when the dialog listener is built, that is at the
                            // moment of the long press. Confirming later deletes that image object
                            // even if the list has been reloaded since.
                            Useralbumimage useralbumimage = useralbumimages.get(position);

                            @Override
                            public void onPositive() {
                                deletePic(useralbumimage.getImageid(), useralbumimage);
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
                // Returning true consumes the long press, so the item-click handler does not also
                // open the large image.
                return true;
            }
        });
        iv_bg.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        //color
        chat_swipe_layout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        chat_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads only when the screen was opened with a Useralbum.
                if (useralbum != null) {
                    getPicListData(albumid);
                }
            }
        });

        if (useralbum != null) {
            barTitle.setText(useralbum.getAlbumname());
            barRight.setText(getString(R.string.managment));
            // The album object's id replaces the "id" extra and is also stored in the static
            // Constant.albumid.
            albumid = useralbum.getAlbumid();
            tv_album_desc.setText(useralbum.getAlbumdesc());
            Constant.albumid = useralbum.getAlbumid();
        }

        // The first load always runs, using whichever albumid was set above.
        getPicListData(albumid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen can set this static flag. It is checked on every resume and cleared right
        // after the reload request is sent, so each raise causes one reload.
        if (Constant.ALBUM_PICLIST_REFRESH) {
            getPicListData(albumid);
            Constant.ALBUM_PICLIST_REFRESH = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * 获取相册下图片
     */
    public void getPicListData(String albumid) {
        // Userid and albumid are appended to the query string as they are. For example, user 7 and
        // album "a1" give "...getAlbumimageList.json?Userid=7&albumid=a1".
        String createURL = "http://sns.social.example/sociality/app/sns/albumimage/getAlbumimageList.json"
                + "?Userid=" + MyApplication.userInfo.getUserid() + "&albumid="
                + albumid;
        DataUtil.requestPost(context, createURL, Request.Method.GET, new DataUtil.OnRequestPostListener(){

            @Override
            public void onResponseSuccess(String response) {
                parseJson(response);
                // The first load does not come from a swipe, so the spinner is turned off only
                // when it is actually showing.
                if (chat_swipe_layout.isRefreshing()) {
                    chat_swipe_layout.setRefreshing(false);
                }
            }

            @Override
            public void onResponseServerFail(String code, String serverMsg) {
                chat_swipe_layout.setRefreshing(false);
                CommonUtil.showToast(context, serverMsg);
            }

            @Override
            public void onResponseFail(VolleyError error) {
                chat_swipe_layout.setRefreshing(false);
                CommonUtil.showToast(context, R.string.network_error);
            }

            @Override
            public void noNetwork() {
                chat_swipe_layout.setRefreshing(false);
                CommonUtil.showToast(context, R.string.network_error);
            }
        });
    }

    private void parseJson(String s) {
        // The TypeToken keeps the generic List<Useralbumimage> type inside ValidateEntity, so Gson
        // builds Useralbumimage objects rather than plain maps.
        ValidateEntity<List<Useralbumimage>> validateEntity = gson.fromJson(s,
                new TypeToken<ValidateEntity<List<Useralbumimage>>>() {
                }.getType());
        useralbumimages = validateEntity.getEntity();
        // The first image's large version becomes the background cover. If the list is null or
        // empty, the previous cover is left as it was.
        if (useralbumimages != null && useralbumimages.size() > 0) {
            ImageUtils.setPicImage(iv_bg, useralbumimages
                    .get(0).getBigimage());
        }
        // The adapter receives this same list instance, so deletePic's later remove on
        // useralbumimages shows up after notifyDataSetChanged without a reload.
        adapter.setMlist(useralbumimages);
        adapter.notifyDataSetChanged();
    }


    /**
     * 删除相册照片
     */

    public void deletePic(String imageid, final Useralbumimage useralbumimage) {
        // 删除照片URL
        String createURL = "http://sns.social.example/sociality/app/sns/albumimage/removealbumImage.json";
        Map<String, String> map = new HashMap<String, String>();
        map.put("imageid", imageid);
        map.put("Userid", String.valueOf(MyApplication.userInfo.getUserid()));
        DataUtil.requestPost(context, createURL, Request.Method.POST, new DataUtil.OnRequestPostListener(){

            @Override
            public void onResponseSuccess(String response) {
                CommonUtil.showToast(context, R.string.delete_success);
                // On success the image is removed from the local list and the grid is redrawn,
                // instead of fetching the list again.
                if (useralbumimages != null && useralbumimages.size() > 0) {
                    useralbumimages.remove(useralbumimage);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponseServerFail(String code, String serverMsg) {
                CommonUtil.showToast(context, serverMsg);
            }

            @Override
            public void onResponseFail(VolleyError error) {
                CommonUtil.showToast(context, R.string.delete_fail);
            }

            @Override
            public void noNetwork() {

            }
        },map);
    }

    /**
     * Reads useralbum without a check, so it needs the "useralbum" extra. Its only caller is the
     * action-bar sheet, and that bar button only gets its label when useralbum is set.
     */
    public void deleteAlbum() {
        // 删除相册URL
        String createURL = "http://sns.social.example/sociality/app/sns/album/removeUserAlbum.json";
        Map<String, String> map = new HashMap<String, String>();
        map.put("albumid", useralbum.getAlbumid());
        map.put("Userid", String.valueOf(MyApplication.userInfo.getUserid()));
        // Sends the album's name along with its id and the user id.
        map.put("albumname", useralbum.getAlbumname());

        DataUtil.requestPost(context, createURL, Request.Method.POST, new DataUtil.OnRequestPostListener(){

            @Override
            public void onResponseSuccess(String response) {
                CommonUtil.showToast(context, R.string.delete_success);
                // Raises the same refresh flag AlbumCreateActivity sets, then closes this screen,
                // since the album it showed no longer exists.
                Constant.ALBUM_REFRESH = true;
                finish();
            }

            @Override
            public void onResponseServerFail(String code, String serverMsg) {
                CommonUtil.showToast(context, serverMsg);
            }

            @Override
            public void onResponseFail(VolleyError error) {
                CommonUtil.showToast(context, R.string.delete_fail);
            }

            @Override
            public void noNetwork() {

            }
        } , map);
    }


    @Override
    protected void onPressClick(View view) {
        switch (view.getId()) {
            case R.id.actionBar_right:
                // Tapping the one sheet item starts the album deletion immediately, with no second
                // confirmation.
                SheetItem item_1 = new SheetItem(getString(R.string.delete_album), ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                deleteAlbum();
                            }
                        });
                // The sheet is built with cancel and outside-touch dismissal both turned off.
                new ActionSheetDialog(context).builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem(item_1).show();
                break;
            case R.id.btn_submit:
                // The upload screen gets the whole Useralbum object; without one, the button does
                // nothing.
                if (useralbum != null) {
                    context.startActivity(new Intent(context, AlbumPicPostActivity.class)
                            .putExtra("useralbum", useralbum));//传参数useralbum
                }
                break;

            default:
                break;
        }
    }


}
