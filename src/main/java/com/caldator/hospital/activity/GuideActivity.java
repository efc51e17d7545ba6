/*
 * Shows the seven guide images in a ViewPager with an "n/total" page indicator and a back button
 * that finishes the screen. The image ids are inflated into ImageViews once, before the adapter is
 * set, and the adapter adds and removes those same views as pages come and go. When the launching
 * Intent's extras carry AutoBack true, selecting the last page starts a three-second RxJava timer
 * that finishes the activity. onDestroy disposes of any timer still pending.
 */
package com.caldator.hospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldator.hospital.R;
import com.mm.zdy.baselibrary.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 新手引导页面
 */
public class GuideActivity extends BaseActivity {

    private ImageView guideBack;
    private ViewPager viewPager;
    private TextView guideIndicator;
    private List<ImageView> imageViewList;
    /**
     * Sets the page order, one page per id; the indicator's total comes from this count.
     */
    private List<Integer> imageList = new ArrayList<Integer>() {
        {
            add(R.mipmap.img_guide_1);
            add(R.mipmap.img_guide_2);
            add(R.mipmap.img_guide_3);
            add(R.mipmap.img_guide_4);
            add(R.mipmap.img_guide_5);
            add(R.mipmap.img_guide_6);
            add(R.mipmap.img_guide_7);
        }
    };
    private boolean autoBack;
    /**
     * Holds the pending finish timer so it can be replaced or disposed.
     */
    private Disposable autoBackTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        guideBack = findViewById(R.id.guide_back);
        viewPager = findViewById(R.id.guide_viewPager);
        guideIndicator = findViewById(R.id.guide_indicator);
        guideBack.setOnClickListener(v -> finish());
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The code expects the Intent to carry extras; getBoolean returns false when AutoBack is
        // absent, so the last page then does not close the screen.
        autoBack = bundle.getBoolean("AutoBack");
        imageViewList = new ArrayList<>();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // i is zero-based; with seven images, selecting index 6 gives page 7, shows "7/7",
                // and matches the list size.
                int page = i + 1;
                guideIndicator.setText(page + "/" + imageViewList.size());
                if (page == imageViewList.size()) {
                    // When autoBack is set, finish runs 3 seconds later; a revisit restarts the
                    // wait instead of adding a second timer.
                    if (autoBack) {
                        if (autoBackTimer != null) {
                            autoBackTimer.dispose();
                        }
                        autoBackTimer = Observable
                                .timer(3, TimeUnit.SECONDS)
                                .subscribe(aLong -> finish());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Must run before setAdapter, because getCount reads the size of imageViewList.
        initImageList();
        viewPager.setAdapter(new ImageAdapter());
    }

    private void initImageList() {
        for (int imageId : imageList) {
            // The cast requires layout_imageview's root to be an ImageView; it is inflated with no
            // parent.
            ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.layout_imageview, null);
            imageView.setImageResource(imageId);
            imageViewList.add(imageView);
        }
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViewList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The same prebuilt view is added back on each visit and returned as the page key, so
            // isViewFromObject's identity check matches it.
            container.addView(imageViewList.get(position));
            return imageViewList.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Detaches the view but keeps it in imageViewList so it can be added again later.
            container.removeView(imageViewList.get(position));

        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending finish from running after the activity is destroyed.
        if (autoBackTimer != null) {
            autoBackTimer.dispose();
        }
    }
}
