/*
 * Lets the user set keyboard background images from the gallery, the camera or a typed path.
 * Gallery and camera clicks go to listener classes, and a menu item opens the path dialog. Images
 * picked through those listeners return in onActivityResult and are sent to the system crop
 * activity with a fixed ratio and size. The cropped bitmap is then written as a PNG to a path from
 * BackgroundImagePaths.
 */
package com.brinefen.keyboard.kbd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.latin.settings.BackgroundImagePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class KeyboardBackgroundSettings extends Activity {

	TextView pathButton;
	TextView galleryButton;
	TextView cameraButton;
	
	/**
	 * Acts only when the result has extras, and reads the bitmap from the "data" extra that
	 * startCrop requests through return-data. The save is posted to a Handler bound to the calling
	 * thread, so it runs after onActivityResult returns rather than inside it.
	 */
	private void saveCroppedResult(Intent data ,String dir) {
		Bundle extras = data.getExtras();
		if( extras != null )
		{
			Bitmap thePic = (Bitmap) extras.getParcelable("data");
			Handler _handler = new Handler();
			final String filepath = dir;
			final Bitmap thePic1 = thePic;
			_handler.post(new SaveBitmapRunnable(this,thePic1,filepath));
		}
	}
	
	/**
	 * aspectX and aspectY set the crop frame ratio, so 8 and 3 give a frame 8 units wide by 3
	 * high. outputX and outputY set the returned bitmap's pixel size. return-data asks for the
	 * bitmap in the result extras, which saveCroppedResult reads.
	 */
	private void startCrop(Uri uri, int aspectX, int aspectY,int outputX,int outputY,int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Creates BackgroundImagePaths.imageDir if it is missing, one level only since mkdir makes no
	 * parents, then writes the bitmap as a PNG to filepath. It returns true after closing the
	 * stream and false if opening or writing throws. PNG is lossless, so the quality value 90 has
	 * no effect.
	 */
	static boolean saveBitmap(Bitmap thePic, String filepath) {
		File folder = new File(BackgroundImagePaths.imageDir);
		if( !folder.exists() )
		{
			folder.mkdir();
		}
		
		try {
			FileOutputStream _fos = new FileOutputStream(filepath);
			if( _fos != null )
			{
				thePic.compress(Bitmap.CompressFormat.PNG,90,_fos);
				_fos.flush();
				_fos.close();
				return true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException io) {
			io.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The dialog holds a single EditText, and its button is handled by DialogOkListener. After
	 * show, the window is set to show the soft keyboard and toggleSoftInput turns it on so the
	 * field can be typed into at once.
	 */
	void showPathDialog() {
		AlertDialog d;
		EditText b;
		d = new AlertDialog.Builder(this)
		.setNegativeButton("OK", new DialogOkListener(this)).create();
		b = new EditText(this);
		d.setMessage(getString(R.string.kbd_bg_input_path));
		d.setView(b);
		d.show();
		InputMethodManager _imm = (InputMethodManager) b.getContext().getSystemService("input_method");
		d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		_imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results 1 and 3 carry a picked image URI and chain into a crop. Result 1 crops 8:3 to
		// 800x300, which returns as 2 and is saved to keyboardImagePath. Result 3 crops 8:1 to
		// 800x100, which returns as 4 and is saved to stripImagePath.
		switch(requestCode)
		{
		case 1:
			if( data != null ) 
			{
				Uri uri= data.getData();
				startCrop(uri,8,3,800,300,2);
			}
			break;
		case 2:
			if( data != null ) 
			{
				saveCroppedResult(data,BackgroundImagePaths.keyboardImagePath);
			}
			break;
		case 3:
			if( data != null )
			{
				Uri uri= data.getData();
				startCrop(uri,8,1,800,100,4);
			}
			break;
		case 4:
			if( data != null )
			{
				saveCroppedResult(data,BackgroundImagePaths.stripImagePath);
			}
			break;
		}
		// Each case only checks that data is non-null, so a pick that returns no data skips the
		// step; every request code still reaches the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bg_image_manager);
		galleryButton = (TextView) findViewById(R.id.get_from_gallery);
		cameraButton = (TextView) findViewById(R.id.get_from_capture);
		// Each listener receives this activity so it can start its own request.
		galleryButton.setOnClickListener(new GalleryClickListener(this));
		cameraButton.setOnClickListener(new CameraClickListener(this));
		pathButton = (TextView) findViewById(R.id.input_bg_img_path);
		pathButton.setOnClickListener(new PathClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch(item.getItemId())
		{
		// The menu_reset item opens the path-entry dialog; any other item goes to the superclass.
		case R.id.menu_reset:
			showPathDialog();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
