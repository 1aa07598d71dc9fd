/*
 * Shows the photos passed in the "pal" extra as a grid of square thumbnails and opens
 * ImagePagerActivity at a tapped one. onCreate reads the list before it sets the adapter, because
 * ThumbnailAdapter reads the photos field on each call. A tap passes the same list back, with the
 * position as a string index.
 */
package de.galletro.geoshots;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows the thumbnails of the photos in the "pal" extra; a tap opens the pager at that photo.
 */
public class ImageGridActivity extends ActionBarActivity {

	private ArrayList<Photo> photos;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setLogo(R.drawable.ic_launcher_actionbar);

		// The caller must put a list of Photo under "pal"; the adapter's count and items come
		// straight from it.
		photos = (ArrayList<Photo>) getIntent().getSerializableExtra("pal");

		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(new ThumbnailAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(ImageGridActivity.this, ImagePagerActivity.class);
				// The index travels as text, e.g. position 3 becomes "3".
				i.putExtra("index", "" + position);
				i.putExtra("pal", photos);
				startActivity(i);
				overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up only finishes this screen, returning to whichever activity started it.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private final class ThumbnailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell already has its size and scale type, so only a new one is set up.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				// 100 dp turned into pixels, e.g. 200 at density 2.0, so cells keep one physical
				// size.
				int size = (int) (100 * getResources().getDisplayMetrics().density);
				imageView = new ImageView(ImageGridActivity.this);
				imageView.setLayoutParams(new GridView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// Loading into a recycled view makes Picasso drop that view's earlier request, so a
			// cell shows only its current photo.
			Picasso.with(getApplicationContext()).load(photos.get(position).getThumbnailURL()).into(imageView);
			return imageView;
		}
	}

}
