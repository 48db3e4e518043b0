/*
 * Puts images into ImageViews, first from local sources and otherwise by downloading them on an
 * AsyncTask, and estimates bitmap memory to pick a decode sample factor. Downloads are tracked per
 * ImageView, so a new fetch or a direct drawable cancels the earlier task. A finished task writes
 * to its view only if it was not cancelled. Downloaded bitmaps go into a small insertion-ordered
 * cache shared by this instance's tasks.
 */
package com.oblavan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.oblavan.base.BaseApplication;
import com.oblavan.base.PlayingManager;
import com.oblavan.base.Settings;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.mapoverlay.AnnotationInfoView;
import com.oblavan.base.network.CircuitDownloader;
import com.oblavan.furetutils.Strings;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DrawableManager {
	@SuppressWarnings("serial")
	private final LinkedHashMap<String, Bitmap> imageCache = new LinkedHashMap<String, Bitmap>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > 50;
		}
	};
	/**
	 * Maps each ImageView to its pending download, so a later request can cancel the earlier one.
	 */
	private final Map<ImageView, DownloadImageTask> imageTasks = new HashMap<ImageView, DownloadImageTask>();

	public void bestFetchDrawableOnThread(String urlString, ImageView imageView) {
		Debug.logDebugOnly(Debug.DYNLOADIMAGES, "bestFetchDrawableOnThread urlString=" + urlString + " image " + imageView);

		Drawable drawable = null;
		// Any exception from a lookup is treated as a miss, and the next source is tried.
		try {
			drawable = Settings.getDrawable(urlString);
		} catch (Exception e) {
		}

		if (drawable == null) {
			try {
				drawable = PlayingManager.getInstance().getCurrentCircuitDrawable(urlString);
			} catch (Exception e) {
			}
		}

		if (drawable == null) {
			// As the remote fallback, the relative path is joined to the server base URL with a
			// slash.
			fetchDrawableOnThread(CircuitDownloader.serverBaseUrlString + "/" + urlString, imageView);
		} else {
			setImageDrawable(imageView, drawable);
		}
	}

	public void setImageDrawable(ImageView imageView, Drawable drawable) {
		Debug.logDebugOnly(Debug.DYNLOADIMAGES, "setImageDrawable drawable=" + drawable + " image " + imageView);
		// Cancelling first stops a slower pending download from later replacing this drawable.
		cancelDrawableOnThread(imageView);
		imageView.setImageDrawable(drawable);
	}

	private void cancelDrawableOnThread(ImageView imageView) {
		synchronized (imageView) {
			if (imageTasks.containsKey(imageView)) {
				DownloadImageTask task = imageTasks.get(imageView);
				if (!task.isCancelled()) {
					Debug.logDebugOnly(Debug.DYNLOADIMAGES, "cancelDrawableOnThread cancel/interrupt imageView " + imageView + " thread=" + task, false);
					imageTasks.remove(imageView);
					task.cancel(true);
				}
			}
		}
	}

	public void fetchDrawableOnThread(String urlString, ImageView imageView) {
		Debug.logDebugOnly(Debug.DYNLOADIMAGES, "fetchDrawableOnThread urlString=" + urlString + " image " + imageView);
		cancelDrawableOnThread(imageView);
		synchronized (imageView) {
			DownloadImageTask task = new DownloadImageTask(imageView);
			Debug.logDebugOnly(Debug.DYNLOADIMAGES, "new thread " + task + " for image " + imageView);
			imageTasks.put(imageView, task);
			task.execute(urlString);
		}

	}

	public int getBestImageSampleFactorForRemainingMemory(ArrayList<String> imageFullPaths, long memoryMargin) {
		long availableMemory = BaseApplication.getMemory();
		Log.d("TMP", "getBestImageSampleFactorForRemainingMemory" + " memoryMargin=" + memoryMargin + " availableMemory=" + availableMemory);
		long previsibleUsageInMemoryForImages;
		int sampleFactor;
		// when no factor up to 4 fits, the loop ends with a factor of 8
		for (sampleFactor = 1; sampleFactor <= 4; sampleFactor *= 2) {
			previsibleUsageInMemoryForImages = getPrevisibleUsageInMemoryForImages(imageFullPaths, sampleFactor);

			// Example: with 100 MB available and a 20 MB margin, 90 MB at factor 1 fails, 22.5 MB
			// at factor 2 passes, and 2 is returned.
			if ((previsibleUsageInMemoryForImages + memoryMargin) < availableMemory) {
				break;
			}
			// At factor 4 the margin is waived, so usage below available memory is enough on its
			// own.
			if (previsibleUsageInMemoryForImages < availableMemory && sampleFactor >= 4) {
				break;
			}
		}
		return sampleFactor;
	}

	public long getPrevisibleUsageInMemoryForImages(ArrayList<String> imageFullPaths, int sampleFactor) {
		Log.d("TMP", "getPrevisibleUsageInMemoryForImages imageFullPaths.size=" + imageFullPaths.size());
		long ret = 0;
		for (String fullPath : imageFullPaths) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Only the header is read, so the dimensions come back already divided by the sample
			// factor. For example, 2000x1500 at factor 2 gives 1000x750, counted as 1000*750*4 =
			// 3,000,000 bytes.
			o.inJustDecodeBounds = true;
			o.inSampleSize = sampleFactor;
			BitmapFactory.decodeFile(fullPath, o);
			long imageWidth = o.outWidth;
			long imageHeight = o.outHeight;
			Log.d("TMP", "getPrevisibleUsageInMemoryForImages fullPath=" + fullPath + " size==" + imageWidth + "x" + imageHeight);
			ret += imageWidth * imageHeight * 4;
		}
		Log.d("TMP", "getPrevisibleUsageInMemoryForImages ret=" + ret);
		return ret;

	}

	public ArrayList<String> extractImageFullPaths(String html, String openTag, String closeTag, Circuit circuit) {
		ArrayList<String> imageFullPaths = new ArrayList<String>();

		int pos = 0;
		while ((pos = html.indexOf(openTag, pos)) >= 0) {
			// The +1 skips the character right after the open tag, and the segment up to the next
			// close tag is searched for a src value.
			int posStart = pos + openTag.length() + 1;
			int posEnd = html.indexOf(closeTag, posStart);

			String extracted = html.substring(posStart, posEnd);

			String src = Strings.extractParamFromString(extracted, "src");
			if (src != null && src.length() > 0) {
				imageFullPaths.add(Settings.getInstance().getFilesDirectory(circuit, src).getPath());
			}

			// Resuming from posStart moves the search past this tag, so each pass advances.
			pos = posStart;
		}
		return imageFullPaths;
	}

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView = null;
		String url = null;

		public DownloadImageTask(ImageView imageView) {
			this.imageView = imageView;
		}

		protected Bitmap doInBackground(String... urls) {
			url = urls[0];
			// A cached bitmap for the same URL is reused without a network request.
			synchronized (imageCache) {
				if (imageCache.containsKey(url)) {
					return imageCache.get(url);
				}
			}

			Bitmap bitmap = null;
			try (InputStream in = new URL(url).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e(Debug.DYNLOADIMAGES, String.valueOf(e.getMessage()));
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			// The two-argument remove drops the entry only if it still maps to this task, so a
			// newer task for the same view stays tracked.
			imageTasks.remove(imageView, this);
			if (result != null && !isCancelled()) {
				synchronized (imageCache) {
					imageCache.put(url, result);
					imageView.setImageBitmap(result);
				}

				// When the view sits in an AnnotationInfoView, its marker info window is rebuilt
				// after the bitmap arrives.
				if (imageView.getParent() instanceof AnnotationInfoView) {
					((AnnotationInfoView) imageView.getParent()).rebuildMarkerInfoWindow();
				}
			}
		}
	}
}
