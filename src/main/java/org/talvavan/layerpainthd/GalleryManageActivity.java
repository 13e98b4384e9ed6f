/*
 * Lists the .mdp files in the app's save folder, newest first, and lets the user delete or rename
 * each one. Tapping a row opens a two-item menu. One choice leads to deleteCaution, which asks for
 * confirmation before deleteGallery; the other leads to renameGallery, which asks for a new name.
 * Both actions change files on disk, then rebuild the shared mList with listUpGallery and refresh
 * the adapter. When the affected file has the name held in MySetting.mEditname, the setting is
 * updated: a delete forces a new canvas, and a rename points mPassname at the new name. Row
 * thumbnails are built lazily and cached on each entry.
 */
package org.talvavan.layerpainthd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class GalleryManageActivity extends Activity {
	/**
	 * Entries behind the list, rebuilt from the folder after every delete or rename; each item
	 * caches its thumbnail and the picture size read with it.
	 */
	private ArrayList<MyGalleryFile> mList = null;
	private ChooseAdapter mAdapter;
	
    /**
     * Recycles every cached thumbnail, then empties and refills mList from disk. mList must
     * already exist, and the caller must notify the adapter afterwards.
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
    	
    	// listFiles returns null for a missing or unreadable folder, which leaves the list empty.
    	File[] list = path.listFiles();
    	if (list != null) {
	    	// newest first
	    	Arrays.sort(list, new Comparator<File>(){
	    		// Descending modification time, so the newest file is first. For times 100 and
	    		// 200, the file at 200 sorts ahead.
	    		public int compare(File f1, File f2) {
		        	Long time1 = Long.valueOf( f1.lastModified() );
		        	Long time2 = Long.valueOf( f2.lastModified() );
		        	return time2.compareTo(time1);
		        }
	    	});
	    	
	    	for (int i = 0; i < list.length; i++) {
	    		String fullpath = list[i].getAbsolutePath();
	    		// The suffix match is case-sensitive; names ending in ".MDP" are skipped.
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
     * Deletes the file, then rebuilds the whole list from the folder rather than relying on remove
     * alone. The rebuild also recycles the thumbnails of the remaining entries, so they are
     * regenerated when redrawn.
     */
    public void deleteGallery(int index) {
    	MyGalleryFile file = mList.get(index);
    	if (file == null) return;
    	
    	// delete mdp
    	File inFile = new File(file.mFullpath);
    	inFile.delete();
    	
    	// update list
    	mList.remove(file);
    	listUpGallery();
    	mAdapter.notifyDataSetChanged();
    	
    	// force a new canvas if the deleted file is the one being edited
    	MySetting setting = new MySetting(this);
    	// file is the reference taken before the rebuild, so it still holds the deleted name.
    	// Names are compared as plain strings, and mForceNew is saved only on a match.
    	if(setting.mEditname != null && setting.mEditname.equals(file.mFilename)) {
    		setting.mForceNew = true;
    		setting.saveState();
    	}
    }
    
    /**
     * Shows a confirmation dialog with the file name as its message. Only OK calls deleteGallery;
     * Cancel or a touch outside just dismisses it. index is captured when the dialog is built.
     */
    public void deleteCaution( final int index) {
    	final MyGalleryFile file = mList.get(index);
    	if (file == null) return;
    	
		String delete = getString(R.string.etc_deletethisfile);
		String cancel = getString(R.string.ui_cancel);
        AlertDialog dlg = new  AlertDialog.Builder(GalleryManageActivity.this).setTitle(delete).
        setMessage(file.mFilename).
        setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		deleteGallery(index);
            }
        })
        .setNegativeButton(cancel, null).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }
    
    /**
     * For example, "pic.mdp" gives "pic" and "a.b.mdp" gives "a.b", while ".mdp" and "pic" come
     * back unchanged.
     */
    public String removeFileExtension(String filename) {
    	// strip from the last dot; names without a dot or starting with it stay as they are
    	int dot = filename.lastIndexOf("."); 
    	if (dot == -1) return filename;
    	if (dot == 0) return filename;
    	return filename.substring(0, dot);
    }
    
    /**
     * Asks for a new base name, prefilled with the current name minus its extension, and renames
     * the file when OK is pressed.
     */
    public void renameGallery( final int index) {
    	final MyGalleryFile mf = mList.get(index);
    	if (mf == null) return;
    	
    	String old = removeFileExtension(mf.mFilename);
    	final EditText editText = new EditText(this);
    	editText.setText(old);
    	String cancel = getString(R.string.ui_cancel);
    	String file_rename = getString(R.string.etc_file_rename);
        AlertDialog dlg = new AlertDialog.Builder(GalleryManageActivity.this).
        setTitle(file_rename).setView(editText).
        setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		// This is our new file
        		String inputText = editText.getText().toString();
        		// Empty input leaves the file untouched; the dialog still closes, as an
        		// AlertDialog button dismisses it.
        		if(inputText.length() == 0)
        			return;
        	
        		// The extension is always appended, so typing "pic.mdp" yields "pic.mdp.mdp".
        		inputText += ".mdp";
        		
        		String inFull = mf.mFullpath;
            	// The folder string and the new name are joined by plain concatenation, with no
            	// separator added.
            	String outFull = AppMisc.getSaveFolder(GalleryManageActivity.this) + inputText;
            	
            	File inFile = new File(inFull);
            	File outFile = new File(outFull);
            	// An existing target is never overwritten: a toast reports the clash and nothing
            	// is renamed.
            	if(outFile.exists()) {
            		String file_dup = GalleryManageActivity.this.getString(R.string.error_file_dup);
            		Toast.makeText(GalleryManageActivity.this, file_dup, Toast.LENGTH_SHORT).show();
            		return;
            	}
            	        		
            	// On failure renameTo returns false, and the list and settings stay unchanged with
            	// no message shown.
            	if(!inFile.renameTo(outFile))
            		return;
            	
            	// reload and update thumbnail
            	listUpGallery();
            	mAdapter.notifyDataSetChanged();
            	
            	// rename passname
            	MySetting setting = new MySetting(GalleryManageActivity.this);
            	// mf still carries the old name, so this checks whether the renamed file is the
            	// one named in mEditname; only then does mPassname take the new name.
            	if(setting.mEditname != null && setting.mEditname.equals(mf.mFilename)) {
            		setting.mPassname = inputText;
            		setting.saveState();
            	}
            	
            }
        }).
        setNegativeButton(cancel, null).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	// position is final so the dialog listener can use it after this method has returned.
        	@Override 
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        		
            	String file_op = getString(R.string.etc_file_op);
        		String file_delete = getString(R.string.etc_file_delete);
        		String file_rename = getString(R.string.etc_file_rename);
        		// The order of these items must match the switch below: index 0 deletes and index
        		// 1 renames.
        		String[] items = {file_delete, file_rename};

            	AlertDialog dlg = new AlertDialog.Builder(GalleryManageActivity.this).setTitle(file_op).
            	setItems(items, new DialogInterface.OnClickListener() { 
            		@Override 
            	    public void onClick( DialogInterface dialog, int which) { 
            			// Any other index, which the two-item menu does not produce, does nothing.
            			switch (which) { 
            	        case 0: 
            	        	deleteCaution(position);
            	        	break;
            	        case 1: 
            	        	renameGallery(position);
            	        	break;
            	        default: 
            	            break; 
            	        } 
            	    } 
            	}).create();
            	
            	dlg.setCanceledOnTouchOutside(true);
            	dlg.show();
            	
            }
        });
                
    }
    
    /**
     * Adapter over mList; getItemId returns the position itself, so ids change whenever the list
     * is rebuilt.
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
 
            // A row is inflated only when the ListView offers none to reuse.
            if (view == null) {
                final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.list_gallery, null);
            }
 
            MyGalleryFile file = (MyGalleryFile)getItem(position);
            if (file != null) {
            	ImageView imageView = (ImageView)view.findViewById(R.id.imageViewGallery);
            	
            	// A thumbnail is rebuilt when it was never made or has been recycled, which
            	// happens to every entry after listUpGallery runs.
            	boolean mustMakeNewThumb = file.mThumb == null || file.mThumb.isRecycled();
            	if(mustMakeNewThumb) {
            		// The first two values size the preview bitmap that nGetThumbMDP fills right
            		// after this query; the last two are stored as the picture's size.
            		int[] size = CanvasActivity.nGetThumbSizeMDP(file.mFullpath);
		    		Bitmap pre = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
		    		CanvasActivity.nGetThumbMDP(pre);
		    		
		    		if(pre != null){
		    			int side = 196; // thumbnail bounding box in px
		    			
		    	        float widthScale = (float)side / pre.getWidth();
		    	        float heightScale = (float)side / pre.getHeight();
		    			
		    	        // The smaller ratio fits the preview in the 196 px box and keeps its
		    	        // shape. A 300 x 600 preview gives ratios about 0.653 and 0.327, so the
		    	        // scale is about 0.327 and the thumbnail is 98 x 196.
		    	        float scale = (heightScale < widthScale ? heightScale : widthScale);
		    			
	    	        	// Each side is kept at least 1 px, because createBitmap rejects a zero
	    	        	// dimension.
	    	        	int newW = Math.max(1, (int)(pre.getWidth() * scale));
	    	        	int newH = Math.max(1, (int)(pre.getHeight() * scale));
	    	        	
		    			file.mThumb = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
		    			
		    	        // fill checker
		    	        AppMisc.fillChecker(file.mThumb, 0xffffffff, 0xffe0e0e0, 16);

		    	        // The checker has been filled first, so the filtered, scaled preview is
		    	        // drawn over it.
		    	        Paint paint = new Paint();
		    	        paint.setFilterBitmap(true);
		    	        
		    	        // render it
		    	        Canvas cv =	new Canvas(file.mThumb);
		    	        Matrix mat = new Matrix();
		    	        mat.postScale(scale, scale);
		    	        cv.drawBitmap(pre, mat, paint);
		    	        // Only the small thumbnail is kept; the full preview is freed right after
		    	        // drawing.
		    	        pre.recycle();
		    	        
		    	        // These sizes are stored only when a thumbnail is built and are reused
		    	        // while it stays cached.
		    	        file.mWidth = size[2];
		    	        file.mHeight = size[3];
		    		}
            	}
            	
	    		if(file.mThumb != null)
            		imageView.setImageBitmap(file.mThumb);
            	
            	// date
            	Date date = new Date(file.mTime); 
            	// The date uses the device's default locale and time zone.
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
