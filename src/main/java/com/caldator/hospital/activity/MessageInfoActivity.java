/*
 * Shows one order notice and lets a carer accept or give up that order. On start it reads
 * "orderId" from the intent and asks the presenter for the notice; showMessage fills in the
 * hospital, start time and phone, and loads a map URL into a WebView. Accepting needs a typed
 * price and a unit chosen through SelectUnitDialog, and both accepting and giving up go through
 * one confirmation DialogNotice. The presenter's gainOrder call carries the address, user id and
 * token that LoginActivity stored, and on success the screen opens OrderInfoActivity for the same
 * order.
 */
package com.caldator.hospital.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.ContractApplication;
import com.caldator.hospital.R;
import com.caldator.hospital.contract.MessageInfoContract;
import com.caldator.hospital.model.MessageModel;
import com.caldator.hospital.util.FastDoubleClick;
import com.caldator.hospital.view.DialogNotice;
import com.caldator.hospital.view.SelectUnitDialog;
import com.mm.zdy.baselibrary.BaseMVPActivity;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class MessageInfoActivity extends BaseMVPActivity<MessageInfoContract.MessageInfoPresenter>
        implements MessageInfoContract.MessageInfoView, View.OnClickListener {

    private RxPermissions rxPermissions;

    private TextView orderNoticeLocation;
    private TextView orderNoticeDate;
    private ImageView orderNoticeBack;
    private EditText orderNoticePrice;
    private Button orderNoticeCall;
    private Button orderNoticeConfirm;
    private TextView orderNoticeCancel;
    private TextView orderNoticePriceUnit;

    private WebSettings webSettings;
    private WebView webView;

    /**
     * Set by showMessage from the loaded notice; both are null until the notice arrives.
     */
    private String phone;
    private String orderId;

    /**
     * Public and taking a View, it handles the unit buttons: it closes the unit dialog, then sets
     * priceUnit from the tapped button's text, for example "时" gives 1 and the label "元/小时", and
     * any other text gives 0 and "元/日".
     */
    public void onClickSelect(View view) {
        if (selectUnitDialog != null)
            selectUnitDialog.dismiss();
        Button button = (Button) view;
        String text = button.getText().toString();
        //0.日 1.小时
        if ("时".equals(text)) {
            priceUnit = 1;
            orderNoticePriceUnit.setText("元/小时");
        } else {
            priceUnit = 0;
            orderNoticePriceUnit.setText("元/日");
        }
    }

    @Override
    protected MessageInfoContract.MessageInfoPresenter createPresenter() {
        return new MessageInfoContract.MessageInfoPresenter(this);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_message_notice;
    }

    @Override
    public void initView() {
        orderNoticeBack = findViewById(R.id.order_notice_back);
        orderNoticeLocation = findViewById(R.id.order_notice_location);
        orderNoticePrice = findViewById(R.id.order_notice_price);
        orderNoticeDate = findViewById(R.id.order_notice_date);
        orderNoticeCall = findViewById(R.id.order_notice_call);
        orderNoticePriceUnit = findViewById(R.id.order_notice_price_unit);
        orderNoticeCancel = findViewById(R.id.order_notice_cancel);
        orderNoticeConfirm = findViewById(R.id.order_notice_confirm);
        webView = findViewById(R.id.order_notice_map);
        initWeb();
        orderNoticeCall.setOnClickListener(this);
        orderNoticePriceUnit.setOnClickListener(this);
        orderNoticeConfirm.setOnClickListener(this);
        orderNoticeCancel.setOnClickListener(this);
        orderNoticeBack.setOnClickListener(this);

        rxPermissions = new RxPermissions(this);
        // The launching intent must carry extras with an "orderId" string; it is kept for every
        // later presenter call and for the next screen.
        orderId = getIntent().getExtras().getString("orderId");
        String token = SharedPreferencesUtils.getString(this, "TOKEN");
        // The notice is fetched from the application's base URL, while order actions use the
        // stored "ADD_2" URL.
        presenter.gainMessageInfo(ContractApplication.getBaseUrlInterface().returnBaseUrl(), orderId, token);
    }

    private void initWeb() {
        // Returning false from shouldOverrideUrlLoading keeps every link inside this WebView
        // instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // LOAD_NO_CACHE makes the map page load from the network each time.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.resumeTimers();
    }

    @Override
    public void showMessage(MessageModel data) {
        orderNoticeLocation.setText(data.getHospital());
        orderNoticeDate.setText(data.getStart_time());
        phone = data.getPhone_number();
        // The call button is shown only when the notice has a phone number.
        orderNoticeCall.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        webView.loadUrl(data.getLocation_url());
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    /**
     * Runs after a successful gainOrder, both for accepting and for giving up, and passes the same
     * orderId on to OrderInfoActivity.
     */
    @Override
    public void gainOrderSuccess() {
        Bundle data = new Bundle();
        data.putString("orderId", orderId);
        turnToNext(OrderInfoActivity.class, data);
    }

    @Override
    public void showLoading() {
        showDialogLoading();
    }

    @Override
    public void disLoading() {
        disDialogLoading();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Ignores taps that FastDoubleClick reports as too fast.
        if (FastDoubleClick.isFastClick()) return;
        switch (v.getId()) {
            case R.id.order_notice_back:
                finish();
                break;
            case R.id.order_notice_confirm:
                // An empty price blocks accepting with a long toast; a non-empty price is passed
                // on unparsed, so its format is not checked here.
                String price = orderNoticePrice.getText().toString();
                if (TextUtils.isEmpty(price)) {
                    ToastUtils.showShort("请先与雇主电话协商价格后再接单，并填入上方价格栏中", Toast.LENGTH_LONG);
                    return;
                }
                showDialog(price);
                break;
            case R.id.order_notice_call:
                //加入运行时权限处理
                callPhone();
                break;
            case R.id.order_notice_cancel:
                //放弃接单
                showDialog("");
                break;
            case R.id.order_notice_price_unit:
                //选择价格单位
                showUnitDialog();
                break;
        }
    }

    private void callPhone() {
        // Checked again because a tap can arrive before showMessage has set the number.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("很抱歉，雇主未留下联系方式");
            return;
        }
        // Asks for CALL_PHONE at run time; when granted, ACTION_CALL with a tel: URI places the
        // call directly, and when denied a toast points the user to settings.
        rxPermissions.request(Manifest.permission.CALL_PHONE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                } else {
                    ToastUtils.showShort("您已拒绝电话相关权限，请前往设置中开通权限后使用该功能");
                }
            }
        });
    }

    private SelectUnitDialog selectUnitDialog;
    private DialogNotice dialogNotice;

    /**
     * Defaults to 0, daily, until the user picks a unit.
     */
    private int priceUnit;//0.天 1.小时


    private void showUnitDialog() {
        if (selectUnitDialog == null) {
            selectUnitDialog = new SelectUnitDialog();
        }
        // The dialog is created once and reused; the isAdded check stops a second show while it is
        // already up.
        if (selectUnitDialog.isAdded()) return;
        selectUnitDialog.show(getSupportFragmentManager(), "SelectUnitDialog");
    }

    //弹框
    private void showDialog(final String price) {
        if (dialogNotice == null) dialogNotice = new DialogNotice();
        if (dialogNotice.isAdded()) return;
        // The listener is set again on every call, so the price captured by this call is the one
        // submitted.
        dialogNotice.setListener(new DialogNotice.ISureListener() {
            @Override
            public void onSureClick(boolean isClick) {
                // A false flag from the dialog means it was declined, and nothing is sent.
                if (!isClick) return;
                String address = SharedPreferencesUtils.getString(MessageInfoActivity.this, "ADD_2");
                String userId = SharedPreferencesUtils.getString(MessageInfoActivity.this, "USERID");
                String token = SharedPreferencesUtils.getString(MessageInfoActivity.this, "TOKEN");
                // The empty price picks status 5, giving up, and any other price picks status 2,
                // accepting; both send the current priceUnit.
                if ("".equals(price)) {//放弃接单
                    presenter.gainOrder(address, userId, orderId, 5, price, priceUnit, token);
                } else {//接单
                    presenter.gainOrder(address, userId, orderId, 2, price, priceUnit, token);
                }
            }
        });
        Bundle bundle = new Bundle();
        // The title and content follow the same empty-price rule as the status chosen above.
        if ("".equals(price)) {
            bundle.putString("title", "取消接单");
            bundle.putString("content", "是否确定放弃订单？");
        } else {
            bundle.putString("title", "确认接单");
            bundle.putString("content", "确认接单后请遵守约定，及时履约！");
        }
        dialogNotice.setArguments(bundle);
        dialogNotice.show(getSupportFragmentManager(), "DialogNotice");
    }


    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is stopped, blanked and destroyed before its reference is dropped.
            // pauseTimers is process-wide, so every screen with a WebView resumes them when it
            // opens.
            webView.stopLoading();
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.pauseTimers();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        // Cleared after super.onDestroy, once the activity no longer uses it.
        rxPermissions = null;
    }
}
