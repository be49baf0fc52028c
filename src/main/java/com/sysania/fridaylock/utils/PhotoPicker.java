/*
 * Gets a profile photo from the gallery or camera and sends it through a square crop, and also
 * draws a placeholder avatar. pickFromGallery and captureFromCamera start activities with request
 * codes 1001 and 1002. The host activity must pass its results to onActivityResult, which hands
 * the image to UCrop. Every crop writes to one temp file, tempPhoto.jpg in the app's external
 * Pictures directory, and the camera path deletes and recreates that file before each capture. The
 * placeholder bitmap and drawable are built once and cached together.
 */
package com.sysania.fridaylock.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class PhotoPicker {
    private static final String TAG = "b";

    private final Activity activity;
    private Bitmap avatarBitmap;
    private Drawable avatarDrawable;

    /**
     * The bitmap is compressed as JPEG at quality 70 and Base64-encoded with NO_WRAP, so the
     * string has no line breaks.
     */
    public static String encodeJpegBase64(Bitmap bmp) {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        // 0 means compress for smaller size, 100 means compress for max quality
        int quality = 70;
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        bmp.compress(compressFormat, quality, byteArrayOS);
        byte[] byteArray = byteArrayOS.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * Shows the message through ErrorDialog.showError; a null activity or a string id of 0 does
     * nothing.
     */
    private void showToast(int stringId) {
        if (activity == null || stringId == 0) {
            return;
        }

        ErrorDialog.showError(activity, stringId);

    }

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    public void pickFromGallery() {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // resolveActivity returns null when no app handles the intent; starting it anyway would
        // throw ActivityNotFoundException, so the user sees an error instead.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, 1001);
        }
        else {
            showToast(R.string.gallery_not_found);
        }
    }

    public void captureFromCamera() {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            // Deleting first makes the camera write into a fresh empty file rather than onto the
            // previous photo.
            deleteOldImage();
            // createImageFile logs a failed createNewFile and still returns the File object, so
            // this check passes whenever the path could be built.
            File photoFile = createImageFile();
            if (photoFile != null) {
                // The camera gets a content URI from FileProvider under this authority, which must
                // match the provider the app declares; the photo lands at getImagePath.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
                activity.startActivityForResult(intent, 1002);
            }
        }
        else {
            showToast(R.string.cannot_access_to_camera);
        }
    }

    private File createImageFile() {
        File imageFile = null;
        try {
            imageFile = getImageFile();
            imageFile.createNewFile();
        }
        catch (Exception e) {
            Logger.logErrorException(TAG, "createImageFile()", e);
        }
        return imageFile;
    }

    private Uri getImageUri() {
        return FileProvider.getUriForFile(activity, "com.sysania.fridaylock.fileprovider", getImageFile());
    }

    private File getImageFile() {
        return new File(getImagePath());
    }

    private void deleteOldImage() {
        File file = getImageFile();
        if (file.exists()) {
            file.delete();
        }
    }

    private String getImagePath() {
        return activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/tempPhoto.jpg";
    }

    private void cropImage(Uri sourceUri) {
        Uri destinationUri = Uri.fromFile(getImageFile());

        // Aspect 2:2 gives a square crop, capped at 400 by 400 pixels. UCrop's result comes back
        // with its own request code, which onActivityResult here does not handle.
        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(2, 2)
                .withMaxResultSize(400, 400)
                .start(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            // A result with no data URI shows the load error.
            if (data != null && data.getData() != null) {
                try {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        cropImage(imageUri);
                    }


                } catch (Exception e) {
                    Logger.logErrorException(TAG, "Result from gallery", e);
                    showToast(R.string.unable_to_load_photo);
                }
            }
            else {
                showToast(R.string.unable_to_load_photo);
            }
        }
        else if (requestCode == 1002) {
            // The camera wrote to the temp file, so the crop reads it and writes its result back
            // to the same path.
            cropImage(Uri.fromFile(getImageFile()));
        }
    }

    public Drawable getAvatarDrawable() {
        if (avatarDrawable == null) {
            Bitmap image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_avatar);

            Bitmap.Config config = image.getConfig();
            Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), config);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(image, 0, 0, null);

            Paint paint = new Paint();
            paint.setColor(activity.getResources().getColor(R.color.green_text_color));
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(FontHelper.getTypeface(activity));
            // Text size scales with the icon: a 108-pixel-wide image gives 108 / 5.4 = 20 pixels.
            int textSize = (int) (image.getWidth() / 5.4f);

            // Defaults when the localized string has fewer than two words
            String s1="Add";
            String s2="photo";

            String addPhotoStr = activity.getResources().getString(R.string.add_photo);
            // Only the first two space-separated words are drawn, one per line; a one-word
            // translation falls back to the English defaults.
            String[] addPhoto = addPhotoStr.split(" ");
            if(addPhoto.length>=2){
                s1=addPhoto[0];
                s2=addPhoto[1];
            }

            paint.setTextSize(textSize);
            // Each word is centred by half its measured width. The width also serves as the
            // vertical centre, so with width 108 and size 20 the baselines sit at 54 - 20/3 = 48
            // and 54 + 20 = 74.
            canvas.drawText(s1, image.getWidth()/2 - paint.measureText(s1)/2, image.getWidth()/2 - textSize/3, paint);
            canvas.drawText(s2, image.getWidth()/2 - paint.measureText(s2)/2, image.getWidth()/2 + textSize, paint);

            avatarBitmap = result;
            avatarDrawable = new BitmapDrawable(result);
            // The source has been drawn onto result, so it can be freed; result stays reachable
            // through both cached fields.
            image.recycle();
        }
        return avatarDrawable;
    }

    public Bitmap getAvatarBitmap() {
        if (avatarBitmap == null) {
            // getAvatarDrawable fills both cached fields together, so this also sets avatarBitmap.
            getAvatarDrawable();
        }

        return avatarBitmap;
    }
}
