/*
 * Builds a full-screen splash view whose orientation is fixed when it is constructed. The
 * constructor stores the context and orientation flag, then initView inflates a layout chosen for
 * that orientation, with its ID resolved by name through ResourceIdUtil. It finds the image view
 * named iv_splash and decodes the matching bundled asset image into it. It then wraps the inflated
 * layout in a vertical LinearLayout, which becomes this view's only child.
 */
package com.brinefen.sdk.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinefen.sdk.utils.ResourceIdUtil;

import java.io.InputStream;

/**
 * 启动页View
 */
public class SplashView extends RelativeLayout {
    private View view;
    /**
     * Read once in initView, where it selects both the layout resource and the asset image path.
     */
    private boolean isLandScape;
    private Context context;
    private LinearLayout linearLayout;
    private ImageView imageView;
    private RelativeLayout.LayoutParams layoutParams;
    private AssetManager assetManager;

    /**
     * All children are built here, so changing orientation means constructing a new SplashView.
     */
    public SplashView(Context context, boolean isLandScape) {
        super(context);
        this.context = context;
        this.isLandScape = isLandScape;
        initView();
    }

    private void initView() {
        linearLayout = createLinear();
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        //布局加载，横屏竖屏
        if (isLandScape){
            //横屏
            view = LayoutInflater.from(getContext()).inflate(ResourceIdUtil.getLayout(context,"yofi_splash_layout_land"),(ViewGroup) null);
        }else{
            //竖屏
            view = LayoutInflater.from(getContext()).inflate(ResourceIdUtil.getLayout(context,"yofi_splash_layout_port"),(ViewGroup) null);
        }
        //获取控件

        imageView = view.findViewById(this.getResources().getIdentifier("iv_splash", "id", context.getPackageName()));
        //获取输入流
        assetManager = context.getAssets();
        // If an asset cannot be opened, the catch skips setImageBitmap, and the layout is still
        // attached with an empty image.
        try {
            Bitmap bitmap;
            if (isLandScape){
                InputStream inputStream = assetManager.open("splash_image/splash_land.png");
                // decodeStream returns null for undecodable data, so setImageBitmap then clears
                // the image instead of throwing.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }else{
                InputStream inputStream = assetManager.open("splash_image/splash.png");
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }

            imageView.setImageBitmap(bitmap);
        }catch (Exception e){
            // 图片缺失时保持空白
        }

        // The layout was inflated with a null root, so its own root layout params are dropped;
        // these MATCH_PARENT params make it fill the container.
        linearLayout.addView(view,layoutParams);
        addView(linearLayout);

    }
    /**
     * A plain vertical container that holds only the inflated splash layout.
     */
    private LinearLayout createLinear() {
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }


}
