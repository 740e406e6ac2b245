/*
 * Downloads a bitmap from a URL on a background thread, shows it in the given ImageView on the UI
 * thread, then stores it as a JPEG in app-private storage. Both saveImage and getImageBitmap name
 * the file tag + "." + idimg, so the static reader finds what the task wrote for the same id.
 */
package dfj.developers.inmo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView imageView;
    Context context;
    String idimg;
    public DownloadImageTask(Context context, String idimg, ImageView imageView) {
        this.idimg = idimg;
        this.context = context;
        this.imageView = imageView;
    }

    /**
     * Only urls[0] is read. Any failure ends with a null bitmap, whether the URL is bad, the
     * network fails or the stream cannot be decoded.
     */
    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap bitmap = null;
        try {
            InputStream in = new URL(urldisplay).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Runs on the UI thread with the value returned by doInBackground, even when that value is
     * null.
     */
    protected void onPostExecute(Bitmap result) {
        BitmapDrawable background = new BitmapDrawable(context.getResources(), result);
        imageView.setImageDrawable(background);
        // A failed download keeps the stored copy.
        if (result != null) {
            saveImage(result, context.getResources().getString(R.string.TAG_IMAGENES), idimg);
        }
    }

    /**
     * For tag "img" and id "42" the file is "img.42". MODE_PRIVATE replaces an existing file of
     * that name, and write errors are only printed.
     */
    public void saveImage(Bitmap bitmap, String tag, String idimg){
        String NOMBRE_ARCHIVO = tag+"."+idimg;
        FileOutputStream fos;
        try {
            fos = context.openFileOutput(NOMBRE_ARCHIVO, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it can be used without a task instance. It returns null when the file is missing
     * or cannot be read.
     */
    public static Bitmap getImageBitmap(Context context, String tag, String idimg){
        String NOMBRE_ARCHIVO = tag+"."+idimg;
        Log.i("valenciaga", "nombreID_imagenes="+NOMBRE_ARCHIVO);
        Bitmap bitmap = null;
        try {
            FileInputStream fis = context.openFileInput(NOMBRE_ARCHIVO);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (Exception e) {
            return null;
        }
        return bitmap;
    }
}
