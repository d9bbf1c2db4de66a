/*
 * A slide for the image slider that stacks a back image and a front image, each loaded through
 * Picasso from a URL, a File or a drawable resource. getView inflates the slide layout, sets white
 * empty and error drawables, and calls bindEventAndShow. bindEventAndShow applies the background
 * color, forwards clicks to the slider's click listener and starts both loads. The shared
 * mImageCount tracks unfinished loads, so the ImageLoadListener gets onStart before loading and
 * onEnd once the last load has finished. The click URL is only stored here for whoever handles the
 * click.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.daimajia.androidimageslider;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class TwoImagesSliderView extends BaseSliderView {

    //Imagen de fondo
    private String mBackUrl;
    private File mBackFile;
    private int mBackRes;

    // Imagen Frontal
    private String mFrontUrl;
    private File mFrontFile;
    private int mFrontRes;

    //Url a usar
    private String mClickURL;
    //Listener de carga de imágen
    private ImageLoadListener mTwoImagesLoadListener;

    /**
     * A color string in a form Color.parseColor accepts. When null the slide stays white.
     */
    private String backgroundColor;

    /**
     * Counts loads still in flight. It is raised once per started request and lowered in each
     * callback, clamped at 0. For example, with both images set it goes to 2, a front success
     * brings it to 1 with no onEnd, and a back error brings it to 0 and sends onEnd(false). The
     * flag therefore reports the load that finished last.
     */
    private int mImageCount = 0;

    public TwoImagesSliderView(Context context) {
        super(context);
    }

    /**
     * Listener de carga
     * @param mLoadListener
     */
    public void setTwoImagesLoadListener (ImageLoadListener mLoadListener) {
        mTwoImagesLoadListener = mLoadListener;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackUrl() {
        return mBackUrl;
    }

    /**
     * Setea la url de la imágen de fondo
     * @param url
     */
    public void setBackUrl(String url) {
        mBackUrl = url;
    }

    public File getBackFile() {
        return mBackFile;
    }

    /**
     * Setea el file de la imágen de fondo
     * @param file
     */
    public void setBackFile(File file) {
        mBackFile = file;
    }

    public int getBackRes() {
        return mBackRes;
    }

    /**
     * setea el resoruce de la imágen de fondo
     * @param res
     */
    public void setBackRes(int res) {
        mBackRes = res;
    }

    public String getFrontUrl() {
        return mFrontUrl;
    }

    /**
     * Setea el url de la imagen frontal
     * @param url
     */
    public void setFrontUrl (String url) {
        mFrontUrl = url;
    }

    public File getFrontFile() {
        return mFrontFile;
    }

    /**
     * Setea el file de la imagen frontal
     * @param file
     */
    public void setFrontFile(File file) {
        mFrontFile = file;
    }

    public int getFrontRes() {
        return mFrontRes;
    }

    /**
     * Setea el resource de la imagen frontal
     * @param res
     */
    public void setFrontRes(int res) {
        mFrontRes = res;
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.two_images_slider_view, null);
        ImageView backImgView = v.findViewById(R.id.back_imageview);
        ImageView frontImgView = v.findViewById(R.id.front_imageview);

        // Set before binding because bindEventAndShow reads getEmpty and getError, and only for
        // the back image request.
        empty(R.drawable.plain_white);
        error(R.drawable.plain_white);

        bindEventAndShow(v, backImgView, frontImgView);
        return v;
    }

    protected void bindEventAndShow(final View v, ImageView backImgView, ImageView frontImgView) {
        final BaseSliderView me = this;

        // White is applied first, so an unparsable backgroundColor is caught and logged and the
        // slide stays white.
        v.setBackgroundResource(android.R.color.white);
        if(backgroundColor != null) {
            try {
                v.setBackgroundColor(Color.parseColor(backgroundColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Hands the slide itself, not the stored click URL, to the slider's listener, which can
        // then read getClickURL.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(me);
                }
            }
        });

        // Without both image views nothing loads and onStart is not sent, but the click handler
        // above is still attached.
        if (backImgView == null || frontImgView == null) {
            return;
        }

        if (mTwoImagesLoadListener != null) {
            mTwoImagesLoadListener.onStart(me);
        }

        RequestCreator backImgReq = null;
        RequestCreator frontImgReq = null;

        Picasso picasso = getPicasso();
        // For each image a URL wins over a File and a File wins over a resource. A resource id of
        // 0 counts as unset, so with all three unset no request is made for that image.
        if (mBackUrl != null) {
            backImgReq = picasso.load(mBackUrl);
        } else if (mBackFile != null) {
            backImgReq = picasso.load(mBackFile);
        } else if (mBackRes != 0) {
            backImgReq = picasso.load(mBackRes);
        }

        if (mFrontUrl != null) {
            frontImgReq = picasso.load(mFrontUrl);
        } else if (mFrontFile != null) {
            frontImgReq = picasso.load(mFrontFile);
        } else if (mFrontRes != 0) {
            frontImgReq = picasso.load(mFrontRes);
        }

        if (backImgReq != null) {
            mImageCount++;
            if (getEmpty()!=0){
                backImgReq.placeholder(getEmpty());
            }
            if (getError()!=0){
                backImgReq.error(getError());
            }
        }
        // Both increments happen before either into call. A callback that Picasso runs at once,
        // for example on a memory-cache hit, therefore cannot drop the count to 0 and send onEnd
        // while the other load is still pending.
        if (frontImgReq != null) {
            mImageCount++;
        }
        if (backImgReq != null) {
            // fit waits for the view to be measured and resizes to its bounds, and centerInside
            // keeps the whole image visible. The front request gets neither, nor any placeholder
            // or error image.
            backImgReq.fit().centerInside();
            backImgReq.into(backImgView, new Callback() {
                @Override
                public void onSuccess() {
                    mImageCount--;
                    if (mImageCount < 0)
                        mImageCount = 0;

                    // The loading bar is hidden on the first callback of either load, not only
                    // when both have finished.
                    if (v.findViewById(R.id.loading_bar) != null) {
                        v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                    }
                    if (mTwoImagesLoadListener != null && mImageCount == 0) {
                        mTwoImagesLoadListener.onEnd(true, me);
                    }
                }

                @Override
                public void onError() {
                    mImageCount--;
                    if (mImageCount < 0)
                        mImageCount = 0;

                    if (v.findViewById(R.id.loading_bar) != null) {
                        v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                    }
                    if (mTwoImagesLoadListener != null && mImageCount == 0) {
                        mTwoImagesLoadListener.onEnd(false, me);
                    }
                }
            });
        }
        if (frontImgReq != null) {
            frontImgReq.into(frontImgView, new Callback() {
                @Override
                public void onSuccess() {
                    mImageCount--;
                    if (mImageCount < 0)
                        mImageCount = 0;

                    if (v.findViewById(R.id.loading_bar) != null) {
                        v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                    }
                    if (mTwoImagesLoadListener != null && mImageCount == 0) {
                        mTwoImagesLoadListener.onEnd(true, me);
                    }
                }

                @Override
                public void onError() {
                    mImageCount--;
                    if (mImageCount < 0)
                        mImageCount = 0;

                    if (v.findViewById(R.id.loading_bar) != null) {
                        v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                    }
                    if (mTwoImagesLoadListener != null && mImageCount == 0) {
                        mTwoImagesLoadListener.onEnd(false, me);

                    }
                }
            });
        }
    }

    /**
     * Se pasa la URL al slider Item
     * @param url
     */
    public void setClickUrl(final String url) {
        // Only stored. No code here reads it apart from getClickURL.
        this.mClickURL = url;
    }

    /**
     * obtiene la URL seteada
     * @return
     */
    public String getClickURL() {
        return this.mClickURL;
    }


}
