/*
 * Shows one picture full screen: the path from the intent extra is loaded with Glide into a
 * TouchImageView, fitted to the view, with an animated placeholder while loading and a no-photo
 * picture on failure. Only the decoded resource is kept in Glide's disk cache.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class FullImg extends Activity {

	TouchImageView image;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullimg);
		image = (TouchImageView)findViewById(R.id.imgfull);
		Intent intent = getIntent();
		String pathimg = intent.getStringExtra("an.osintsev.germany.img");

        Glide.with(this).load(pathimg)
                .apply(new RequestOptions()
                        .fitCenter()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.nofoto)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                )
                .into(image);
	}
}
