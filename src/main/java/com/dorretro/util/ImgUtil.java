/*
 * Drives the profile-photo flow through activity results. The camera branch writes a full-size
 * photo to a file whose handle is kept in the static mCurrentPhotoFile. The gallery and crop
 * branches both ask for a square 128 by 128 crop returned inline. On the camera result the calling
 * activity must take mCurrentPhotoFile and pass it to doCropPhoto before another photo is taken,
 * because each shot replaces that field.
 */
package com.dorretro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dorretro.R;
import com.zalrabex.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Taking or picking a photo for the profile picture. The screens' onActivityResult handle the
 * answers: CAMERA_WITH_DATA (3023) passes the taken photo on to doCropPhoto, and
 * PHOTO_PICKED_WITH_DATA (3021) carries the cropped picture as the "data" Bitmap.
 */
public class ImgUtil {

	protected static final String TAG = "ImgUtil";

	/**
	 * Both the gallery pick and the crop answer with this code, since both return the cropped
	 * picture the same way.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int CAMERA_WITH_DATA = 3023;

	/**
	 * The file the camera writes the last taken photo to.
	 */
	public static File mCurrentPhotoFile;

	/**
	 * Asks whether to take a photo or pick one from the gallery.
	 */
	public static void doPickPhotoAction(final Activity context) {
		String[] choices = new String[2];
		choices[0] = context.getString(R.string.take_photo);
		choices[1] = context.getString(R.string.pick_photo);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.select_photo);
		builder.setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// which is the item's index in choices; the Cancel button has its own listener.
				switch (which) {
				case 0:
					doTakePhoto(context);
					break;
				case 1:
					doPickPhotoFromGallery(context);
					break;
				default:
					break;
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The camera writes the photo to mCurrentPhotoFile, in the app's pictures folder.
	 */
	protected static void doTakePhoto(Activity context) {
		try {
			File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			// getExternalFilesDir returns null when external storage is unavailable, so a folder
			// under the cache directory is used instead.
			if (dir == null) {
				dir = new File(context.getCacheDir(), Environment.DIRECTORY_PICTURES);
			}
			// Creates the folder when it is missing; on later calls it already exists.
			dir.mkdirs();
			// Named after the current time down to the second, formatted in the US locale so the
			// digits are always ASCII.
			mCurrentPhotoFile = new File(dir, getPhotoFileName());
			Uri uri = Uri.fromFile(mCurrentPhotoFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// The clip grants the camera the right to write there. Given here, it also keeps the
			// file uri as it is, so the photo lands in the file that doCropPhoto is handed later.
			intent.setClipData(ClipData.newRawUri("", uri));
			// Without these flags the camera app cannot open the file uri to write the photo.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The result reaches the activity's onActivityResult with CAMERA_WITH_DATA; the photo
			// is in the file, not in the result intent.
			context.startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "take photo error:" + e.getMessage());
			Toast.makeText(context, "No camera found", Toast.LENGTH_LONG).show();
		}
	}

	protected static void doPickPhotoFromGallery(Activity context) {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			// With the crop extras the gallery is asked to return the cropped bitmap itself, so
			// this path does not go through doCropPhoto.
			putCropExtras(intent);
			context.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "pick photo error:" + e.getMessage());
			Toast.makeText(context, "No photo gallery found", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Crops the photo in the file; the cropped picture comes back as the "data" Bitmap.
	 */
	public static void doCropPhoto(Activity context, File f) {
		try {
			// A device with no app for this action ends in the catch branch and shows a toast.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(f), "image/*");
			putCropExtras(intent);
			context.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "crop photo error:" + e.getMessage());
			Toast.makeText(context, "No photo cropper found", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks for a 1:1 crop scaled to 128 by 128 pixels and returned as a bitmap in the result
	 * ("return-data"), not written to a file; the small size keeps that bitmap light enough to
	 * travel inside the intent.
	 */
	private static void putCropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 128);
		intent.putExtra("outputY", 128);
		intent.putExtra("return-data", true);
	}

	private static String getPhotoFileName() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US);
		return dateFormat.format(new Date()) + ".jpg";
	}
}
