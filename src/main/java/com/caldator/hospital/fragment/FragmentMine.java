/*
 * Shows the signed-in user's profile screen. On each resume it reads the stored login flag and the
 * saved user record, fills in the phone number and name, and asks the presenter for the credit
 * score and total earnings, which come back through showCredit and showUserPrice. Taps on the row
 * views open other screens through the host MainActivity, show a QR image dialog, or start a share
 * flow that first asks for runtime permissions. A double-click check filters every tap except
 * those on the title, which feed a hidden counter that opens the server settings screen.
 */
package com.caldator.hospital.fragment;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.MainActivity;
import com.caldator.hospital.R;
import com.caldator.hospital.activity.ModifyNickNameActivity;
import com.caldator.hospital.activity.ResetPwActivity;
import com.caldator.hospital.activity.SettingServerActivity;
import com.caldator.hospital.activity.SettingsActivity;
import com.caldator.hospital.activity.WebViewActivity;
import com.caldator.hospital.config.KeyInterface;
import com.caldator.hospital.contract.MineFragmentContract;
import com.caldator.hospital.model.CreditExtralModel;
import com.caldator.hospital.model.UserInfo;
import com.caldator.hospital.model.UserPriceModel;
import com.caldator.hospital.view.DialogImg;
import com.mm.zdy.baselibrary.BaseMVPFragment;
import com.mm.zdy.baselibrary.utils.AppUtil;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.math.RoundingMode;

import org.raphets.roundimageview.RoundImageView;

public class FragmentMine extends BaseMVPFragment<MineFragmentContract.MineFragmentPresenter> implements MineFragmentContract.MineFragmentView, View.OnClickListener {

    /**
     * Created on the first QR tap and reused after that; each tap replaces its arguments before
     * showing it.
     */
    DialogImg dialogImg;
    private Activity mActivity;
    private TextView fragmentUserCredit, fragmentUserNickname, fragmentUserName, fragmentModify, fragmentUserSetting, fragmentSetting
            , fragmentWechat, fragmentNurse, fragmentTitle, fragmentUserPrice, fragmentProtocolTv;
    private RoundImageView fragmentUserImg;
    private ImageView fragmentShare;
    /**
     * Counts taps on the title for the hidden server-settings entry; it goes back to zero only
     * when that entry fires.
     */
    private int clickCount = 0;
    private RxPermissions rxPermissions;

    @Override
    protected MineFragmentContract.MineFragmentPresenter createPresenter() {
        return new MineFragmentContract.MineFragmentPresenter(this);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView(View view) {
        // Cached once here and used by every later handler; the click handlers cast it to
        // MainActivity, so the host must be that activity.
        mActivity = getActivity();
        fragmentTitle = view.findViewById(R.id.fragment_title);
        fragmentUserImg = view.findViewById(R.id.fragment_user_img);
        fragmentUserCredit = view.findViewById(R.id.fragment_user_credit);
        fragmentUserNickname = view.findViewById(R.id.fragment_user_nickname);
        fragmentUserName = view.findViewById(R.id.fragment_user_name);
        fragmentModify = view.findViewById(R.id.fragment_modify);
        fragmentUserSetting = view.findViewById(R.id.fragment_user_setting);
        fragmentShare = view.findViewById(R.id.fragment_user_share);
        fragmentSetting = view.findViewById(R.id.fragment_setting);
        fragmentWechat = view.findViewById(R.id.fragment_wechat);
        fragmentNurse = view.findViewById(R.id.fragment_recruit);
        fragmentProtocolTv = view.findViewById(R.id.fragment_protocol);
        fragmentWechat.setOnClickListener(this);
        fragmentNurse.setOnClickListener(this);
        fragmentShare.setOnClickListener(this);
        fragmentProtocolTv.setOnClickListener(this);
        fragmentUserPrice = view.findViewById(R.id.fragment_user_price);
        fragmentModify.setOnClickListener(this);
        fragmentSetting.setOnClickListener(this);
        fragmentUserSetting.setOnClickListener(this);
        fragmentTitle.setOnClickListener(this);
        rxPermissions = new RxPermissions(mActivity);
    }

    /**
     * 页面显示时，如果账号不可用则不请求任何数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // If the stored login flag is not true, nothing is loaded and the views keep whatever they
        // showed before.
        if (!SharedPreferencesUtils.getBoolean(mActivity.getApplicationContext(), KeyInterface.LOGIN)) {
            return;
        }
        initUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void initUserInfo() {
        // Any exception while parsing or reading the record is caught and printed; if it happens
        // before the presenter calls, no requests are sent.
        try {
            // The user record is stored as a JSON string under "USERINFO" and parsed fresh on
            // every resume.
            UserInfo userInfo = JSONObject.parseObject(SharedPreferencesUtils.getString(mActivity.getApplicationContext(), "USERINFO"), UserInfo.class);
            fragmentUserName.setText(userInfo.getPhone_number());
            fragmentUserNickname.setText(userInfo.getReal_name());
            // The credit and earnings requests are independent and use the same stored "ADD_2"
            // value, id and token; their results arrive separately through showCredit and
            // showUserPrice.
            presenter.getUserCredit(SharedPreferencesUtils.getString(mActivity, "ADD_2"), userInfo.getCarer_id(),userInfo.getToken());
            presenter.getUserPrice(SharedPreferencesUtils.getString(mActivity, "ADD_2"), userInfo.getCarer_id(),userInfo.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // This switch runs before the double-click filter, so every title tap is counted, however
        // fast.
        switch (v.getId()) {
            case R.id.fragment_title: {
                clickCount++;
                // The 11th tap (count 10 becomes 11) passes this check, resets the count and opens
                // server settings; the taps need not be close together in time, since nothing else
                // resets the count.
                if (clickCount > 10) {
                    clickCount = 0;
                    ((MainActivity) mActivity).turnToNextActivity(SettingServerActivity.class);
                }
            }
        }
        // A fast repeat on any view stops here; a title tap that gets past this has no case below,
        // so it does nothing more.
        if (AppUtil.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.fragment_modify: {
                ((MainActivity) mActivity).turnToNextActivity(ResetPwActivity.class);
            }
            break;
            case R.id.fragment_setting: {
                ((MainActivity) mActivity).turnToNextActivity(SettingsActivity.class);
            }
            break;
            case R.id.fragment_user_setting: {
                ((MainActivity) mActivity).turnToNextActivity(ModifyNickNameActivity.class);
            }
            break;
                case R.id.fragment_user_share:
                // Sharing waits for the permission result rather than starting at once.
                requestPermission();
                break;
            case R.id.fragment_wechat:
                // The two QR entries differ only in the image resource handed to the dialog.
                turnToScan(R.mipmap.img_scan_wechat);
                break;
            case R.id.fragment_recruit:
                turnToScan(R.mipmap.img_scan_nurse);
                break;
            case R.id.fragment_protocol:
                ((MainActivity) mActivity).turnToNextActivity(WebViewActivity.class);
                break;

        }
    }

    /**
     * 获取积分传回页面
     */
    @Override
    public void showCredit(CreditExtralModel creditExtralModel) {
        fragmentUserCredit.setText("信用分:" + creditExtralModel.getCredit_points());
    }

    /**
     * 获取收益传回页面
     */
    @Override
    public void showUserPrice(UserPriceModel userPriceModel) {
        try {
            // A missing model or total shows 0.00 instead of failing.
            if(userPriceModel==null||userPriceModel.getTotal_price()==null){
                fragmentUserPrice.setText("累计收益:" + "0.00"+ "元");
                return;
            }
            // setScale with DOWN cuts off to two places and never rounds up: 12.349 shows as
            // 12.34, and 5 shows as 5.00.
            fragmentUserPrice.setText("累计收益:" + userPriceModel.getTotal_price().setScale(2, RoundingMode.DOWN) + "元");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出Toast
     */
    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    /*动态申请权限，授权后分享*/
    private void requestPermission() {
        // RxPermissions emits one combined boolean that is true only if every listed permission is
        // granted; only then does the share panel open, otherwise a toast asks the user to grant
        // the permissions in settings.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        share();
                    } else
                        ToastUtils.showShort("您未授权相关权限，请在设置中授权");
                });
    }

    /**
     * Reports the outcome of a share by toast; onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        /*分享成功*/
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showShort("分享成功");
        }

        /*分享失败*/
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showShort( "分享失败");
        }

        /*分享取消*/
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showShort("分享取消");
        }
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
    };

    private void share() {
        // Builds a web link card with a thumbnail, title and description, which ShareAction then
        // attaches as the shared media.
        UMImage thumb = new UMImage(mActivity, R.mipmap.img_share);
        UMWeb web = new UMWeb("http://www.app-download.example/download.html");
        web.setTitle("守护达");//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription("守护达，让呵护无处不在。");//描述

        // The panel lists only the two SHARE_MEDIA targets given here, and the outcome goes to
        // umShareListener.
        new ShareAction(mActivity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText("分享给好友")
                .withMedia(web)
                .setCallback(umShareListener).open();
    }

    /**
     * @param res 跳转时传递资源id
     *            跳转到二维码页面
     */
    private void turnToScan(int res) {
        Bundle bundle = new Bundle();
        // The image id is passed under the key "ResInt".
        bundle.putInt("ResInt", res);
        if (dialogImg == null)
            dialogImg = new DialogImg();
        dialogImg.setArguments(bundle);
        dialogImg.show(getFragmentManager(), "DialogImg");
    }
}
