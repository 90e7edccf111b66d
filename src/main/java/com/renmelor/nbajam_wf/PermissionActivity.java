/*
 * Acts as a launcher gate. It shows a full-screen landscape splash chosen by screen size and makes
 * sure WRITE_EXTERNAL_STORAGE is granted on API 23 and later. Then it starts NBAObbActivity and
 * finishes itself. When the grant is missing, onCreate either asks the system directly or first
 * shows its own dialog. The answer comes back in onRequestPermissionsResult, or in
 * onActivityResult after a trip to the settings screen. A denial leads to a dialog offering
 * settings, and cancelling finishes the whole task through finishAffinity.
 */
package com.renmelor.nbajam_wf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import unnamed.banner_2;

public class PermissionActivity extends Activity {
    /**
     * Logging is compiled off; _log returns at once while bLogOn is false.
     */
    private static final boolean bLogOn = false;
    private static final String TAG = "NBA_PERMISSION";
    private static final void _log(final String format) {
        if (!bLogOn) {
            return;
        }
        System.out.println(TAG + ": " + format);
    }

    /**
     * One request code serves both the runtime permission request and the settings-screen activity
     * result, so both result callbacks test for the same value.
     */
    private static final int PERMISSIONS_REQUEST = 3;

    private Handler handler;

    /**
     * Set to the newest instance in onCreate; it is never reset in the code shown.
     */
    protected static Activity context = null;

    private void requestSecurityPermissions() {
        _log("test13");
        final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, PERMISSIONS_REQUEST);
    }

    /**
     * Loads adcui/<size>.png from assets. If opening fails with IOException, or if decoding
     * returns null, the ImageView is returned empty. The top-left pixel sets the background, so
     * the margins left by FIT_CENTER match the image's corner colour.
     */
    private View _createSplashView() {
        String fname = "adcui/" + _getSplashImage();

        ImageView iv = new ImageView(this);
        Bitmap bitmap = null;
        InputStream is = null;

        try {
            is = getAssets().open(fname);

            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            bitmap = null;
        }

        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setBackgroundColor(bitmap.getPixel(0, 0));
        }

        return iv;
    }

    /**
     * Picks the smallest listed size not below the larger screen side, with 2560 as the ceiling.
     * For example, 1920x1080 gives maxSize 1920 and stops at index 5, giving "1920.png". A maxSize
     * of 720 gives "800.png", and 3000 runs to the last index, giving "2560.png".
     */
    private String _getSplashImage() {
        final int c_screenSize[] = {480, 800, 960, 1024, 1280, 1920, 2560};

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int maxSize = Math.max(dm.widthPixels, dm.heightPixels);
        int i = 0;

        while (i < c_screenSize.length - 1 && c_screenSize[i] < maxSize) {
            i++;
        }

        return c_screenSize[i] + ".png";
    }

    /**
     * With bShowSettings true, OK opens this app's system details page and waits for its result
     * under PERMISSIONS_REQUEST; with false it asks the system again. Cancel, or any other cancel
     * of the dialog, finishes the task.
     */
    private void showPermissionDialog(final boolean bShowSettings) {
        final Activity pActivity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
                builder.setMessage(R.string.STR_PERMISSION_TEXT);
                builder.setPositiveButton(R.string.STR_PERMISSION_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (bShowSettings) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivityForResult(intent, PERMISSIONS_REQUEST);
                        } else {
                            requestSecurityPermissions();
                        }
                    }
                });
                builder.setNegativeButton(R.string.STR_PERMISSION_CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ActivityCompat.finishAffinity(pActivity);
                    }
                });
                final AlertDialog alert = builder.create();
                // Outside taps are ignored, but the back key still cancels and reaches onCancel
                // below.
                alert.setCanceledOnTouchOutside(false);
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        ActivityCompat.finishAffinity(pActivity);
                    }
                });
                alert.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // After returning from settings, the grant is checked again; a denial shows the settings
        // dialog once more, so the user cannot get past without granting or quitting.
        if (requestCode == PERMISSIONS_REQUEST) {
            if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                runCreatedApplication();
            } else {
                showPermissionDialog(true);
            }
        } else {
            // Any other request code goes straight on to the game.
            runCreatedApplication();
        }
   }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        banner_2.showBanner(this);
        super.onCreate(savedInstanceState);
        context = this;

        handler = new Handler();

        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Posted to the main looper, so the splash is set after onCreate returns instead of inside
        // it.
        handler.post(new Runnable() {
            public void run() {
                setContentView(_createSplashView());
            }
        });

        // Below API 23 the permission is granted at install, so the game starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // True when the user has already denied the request, so the explaining dialog
                // comes before a new system prompt.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionDialog(false);
                } else {
                    requestSecurityPermissions();
                }
            } else {
                runCreatedApplication();
            }
        } else {
            runCreatedApplication();
        }
    }

    /**
     * These overrides only call the superclass and add no behaviour.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST: {
                // Exactly one permission was requested, so one granted entry is needed; an empty
                // result array counts as a denial and shows the settings dialog.
                if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    runCreatedApplication();
                } else {
                    showPermissionDialog(true);
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Finishing after startActivity removes this gate from the back stack, so Back from the game
     * does not return here.
     */
    public void runCreatedApplication() {
        Intent intent = new Intent(this, NBAObbActivity.class);
        startActivity(intent);
        finish();
    }
}
