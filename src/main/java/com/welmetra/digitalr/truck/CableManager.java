/*
 * Lets the user view and edit a library of cable models kept as a serialized ArrayList in
 * library.dat in the app's private files directory. onCreate reads the working frequency from
 * preferences and loads the list. If the file can't be read, restoreLibrary refills it from a
 * copied .dat, then an XML file on external storage, then a bundled asset, then two built-in
 * cables. Each cable's per-unit-length parameters are computed at that frequency and the cables
 * are bound to the ListView through CableAdapter. Edits change the in-memory cables list and set
 * modified, and the list is written back only by cableDefaultCheck or by the static helpers. The
 * static helpers let other code read, retune or clone the default cable by reading and rewriting
 * the file directly.
 */
package com.welmetra.digitalr.truck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.thoughtworks.xstream.XStream;
import com.welmetra.digitalr.truck.a.CableAdapter;
import com.welmetra.digitalr.truck.classes.Settings;
import com.welmetra.digitalr.truck.modelisation.CableCoaxial;
import com.welmetra.digitalr.truck.modelisation.CableCommon;
import com.welmetra.digitalr.truck.modelisation.CableCustom;
import com.welmetra.digitalr.truck.modelisation.CableLossLess;
import com.welmetra.digitalr.truck.modelisation.CableParallelPair;
import com.welmetra.digitalr.truck.modelisation.CableRLCG;
import com.welmetra.digitalr.truck.modelisation.CableTwistedPair;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings({"deprecation", "rawtypes"})
public class CableManager extends Activity
{
	CableAdapter adapter;   
    // Set in onCreate from settings.getFadc() times settings.getKK(), before loadLibrary. It is
    // passed to every calcPerUnitLengthParameters call and to the adapter.
    private float frequency;
        
    ListView cableList;
    // Holds CableCommon objects. It is replaced wholesale by each load or restore, so nothing else
    // should hold a reference to the old list.
    ArrayList cables;
    
    private Settings settings;
    // Set by edits and cleared by a successful restoreLibrary. When it is true, onKeyDown may ask
    // before leaving, because backing out doesn't save.
    boolean modified=false;
    
    // Moves the first cable flagged default one slot up (-1) or down (+1) and redraws it. If no
    // cable is flagged, position stays 0, so the first cable is the one moved.
    private void moveDefault(int nDirection){
    	
    	modified=true;
    	int position=0;
	   	for (Object o : cables){
    		CableCommon cable=(CableCommon)o;
    		if (cable.isDefault()) {
    			position=cables.indexOf(cable);
    			break;
    		}
    	}
	   	// Keeps the swap inside the list: with three cables and the default at index 2, a move
	   	// down fails 2 < 2 and nothing changes.
	   	if ((nDirection<0 && position>0) || (nDirection>0 && position<cables.size()-1)) {
	   		Collections.swap(cables,position,position+nDirection);
	   		// Redraws from memory, so the new order is not written to disk until cableDefaultCheck
	   		// saves it.
	   		reloadLibrary(true);
	   	}
    }
    
    // Reads, edits and rewrites library.dat without touching any open activity's list. The default
    // cable must be a CableLossLess or subclass, or the cast throws.
    public static void setDefaultVelocity(Context context,float ratio){
    	ArrayList cables=readLibrary(context);
    	// A missing or unreadable file leaves everything unchanged and writes nothing.
    	if (cables==null) return;
	   	for (Object o : cables){
    		CableCommon cable=(CableCommon)o;
    		if (cable.isDefault()) {
    			CableLossLess lossLess=(CableLossLess)cable;
    			lossLess.setVp(ratio);
    			break;
    		}
    	}
	   	saveLibrary(context,cables);
    }
    
    // With fromMemory false, this reads the file first and falls back to restoreLibrary on any
    // failure. In both modes it then recomputes every cable at the current frequency and rebuilds
    // the adapter and listeners. The default cable's index goes to CableUpdateTask, posted so it
    // runs after the list is laid out.
    @SuppressWarnings("unchecked")
	void reloadLibrary(boolean fromMemory){
    	if (!fromMemory){
		    try (ObjectInputStream in = openLibrary(getFilesDir().getAbsolutePath()+"/library.dat"))
			{
				cables = (ArrayList)in.readObject();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				restoreLibrary();
			}
    	}
	    int nDefault=0;
	    for (Object o : cables){
	    	CableCommon cable=(CableCommon)o;
	    	cable.calcPerUnitLengthParameters(frequency);
	    	// If several cables are flagged, the index of the last one found is kept.
	    	if (cable.isDefault()) nDefault=cables.indexOf(cable);
	    }

		// The adapter receives an array snapshot, so later changes to cables show only after the
		// next reloadLibrary call.
		adapter = new CableAdapter(this, R.layout.listitem_cable, (CableCommon[])cables.toArray(new CableCommon[cables.size()]),!settings.isCablePicture(),frequency);
		cableList.setAdapter(adapter);
		cableList.setOnItemLongClickListener(new CableEditLongClickListener(this));
		cableList.setOnItemClickListener(new CableDefaultSelectListener(this));
		cableList.post(new CableUpdateTask(this,nDefault));
    }
    
    // Returns true only when the file exists, passes the openLibrary class check and holds at
    // least one entry. Any read failure yields false.
    public static boolean hasSavedLibrary(Context context){
    	File fLibrary = new File (context.getFilesDir().getAbsolutePath()+"/library.dat");
		if (!fLibrary.exists()) return false;
		else {
			boolean hasLibrary=false;
		    try (ObjectInputStream cin = openLibrary(context.getFilesDir().getAbsolutePath()+"/library.dat"))
			{
		    	ArrayList array=(ArrayList)cin.readObject();
		    	hasLibrary=array.size()>0;
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			return hasLibrary;
		}
    }
    
    // Returns the first cable flagged default, or null when the file can't be read or no cable is
    // flagged.
    public static CableCommon getDefaultCable(Context context){
    	ArrayList array=readLibrary(context);
    	if (array!=null)
	    	for (Object o : array){
	    		CableCommon cable=(CableCommon)o;
	    		if (cable.isDefault()) {
	    			return cable;
	    		}
	    	}
    	return null;
    }
    
    // Clears the flag on the current default and appends a copy that takes over as default with
    // the given velocity. For example, default "RG58" becomes a non-default cable, and "New RG58"
    // is added at the end. The file is rewritten only when a default was found.
    public static void cloneDefaultCable(Context context, float velocity){
    	ArrayList cables=readLibrary(context);
    	if (cables==null) return;
    	CableCommon cableToClone=null;
	   	for (Object o : cables){
    		CableCommon cable=(CableCommon)o;
    		if (cable.isDefault()) {
    			cable.setDefault(false);
    			cableToClone=cable.getClone(); 
    			cableToClone.setName("New "+cable.getName());
    			cableToClone.setDefault(true);
    			((CableLossLess)cableToClone).setVp(velocity);
    			break;
    		}
    	}
	   	if (cableToClone!=null){
	   		cables.add(cableToClone);
	   		saveLibrary(context,cables);
	   	}
    }
    
    // Overwrites library.dat. Failures are only printed, so callers can't tell whether the save
    // happened.
    static void saveLibrary(Context context, ArrayList array){
		try {
	    	ObjectOutputStream out=new ObjectOutputStream(new FileOutputStream(context.getFilesDir().getAbsolutePath()+"/library.dat"));
	    	out.writeObject(array);
	    	out.flush();
	    	out.close();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
    }
    
    // Returns null when the file is missing or fails to deserialize.
    private static ArrayList readLibrary(Context context){
		ArrayList array=null;
	    try (ObjectInputStream cin = openLibrary(context.getFilesDir().getAbsolutePath()+"/library.dat")){
	    	array =(ArrayList)cin.readObject();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		return array;
    }

    /**
     * Opens library.dat, which a restore copies from shared storage: only the classes a cable
     * library holds are read from it.
     */
    static ObjectInputStream openLibrary(String path) throws IOException{
    	return new ObjectInputStream(new FileInputStream(path)){
    		@Override
    		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException{
    			String name=desc.getName();
    			// A class is accepted only if its name starts with the modelisation package or
    			// appears in LIBRARY_CLASSES. Anything else, such as java.util.Date, throws
    			// InvalidClassException, which every caller catches as a failed read.
    			if (!name.startsWith("com.welmetra.digitalr.truck.modelisation.") && !LIBRARY_CLASSES.contains(name))
    				throw new InvalidClassException(name, "not in a cable library");
    			return super.resolveClass(desc);
    		}
    	};
    }

    // "[F" is the JVM name for float[]. A serialized class whose fields use another type must be
    // added here, or its libraries will be rejected.
    private static final java.util.List<String> LIBRARY_CLASSES=java.util.Arrays.asList("java.util.ArrayList", "java.util.HashMap",
    		"java.lang.Float", "java.lang.Number", "java.lang.Enum", "[F", "com.welmetra.digitalr.truck.utils.Pair");

    // The aliases map the clsCable… element names in library XML files to the model classes, so
    // renaming an alias breaks reading existing XML.
    final XStream createXStream()
	{
		  XStream xstream = new XStream();
	      xstream.alias("clsCableCoaxial", CableCoaxial.class);
	      xstream.alias("clsCableCommon", CableCommon.class);
	      xstream.alias("clsCableCustom", CableCustom.class);
	      xstream.alias("clsCableLossLess", CableLossLess.class);
	      xstream.alias("clsCableParallelPair", CableParallelPair.class);
	      xstream.alias("clsCableRLCG", CableRLCG.class);
	      xstream.alias("clsCableTwistedPair", CableTwistedPair.class);
	      xstream.allowTypesByWildcard(new String[] { "com.welmetra.digitalr.truck.**" });
		  return xstream;
	}
    
    // Tries each source in order, and the first one that succeeds shows a toast and returns. It
    // only fills cables, and reloadLibrary does the binding afterwards.
    final void restoreLibrary(){
    	//custom local folder
    	File fCustom=new File (Environment.getExternalStorageDirectory().getAbsolutePath()+"/Novorizon/"+ "/library.dat");
		if (fCustom.exists()){
			try
			{
	        	// Copies the external file over the private library.dat in 1 KB chunks, then
	        	// re-reads it through openLibrary so the same class check applies. If that read
	        	// fails, control falls through to the XML source.
	        	try (InputStream in = new FileInputStream(fCustom);
	        		OutputStream out = new FileOutputStream(new File(getFilesDir().getAbsolutePath()+"/library.dat")))
	        	{
			    	byte[] buf = new byte[1024];
			    	int len;
			    	while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
	        	}
		    	
		    	try (ObjectInputStream cin = openLibrary(getFilesDir().getAbsolutePath()+"/library.dat"))
		    	{
					cables =(ArrayList)cin.readObject();
		    	}
				
		    	modified=false;
		    	Toast.makeText(this,getString(R.string.mem_OkFolder),Toast.LENGTH_SHORT).show();
		    	return;
				
			}
			catch (Exception e){ e.printStackTrace();}
    	}
    	
		//custom local folder, XML format
    	fCustom=new File (Environment.getExternalStorageDirectory().getAbsolutePath()+"/Novorizon/"+ "/library.dat".replace(".dat", ".xml"));
		if (fCustom.exists()){
			try
			{			
				BufferedInputStream is = new BufferedInputStream(new FileInputStream(fCustom));
				cables =(ArrayList)createXStream().fromXML(is); is.close();		    		
				
				// Saving converts the XML into the binary form, so the next load reads library.dat
				// directly.
				saveLibrary(CableManager.this,cables);
		    	modified=false;
		    	Toast.makeText(this,getString(R.string.mem_OkFolder),Toast.LENGTH_SHORT).show();
       			return;
			}
			catch (Exception e){ e.printStackTrace();}
    	}
    		    	
		try{
			//default
			BufferedInputStream is = new BufferedInputStream(getAssets().open("library.xml"));
			cables =(ArrayList)createXStream().fromXML(is); is.close();

			saveLibrary(CableManager.this,cables);
		   	modified=false;
	       	Toast.makeText(this,getString(R.string.mem_OkFolder),Toast.LENGTH_SHORT).show();
		} catch (Exception e){
	       	e.printStackTrace();
	       	// Last resort: two built-in cables, with the twisted pair flagged as default.
	       	cables = new ArrayList();
	       	
	       	CableLossLess cable1 = new CableLossLess();
	       	cable1.setName("Matched cable");
	       	cable1.setZc(50);
	       	cables.add(cable1);
	       	
	       	CableTwistedPair cable2 = new CableTwistedPair();
	       	cable2.setName("Unshielded twisted pair");
	       	cable2.setDefault(true);
	       	cables.add(cable2);
	    }
    }
    
    private void loadLibrary(){
    	reloadLibrary(false);
    }
    
    // Only offers the name dialog when external storage is mounted. ExportDialogListener does the
    // writing with the entered name.
    @SuppressLint("SimpleDateFormat")
    public void exportLibrary(){
		//sdcard
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
		    final EditText input = new EditText(this);
		    input.setText(getString(R.string.cable_DialogSaveLibDefault));
		    
            AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
            adBuilder.setTitle(getString(R.string.cable_DialogSaveLibTitle))
            .setMessage(getString(R.string.cable_DialogSaveLibInstruction)).setView(input)
            .setPositiveButton(getString(R.string.dialog_Ok),new ExportDialogListener(this,input)).show();		
		}
		else{
			Toast.makeText(this,getString(R.string.mem_NoStorage),Toast.LENGTH_SHORT).show();
		}
    }
    
    // Yes hands off to ReloadConfirmListener, and No just closes the dialog.
    public void confirmEmptyLibrary(){
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
        adBuilder.setTitle(getString(R.string.cable_DialogEmptyTitle))
        .setMessage(getString(R.string.cable_DialogEmptyInstruction3))
        .setPositiveButton(getString(R.string.dialog_Yes),new ReloadConfirmListener(this))
        .setNegativeButton(getString(R.string.dialog_No),null).show();
    }
    
    @SuppressWarnings("unchecked")
	public void deleteDefaultCable(){
    	modified=true;
	   	for (Object o : cables){
    		CableCommon cable=(CableCommon)o;
    		if (cable.isDefault()) {
    			cables.remove(cable);
    			break;
    		}
    	}
	   	reloadLibrary(true);
		// An emptied library triggers an offer to reload it through ReloadDismissListener.
		if(cables.size()==0) {
			AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
			adBuilder.setTitle(getString(R.string.cable_DialogEmptyTitle)).setMessage(getString(R.string.cable_DialogEmptyInstruction))
			.setPositiveButton(getString(R.string.dialog_Yes),new ReloadDismissListener(this))
			.setNegativeButton(getString(R.string.dialog_No),null).show();	
		}
    }

    // Exit path: saves and finishes when the list is empty or has a default. Otherwise it asks,
    // and SetDefaultCableListener handles Yes.
    public void cableDefaultCheck(View view){
    	if (cables.size()>0){
		    boolean defaultFound=false;
		   	for (Object o : cables){
	    		CableCommon cable=(CableCommon)o;
	    		if (cable.isDefault()) {
	    			defaultFound=true;
	    			break;
	    		}
	    	}
	        if (!defaultFound){
	            AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
	            adBuilder.setTitle(getString(R.string.cable_DialogDefaultTitle)).setMessage(getString(R.string.cable_DialogDefaultInstruction))
	            .setPositiveButton(getString(R.string.dialog_Yes),new SetDefaultCableListener(this))
	            .setNegativeButton(getString(R.string.dialog_No),null).show();
	        }
	        else {
	        	saveLibrary(CableManager.this,cables);
	        	finish();	
	        }
    	}
    	else  {
	    	saveLibrary(CableManager.this,cables);
	    	finish();
    	}
    }
    
    public void cableMoveDown(View view){
    	moveDefault(1);
    }
    
    public void cableMoveUp(View view){
    	moveDefault(-1);
    }

    // Opens CableLogger with request code 7, whose result onActivityResult handles.
    public void cableNew(View view){
    	modified=true;
        Intent intent = new Intent();
        intent.setClass(this, CableLogger.class);
        startActivityForResult(intent,7);
    }  
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 7:
			if (resultCode==RESULT_OK){
		        CableCommon cable = (CableCommon)data.getSerializableExtra("newCable");
		        // With "existingPosition" the returned cable replaces that index, which defaults
		        // to 0; otherwise it is appended. modified was already set by cableNew.
		        if (data.hasExtra("existingPosition")){
		        	int existingCable=data.getIntExtra("existingPosition", 0);
		        	cables.set(existingCable, cable);
		        	modified=true;	
		        }	  
		        else {
		        	cables.add(cable);	
		        }
	        	reloadLibrary(true);
			}
			break;
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_cable_manager);
        
	    // settings, frequency and cableList must all be set before loadLibrary, because
	    // reloadLibrary uses all three.
	    settings=new Settings(PreferenceManager.getDefaultSharedPreferences(this));
		frequency=settings.getFadc()*settings.getKK();       
		
		cableList = (ListView) findViewById(R.id.lvwLibrary);
	    loadLibrary();	    
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 to 4 must match the cases in onOptionsItemSelected.
        menu.add(0, 1, 0, getString(R.string.mnu_Delete)).setIcon(R.drawable.ic_clean); 
        menu.add(0, 2, 0, getString(R.string.mnu_ExportLib)).setIcon(R.drawable.ic_save);
        menu.add(0, 3, 0, getString(R.string.mnu_ImportLib)).setIcon(R.drawable.ic_restart);
        menu.add(0, 4, 0, getString(R.string.mnu_Screenshot)).setIcon(R.drawable.ic_shot);
        return super.onCreateOptionsMenu(menu);
    }    
  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	boolean returnValue;	
    	// Consumes the back key and asks for confirmation. Yes runs FinishClickListener.
    	if (modified && keyCode==KeyEvent.KEYCODE_BACK && settings.isExitConfirm()){
    		AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
    		adBuilder.setTitle(getString(R.string.dialog_Confirm)).setIcon(R.drawable.ic_question).setMessage(getString(R.string.cable_DialogExitConfirm))
    		.setPositiveButton(getString(R.string.dialog_Yes),new FinishClickListener(this))
    		.setNegativeButton(getString(R.string.dialog_No),null).show();	
    		returnValue = true;
    	}
    	else returnValue = super.onKeyDown(keyCode, event);
    	
    	return returnValue;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
	    switch (item.getItemId()) {
		case 1:
			deleteDefaultCable();
			break;
			
		case 2:
			exportLibrary();
			break;

		case 3:
			confirmEmptyLibrary();
			break;
			
		case 4:
    		View rootView = findViewById(android.R.id.content).getRootView();
    		// The toast appears only when the screenshot was saved.
    		boolean saved=ReflectometryUtils.saveScreenshot(rootView);
    		if (saved) Toast.makeText(this,getString(R.string.mem_ExportDone),Toast.LENGTH_SHORT).show();
			break;
				
		default:			
	    	return super.onOptionsItemSelected(item);			
	    }
	    return true;
    }
}
