// Stand-in for the image editor's host activity, which is not served here: the main image, the
// paint view over it, the banner flipper that holds the tool's panel, and the bottom gallery.
package iamutkarshtiwari.github.io.ananas.editimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.qualedex.photo.on.photo.R;

public class EditImageActivity extends AppCompatActivity {
    public static int P;
    /** The editor mode; 0 is none. */
    public int u;
    public ViewPager E;
    public ImageView t;
    public ViewFlipper y;
    /** The current picture, as last set through y(Bitmap, boolean). */
    public Bitmap mainBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        t = findViewById(R.id.main_image);
        y = findViewById(R.id.banner_flipper);
        E = findViewById(R.id.bottom_gallery);
    }

    /** Makes bitmap the current picture and shows it. */
    public void y(Bitmap bitmap, boolean pushUndo) {
        mainBitmap = bitmap;
        t.setImageBitmap(bitmap);
    }
}
