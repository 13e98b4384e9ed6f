/*
 * Lists the .mdp files in the app's save folder, newest first, and lets the user pick one to open
 * in the editor. listUpGallery rebuilds the shared mList from the folder. ChooseAdapter renders
 * each entry and builds a scaled thumbnail the first time a row is shown, then caches it on the
 * entry. A tap opens the file through CanvasActivity's native call, records its name in MySetting
 * and closes this screen. mList must exist before listUpGallery runs, because that method clears
 * it unconditionally, so onCreate creates it first.
 */
package org.talvavan.layerpainthd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class GalleryActivity extends Activity {
	/**
	 * Entries shown by the list, in the order listUpGallery builds them; each item caches its own
	 * thumbnail bitmap and the dimensions read along with it.
	 */
	private ArrayList<MyGalleryFile> mList = null;
	private ChooseAdapter mAdapter;
	
    /**
     * Rebuilds mList from disk. Cached thumbnails are recycled first to release their memory, then
     * the list is emptied and refilled. The adapter is not notified here, so callers that run it
     * after setup must call notifyDataSetChanged themselves.
     */
    public void listUpGallery() { 
    	// release thumbnails
    	if (mList != null) {
	    	for (int i = 0; i < mList.size(); i++) {
	    		MyGalleryFile item = mList.get(i);
	    		if(item.mThumb != null)
	    			item.mThumb.recycle();
	    	}
    	}
    	
    	mList.clear();
    	
    	File path = new File(AppMisc.getSaveFolder(this));
    	
    	// listFiles returns null when the folder is missing or unreadable; the list then simply
    	// stays empty.
    	File[] list = path.listFiles();
    	if (list != null) {
	    	// newest first
	    	Arrays.sort(list, new Comparator<File>(){
	    		// Sorts by modification time, descending. Long.compareTo avoids any overflow from
	    		// subtracting two times. For times 100 and 200, the file at 200 comes first.
	    		public int compare(File f1, File f2) {
		        	Long time1 = Long.valueOf( f1.lastModified() );
		        	Long time2 = Long.valueOf( f2.lastModified() );
		        	return time2.compareTo(time1);
		        }
	    	});
	    	
	    	for (int i = 0; i < list.length; i++) {
	    		String fullpath = list[i].getAbsolutePath();
	    		// The suffix test is case-sensitive, so a name ending in ".MDP" is not listed.
	    		if (fullpath.endsWith(".mdp")) {
	    			MyGalleryFile file = new MyGalleryFile();
	    			file.mFullpath = fullpath;
	    			file.mFilename = list[i].getName();
	    			file.mTime = list[i].lastModified();
	    			mList.add(file);
	    		}
	    	}
    	}
    }
    
    /**
     * Deletes the file from storage, drops the item from mList, redraws the list and rescans the
     * media store. index must be a valid position in mList, otherwise get throws.
     */
    public void deleteGallery(int index) { 
    	MyGalleryFile file = mList.get(index);
    	if (file == null) return;
    	
    	// delete mdp
    	File inFile = new File(file.mFullpath);
    	inFile.delete();
    	
    	// update list
    	mList.remove(file);
    	mAdapter.notifyDataSetChanged();
    	
    	// update media store
    	AppMisc.mediaScan(this);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_gallery);
		
		mList = new ArrayList<MyGalleryFile>(); 
		
		// Retrieve mdp files
		listUpGallery();
        
        // setup
        mAdapter = new ChooseAdapter();
        ListView listView = (ListView)findViewById(R.id.listViewGallery);
        listView.setAdapter(mAdapter);
        // position equals the mList index, because getItem and getItemId both use the position
        // directly.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	MyGalleryFile file = mList.get(position);
            	if (file == null)
            		return;
            	
        		// open it
        		CanvasActivity.nOpenMDP(file.mFullpath);
            	
        		// Save status
        		MySetting setting = new MySetting(GalleryActivity.this);
        		// The chosen name and a cleared mTmpUsing flag are saved before finish, so they
        		// are in MySetting when the next screen resumes.
        		setting.mPassname = file.mFilename;
        		setting.mTmpUsing = false;
        		setting.saveState();
            		
        		// back to editor
            	finish();            	
            }
        });
                
    }
    
    /**
     * Adapter over mList. The isRecycled check in getView means a thumbnail recycled while its
     * item is still listed is rebuilt rather than drawn.
     */
    private class ChooseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }
 
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
 
        @Override
        public long getItemId(int position) {
            return position;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
 
            // The ListView hands back old rows for reuse; a row is inflated only when none is
            // offered.
            if (view == null) {
                final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.list_gallery, null);
            }
 
            MyGalleryFile file = (MyGalleryFile)getItem(position);
            if (file != null) {
            	ImageView imageView = (ImageView)view.findViewById(R.id.imageViewGallery);
            	
            	boolean mustMakeNewThumb = file.mThumb == null || file.mThumb.isRecycled();
            	if(mustMakeNewThumb) {
            		// The native size query returns four values. The first two size the preview
            		// bitmap that nGetThumbMDP fills right after it, and the last two are stored
            		// below and shown as the picture's pixel size.
            		int[] size = CanvasActivity.nGetThumbSizeMDP(file.mFullpath);		    		
		    		Bitmap pre = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
		    		CanvasActivity.nGetThumbMDP(pre);
		    		if(pre != null){
		    			int side = 196; // thumbnail bounding box in px
		    			
		    	        float widthScale = (float)side / pre.getWidth();
		    	        float heightScale = (float)side / pre.getHeight();
		    			
		    	        // Taking the smaller ratio fits the whole preview inside the 196 px box
		    	        // and keeps its aspect ratio. A 400 x 300 preview gives ratios 0.49 and
		    	        // about 0.653, so the scale is 0.49 and the thumbnail is 196 x 147.
		    	        float scale = (heightScale < widthScale ? heightScale : widthScale);
		    	        
		    	        // Math.max keeps each side at least 1 px, since createBitmap rejects a
		    	        // zero size. A 1000 x 2 preview would otherwise get a height of 0.
		    	        int newW = Math.max(1, (int)(pre.getWidth() * scale));
		    	        int newH = Math.max(1, (int)(pre.getHeight() * scale));
		    	        
		    			file.mThumb = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
		    			
		    	        // fill checker
		    	        AppMisc.fillChecker(file.mThumb, 0xffffffff, 0xffe0e0e0, 16);

		    	        // The checker is filled before this draw, so the scaled preview lands on
		    	        // top of it; bitmap filtering smooths the downscale.
		    	        Paint paint = new Paint();
		    	        paint.setFilterBitmap(true);
		    	        
		    	        // render it
		    	        Canvas cv =	new Canvas(file.mThumb);		    	        
		    	        Matrix mat = new Matrix();
		    	        mat.postScale(scale, scale);
		    	        cv.drawBitmap(pre, mat, paint);
		    	        // The full-size preview is needed only for this draw, so it is recycled at
		    	        // once and only the small thumbnail stays cached.
		    	        pre.recycle();
		    	        
		    	        // Width and height are set only when a thumbnail is built; later calls
		    	        // reuse the values cached on the item.
		    	        file.mWidth = size[2];
		    	        file.mHeight = size[3];
		    		}
            	}
            	if(file.mThumb != null)
            		imageView.setImageBitmap(file.mThumb);
          		
            	
            	// date
            	Date date = new Date(file.mTime); 
            	// Formats the file's modification time with the device's default locale and time
            	// zone.
            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
            	TextView textViewDate = (TextView)view.findViewById(R.id.textViewGalleryDate);
            	textViewDate.setText(sdf.format(date));
            	
            	// file
            	TextView textViewFile = (TextView)view.findViewById(R.id.textViewGalleryFile);
            	textViewFile.setText(file.mFilename);
            	
            	// size
            	String sizeStr = String.valueOf(file.mWidth) + " * " + String.valueOf(file.mHeight) + " px";
            	TextView textViewSize = (TextView)view.findViewById(R.id.textViewGallerySize);
            	textViewSize.setText(sizeStr);
            }
            
            return view;
        }
    }

}
