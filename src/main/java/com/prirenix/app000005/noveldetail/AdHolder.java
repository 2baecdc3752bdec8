/*
 * Binds the first ad in a novel's ad data to one image view. It loads the ad's image with a
 * default placeholder and, when the ad reports both a width and a height, sizes the view to the
 * screen width while keeping the ad's aspect ratio. A tap opens the ad's link through the push
 * router. Only element 0 of the ads list is read, so the list must be non-empty before bind runs;
 * the comic detail adapter adds its ad row only in that case.
 */
package com.prirenix.app000005.noveldetail;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.prirenix.app000005.Application;
import com.prirenix.app000005.R;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.utils.DensityUtils;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.model.Novel;

public class AdHolder {
    ImageView adImage;

    public AdHolder(View view) {
        adImage = (ImageView) view.findViewById(R.id.iv_ad);
    }

    public void bind(final Novel novel) {
        WindowManager wm = (WindowManager) Application.getInstance().getSystemService(Context.WINDOW_SERVICE);

        //设置广告图
        ImageLoader.loadImage(
                adImage,
                novel.adData.ads.get(0).imageUrl,
                R.drawable.ad_default
        );

        //动态设置其大小
        if (novel.adData.ads.get(0).height != 0 && novel.adData.ads.get(0).width != 0) {
            int screenWidth = wm.getDefaultDisplay().getWidth();//获取屏幕分辨率宽度
            android.widget.RelativeLayout.LayoutParams imgParams = new android.widget.RelativeLayout.LayoutParams(adImage.getLayoutParams());//取广告图当前的布局参数
            // The width is the screen width minus 16dp on each side.
            imgParams.width = screenWidth - DensityUtils.dip2px(Application.getInstance(), 16.0F) * 2;
            // Multiplying before the integer division keeps precision. With a 1080px screen and
            // 16dp = 48px, the width is 984, and a 600x300 ad gives a height of 984 * 300 / 600 =
            // 492.
            imgParams.height = (screenWidth - DensityUtils.dip2px(Application.getInstance(), 16.0F) * 2) * novel.adData.ads.get(0).height / novel.adData.ads.get(0).width;
            // setMargins takes left, top, right, bottom, so this is 16dp left and top and 10dp
            // right and bottom.
            imgParams.setMargins(
                    DensityUtils.dip2px(Application.getInstance(), 16.0F),
                    DensityUtils.dip2px(Application.getInstance(), 16.0F),
                    DensityUtils.dip2px(Application.getInstance(), 10.0F),
                    DensityUtils.dip2px(Application.getInstance(), 10.0F)
            );
            adImage.setLayoutParams(imgParams);
        }

        //对点击广告跳转
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PushRouter.openUrl(Application.getInstance(), novel.adData.ads.get(0).linkUrl);
            }
        });
    }
}
