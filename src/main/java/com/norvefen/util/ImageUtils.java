/*
 * Static helpers that read bitmaps from content URIs and files, measure and save them, and queue
 * Glide requests that put images from resources, files or URLs into ImageViews. The view-id
 * variants look up a child of a parent view, narrow it to an ImageView with
 * ConversionUtils.castOrNull, and hand it to the matching loader, which does nothing when the view
 * or URL is absent. The circular and rounded loaders replace the default bitmap target, so the
 * decoded bitmap is wrapped in a RoundedBitmapDrawable before it reaches the view. No state is
 * kept between calls.
 */
package com.norvefen.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUtils {

    /**
     * Returns the number of bytes of pixel memory the bitmap uses.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static int getBitmapSize(Bitmap bitmap) {
        // getByteCount does not exist before API 12, so the size is bytes per row times row count
        // instead; a 100 x 50 ARGB_8888 bitmap gives 400 x 50 = 20000 bytes, the same figure
        // getByteCount reports.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        } else {
            return bitmap.getByteCount();
        }
    }


    /**
     * Decodes the full-size image behind a content URI. Returns null when the resolver gives no
     * stream or when opening or decoding throws; such exceptions are printed, not rethrown.
     */
    public static final Bitmap loadBitmap(@NonNull Context context, @NonNull Uri contentUri) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        BufferedInputStream bufferedInStream = null;
        InputStream inStream = null;
        try {
            inStream = context.getContentResolver().openInputStream(contentUri);
            if (inStream != null) {
                bufferedInStream = new BufferedInputStream(inStream);
                bitmap = BitmapFactory.decodeStream(bufferedInStream, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure while closing one still lets the
            // other be closed.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (bufferedInStream != null) {
                try {
                    bufferedInStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Decodes an image file at a power-of-two reduction that keeps both sides at or above 200
     * pixels. Returns null if either pass cannot open or read the file, since the IOException is
     * swallowed.
     */
    public static Bitmap decodeSampledBitmap(File file) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // The first pass reads only the dimensions into boundsOptions, without allocating
            // pixels. The file is opened again for the second pass because this stream has already
            // been consumed.
            boundsOptions.inJustDecodeBounds = true;
            try (FileInputStream boundsStream = new FileInputStream(file)) {
                BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            }

            final int REQUIRED_SIZE = 200;
            int scale = 1;
            // The scale doubles while one more halving would still leave both sides at least 200.
            // For 1600 x 1200 it goes 1, 2, 4 and stops because 1200 / 4 / 2 = 150, so the result
            // is about 400 x 300. An image under 400 on either side keeps scale 1.
            while (boundsOptions.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    boundsOptions.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // With inSampleSize set, the decoder keeps one pixel out of every scale pixels along
            // each axis.
            decodeOptions.inSampleSize = scale;
            try (FileInputStream decodeStream = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
            }
        } catch (IOException e) {
        }

        return bitmap;
    }

    /**
     * Writes the bitmap the view is showing to a new file from FileUtils.createImageFile as a JPEG
     * at quality 90 and returns its file Uri. Returns null if the drawable is neither a
     * BitmapDrawable nor a GlideBitmapDrawable, if no file is created, or if writing throws an
     * IOException.
     */
    @Deprecated
    public static final Uri saveImageToFile(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();

        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else if (drawable instanceof GlideBitmapDrawable) {
            bitmap = ((GlideBitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }

        Uri uri = null;
        try {
            File file = FileUtils.createImageFile();
            if (file != null) {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                uri = Uri.fromFile(file);
            }
        } catch (IOException e) {
            Logger.logException(e);
            uri = null;
        }

        return uri;
    }


    /**
     * If castOrNull gives null, the null check in loadGifResource turns the call into a no-op.
     */
    public static final void loadGifIntoViewId(@NonNull Context context, View parentView, @IdRes int imageViewId, @DrawableRes int resId) {
        ImageView imageView = ConversionUtils.castOrNull(ImageView.class, parentView.findViewById(imageViewId));
        loadGifResource(context, imageView, resId);
    }

    public static final void loadGifIntoViewIdWithPlaceholder(@NonNull Context context, View parentView, @IdRes int imageViewId, @DrawableRes int resId, @DrawableRes int placeHolderId) {
        ImageView imageView = ConversionUtils.castOrNull(ImageView.class, parentView.findViewById(imageViewId));
        loadGifResourceWithPlaceholder(context, imageView, resId, placeHolderId);
    }

    public static final void loadGifUrlIntoViewId(@NonNull Context context, View parentView, @IdRes int imageViewId, @NonNull String url) {
        ImageView imageView = ConversionUtils.castOrNull(ImageView.class, parentView.findViewById(imageViewId));
        loadGifUrl(context, imageView, url);
    }

    /**
     * Queues an animated GIF decode of the resource, scaled to fit inside the view.
     * skipMemoryCache keeps the result out of Glide's memory cache, so a later call cannot reuse
     * it from memory.
     */
    public static final void loadGifResource(@NonNull Context context, @Nullable ImageView imageView, @DrawableRes int resId) {
        if (imageView != null) {
            Glide.with(context)
                    .load(resId)
                    .asGif()
                    .skipMemoryCache(true)
                    .fitCenter()
                    .into(imageView);
        }
    }

    /**
     * Same as loadGifResource, except that the placeholder drawable shows until the GIF is ready.
     */
    public static final void loadGifResourceWithPlaceholder(@NonNull Context context, @Nullable ImageView imageView, @DrawableRes int resId, @DrawableRes int placeHolderId) {
        if (imageView != null) {
            Glide.with(context)
                    .load(resId)
                    .asGif()
                    .placeholder(placeHolderId)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .into(imageView);
        }
    }

    /**
     * DiskCacheStrategy.SOURCE keeps the downloaded source data on disk, so repeat loads can skip
     * the network even though the memory cache is bypassed.
     */
    public static final void loadGifUrl(@NonNull Context context, @Nullable ImageView imageView, @NonNull String url) {
        if (imageView != null) {
            Glide.with(context)
                    .load(url)
                    .asGif()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .fitCenter()
                    .into(imageView);
        }
    }

    /**
     * Loads an image file into the child view as a circle, with the placeholder showing during the
     * load. Nothing happens if the child is not found as an ImageView.
     */
    public static final void loadCircularBitmapFileIntoViewId(final Context context, File file, View parentView, int imageViewId, int placeHolderId) {
        final ImageView imageView = ConversionUtils.castOrNull(ImageView.class, parentView.findViewById(imageViewId));
        if (imageView != null) {
            Glide.with(context)
                    .load(file)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .placeholder(placeHolderId)
                    .fitCenter()
                    .into(new BitmapImageViewTarget(imageView) {
                        // Overriding setResource replaces the plain bitmap assignment with a
                        // circular drawable. context and imageView are final so that this callback
                        // can capture them.
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            imageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }


    /**
     * The null check sits in this method because loadImageUrl passes its view to Glide without
     * checking it.
     */
    public static final void loadImageUrlIntoViewId(Context context, String url, View parentView, int imageViewId) {
        ImageView imageView = ConversionUtils.castOrNull(ImageView.class, parentView.findViewById(imageViewId));
        if (imageView != null) {
            loadImageUrl(context, url, imageView);
        }
    }

    public static final void loadImageUrlIntoViewIdWithPlaceholder(Context context, String url, View parentView, int imageViewId, int placeHolderId) {
        ImageView imageView = ConversionUtils.castOrNull(ImageView.class, parentView.findViewById(imageViewId));
        if (imageView != null) {
            loadImageUrlWithPlaceholder(context, url, imageView, placeHolderId);
        }
    }

    /**
     * A null or empty URL does nothing and leaves the view's current image in place. Otherwise the
     * method queues a fit-center load that bypasses the memory cache, then logs the URL.
     */
    public static final void loadImageUrl(Context context, String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context)
                    .load(url)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .into(imageView);
            Logger.logDebug("Image", url);
        }
    }


    /**
     * An empty URL sets no placeholder either; the view keeps whatever it showed before.
     */
    public static final void loadImageUrlWithPlaceholder(Context context, String url, ImageView imageView, int placeHolderId) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context)
                    .load(url)
                    .placeholder(placeHolderId)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .into(imageView);
            Logger.logDebug("Image", url);
        }
    }


    /**
     * True only when the whole string is a run of non-whitespace characters ending in .gif, in any
     * letter case. "a/b.GIF" matches, but "a b.gif" fails on the space and "x.gif?v=1" fails on
     * the text after the extension.
     */
    public static boolean isGifUrl(String url) {
        final String gifPattern = "([^\\s]+(\\.(?i)(gif))$)";
        Pattern pattern = Pattern.compile(gifPattern);
        Matcher matcher = pattern.matcher(url);
        return matcher.matches();
    }

    /**
     * Delegates unchanged; none of the three Compat methods adds behaviour of its own.
     */
    @Deprecated
    public static final void loadImageUrlIntoViewIdCompat(Context context, String url, View parentView, int imageViewId) {
        loadImageUrlIntoViewId(context, url, parentView, imageViewId);
    }

    @Deprecated
    public static final void loadImageUrlIntoViewIdWithPlaceholderCompat(Context context, String url, View parentView, int imageViewId, int placeHolderId) {
        loadImageUrlIntoViewIdWithPlaceholder(context, url, parentView, imageViewId, placeHolderId);
    }

    @Deprecated
    public static final void loadImageUrlCompat(Context context, String url, ImageView imageView) {
        loadImageUrl(context, url, imageView);
    }


    /**
     * Loads a URL as a bitmap and shows it cropped to a circle, with a placeholder during the
     * load. A null or empty URL leaves the view untouched. The view is not null-checked here, only
     * in loadCircularImageUrlIntoViewId.
     */
    public static final void loadCircularImageUrl(final Context context, String url, final ImageView imageView, int placeHolderId) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .placeholder(placeHolderId)
                    .fitCenter()
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            imageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            Logger.logDebug("Image", url);
        }
    }

    public static final void loadCircularImageUrlIntoViewId(Context context, String url, View parentView, int imageViewId, int placeHolderId) {
        ImageView imageView = ConversionUtils.castOrNull(ImageView.class, parentView.findViewById(imageViewId));
        if (imageView != null) {
            loadCircularImageUrl(context, url, imageView, placeHolderId);
        }
    }

    /**
     * Unlike the other URL loaders, this one does not skip the memory cache and sets no
     * placeholder.
     */
    public static final void loadRoundedImageUrl(final Context context, String url, final ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .dontTransform()
                    .fitCenter()
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable bitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            // The radius is in pixels, not density-independent units, so the
                            // visible rounding gets smaller on denser screens.
                            bitmapDrawable.setCornerRadius(16);
                            imageView.setImageDrawable(bitmapDrawable);
                        }
                    });
            Logger.logDebug("Image", url);
        }
    }
}
