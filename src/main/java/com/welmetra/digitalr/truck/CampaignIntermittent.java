package com.welmetra.digitalr.truck;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.welmetra.digitalr.truck.a.EventAdapter;
import com.welmetra.digitalr.truck.algos.PulseReflectometry;
import com.welmetra.digitalr.truck.algos.Reflectometry;
import com.welmetra.digitalr.truck.algos.Reflectometry.Fault;
import com.welmetra.digitalr.truck.classes.MeasurementResult;
import com.welmetra.digitalr.truck.classes.Measurement;
import com.welmetra.digitalr.truck.classes.SignalItem;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.util.Iterator;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Activity for campaigns designed to detect intermittent faults in a cable.
 * 
 * The chart shows the primary trace series together with an overlay series
 * for the detected events.
 */
public class CampaignIntermittent extends ChartActivity {

	/**
	 * List adapter for events
	 */
	private EventAdapter adapter;
	
	/**
	 * Renderer for the overlay series
	 */
	private XYSeriesRenderer colorRenderer = new XYSeriesRenderer();
	
	/**
	 * True if the system is measuring
	 */
	private boolean measuring = false;

	private int findValidIndex(int start) {
		// Returns the first valid event at or after start, or -1 if there is none.
		for(int i = start; i < memory.results.size(); i++) {
			if(memory.results.get(i).isValid()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds a new event to collection and, if enabled, initiates vibration
	 * @param distanceIndex
	 * @param type
	 * @return Reference for newly added event
	 */
	private MeasurementResult addFault(int distanceIndex, Fault type) {
		MeasurementResult fault = new MeasurementResult(type, distanceIndex);
		// The newest event is always kept at index 0; resetData and onResume read the latest event
		// from there.
		memory.results.add(0, fault);
		if(PulseReflectometry.isVibrateEnabled()) {
			ReflectometryUtils.vibrate(this);
		}
		return fault;
	}

	/**
	 * Merges adjacent events to a single one, if possible
	 * @param singleShot true to skip merging with earlier events
	 */
	private void mergeFaults(boolean singleShot) {
		Iterator<MeasurementResult> e = memory.results.iterator();
		while(e.hasNext()) {
			MeasurementResult m = e.next();
			// Entries that are neither valid nor persistent are dropped before any merging.
			if(!(m.isValid() || m.isPersistent()))
				e.remove();
		}
		int pos = findValidIndex(0), next = -1;
		if(pos != -1) {
			next = findValidIndex(pos + 1);
			MeasurementResult base = memory.results.get(pos);
			while(next != -1 && !singleShot) {
				MeasurementResult next1 = memory.results.get(next);
				// Check if measurement distance is aligned or slightly floats
				if(Math.abs(base.getDistanceIndex() - next1.getDistanceIndex()) <= 1) {
					// Event can be merged to previous as single
					base.setCount(next1.getCount() + 1);
					// The merged event takes over the older event's measurement, so its label is
					// kept.
					base.setMeasurement(next1.getMeasurement());
					if(base.getMeasurement() != null) {
						base.getMeasurement().update(base, this, memory, reflectometry);
					}
					// Remove following item
					memory.results.remove(next);
					return;
				} else {
					// Event is new and unique
					next = findValidIndex(next + 1);
				}
			}
			// Create a measurement for the event or update its existing one
			if(base.getMeasurement() == null) {
				// The new measurement's index is the list size before adding, e.g. 3 when three
				// exist.
				Measurement overhead = new Measurement(memory.createLabel(), base, memory.measurements.size(), this, memory, reflectometry);
				memory.measurements.add(overhead);
				base.setMeasurement(overhead);
			} else {
				base.getMeasurement().update(base, this, memory, reflectometry);
			}
		}
	}

	/**
	 * Links events to the updated measurements with the same id
	 */
	private void showUnitsDialog() {
		// Measurements returned by the memory manager are new instances; events are relinked to
		// them by matching id.
		for(MeasurementResult r : memory.results) {
			for(Measurement m : memory.measurements) {
				if(r.getMeasurement() != null && r.getMeasurement().getId() == m.getId()) {
					r.setMeasurement(m);
					break;
				}
			}
		}
	}

	/**
	 * Adds primary and overlay series to the chart.
	 */
	@Override
	protected void addSeriesToChart() {
		// Series and renderers are added in pairs and in the same order, because achartengine
		// pairs renderer i with series i.
		dataset.addSeries(reflectometry.getPrimarySeries());
		chartRenderer.addSeriesRenderer(axisRenderer);			
		dataset.addSeries(((PulseReflectometry)reflectometry).getOverlaySeries());
		chartRenderer.addSeriesRenderer(colorRenderer);			
		super.addSeriesToChart();
	}

	/**
	 * Clears all stored events and other data related to them
	 * @param item Button reference
	 */
	public void menuClearEvents(View item) {
		memory.results.clear();
		memory.measurements.clear();
		connectUsb();
		reflectometry.reset();
		if(isLandscape()) {
			chartView.repaint();
		}
	}

	/**
	 * Activates or suspends measuring process
	 * @param item Button reference
	 */
	public void menuMeasure(View item) {
		// Show reference warning dialog if needed
		if(!memory.isReferenceTaken()) {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.reference_Title))
			.setMessage(getString(R.string.reference_Message))
			.setPositiveButton(getString(R.string.dialog_Ok), new ReferenceDialogListener(this))
			.show();
			return;
		}
		// Stores the state measuring is about to take, before toggleMeasure flips it.
		memory.setMeasuring(!measuring);
		// Change icon
		toggleMeasure();
	}

	/**
	 * Initiates automatic length and reference offset measurement
	 * @param item Button reference
	 */
	public void menuReference(View item) {
		// Stores the current state before measuring is suspended; the resume check below consults
		// memory.shouldAutoMeasure().
		memory.setMeasuring(measuring);
		if(measuring) {
			toggleMeasure();
			// Pauses after the stop command before the reference commands are sent.
			SystemClock.sleep(450);
		}
		takeReference();
		if(memory.shouldAutoMeasure()) {
			toggleMeasure();
		}
	}

	/**
	 * Opens sensitivity control dialog window
	 * @param item Button reference
	 */
	public void menuSensitivity(View item) {
		memory.setMeasuring(measuring);
		if(measuring) {
			toggleMeasure();
		}
		showSensitivityDialog(false, createPendingResult(10, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Called at the end of each measuring iteration to indicate that marks must be updated.
	 */
	@Override
	protected void updateExtraSeries() {
		// The array is sized to all results; entries that fail both checks stay 0, so positions
		// still match the results list.
		int[] lb_i_faults = new int[memory.results.size()];
		for(int k = 0; k < memory.results.size(); k++) {
			if(memory.results.get(k).isValid() && Reflectometry.isValid(memory.results.get(k).getFault())) {
				lb_i_faults[k] = memory.results.get(k).getDistanceIndex();
			}
		}
		memory.setFaultIndices(lb_i_faults);
		super.updateExtraSeries();
	}

	@Override
	protected void handleTouch(MotionEvent event) {
		// Touch input is ignored here
	}

	@Override
	protected double[] connectBluetooth() {
		double[] ex = ReflectometryUtils.getChartRange(memory.measurements, new XYSeries[] { 
				reflectometry.getPrimarySeries(), 
				((PulseReflectometry)reflectometry).getOverlaySeries()
			});
		ex[1] = ReflectometryUtils.getUpperLimit(541, memory.getSampleCount(), 
				resolution, velocityFactor, scaleFactor, reflectometry.offset);
		return ex;
	}

	@Override
	protected void connectUsb() {
		if(!isLandscape()) {
			// The adapter gets a copy of the results array, so the list only shows new events
			// after this method runs again.
			adapter = new EventAdapter(this, R.layout.listitem_campaign_intermittent, 
					memory.results.toArray(new MeasurementResult[memory.results.size()]), memory,
					reflectometry);
			final ListView list = (ListView) findViewById(R.id.lvwIntermittent);
			list.setOnItemClickListener(new EventItemClickListener(this));
			list.setAdapter(adapter);
		}
	}

	@Override
	public void connectService(Class serviceClass, BluetoothDevice btDevice) {
		// Buffer size, e.g. 100 frames and 2 channels give 100 * 4 * 2 + 8 = 808.
		startDeviceService(serviceClass, btDevice, PulseReflectometry.getFrameCount() * 4 * PulseReflectometry.getChannelCount() + 8);
	}

	/**
	 * Analyzes and stores summary in memory
	 */
	@Override
	protected void resetData() {
		// The summary comes only from the latest event; otherwise it is left empty.
		if(memory.isReady() && (memory.results.size() > 0) && memory.results.get(0).isValid()) {
			memory.setSummary(memory.results.get(0).getSummary(this, memory, reflectometry));
		} else {
			memory.setSummary("");
		}		
	}

	/**
	 * Updates the measurement data of each event
	 */
	@Override
	protected void reloadUnits() {
		for(MeasurementResult e : memory.results) {
			if(e.getMeasurement() != null)
				e.getMeasurement().update(e, this, memory, reflectometry);
		}
	}

	/**
	 * @return true while measuring
	 */
	@Override
	protected boolean isLocked() {
		return measuring;
	}

	/**
	 * Perform action on measuring toggle 
	 */
	final void toggleMeasure() {
		measuring = !measuring;
		link.sendMeasuring(measuring);
		((ImageButton)findViewById(R.id.btMeasure))				
			.setImageResource(measuring ? R.drawable.ic_stop : R.drawable.ic_start);
		// Set the pretrigger size from the probe length and enable sample limiting
		if(measuring) {
			float arrival = PulseReflectometry.isInverted() ? reflectometry.speed : 58.0f;
			link.sendCommand(68);
			// Example: not inverted with length 0.5 gives 58 * 0.5 = 29; the cast drops any
			// fraction.
			link.sendValue((int)(arrival * (1.0f - memory.getLength())));
			link.sendCommand(185);
		}
		// Sent last, after the pretrigger setup, and also sent when stopping.
		link.sendCommand(measuring ? (PulseReflectometry.isExtended() ? 187 : 32) : 186);
	}

	/**
	 * Measures length and reference offset for later use
	 */
	final void takeReference() {
		// Each value follows its own command; the referenced flag is set without waiting for a
		// device reply.
		link.sendCommand(85);
		link.sendValue(128);
		link.sendCommand(102);
		link.sendValue(32640);
		link.sendCommand(51);
		memory.setReferenced(true);
		Toast.makeText(this, getString(R.string.reference_Taken), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_intermittent);
		reflectometry = new PulseReflectometry(settings, scaleFactor);
		reflectometry.setCallback(createPendingResult(4, new Intent(), 
				PendingIntent.FLAG_UPDATE_CURRENT));
		connectUsb();
		startLoading();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(isLandscape()) {
			menu.add(0, 2, 0, getString(R.string.mnu_Load))
			.setIcon(R.drawable.ic_load);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Suspend measurement if needed
		memory.setMeasuring(measuring);
		if(measuring) {
			toggleMeasure();
			SystemClock.sleep(225);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			// No break, so after the state is stored, the item still goes to the superclass
			// handler in the default branch.
			case 3: {
				// Suspend measurement if needed
				memory.setMeasuring(measuring);
			}
			default: {
				result = super.onOptionsItemSelected(item);
			}
			break;
			case 2: {
				openMemoryManager(true);
			}
			break;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case 3: {
				switch(resultCode) {
					case 1: {
						byte[] sampleBuffer = data.getByteArrayExtra("incomingData");
						// Both values are 16-bit big-endian from bytes 0 to 3; masking each byte
						// stops sign extension, so bytes 0x01 0x2C give 300.
						int primary =
								((sampleBuffer[0] << 8) & 65280) |
								(sampleBuffer[1] & 255);
						int secondary =
								((sampleBuffer[2] << 8) & 65280) |
								(sampleBuffer[3] & 255);
						// Only primary is made signed: 65534 becomes -2, which marks a SHORT
						// fault; secondary stays unsigned, 0 to 65535, and becomes the distance
						// index.
						primary = primary > Short.MAX_VALUE ? primary - 65536 : primary;
						if(reflectometry.isReady()) {
							((PulseReflectometry)reflectometry).loadSamples(addFault(secondary, primary < 0 ? Fault.SHORT : Fault.OPEN), 
									sampleBuffer, memory, PulseReflectometry.isInverted(), PulseReflectometry.getMode());
						}
						// Suspend measuring if needed
						if(PulseReflectometry.isAutoStop()) {
							// With auto stop on, measuring is switched off after each received
							// trace.
							memory.setMeasuring(!measuring);
							// Change icon
							toggleMeasure();
						}
					}
					break;
					case 3: {
						Toast.makeText(this, getString(R.string.bt_OutOfRange), 
								Toast.LENGTH_SHORT).show();
						// Cancel on data mismatch
						finish();
					}
					break;
					case 5: {
						Toast.makeText(this, getString(R.string.bt_Overflow), 
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
			break;
			case 4: {
				switch(resultCode) {
					case 0: {
					    // No break, so merged results also get redrawn or relisted by the next
					    // case.
					    mergeFaults(!PulseReflectometry.isSingleShot());
					} // No break
					case 3: {
						if(isLandscape()) {
							updateExtraSeries();
							redrawChart(true);
						} else {
							connectUsb();
						}
					}
					break;
					case 2: {
						reloadUnits();
						if(!isLandscape()) {
							if(memory.results.size() > 0) {
								adapter.notifyDataSetChanged();
							}
							// This break leaves the whole switch, so portrait skips resetData and
							// the chart redraw.
							break;
						}
						resetData();
						redrawChart(true);
					}
					break;
				}
			}
			break;
			case 10: {
				if(resultCode == 4) {
					reflectometry.setProbeLength(memory.getLength());
					if(isLandscape()) {
						requestRedraw();
					}
					// Resume measuring if needed
					if(memory.shouldAutoMeasure()) {
						toggleMeasure();
					}
				}
			}
			break;
			case 11: {
				if(resultCode == 5) {
					memory.setReferenced(false);
					memory.setMeasuring(measuring);
					if(measuring) {
						toggleMeasure();
						SystemClock.sleep(225);
					}
					loadSignal((SignalItem) data.getSerializableExtra("probeSig"));
					// Resume measuring if needed
					if(memory.shouldAutoMeasure()) {
						toggleMeasure();
					}
				}
			}
			break;
			case 6: {
				if(resultCode == RESULT_OK) {
					// The list is replaced by the returned one, so events must be relinked before
					// the chart is rebuilt.
					memory.measurements = data.getParcelableArrayListExtra("updatedMem");
					showUnitsDialog();
					rebuildChart();
				}
			}
			break; 
		}
	}

	@Override
	protected void onResume() {
		boolean requireReset = false;
		// A null chart view means the chart is not built yet; the overlay colour must be set
		// before rebuildChart adds its renderer.
		if(isLandscape() && chartView == null) {
			requireReset = true;
			colorRenderer.setColor(Color.BLUE);
			rebuildChart();
		}
		super.onResume();
		// Polls every millisecond until ready, so the overlay restore and the resume below run
		// only on a ready reflectometry.
		while(!reflectometry.isReady()) {
			SystemClock.sleep(1);
		}
		// Restore overlay for the latest event
		if(requireReset && memory.results.size() > 0) {
		    ((PulseReflectometry)reflectometry).startMeasurement(memory.results.get(0), memory, PulseReflectometry.isInverted(), PulseReflectometry.getMode());
		}
		// Resume measuring if needed
		if(!measuring && memory.shouldAutoMeasure()) {
			SystemClock.sleep(225);
			toggleMeasure();
		}
	}

	/**
	 * Rebuilds entire chart.
	 */
	private void rebuildChart() {
		// Both are cleared together to keep series and renderers paired; only visible measurements
		// get a series.
		dataset.clear();
		chartRenderer.clear();
		addSeriesToChart();
		for(Measurement overheadUnit : memory.measurements) {
			if(overheadUnit.isVisible()) {
				dataset.addSeries(overheadUnit.getSeries());
				chartRenderer.addSeriesRenderer(overheadUnit.getRenderer());
			}
		}
		redrawChart(true);
	}
}
