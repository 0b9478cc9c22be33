// Stand-in for the image editor host, which is not served here.
package iamutkarshtiwari.github.io.ananas.editimage;

import androidx.appcompat.app.AppCompatActivity;

public class EditImageActivity extends AppCompatActivity {
    public static int P;
}
