/*
 * A surface view that runs the camera torch. Its holder is the camera preview display,
 * setFlash(true) sets torch mode and starts the preview, and setFlash(false) stops and releases
 * the camera. surfaceChanged applies the torch again while flash is on. surfaceDestroyed turns it
 * off once openCamera has run.
 */
package com.welmetra.digitalr.truck.customviews;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class FlashLight extends SurfaceView implements
		SurfaceHolder.Callback {
	private Camera camera = null;
	private SurfaceHolder holder = null;	
	private boolean flash = false;
	/**
	 * This becomes true after the first openCamera call even if opening failed, and nothing sets
	 * it back to false.
	 */
	private boolean cameraOpen = false;
	
	public FlashLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);		
	}
	
	private void openCamera() {
		try {
			if(camera == null)
				camera = Camera.open();
			// The preview display is set again on every call, including when the camera is already
			// open.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
			camera.release();
			camera = null;
		}
		cameraOpen = true;
	}
	
	public boolean getFlash() {
		return flash;
	}
	
	/**
	 * Both branches go through openCamera(). Turning off releases the camera, so the next turn-on
	 * opens it again. When openCamera() could not keep a camera, the flash stays as it was.
	 */
	public void setFlash(boolean flash) {
		openCamera();
		if (camera == null)
			return;
		if (flash) {	            
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(params);
			camera.startPreview();
	    	
	    }
	    else {
	        camera.stopPreview();
			camera.release();
			camera = null;
	    }
		this.flash = flash;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Runs openCamera again, so the existing camera is bound to the changed surface.
		if (flash)
			setFlash(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (cameraOpen)
			setFlash(false);
	}
}
