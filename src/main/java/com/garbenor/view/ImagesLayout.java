/*
 * Displays the first three selected bitmaps in three fixed slots, each a container with an image
 * and a close button, and shows or hides slots as images are added or removed. onFinishInflate
 * binds the slot views and their listeners, so add, remove and redraw rely on the layout having
 * been inflated first. Close buttons remove by slot index, and taps on filled images pass that
 * index to the preview callback. Every add or remove reports the new count to the count callback.
 * getSelectedImagesPath writes the bitmaps to JPEG files on first request after any redraw,
 * because a redraw clears the saved flag.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garbenor.core.XApplication;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 自定义显示图片已选图片的LinearLayout
 */
public class ImagesLayout extends LinearLayout {
    
    /**
     * Subfolder of the external cache directory where setHadSaved writes the JPEG copies.
     */
    private static final String FILEDIRPATH = "tempimageview";
    /**
     * List order is the slot order, so an index here is the same index used by the close and
     * preview listeners.
     */
    private ArrayList<Bitmap> selectedImages = new ArrayList<Bitmap>();
    /**
     * Null until the first save. Each save replaces it with a fresh list.
     */
    private ArrayList<String> pathList;
    /**
     * True once the current images have been written to files. redrawSelectedImages resets it, so
     * any add or remove forces the next path request to rewrite them.
     */
    private boolean hadSaved = false;
    private ImageView image1, image2, image3;
    private ImageButton closeBtn1, closeBtn2, closeBtn3;
    private RelativeLayout relativeLayout1, relativeLayout2, relativeLayout3;
    
    /**
     * Maps each close button to the slot index it removes.
     */
    private View.OnClickListener closeListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (v == closeBtn1) {
                removeSelectedImage(0);
            } else if (v == closeBtn2) {
                removeSelectedImage(1);
            } else if (v == closeBtn3) {
                removeSelectedImage(2);
            }
        }
    };
    
    /**
     * Maps each image view to the slot index passed to previewImage.
     */
    private View.OnClickListener previewListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (v == image1) {
                previewImage(0);
            } else if (v == image2) {
                previewImage(1);
            } else if (v == image3) {
                previewImage(2);
            }
        }
    };
    
    /**
     * 处理相应点击的回调
     */
    private OnPreviewImage onPreviewImage;
    
    /**
     * 获得数量回调
     */
    private OnCountChange onCountChange;
    
    /**
     * Constructors do not look up child views. That happens in onFinishInflate.
     */
    public ImagesLayout(Context context) {
        super(context);
    }
    
    public ImagesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Only a false-to-true change does any work. Passing false never clears the flag, and passing
     * true while already saved keeps the old paths.
     */
    public void setHadSaved(boolean hadSaved) {
        if (hadSaved) {
            if (!this.hadSaved) {
                this.hadSaved = hadSaved;
                pathList = new ArrayList<String>();
                // Files are named by list index: two images become 0.jpg and 1.jpg, overwriting
                // files from any earlier save.
                String dirPath = SystemUtils.getExternalCachePath(XApplication.getApplication()) + File.separator + FILEDIRPATH;
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                int i = 0;
                for (Bitmap bitmap : selectedImages) {
                    // i grows even when a write fails, so each file name still matches its image's
                    // position. The failed image is simply missing from pathList, which can then
                    // be shorter than the image list.
                    File file = new File(dirPath, Integer.toString(i) + ".jpg");
                    try {
                        file.createNewFile();
                        FileOutputStream out = new FileOutputStream(file);
                        // Written as JPEG at quality 80 into the stream opened above.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.flush();
                        out.close();
                        pathList.add(file.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    i++;
                }
            }
        }
    }
    
    public void setOnPreviewImage(OnPreviewImage onPreviewImage) {
        this.onPreviewImage = onPreviewImage;
    }
    
    public void setOnCountChange(OnCountChange onCountChange) {
        this.onCountChange = onCountChange;
    }
    
    /**
     * 获取已选图片
     */
    public Bitmap[] getSelectedImages() {
        // A new array is returned on each call, so callers never hold the internal list itself.
        Bitmap[] result = new Bitmap[selectedImages.size()];
        return selectedImages.toArray(result);
    }
    
    /**
     * 获得保存之后的已选图片路径集合
     */
    public ArrayList<String> getSelectedImagesPath() {
        // Saving is done lazily here, so the paths always reflect the images as of the last
        // redraw.
        if (!hadSaved) {
            setHadSaved(true);
        }
        return pathList;
    }
    
    public int getSelectedImageCount() {
        return selectedImages.size();
    }
    
    /**
     * 移除已选图片
     */
    public boolean removeSelectedImage(int position) {
        // Returns false while three or more images remain, and true otherwise. An out-of-range
        // position removes nothing, but the count callback still fires.
        boolean result = true;
        if (selectedImages.size() > position) {
            selectedImages.remove(position);
            // the remaining images shift forward, so the last slot becomes empty
            int emptySlot = selectedImages.size();
            // Example: with three images, removing index 0 leaves size 2, which hides
            // relativeLayout3. Redraw then moves the former images 1 and 2 into slots 1 and 2. If
            // three or more images remain, no slot is hidden.
            if (emptySlot == 0) {
                relativeLayout1.setVisibility(View.GONE);
            } else if (emptySlot == 1) {
                relativeLayout2.setVisibility(View.GONE);
            } else if (emptySlot == 2) {
                relativeLayout3.setVisibility(View.GONE);
            }
            // The redraw also clears hadSaved, so saved paths are regenerated on the next request.
            redrawSelectedImages();
        }
        if (onCountChange != null) {
            onCountChange.getNowCount(selectedImages.size());
        }
        if (selectedImages.size() >= 3) {
            result = false;
        }
        return result;
    }
    
    protected void previewImage(int position) {
        // Taps on empty slots are ignored, so the callback only receives indices of images that
        // exist.
        if (selectedImages.size() > position) {
            if (onPreviewImage != null) {
                onPreviewImage.previewImage(position);
            }
        }
    }
    
    /**
     * 添加图片到已选图片。
     */
    public boolean addSelectedImage(Bitmap selectedImage) {
        // No upper bound is enforced here. The return value tells the caller whether room remains.
        // Example: the third add returns false.
        selectedImages.add(selectedImage);
        redrawSelectedImages();
        if (onCountChange != null) {
            onCountChange.getNowCount(selectedImages.size());
        }
        return selectedImages.size() < 3; // 还可以继续加
    }
    
    /**
     * 重绘已选图片
     */
    private void redrawSelectedImages() {
        // This method only makes slots visible. Hiding is done by removeSelectedImage. Any
        // exception, for example views not yet bound before inflation, is logged and ignored.
        try {
            if (selectedImages.size() > 0) {
                Bitmap b1 = selectedImages.size() > 0 ? selectedImages.get(0) : null;
                image1.setImageBitmap(b1);
                relativeLayout1.setVisibility(View.VISIBLE);
            }
            if (selectedImages.size() > 1) {
                Bitmap b2 = selectedImages.size() > 1 ? selectedImages.get(1) : null;
                image2.setImageBitmap(b2);
                relativeLayout2.setVisibility(View.VISIBLE);
            }
            if (selectedImages.size() > 2) {
                Bitmap b3 = selectedImages.size() > 2 ? selectedImages.get(2) : null;
                image3.setImageBitmap(b3);
                relativeLayout3.setVisibility(View.VISIBLE);
            }
            if (selectedImages.size() > 0) {
                requestFocus(300);
            }
        } catch (Exception e) {
            Log.w("XmlHelper", e.toString());
        }
        // Reset even when the redraw threw, so stale files are never returned as current.
        hadSaved = false;
    }
    
    /**
     * 处理预览图片时候的回调函数
     */
    public abstract class OnPreviewImage {
        /**
         * Receives the index, 0 to 2, of a filled slot that was tapped. As a non-static inner
         * class, an implementation needs an ImagesLayout instance to be created.
         */
        public abstract void previewImage(int position);
    }
    
    public abstract class OnCountChange {
        /**
         * Receives the list size after each add or remove.
         */
        public abstract void getNowCount(int count);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The guard stops views and listeners from being rebound. The layout must contain all nine
        // ids, or the setOnClickListener calls throw.
        if (image1 == null) {
            image1 = (ImageView) findViewById(R.id.image1);
            image2 = (ImageView) findViewById(R.id.image2);
            image3 = (ImageView) findViewById(R.id.image3);
            image1.setOnClickListener(previewListener);
            image2.setOnClickListener(previewListener);
            image3.setOnClickListener(previewListener);
            
            closeBtn1 = (ImageButton) findViewById(R.id.closeBtn1);
            closeBtn2 = (ImageButton) findViewById(R.id.closeBtn2);
            closeBtn3 = (ImageButton) findViewById(R.id.closeBtn3);
            closeBtn1.setOnClickListener(closeListener);
            closeBtn2.setOnClickListener(closeListener);
            closeBtn3.setOnClickListener(closeListener);
            
            relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
            relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
            relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
        }
    }
}
