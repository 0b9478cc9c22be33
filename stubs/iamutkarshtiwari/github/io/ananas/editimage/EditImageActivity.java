// Stand-in for the image editor's host activity, which is not served here: the main image, the
// paint view over it, the banner flipper that holds the tool's panel, and the bottom gallery.
package iamutkarshtiwari.github.io.ananas.editimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.qualedex.photo.on.photo.R;

import iamutkarshtiwari.github.io.ananas.BaseActivity;

public class EditImageActivity extends BaseActivity {
    /** The editor mode; 0 is none. */
    public int mode;
    public ViewPager bottomGallery;
    public ImageView mainImage;
    public ViewFlipper bannerFlipper;
    /** The current picture, as last set through changeMainBitmap. */
    public Bitmap mainBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        mainImage = findViewById(R.id.main_image);
        bannerFlipper = findViewById(R.id.banner_flipper);
        bottomGallery = findViewById(R.id.bottom_gallery);
    }

    /** Makes bitmap the current picture and shows it. */
    public void changeMainBitmap(Bitmap bitmap, boolean pushUndo) {
        // pushUndo is ignored in this stub, unlike the editor, which records an undo step when it
        // is true.
        mainBitmap = bitmap;
        mainImage.setImageBitmap(bitmap);
    }
}
