/*
 * Hosts a WebView page loaded from the app's assets and exposes a JavaScript bridge named "iamjs"
 * so the page can read bundled JSON, search a local SQLite database, and request images. Each
 * search call opens the database file, builds SQL from its arguments, gathers the matching
 * searchkey rows into a JSON array string, and closes the connection. Image requests store the
 * page's callback name in a shared field, pass through runtime permission prompts and an external
 * activity, and finish in onActivityResult. There the bitmap is scaled and handed back as a base64
 * JPEG data URL through loadUrl. Failures call content.hideLoadingScreen on the page instead.
 */
package com.zallarex;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ph.com.mivelin.iamdb.IAMDb;
import ph.com.mivelin.iamdb.IAMDbSQLite;
import ph.com.mivelin.lib.Log;

public class MainActivity extends AppCompatActivity {
    /**
     * The value 1 is shared with REQUEST_IMAGE_CAPTURE without clashing, because one arrives in
     * onActivityResult and the other in onRequestPermissionsResult; dispatchTakePictureIntent
     * launches with RESULT_IMAGE_CAPTURE_FULL, not this code.
     */
    static final int RESULT_IMAGE_CAPTURE = 1;
    static final int RESULT_IMAGE_CAPTURE_FULL = 3; // Full
    /**
     * Request code for the gallery pick; its value 2 equals REQUEST_EXTERNAL_STORAGE, which only
     * reaches onRequestPermissionsResult.
     */
    private static int RESULT_LOAD_IMAGE = 2;
    /**
     * Permission request codes, matched by the switch in onRequestPermissionsResult;
     * REQUEST_WRITE_EXTERNAL_STORAGE has no case there.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_EXTERNAL_STORAGE = 2;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 3;
    /**
     * Name of the page function to call once an asynchronous image or save operation ends; each of
     * loadphoto, loadimage and saveimage overwrites it, so only the latest request is answered.
     */
    private String currentjscallback = "";
    /**
     * Written by createInternalImageFile before the camera starts and read back in
     * onActivityResult to find the full-size photo.
     */
    private String currentPhotoPath = "";

    // IAM DB
    private IAMDb iam;
    private String DB_PATH = ""; // databases directory
    private String DB_NAME = "colordb.db3"; // DB File
    private String DB_FINAL_PATH = "";
    private String DBKEY_NAME = "colordbkey.txt"; // DB Key File
    private String DBKEY_FINAL_PATH = "";

    private WebView mWebView;

    // WEBVIEW
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Load db path
        String appPath = String.valueOf(getFilesDir());
        // Takes the parent of the files directory and appends "databases/", e.g.
        // "/data/user/0/pkg/files" becomes "/data/user/0/pkg/databases/".
        DB_PATH = appPath.substring(0, appPath.lastIndexOf('/') + 1) + "databases/";
        DB_FINAL_PATH = DB_PATH + DB_NAME;
        DBKEY_FINAL_PATH = DB_PATH + DBKEY_NAME;

        //-- Init db
        iam = new IAMDbSQLite(this);
        // The bridge search methods later open DB_FINAL_PATH with connectFile, so these paths must
        // be computed before this call and before the page loads.
        iam.initDB(DB_NAME, DB_FINAL_PATH, DBKEY_NAME, DBKEY_FINAL_PATH);

        // Init webview
        mWebView = findViewById(R.id.activity_main_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Returning true consumes every long press, so the WebView runs none of its own long-press
        // handling.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // The true argument also clears cached disk files, so asset pages are reloaded fresh on
        // each start.
        mWebView.clearCache(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setInitialScale(1);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Every @JavascriptInterface method of IAMJSHandler becomes callable from the page as
        // iamjs.name(...); these calls run on a WebView background thread, which is why results go
        // back through loadUrl's post.
        mWebView.addJavascriptInterface(new IAMJSHandler(), "iamjs");
        // With a WebViewClient set, navigation stays inside this WebView instead of being handed
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());

        // Load webview
        mWebView.loadUrl("file:///android_asset/splash.htm");
    }

    @Override
    public void onBackPressed() {
        // The back key is handed to the page's content.backButton(); super is not called, so the
        // activity does not finish by itself.
        loadUrl("javascript:content.backButton()");
    }

    /**
     * Takes a comma-separated list of searchword ids, sums their hit counts per searchindex_key,
     * and pages through the keys from highest total down. For each key it appends that key's
     * searchkey row to the result. It closes the connection that searchstring opened and returns
     * "[]" on any exception.
     */
    private String searchresults(IAMDb iam, String words, String addwhere, String start, String limit) {
        try {
            JSONArray scheme = new JSONArray();
            // Example: words "3,7", start "0" and limit "20" end in "limit 0, 20". Keys whose
            // summed count is 0 are dropped by the having clause.
            String sql = "select sum(searchindex_count) as totalhit,searchindex_key from searchindex where searchword_id in ("+words+") "+addwhere+" group by searchindex_key having sum(searchindex_count)>0 order by sum(searchindex_count) desc limit "+sqlNumber(start)+", "+sqlNumber(limit);
            Cursor result = iam.rawQuery(sql);
            if (result.moveToFirst()) {
                while (!result.isAfterLast()) {
                    searchaddresults(iam, result.getString(1), scheme);
                    result.moveToNext();
                }
            }
            result.close();
            iam.close();

            return scheme.toString();
        } catch (Exception e) {
            Log.d("BOYSENDEBUG", e.getMessage());
        }
        return "[]";
    }

    /**
     * Parses the text as a BigDecimal and prints it without exponent, e.g. " 1e2 " becomes "100".
     * Non-numeric text throws NumberFormatException, and null throws NullPointerException; callers
     * catch both and answer "[]".
     */
    private static String sqlNumber(String value) {
        return new BigDecimal(value.trim()).toPlainString();
    }

    /**
     * Appends at most one JSON object for the key, from the first matching searchkey row. It
     * returns 1 even when no row matches and 0 on an exception; no caller reads the value. It
     * leaves the connection open for the caller to close.
     */
    private int searchaddresults(IAMDb iam, String key, JSONArray scheme) {
        try {
            // The LIKE has no wildcards added, so it matches the whole key, with % and _ in the
            // key still acting as patterns.
            Cursor result = iam.rawQuery("select searchkey_name, searchkey_subtitle, searchkey_image, searchkey_bgcolor, searchkey_colors, searchkey_technical, searchkey_key from searchkey where searchkey_key like '"+key+"'");

            if (result.moveToFirst()) {
                JSONObject temp;

                temp = new JSONObject();
                temp.put("name", result.getString(0));
                temp.put("subtitle", result.getString(1));
                temp.put("image", result.getString(2));
                temp.put("bgcolor", result.getString(3));
                temp.put("colors", result.getString(4));
                temp.put("technical", result.getString(5));
                temp.put("key", result.getString(6));

                scheme.put(temp);
            }
            result.close();

        } catch (Exception e) {
            Log.d("BOYSENDEBUG", e.getMessage());
            return 0;
        }
        return 1;
    }

    /**
     * An inner, non-static class, so bridge calls can reach the activity's iam, paths and callback
     * fields.
     */
    public class IAMJSHandler {
        @JavascriptInterface
        public String fetchobj(String obj) {
            try {
                Log.d("ZALLAREX", obj);
                // Reads assets/data/<obj>.json; loadFile yields "" when the asset is missing, and
                // the page receives that.
                return loadFile("data/" + obj + ".json");
            } catch (Exception e) {
                Log.d("ZALLAREX", e.getMessage());
            }
            return "";
        }

        @JavascriptInterface
        public String searchstring(String val, String key, String start, String limit) {
            try {
                String trueKeywords = "";
                // Apostrophes become spaces before splitting, e.g. "o'brien red" gives ["o",
                // "brien", "red"]. Blank input gives a single empty word, and '%%' then matches
                // every searchword.
                String[] keywords = val.replace('\'', ' ').trim().split("\\s+");
                iam.connectFile(DB_FINAL_PATH, "");
                for (int i = 0; i < keywords.length; i++) {
                    // Each word is matched as a substring, so one word can add several ids, and
                    // duplicates across words are harmless inside the IN list.
                    Cursor result = iam.rawQuery("select _id from searchword where searchword_name like '%" + keywords[i] + "%'");
                    if (result.moveToFirst()) {
                        while (!result.isAfterLast()) {
                            // Every id is prefixed with a comma, and substring(1) below strips the
                            // first one.
                            trueKeywords += "," + result.getString(0);
                            result.moveToNext();
                        }
                    }

                    result.close();
                }

                // When no word matched, searchresults is not called, so the connection it would
                // have closed is closed here.
                if (trueKeywords.length() > 0) {
                    // Quotes in the key are doubled so it stays inside the SQL literal
                    return searchresults(iam, trueKeywords.substring(1), " and searchindex_key like '" + String.valueOf(key).replace("'", "''") + "%'", start, limit);
                } else {
                    iam.close();
                }
            } catch (Exception e) {
                Log.d("ZALLAREX", e.getMessage());
            }
            return "[]";
        }

        @JavascriptInterface
        public String searchcolor(String red, String green, String blue, String limit) {
            try {
                // Finds the toner-1 colours nearest to the given RGB by squared Euclidean
                // distance, nearest first. Each one is returned as the searchkey row keyed
                // "color_<id>".
                JSONArray scheme = new JSONArray();
                red = sqlNumber(red);
                green = sqlNumber(green);
                blue = sqlNumber(blue);
                limit = sqlNumber(limit);

                iam.connectFile(DB_FINAL_PATH, "");
                // Example: for target (255,0,0), a row (250,10,0) scores 25+100+0 = 125 and sorts
                // before any row with a larger sum.
                Cursor result = iam.rawQuery("select _id from productcolor where productcolor_red>=0 and productcolortoner_id=1 order by ((productcolor_red-" + red + ")*(productcolor_red-" + red + ") + (productcolor_green-" + green + ")*(productcolor_green-" + green + ") +  (productcolor_blue-" + blue + ")*(productcolor_blue-" + blue + ")) limit 0, " + limit);
                if (result.moveToFirst()) {
                    while (!result.isAfterLast()) {
                        searchaddresults(iam, "color_" + result.getString(0), scheme);
                        result.moveToNext();
                    }
                }
                result.close();
                iam.close();

                return scheme.toString();
            } catch (Exception e) {
                Log.d("ZALLAREX", e.getMessage());
            }
            return "[]";
        }

        @JavascriptInterface
        public String searchhue(String lower, String upper, String limit) {
            try {
                JSONArray scheme = new JSONArray();
                // By default only chromatic colours, those with saturation above 0, are eligible.
                String addwhere = " and productcolor_saturation>0 ";
                iam.connectFile(DB_FINAL_PATH, "");

                // A negative lower bound selects greys instead: the hue range collapses to 0..0
                // and saturation must be exactly 0, whatever upper was.
                if (lower.startsWith("-")) {
                    lower = "0"; upper = "0";
                    addwhere = " and productcolor_saturation=0 ";
                }
                lower = sqlNumber(lower);
                upper = sqlNumber(upper);
                limit = sqlNumber(limit);
                // The most saturated and brightest colours in the hue band come first, with ties
                // broken by saturation and then by level.
                Cursor result = iam.rawQuery("select _id from productcolor where productcolor_red>=0 and productcolor_hue>=" + lower + " and productcolor_hue<=" + upper + " and productcolortoner_id=1 " + addwhere + " order by productcolor_saturation*productcolor_level desc, productcolor_saturation desc, productcolor_level desc limit 0, " + limit);
                if (result.moveToFirst()) {
                    while (!result.isAfterLast()) {
                        searchaddresults(iam, "color_" + result.getString(0), scheme);
                        result.moveToNext();
                    }

                }
                result.close();
                iam.close();

                return scheme.toString();
            } catch (Exception e) {
                Log.d("ZALLAREX", e.getMessage());
            }
            return "[]";
        }

        @JavascriptInterface
        public void loaddefaultimage(String jscallback) {
            try {
                // The bundled background goes through the same scaling and callback path as camera
                // or gallery images.
                loadAssetImage("zallarex/img/splash/bg.jpg", jscallback);
            } catch (Exception e) {
                Log.d("ZALLAREX", e.getMessage());
            }
        }

        @JavascriptInterface
        public void loadphoto(String jscallback) {
            try {
                // The callback is stored before the camera starts, because the image arrives later
                // in onActivityResult.
                currentjscallback = jscallback;
                startCamera();
            } catch (Exception e) {
                Log.d("ZALLAREX", e.getMessage());
            }
        }

        @JavascriptInterface
        public void loadimage(String jscallback) {
            try {
                currentjscallback = jscallback;
                startGallery();
            } catch (Exception e) {
                Log.d("ZALLAREX", e.getMessage());
            }
        }

        @JavascriptInterface
        public void saveimage(String binary, String jscallback) {
            try {
                currentjscallback = jscallback;
                savePicture(binary);
            } catch (Exception e) {
                Log.d("ZALLAREX", e.getMessage());
            }
        }
    }

    /**
     * Posts to the WebView's thread because bridge methods call this from a background thread;
     * "javascript:" URLs passed here run page functions.
     */
    public void loadUrl(String url) {
        try {
            mWebView.post(new Runnable() {
                public void run() {
                    mWebView.loadUrl(url);
                }
            });
        } catch (Exception e) {
            Log.d("ZALLAREX", e.getMessage());
        }
    }

    /**
     * Reads an asset as UTF-8. readLine drops line breaks, so lines are joined with nothing
     * between them. It returns "" on any failure.
     */
    private String loadFile(String path) {
        try {
            StringBuilder buf = new StringBuilder();
            InputStream json = getResources().getAssets().open(path);
            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
            json.close();

            return buf.toString();
        } catch (Exception e) {
            Log.d("ZALLAREX", e.getMessage());
        }

        return "";
    }

    private void loadAssetImage(String path, String jscallback) {
        try {
            InputStream ims = getResources().getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            ims.close();
            loadImage(bitmap, jscallback);
        } catch (Exception e) {
            Log.d("ZALLAREX", e.getMessage());
        }
    }

    /**
     * Scales the bitmap to cover the window size, re-encodes it as JPEG at quality 90, and calls
     * jscallback("data:image/jpeg;base64, ...", width, height). If anything throws, the page's
     * loading screen is hidden instead.
     */
    private void loadImage(Bitmap bitmap, String jscallback) {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            bitmap = getResizedBitmap(bitmap, size.x, size.y);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            loadUrl("javascript:" + jscallback + "(\"data:image/jpeg;base64, " + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT) + "\", " + bitmap.getWidth() + ", " + bitmap.getHeight() + ")");
        } catch (Exception e) {
            Log.d("ZALLAREX", e.getMessage());
            cancelLoading();
        }
    }

    /**
     * The common failure exit for image flows, so the page never stays stuck behind its loading
     * screen.
     */
    private void cancelLoading() {
        try {
            loadUrl("javascript:content.hideLoadingScreen(function() {} )");
        } catch (Exception e) {
            Log.d("ZALLAREX", e.getMessage());
        }
    }

    // Camera handler
    private void startCamera() {
        // On API 23 and up, missing permissions are requested and the method returns;
        // onRequestPermissionsResult calls it again once both are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_IMAGE_CAPTURE);

                return;
            }
        }

        dispatchTakePictureIntent();
    }

    /**
     * The same permission-then-retry pattern as startCamera, with READ_EXTERNAL_STORAGE.
     */
    private void startGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);

                return;
            }
        }

        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    /**
     * Writes a base64 JPEG data URL from the page into Pictures/Zallarex and reports the outcome
     * through currentjscallback. An empty string only triggers the failure message.
     */
    private void savePicture(String base64Str) {
        if (base64Str.length() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                    // No retry follows a grant for this request code, so the page is told at once
                    // and the user must save again.
                    loadUrl("javascript:" + currentjscallback + "(\"Please grant access and try again\")");

                    return;
                }
            }

            // The name is IMG_ plus 14 digits of local time, so two saves in the same second write
            // to the same file.
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            String imageFileName = "IMG_" + timestamp + ".jpg";
            try {
                String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                File dir = new File(filepath + File.separator + "Zallarex");
                dir.mkdirs();

                File outFile = new File(dir, imageFileName);
                FileOutputStream outStream = new FileOutputStream(outFile);

                // The first 23 characters are exactly "data:image/jpeg;base64,", so the input must
                // start with that prefix. Shorter input throws StringIndexOutOfBoundsException,
                // which this catch does not handle.
                byte[] bytes = Base64.decode(base64Str.substring(23), Base64.DEFAULT);
                outStream.write(bytes);
                outStream.close();

                loadUrl("javascript:" + currentjscallback + "(\"Image saved\")");
            } catch (IOException e) {
                Log.d("ZALLAREX", "Error: " + e.getMessage());
                loadUrl("javascript:" + currentjscallback + "(\"Error while saving image\")");
            }
        } else {
            loadUrl("javascript:" + currentjscallback + "(\"Unable to save image\")");
        }
    }

    /**
     * Creates a uniquely named empty .jpg in the app's external Pictures directory and records its
     * path for onActivityResult.
     */
    private File createInternalImageFile(String prefix) throws IOException {
        File outFile = File.createTempFile(prefix, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        currentPhotoPath = outFile.getAbsolutePath();

        return outFile;
    }

    /**
     * Starts the camera only if an app can handle the capture intent and the target file was
     * created; otherwise the loading screen is hidden.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createInternalImageFile("camera");
            } catch (IOException ex) {
                Log.d("ZALLAREX", "Error: " + ex.getMessage());
            }
            if (photoFile != null) {
                // The authority must match a FileProvider declared as packageName + ".provider",
                // or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, RESULT_IMAGE_CAPTURE_FULL);
            } else {
                cancelLoading();
            }
        } else {
            cancelLoading();
        }
    }

    /**
     * Uses the larger of the two scale factors, so the result covers both target sides while
     * keeping its aspect ratio. For example, 1000x500 scaled toward 1080x1920 uses 3.84 and
     * becomes 3840x1920. The input is recycled, so callers must not touch it afterwards.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        float scaleRatio = scaleWidth;

        if (scaleRatio < scaleHeight) { // Use whichever is greatest
            scaleRatio = scaleHeight;
        }

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleRatio, scaleRatio);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        bm.recycle();
        return resizedBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // Expects the small bitmap the camera puts in the "data" extra when no output file
                // was supplied.
                Bitmap bm = (Bitmap) data.getExtras().get("data");
                loadImage(bm, currentjscallback);
            } else {
                cancelLoading();
            }
        } else if (requestCode == RESULT_IMAGE_CAPTURE_FULL) {
            Log.d("ZALLAREX", "Hrere");
            if (resultCode == RESULT_OK) {
                try {
                    File tmpFile = new File(currentPhotoPath);
                    // Decodes the full-size photo that the camera wrote to the file given in
                    // EXTRA_OUTPUT.
                    Bitmap bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(tmpFile));
                    loadImage(bm, currentjscallback);
                } catch (IOException e) {
                    Log.d("ZALLAREX", e.getMessage());
                    cancelLoading();
                }
            } else {
                cancelLoading();
            }
        } else if (requestCode == RESULT_LOAD_IMAGE){
            if (resultCode == RESULT_OK && null != data) {
                Uri selectedImage = data.getData();
                // Asks for the DATA column holding a file path. It can come back null, which the
                // else branch handles.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();

                if (picturePath != null) {
                    // A file that cannot be decoded gives a null bitmap, so loadImage throws and
                    // hides the loading screen.
                    loadImage(BitmapFactory.decodeFile(picturePath), currentjscallback);
                } else {
                    // Newer Android gives no file path: the picture is read through its URI instead
                    try {
                        InputStream ims = getContentResolver().openInputStream(selectedImage);
                        Bitmap bitmap = BitmapFactory.decodeStream(ims);
                        ims.close();
                        loadImage(bitmap, currentjscallback);
                    } catch (IOException e) {
                        Log.d("ZALLAREX", e.getMessage());
                        cancelLoading();
                    }
                }
            } else {
                cancelLoading();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    cancelLoading();
                }

                return;
            }
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startGallery();
                } else {
                    cancelLoading();
                }

                return;
            }
        }
    }
}
