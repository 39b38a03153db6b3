/*
 * Builds intents for picking a file or for capturing a photo, video or voice note. Each instance
 * keeps the output path its capture intent was last given, so the caller can find the result after
 * the capture activity returns. Capture files go to safe-photos, safe-videos and safe-voices
 * folders under the public DCIM directory, and findPath searches those same folders.
 */
package com.ht.shortbarge.common.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ContextUtil {
	
	public static String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	
	public static String RootFolderName ="shortbarge";
	
	public static String videoFolder = sdpath + RootFolderName + File.separator + "video";
	
	/**
	 * This is the only folder path here that ends with a separator, and the only one the
	 * constructor creates; the capture methods write into DCIM instead.
	 */
	public static String photoFolder = sdpath + RootFolderName + File.separator + "photo"+ File.separator;
	
	public static String voiceFolder = sdpath + RootFolderName + File.separator + "voice";   
	
	public static String docFolder = sdpath + RootFolderName + File.separator + "doc";
	
	
	/**
	 * Each of these three paths stays null until its matching create...Intent method runs, and
	 * every later call overwrites it.
	 */
	private String mVideoFilePath;
	
	private String mPhotoFilePath;
	
	private String mVoiceFilePath;
	
	public ContextUtil(){
		File temp = new File(photoFolder);
		if (!temp.exists()) {
			temp.mkdirs();
		}
	}

	/**
	 * Returns a chooser whose main target is a picker for any openable file type, with the camera
	 * as an extra initial option. Building it calls createCameraIntent, which sets mPhotoFilePath,
	 * so read getmPhotoFilePath afterwards to find a photo the camera saved.
	 */
	public Intent createDefaultOpenableIntent() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.putExtra(Intent.EXTRA_TITLE, "选择文件");
		i.setType("*/*");

		Intent chooser = createChooserIntent(createCameraIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}
	
	public static String getPhotosFolder(){
		File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String f = sd.getAbsolutePath() + File.separator;
		f += "safe-photos";
		return f;
	}
	
	/**
	 * Returns the absolute path in the matching DCIM subfolder, or null when no ImageUtil test
	 * accepts the name or the file does not exist. The tests run in the order image, video, voice,
	 * so a name accepted by more than one test goes to the first.
	 */
	public static String findPath(String filename){
		File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String f = sd.getAbsolutePath() + File.separator;
		if(ImageUtil.isImage(filename)){
			f += "safe-photos" + File.separator + filename;
		}else if(ImageUtil.isVideo(filename)){
			f += "safe-videos" + File.separator + filename;
		}else if(ImageUtil.isVoice(filename)){
			f += "safe-voices" + File.separator + filename;
		}else{
			return null;
		}
		File temp = new File(f);
		if(!temp.exists()){
			f = null;
		}
		return f;
	}

	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "选择文件");
		return chooser;
	}

	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String f = sd.getAbsolutePath() + File.separator+ "safe-photos";
		File temp = new File(f);
		if(!temp.exists()){
			temp.mkdirs();
		}
		// The file name is the DateUtil.getDateTime() string plus .jpg, so two intents built with
		// the same time string point at the same file.
		mPhotoFilePath = temp.getAbsolutePath() + File.separator + DateUtil.getDateTime() + ".jpg";
		
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(mPhotoFilePath)));
		return cameraIntent;
	}

	private Intent createCamcorderIntent() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		
		File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String f = sd.getAbsolutePath() + File.separator + "safe-videos";
		File temp = new File(f);
		if(!temp.exists()){
			temp.mkdirs();
		}
		mVideoFilePath = temp.getAbsolutePath() + File.separator + DateUtil.getDateTime() + ".3gp";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mVideoFilePath)));
		// Under MediaStore's convention 1 requests high quality and 0 would request low.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 设置录制质量

		return intent;
	}

	private Intent createSoundRecorderIntent() {
		Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		
		File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String f = sd.getAbsolutePath() + File.separator + "safe-voices";
		File temp = new File(f);
		if (!temp.exists()) {
			temp.mkdirs();
		}
		// The path is only kept in mVoiceFilePath; unlike the photo and video intents, no
		// EXTRA_OUTPUT is attached to this intent.
		mVoiceFilePath = temp.getAbsolutePath() + File.separator + DateUtil.getDateTime() + ".amr";
		
		return intent;
	}

	@SuppressWarnings("unused")
	private Intent createFileIntent(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.ACTION_CHOOSER);
		return intent;
	}

	public String getmVideoFilePath() {
		return mVideoFilePath;
	}

	public String getmPhotoFilePath() {
		return mPhotoFilePath;
	}

	public String getmVoiceFilePath() {
		return mVoiceFilePath;
	}
}
