/*
 * Activity that lets the user build a new cable model or edit one passed in by the caller, one
 * swipe page per cable type. onCreate takes the cable from the intent or starts with a
 * CableCustom, then refreshFields copies its values into the fields of the matching page. On save,
 * validateInputs writes the fields back into the same cable object, and a naming dialog follows.
 * finishWithResult returns the cable as the "newCable" extra. The fields cable, editingExisting
 * and existingPosition are shared by these steps, and pairAdapter is shared by the custom-template
 * list actions.
 */
package com.welmetra.digitalr.truck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmetra.digitalr.truck.a.PairAdapter;
import com.welmetra.digitalr.truck.modelisation.CableCoaxial;
import com.welmetra.digitalr.truck.modelisation.CableCommon;
import com.welmetra.digitalr.truck.modelisation.CableCommon.CableType;
import com.welmetra.digitalr.truck.modelisation.CableCustom;
import com.welmetra.digitalr.truck.modelisation.CableLossLess;
import com.welmetra.digitalr.truck.modelisation.CableParallelPair;
import com.welmetra.digitalr.truck.modelisation.CableRLCG;
import com.welmetra.digitalr.truck.modelisation.CableTwistedPair;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.util.Locale;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

public class CableLogger extends Activity {
	/**
	 * Set in onCreate from the presence of the "existingCable" extra; it picks the title prefix
	 * and whether existingPosition goes back in the result.
	 */
	private boolean editingExisting;
	
	/**
	 * Stays null until loadTemplateList runs, which happens only for CUSTOM cables; pairsDelete
	 * checks for that.
	 */
	PairAdapter pairAdapter;
	/**
	 * Its runtime class must match getType(), because validateInputs and refreshFields cast it by
	 * type without checking.
	 */
	CableCommon cable;
	/**
	 * Index received from the caller and returned unchanged, so the caller can tell which entry
	 * was edited.
	 */
	private int existingPosition=0;
	/**
	 * Remains -1 for a new cable; when editing it is the type's ordinal, used as the swipe page
	 * index, so the page order follows the CableType order.
	 */
	int cableTypeIndex=-1;
	
	private TextView cableTypeLabel;

	/**
	 * Integer.parseInt throws NumberFormatException on empty, decimal or out-of-range text;
	 * validateInputs catches it and rejects the input.
	 */
	private int parseIntField(int id){
		String s=((TextView) findViewById(id)).getText().toString();
		return Integer.parseInt(s);
	}
	/**
	 * Two decimals in the default locale, then any comma becomes a dot; for example 0.66 formatted
	 * as "0,66" in a comma locale is shown as "0.66".
	 */
	private void setFloatField(float f,int id){
		((TextView) findViewById(id)).setText(String.format(Locale.getDefault(), "%1.2f", f).replace(',', '.'));
	}
	private void setIntField(int i,int id){
		((TextView) findViewById(id)).setText(String.valueOf(i));
	}
	private void setCheckedField(boolean c,int id){
		((CheckBox) findViewById(id)).setChecked(c);
	}
	
	/**
	 * Returns the edited cable to the caller and closes the activity.
	 */
	final void finishWithResult() {
		// The cable travels as a serializable extra under "newCable".
		Intent result = new Intent().putExtra("newCable",cable);

		if (editingExisting) {
			setResult(Activity.RESULT_OK, result.putExtra("existingPosition", existingPosition));
		}else {
			setResult(Activity.RESULT_OK, result);
		}
		finish();
	}
	/**
	 * Same dot rule as setFloatField but with four decimals; only the custom Vp uses it.
	 */
	private void setPreciseFloatField(float f,int id){
		((TextView) findViewById(id)).setText(String.format(Locale.getDefault(), "%1.4f", f).replace(',', '.'));
	}
	private boolean isCheckedField(int id){
		CheckBox c=(CheckBox) findViewById(id);
		return c.isChecked();
	}
	private Float readFloatField(int id){
		return ReflectometryUtils.parseTextFloat((TextView) findViewById(id));
	}
	
	/**
	 * Copies the fields of the current type's page into cable and reports success; IDEAL, COAX,
	 * PARALLEL and RLCG return true once read, and any type not listed returns false.
	 */
	private boolean validateInputs() {
		boolean r=false;
		switch (cable.getType()) {
		case IDEAL:
			((CableLossLess)cable).setVp(readFloatField(R.id.txtIdealVp));
			((CableLossLess)cable).setZc(readFloatField(R.id.txtIdealZc));
			r=true;
			break;
		case CUSTOM:
			((CableCustom)cable).setVp(readFloatField(R.id.txtCustomVp));
			((CableCustom)cable).setZc(readFloatField(R.id.txtCustomZc));
			// The template check runs after Vp and Zc are written, so a rejected CUSTOM cable
			// still keeps the new values.
			if (!((CableCustom) cable).checkTemplate()) {
				Toast.makeText(this, getString(R.string.model_NoPair), Toast.LENGTH_SHORT).show();
			}else r=true;
			break;
		// The twist count goes through parseIntField, so empty or decimal text shows the error
		// toast and returns false; the fields before it are already written, as for CUSTOM.
		case UTP:
			try {
				((CableTwistedPair)cable).setShielded(isCheckedField(R.id.chkUTPShield));
				((CableTwistedPair)cable).setSigmaCond(readFloatField(R.id.txtUTPSigma));
				((CableTwistedPair)cable).setDCond(readFloatField(R.id.txtUTPDCond));
				((CableTwistedPair)cable).setDMeanSpace(readFloatField(R.id.txtUTPDSpace));
				((CableTwistedPair)cable).setTorsade(parseIntField(R.id.txtUTPTwist));
				((CableTwistedPair)cable).setEpsilonR(readFloatField(R.id.txtUTPEpsilonR));
				((CableTwistedPair)cable).setTanDelta(readFloatField(R.id.txtUTPTanDelta));
				r=true;
			} catch (NumberFormatException e) {
				Toast.makeText(this, getString(R.string.dialog_Error), Toast.LENGTH_SHORT).show();
			}
			break;
		case COAX:
			((CableCoaxial)cable).setSigmaCond(readFloatField(R.id.txtCoaxSigma));
			((CableCoaxial)cable).setDCond(readFloatField(R.id.txtCoaxDCond));
			((CableCoaxial)cable).setDCondInt(readFloatField(R.id.txtCoaxDInt));
			((CableCoaxial)cable).setDCondExt(readFloatField(R.id.txtCoaxDExt));
			// Each diameter is clamped against the other, so the inner one is set again against the new outer one.
			((CableCoaxial)cable).setDCondInt(readFloatField(R.id.txtCoaxDInt));
			((CableCoaxial)cable).setEpsilonR(readFloatField(R.id.txtCoaxEpsilonR));
			((CableCoaxial)cable).setTanDelta(readFloatField(R.id.txtCoaxTanDelta));
			r=true;
			break;
		case PARALLEL:
			((CableParallelPair)cable).setSigmaCond(readFloatField(R.id.txtParallelSigma));
			((CableParallelPair)cable).setDSpace(readFloatField(R.id.txtParallelDSpace));
			((CableParallelPair)cable).setDCond(readFloatField(R.id.txtParallelDCond));
			((CableParallelPair)cable).setEpsilonR(readFloatField(R.id.txtParallelEpsilonR));
			((CableParallelPair)cable).setTanDelta(readFloatField(R.id.txtParallelTanDelta));
			r=true;
			break;
		case RLCG:
			((CableRLCG)cable).setRFixed(readFloatField(R.id.txtRLCGR));
			((CableRLCG)cable).setLFixed(readFloatField(R.id.txtRLCGL));
			((CableRLCG)cable).setCFixed(readFloatField(R.id.txtRLCGC));
			((CableRLCG)cable).setGFixed(readFloatField(R.id.txtRLCGG));
			r=true;
			break;
		default:
			break;
		}
		return r;
	}
	/**
	 * Title is the edit or new prefix followed by the type name, then only the page for the
	 * current type is filled.
	 */
	final void refreshFields() {
		StringBuilder sb=new StringBuilder();
		sb.append(getString(editingExisting?R.string.app_cable_logger2:R.string.app_cable_logger));
		sb.append(ReflectometryUtils.getCableTypeName(this, cable.getType()));
		this.cableTypeLabel.setText(sb.toString());
		switch (cable.getType()) {
		case IDEAL:
			setFloatField(((CableLossLess) cable).getVp(),R.id.txtIdealVp);
			setFloatField(((CableLossLess) cable).getZc(),R.id.txtIdealZc);
			break;
		case CUSTOM:
			setPreciseFloatField(((CableCustom) cable).getVp(),R.id.txtCustomVp);
			setFloatField(((CableCustom) cable).getZc(),R.id.txtCustomZc);
			// Rebuilds the pair list so it shows the current cable's template.
			loadTemplateList();
			break;
		case UTP:
			CableTwistedPair cct=(CableTwistedPair) cable;
			
			setCheckedField(cct.isShielded(),R.id.chkUTPShield);
			setFloatField(cct.getSigmaCond(),R.id.txtUTPSigma);
			setFloatField(cct.getDCond(),R.id.txtUTPDCond);
			setFloatField(cct.getDMeanSpace(),R.id.txtUTPDSpace);
			// Written as plain integer text so parseIntField can read it back on save.
			setIntField(cct.getTorsade(),R.id.txtUTPTwist);
			setFloatField(cct.getEpsilonR(),R.id.txtUTPEpsilonR);
			setFloatField(cct.getTanDelta(),R.id.txtUTPTanDelta);
			break;
		case COAX:
			CableCoaxial ccc=(CableCoaxial) cable;
			
			setFloatField(ccc.getSigmaCond(),R.id.txtCoaxSigma);
			setFloatField(ccc.getDCond(),R.id.txtCoaxDCond);
			setFloatField(ccc.getDCondInt(),R.id.txtCoaxDInt);
			setFloatField(ccc.getDCondExt(),R.id.txtCoaxDExt);
			setFloatField(ccc.getEpsilonR(),R.id.txtCoaxEpsilonR);
			setFloatField(ccc.getTanDelta(),R.id.txtCoaxTanDelta);
			break;
		case PARALLEL:
			CableParallelPair cpp=(CableParallelPair) cable;
			
			setFloatField(cpp.getSigmaCond(),R.id.txtParallelSigma);
			setFloatField(cpp.getDCond(),R.id.txtParallelDCond);
			setFloatField(cpp.getDSpace(),R.id.txtParallelDSpace);
			setFloatField(cpp.getEpsilonR(),R.id.txtParallelEpsilonR);
			setFloatField(cpp.getTanDelta(),R.id.txtParallelTanDelta);
			break;
		case RLCG:
			CableRLCG crlcg=(CableRLCG) cable;
			
			setFloatField(crlcg.getRFixed(),R.id.txtRLCGR);
			setFloatField(crlcg.getLFixed(),R.id.txtRLCGL);
			setFloatField(crlcg.getCFixed(),R.id.txtRLCGC);
			setFloatField(crlcg.getGFixed(),R.id.txtRLCGG);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a fresh adapter over the template on every call, so the list shows the template as it
	 * is now; both listeners get this activity to call back into.
	 */
	final void loadTemplateList() {
		ListView lvs=(ListView) findViewById(R.id.lvwTemplate);
		pairAdapter=new PairAdapter(this, R.layout.listitem_pair, ((CableCustom) cable).getTemplate());
		lvs.setAdapter(pairAdapter);
		lvs.setOnItemLongClickListener(new CableItemLongClickListener(this));
		lvs.setOnItemClickListener(new CableItemClickListener(this));
	}
	
	private void showSubtypeDialog(){
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setTitle(getString(R.string.mnu_Subtype));
		// The preselected row is the ordinal of the current subtype, so the cableSubtypes array
		// must follow the subtype enum order.
		ad.setSingleChoiceItems(R.array.cableSubtypes, cable.getSubType().ordinal(), new CableSubTypeListener(this));
		ad.show();
	}
	
	public void showNewPairDialog(float dist,float mag,float disp){
		View custom=getLayoutInflater().inflate(R.layout.pair, null);
		TextView tempDist=(TextView) custom.findViewById(R.id.txtPairDist),
				tempMag=(TextView) custom.findViewById(R.id.txtPairMag),
				tempDisp=(TextView) custom.findViewById(R.id.txtPairDisp);
		// -1 as distance means a new pair: leave the fields empty
		if (dist!=-1.0f) {
			tempDist.setText(String.valueOf(dist));
			tempMag.setText(String.valueOf(mag));
			tempDisp.setText(String.valueOf(disp));
		}
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setTitle(getString(R.string.cable_DialogNewPairTitle));
		ad.setMessage(getString(R.string.cable_DialogNewPairInstruction));
		ad.setView(custom);
		// The three field views go to the listener, which reads them only when OK is pressed;
		// Cancel just closes the dialog.
		ad.setPositiveButton(getString(R.string.dialog_Ok), new TemplateSaveClickListener(this, tempDist, tempMag, tempDisp));
		ad.setNegativeButton(getString(R.string.dialog_Cancel), null);
		ad.show();
	}
	
	/**
	 * Returns RESULT_CANCELED with no extras, so changes already written into cable do not reach
	 * the caller.
	 */
	public void cableCancel(View v){
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * The naming dialog opens only after validation passes, prefilled with the current name; it
	 * has no negative button.
	 */
	public void cableSave(View v){
		if (validateInputs()){
			EditText editText=new EditText(this);
			editText.setText(cable.getName());
			AlertDialog.Builder ad=new AlertDialog.Builder(this);
			ad.setTitle(getString(R.string.cable_DialogSaveTitle));
			ad.setMessage(getString(R.string.cable_DialogSaveInstruction));
			ad.setView(editText);
			ad.setPositiveButton(getString(R.string.dialog_Ok), new CableNameListener(this, editText));
			ad.show();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Pages do not resize themselves, so each child is set to the new display width, and the
	    // view scrolls back to the current page to keep it aligned.
	    final SwipeView swipeView = (SwipeView) findViewById(R.id.swipeView);
	    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    
	    int width = display.getWidth();
	    swipeView.setPageWidth(width);
	    View item;
	    for (int i = 0; i < swipeView.getChildContainer().getChildCount(); i++) {
	      item = swipeView.getChildContainer().getChildAt(i);
	      item.getLayoutParams().width = width;
	    }
	    swipeView.getChildContainer().requestLayout();
	    swipeView.smoothScrollToPage(swipeView.getCurrentPage());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReflectometryUtils.requestNoTitle(this);
		setContentView(R.layout.activity_cable_logger);
		
		this.cableTypeLabel=(TextView) findViewById(R.id.txtCableType);
		final SwipeView swipeView=(SwipeView) findViewById(R.id.swipeView);
		PageControl pg=(PageControl) findViewById(R.id.swipeControl);
		
		// Editing depends only on the presence of the cable extra; a missing position defaults to
		// 0.
		editingExisting = getIntent().hasExtra("existingCable");
		if (editingExisting) {
			existingPosition = getIntent().getIntExtra("existingPosition", 0);
			cable = (CableCommon) getIntent().getSerializableExtra("existingCable");
			this.cableTypeIndex = cable.getType().ordinal();
			// This scroll happens before the page-change listener is attached further down.
			swipeView.smoothScrollToPage(cableTypeIndex);
		} else {
			// A new cable starts as a custom model, and cableTypeIndex stays -1.
			cable = new CableCustom();
		}
		swipeView.setPageControl(pg);
		swipeView.setOnPageChangedListener(new CableTypePickListener(this));
		
		// Needs cable and cableTypeLabel, which are both set above.
		refreshFields();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 3 is the value matched in onOptionsItemSelected.
		MenuItem item=menu.add(Menu.NONE,3,Menu.NONE,getString(R.string.mnu_Subtype));
		item.setIcon(R.drawable.ic_library);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem i) {
		boolean handled=true;
		switch(i.getItemId()){
			case 3:
				// Subtypes are offered only for CUSTOM, IDEAL and RLCG; other types get the
				// unavailable toast.
				if(cable.getType()==CableType.CUSTOM || cable.getType()==CableType.IDEAL || cable.getType()==CableType.RLCG){
					showSubtypeDialog();
				}else{
					Toast.makeText(this, getString(R.string.dialog_Unavailable), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				handled=super.onOptionsItemSelected(i);
				break;
		}
		return handled;
	}
	
	public void pairsAdd(View v){
		showNewPairDialog(-1.0f, 0f, 0f);
	}
	
	/**
	 * Removes each checked row from the cable's template using the row's distance boxed as a
	 * Float, then rebuilds the list.
	 */
	public void pairsDelete(View v){
		boolean changed=false;
		if(pairAdapter!=null){
				for(int i=0;i<pairAdapter.getCount();i++){
					if(pairAdapter.isChecked(i)){
						((CableCustom) cable).getTemplate().remove(Float.valueOf(pairAdapter.getDistance(i)));
						changed=true;
					}
				}
				// Runs whenever an adapter exists, even if no row was checked.
				loadTemplateList();
			}
		// The toast appears both when no adapter exists and when no row was checked.
		if(!changed){
			Toast.makeText(this, getString(R.string.dialog_Nothing), Toast.LENGTH_SHORT).show();
		}
	}
}
