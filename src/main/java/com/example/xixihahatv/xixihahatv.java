/*
 * Runs a native emulator core inside a fullscreen activity. The native library loads once,
 * onCreate passes in the cache directory, and if a marker file is absent a zipped data set from
 * the app assets is unpacked to shared storage. Each resume builds a fresh SurfaceView; its
 * creation hands the Surface to native code and, only the first time, starts a thread that runs
 * tvemuinit and then ends the process. Key and stick events fold into one static bitmask, KEY_zhi,
 * which is sent whole through sfckey; Henpin, set from the screen shape in mainstart, picks the
 * button mapping.
 */
package com.example.xixihahatv;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class xixihahatv extends Activity {
	public native static void emudendai(int shuntrue);
	public native static void initNative(Context context);
	public native static void tvemuinit();
	public native static void setcachedir(String dir);
	public native static void setSurface(Surface surface, int need,int sfcno);
	public native static void sfckey(int  keycint);
	public native static void settouch(int s,int x,int y);
    static {
        // The static block loads the library when the class initializes, so every native method
        // declared above can be called from then on.
        System.loadLibrary("mytv");
    }
	/**
	 * Set to 1 once the emulator thread starts and never cleared, so surfaces created again after
	 * a resume do not start a second thread.
	 */
	private static int Emurun=0;
	private static int Henpin=1;//0: portrait 1: landscape

    /**
     * Bitmask of buttons now held: each press ORs in a flag, each release masks it out, and the
     * full value goes to sfckey. For example, holding START and then L1 gives 0x1000 | 0x4000 =
     * 0x5000.
     */
    static int KEY_zhi=0;
    static int WOKEY_sang = 0x1;
    static int WOKEY_xia = 0x2;
    static int WOKEY_zuo = 0x4;
    static int WOKEY_you = 0x8;
    static int WOKEY_A = 0x10;
    static int WOKEY_B = 0x20;
    static int WOKEY_X = 0x40;
    static int WOKEY_Y = 0x80;
	
    
    static int WOKEY_kaisi = 0x1000;  
    static int WOKEY_xuanze = 0x2000;  
    
    static int WOKEY_L = 0x4000;  
    static int WOKEY_R = 0x8000; 
    static int WOKEY_L2 = 0x100;
    static int WOKEY_R2 = 0x200;
    static int WOKEY_L3 = 0x400;
    static int WOKEY_R3 = 0x800;
    
    /**
     * Set while BACK is held, in the same mask as the game buttons.
     */
    static int FANHUI = 0x80000;
	private static SurfaceView surfaceView;
	private static SurfaceHolder surfaceHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);		
		setcachedir(getCacheDir().getAbsolutePath());
		// requestPermissions only asks; the unpack below runs at once without waiting for the
		// answer.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
		{
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 321);
		}
		{
			// 1.wav acts as the marker of a finished unpack. While it is missing, the whole
			// emudata.zip is extracted again into TVemusave, and files already there are
			// overwritten.
			File fx = new File("/storage/emulated/0/TVemusave/ui/1.wav");
			if (!fx.exists() || !fx.isFile()) 
			{
				File saveDir = new File("/storage/emulated/0/TVemusave");			
				try 
				{
					unzipFromAssets(this,"emudata.zip", saveDir);
				}catch(Exception e) 
				{
					fx.delete();// a partial unpack is done again on the next start
					// The exception text is shown to the user and the activity carries on.
					Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
				}
			}			
		}	
	}
    @Override
    protected void onPause()
    {
    	super.onPause();
        // Sends 1 to native code on pause; surfaceCreated sends 0 once a resumed activity has a
        // new surface.
        emudendai(1);
    }
    @Override
    protected void onResume()
    {	  		
        super.onResume();
        // mainstart replaces the whole content view on every resume, so a new surface and callback
        // are made each time.
        mainstart();

    }
    protected void mainstart()
    {
		Point screenSize = new Point();
		getWindowManager().getDefaultDisplay().getRealSize(screenSize);
    	FrameLayout ll=new FrameLayout(this);
    	setContentView(ll);
    	surfaceView =new SurfaceView(this);    	
        surfaceHolder=surfaceView.getHolder();			
	    FrameLayout.LayoutParams layoutParams;
	    // Wider than tall counts as landscape, and the surface fills the screen. Otherwise the
	    // surface takes the full width and 1.34 times that as its height: a width of 1080 gives
	    // (int)1447.2 = 1447.
	    if(screenSize.x>screenSize.y)
	    {
			Henpin=1;
	    	layoutParams=new FrameLayout.LayoutParams(screenSize.x,screenSize.y);
	    }		
	    else 
	    {
			Henpin=0;
	    	layoutParams=new FrameLayout.LayoutParams(screenSize.x,(int)(1.34*screenSize.x));
	    }
	    surfaceView.setLayoutParams(layoutParams);
	    ll.addView(surfaceView);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) 
			{
				// The new Surface is passed with 0,0 each time one is created, including after
				// every resume.
				setSurface(holder.getSurface(), 0,0);	
				emudendai(0);	
				if(Emurun==0)
				{
					Emurun=1;
			    	new MyThread().start();
				}
			}	
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {			
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {				
			}
		});
    }
 

	@Override
	public boolean onGenericMotionEvent(MotionEvent motionEvent) 
	{
		// Sticks only count in portrait. AXIS_Z and AXIS_RZ beyond ±0.2 set direction bits: an
		// AXIS_Z of -0.5 sets WOKEY_sang and clears WOKEY_xia, while 0.1 clears both.
		if(Henpin==0)
		{
			float axisX =motionEvent.getAxisValue(MotionEvent.AXIS_Z);
			float axisY =motionEvent.getAxisValue(MotionEvent.AXIS_RZ);
			if(axisX<-0.2)KEY_zhi |= WOKEY_sang;else KEY_zhi &= ~WOKEY_sang;
			if(axisX> 0.2)KEY_zhi |= WOKEY_xia; else KEY_zhi &= ~WOKEY_xia;			
			if(axisY> 0.2)KEY_zhi |= WOKEY_zuo; else KEY_zhi &= ~WOKEY_zuo;			
			if(axisY<-0.2)KEY_zhi |= WOKEY_you; else KEY_zhi &= ~WOKEY_you;	
			sfckey(KEY_zhi);
		}
		// Returning false leaves the motion event unconsumed even when it changed the mask.
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) 
	{	
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
		KEY_zhi &=~FANHUI;
		}
		if(Henpin==0)
		{
			// In portrait, A releases WOKEY_X, B WOKEY_Y, X WOKEY_A and Y WOKEY_B. D-pad keys
			// change nothing here, since direction comes from the sticks.
			if(keyCode==KeyEvent.KEYCODE_BUTTON_A)KEY_zhi &= ~WOKEY_X;
			if(keyCode==KeyEvent.KEYCODE_BUTTON_B)KEY_zhi &= ~WOKEY_Y;
			if(keyCode==KeyEvent.KEYCODE_BUTTON_X)KEY_zhi &= ~WOKEY_A;
			if(keyCode==KeyEvent.KEYCODE_BUTTON_Y)KEY_zhi &= ~WOKEY_B;
		}else
		{
			if(keyCode==KeyEvent.KEYCODE_BUTTON_A)KEY_zhi &= ~WOKEY_A;
			if(keyCode==KeyEvent.KEYCODE_BUTTON_B)KEY_zhi &= ~WOKEY_B;
			if(keyCode==KeyEvent.KEYCODE_BUTTON_X)KEY_zhi &= ~WOKEY_X;
			if(keyCode==KeyEvent.KEYCODE_BUTTON_Y)KEY_zhi &= ~WOKEY_Y;		
			if(keyCode==KeyEvent.KEYCODE_DPAD_UP)KEY_zhi &= ~WOKEY_sang;
			if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN)KEY_zhi &= ~WOKEY_xia;	
			if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT)KEY_zhi &= ~WOKEY_zuo;		
			if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)KEY_zhi &= ~WOKEY_you;
		}
		if(keyCode==KeyEvent.KEYCODE_BUTTON_L1)KEY_zhi &= ~WOKEY_L;		
		if(keyCode==KeyEvent.KEYCODE_BUTTON_R1)KEY_zhi &= ~WOKEY_R;		
		if(keyCode==KeyEvent.KEYCODE_BUTTON_THUMBL)KEY_zhi &= ~WOKEY_L3;		
		if(keyCode==KeyEvent.KEYCODE_BUTTON_THUMBR)KEY_zhi &= ~WOKEY_R3;		
		if(keyCode==KeyEvent.KEYCODE_BUTTON_SELECT)KEY_zhi &= ~WOKEY_xuanze;
		if(keyCode==KeyEvent.KEYCODE_BUTTON_START)KEY_zhi &= ~WOKEY_kaisi;	
		// The mask is sent after every key release, even one that changed no bit.
		sfckey(KEY_zhi);
		// volume keys are left to the system
		if(keyCode != KeyEvent.KEYCODE_VOLUME_UP)
		{
			// Only VOLUME_UP and VOLUME_DOWN return false. Every other key, BACK included, is
			// reported as handled, so the default back action does not run.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) 
			{
				return false;
			}else
			{
				return true;
			}
		}else
		{
			return false;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) 
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			KEY_zhi |= FANHUI;
		}
		if(Henpin==0)
		{
			// These portrait mappings match onKeyUp exactly, so a release clears the same bit the
			// press set.
			if(keyCode==KeyEvent.KEYCODE_BUTTON_A)KEY_zhi |= WOKEY_X;
			if(keyCode==KeyEvent.KEYCODE_BUTTON_B)KEY_zhi |= WOKEY_Y;
			if(keyCode==KeyEvent.KEYCODE_BUTTON_X)KEY_zhi |= WOKEY_A;
			if(keyCode==KeyEvent.KEYCODE_BUTTON_Y)KEY_zhi |= WOKEY_B;
		}else
		{
			if(keyCode==KeyEvent.KEYCODE_BUTTON_A)KEY_zhi |= WOKEY_A;
			if(keyCode==KeyEvent.KEYCODE_BUTTON_B)KEY_zhi |= WOKEY_B;		
			if(keyCode==KeyEvent.KEYCODE_BUTTON_X)KEY_zhi |= WOKEY_X;
			if(keyCode==KeyEvent.KEYCODE_BUTTON_Y)KEY_zhi |= WOKEY_Y;
			if(keyCode==KeyEvent.KEYCODE_DPAD_UP)KEY_zhi |= WOKEY_sang;
			if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN)KEY_zhi |= WOKEY_xia;	
			if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT)KEY_zhi |= WOKEY_zuo;		
			if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)KEY_zhi |= WOKEY_you;
		}

		if(keyCode==KeyEvent.KEYCODE_BUTTON_L1)KEY_zhi |= WOKEY_L;		
		if(keyCode==KeyEvent.KEYCODE_BUTTON_R1)KEY_zhi |= WOKEY_R;	
		if(keyCode==KeyEvent.KEYCODE_BUTTON_THUMBL)KEY_zhi |= WOKEY_L3;	
		if(keyCode==KeyEvent.KEYCODE_BUTTON_THUMBR)KEY_zhi |= WOKEY_R3;	
		if(keyCode==KeyEvent.KEYCODE_BUTTON_SELECT)KEY_zhi |= WOKEY_xuanze;
		if(keyCode==KeyEvent.KEYCODE_BUTTON_START)KEY_zhi |= WOKEY_kaisi;	
		
		// Sent on every press, including keys with no mapped bit, so native code always gets the
		// current whole mask.
		sfckey(KEY_zhi);
		// volume keys are left to the system
		if(keyCode != KeyEvent.KEYCODE_VOLUME_UP)
		{
			// Same return rule as onKeyUp: only the two volume keys go on to the system.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) 
			{
				return false;
			}else
			{
				return true;
			}
		}else
		{
			return false;
		}          	
	}
	/**
	 * tvemuinit runs off the UI thread. When it returns, the activity is finished and System.exit
	 * ends the whole process.
	 */
	class MyThread extends Thread
	{
	    @Override
	    public void run() 
	    {
	    	tvemuinit();
	    	finish();
	    	System.exit(0);
		}
	}
    /**
     * Copies one asset byte for byte into destDir under the asset's own name, creating destDir
     * first. A 1 KB buffer is reused until read returns -1.
     */
    public static void copyAssetToDir(Context context, String ASSET_NAME, File destDir) throws Exception {
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        AssetManager assetManager = context.getAssets();
        InputStream in = assetManager.open(ASSET_NAME);
        FileOutputStream out = new FileOutputStream(new File(destDir, ASSET_NAME));

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        out.close();
    }

    /**
     * Walks the archive entry by entry and resolves each entry name under destDir. Directory
     * entries are created as folders; file entries get their parent folders made first and are
     * then written out.
     */
    public static void unzipFromAssets(Context context, String ASSET_NAME, File destDir) throws Exception {
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        AssetManager assetManager = context.getAssets();
        InputStream in = assetManager.open(ASSET_NAME);
        ZipInputStream zipIn = new ZipInputStream(in);

        ZipEntry entry;
        while ((entry = zipIn.getNextEntry()) != null) {
            String entryName = entry.getName();
            File file = new File(destDir, entryName);

            if (!entry.isDirectory()) {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len;
                // ZipInputStream.read returns -1 at the end of the current entry, which ends this
                // loop.
                while ((len = zipIn.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
            } else {
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

            // closeEntry finishes the current entry so getNextEntry can move on to the next.
            zipIn.closeEntry();
        }

        zipIn.close();
        in.close();
    }

}
