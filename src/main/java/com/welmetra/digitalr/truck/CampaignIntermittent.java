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

	/**
	 * True when the chart was just built and the overlay of the latest event must be restored
	 */
	private boolean requireReset = false;

	/**
	 * True while the restore and resume of onResume wait for the cable to load
	 */
	private boolean resumePending = false;

	private int findValidIndex(int start) {
		// Returns the first valid event at or after start, or -1 if there is none.
		for(int i = start; i < session.messages.size(); i++) {
			if(session.messages.get(i).hasReflections()) {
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
		session.messages.add(0, fault);
		if(settings.isVibrate()) {
			ReflectometryUtils.vibrate(this);
		}
		return fault;
	}

	/**
	 * Merges adjacent events to a single one, if possible
	 * @param singleShot true to skip merging with earlier events
	 */
	private void mergeFaults(boolean singleShot) {
		Iterator<MeasurementResult> e = session.messages.iterator();
		while(e.hasNext()) {
			MeasurementResult m = e.next();
			// Entries that are neither valid nor persistent are dropped before any merging.
			if(!(m.hasReflections() || m.isApplied()))
				e.remove();
		}
		int pos = findValidIndex(0), next = -1;
		if(pos != -1) {
			next = findValidIndex(pos + 1);
			MeasurementResult base = session.messages.get(pos);
			while(next != -1 && !singleShot) {
				MeasurementResult nextEvent = session.messages.get(next);
				// Check if measurement distance is aligned or slightly floats
				if(Math.abs(base.getDistanceIndex() - nextEvent.getDistanceIndex()) <= 1) {
					// Event can be merged to previous as single
					base.setRevision(nextEvent.getRevision() + 1);
					// The merged event takes over the older event's measurement, so its label is
					// kept.
					base.setCalibration(nextEvent.getCalibration());
					if(base.getCalibration() != null) {
						base.getCalibration().update(base, this, session, reflectometry);
					}
					// Remove following item
					session.messages.remove(next);
					return;
				} else {
					// Event is new and unique
					next = findValidIndex(next + 1);
				}
			}
			// Create a measurement for the event or update its existing one
			if(base.getCalibration() == null) {
				// The new measurement's index is the list size before adding, e.g. 3 when three
				// exist.
				Measurement overhead = new Measurement(session.nextId(), base, session.resultsList.size(), this, session, reflectometry);
				session.resultsList.add(overhead);
				base.setCalibration(overhead);
			} else {
				base.getCalibration().update(base, this, session, reflectometry);
			}
		}
	}

	/**
	 * Links events to the updated measurements with the same id
	 */
	private void showUnitsDialog() {
		// Measurements returned by the memory manager are new instances; events are relinked to
		// them by matching id.
		for(MeasurementResult r : session.messages) {
			for(Measurement m : session.resultsList) {
				if(r.getCalibration() != null && r.getCalibration().getTimestamp() == m.getTimestamp()) {
					r.setCalibration(m);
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
		session.messages.clear();
		session.resultsList.clear();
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
		if(!session.isVerified()) {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.reference_Title))
			.setMessage(getString(R.string.reference_Message))
			.setPositiveButton(getString(R.string.dialog_Ok), new IntermittentResetListener(this))
			.show();
			return;
		}
		// Stores the state measuring is about to take, before toggleMeasure flips it.
		session.setActive(!measuring);
		// Change icon
		toggleMeasure();
	}

	/**
	 * Initiates automatic length and reference offset measurement
	 * @param item Button reference
	 */
	public void menuReference(View item) {
		// Stores the current state before measuring is suspended; the resume check below consults
		// session.isActive().
		session.setActive(measuring);
		if(measuring) {
			toggleMeasure();
			// Pauses after the stop command before the reference commands are sent.
			SystemClock.sleep(450);
		}
		takeReference();
		if(session.isActive()) {
			toggleMeasure();
		}
	}

	/**
	 * Opens sensitivity control dialog window
	 * @param item Button reference
	 */
	public void menuSensitivity(View item) {
		session.setActive(measuring);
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
		int[] lb_i_faults = new int[session.messages.size()];
		for(int k = 0; k < session.messages.size(); k++) {
			if(session.messages.get(k).hasReflections() && Reflectometry.isReflectionFault(session.messages.get(k).getFault())) {
				lb_i_faults[k] = session.messages.get(k).getDistanceIndex();
			}
		}
		session.setMarkers(lb_i_faults);
		super.updateExtraSeries();
	}

	@Override
	protected void handleTouch(MotionEvent event) {
		// Touch input is ignored here
	}

	@Override
	protected double[] connectBluetooth() {
		double[] ex = ReflectometryUtils.getCombinedRange(session.resultsList, new XYSeries[] { 
				reflectometry.getPrimarySeries(), 
				((PulseReflectometry)reflectometry).getOverlaySeries()
			});
		ex[1] = ReflectometryUtils.sampleToUnitValue(541, session.getUnits(), 
				resolution, velocityFactor, scaleFactor, reflectometry.offset);
		return ex;
	}

	@Override
	protected void connectUsb() {
		if(!isLandscape()) {
			// The adapter gets a copy of the results array, so the list only shows new events
			// after this method runs again.
			adapter = new EventAdapter(this, R.layout.listitem_campaign_intermittent, 
					session.messages.toArray(new MeasurementResult[session.messages.size()]), session,
					reflectometry);
			final ListView list = (ListView) findViewById(R.id.lvwIntermittent);
			list.setOnItemClickListener(new IntermittentEventClickListener(this));
			list.setAdapter(adapter);
		}
	}

	@Override
	public void connectService(Class serviceClass, BluetoothDevice btDevice) {
		// Buffer size, e.g. 100 frames and 2 channels give 100 * 4 * 2 + 8 = 808.
		startDeviceService(serviceClass, btDevice, session.getPolyN() * 4 * session.getPolyK() + 8);
	}

	/**
	 * Analyzes and stores summary in memory
	 */
	@Override
	protected void resetData() {
		// The summary comes only from the latest event; otherwise it is left empty.
		if(session.isReady() && (session.messages.size() > 0) && session.messages.get(0).hasReflections()) {
			session.setNote(session.messages.get(0).describeSummary(this, session, reflectometry));
		} else {
			session.setNote("");
		}		
	}

	/**
	 * Updates the measurement data of each event
	 */
	@Override
	protected void reloadUnits() {
		for(MeasurementResult event : session.messages) {
			if(event.getCalibration() != null)
				event.getCalibration().update(event, this, session, reflectometry);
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
		service.setSending(measuring);
		((ImageButton)findViewById(R.id.btMeasure))				
			.setImageResource(measuring ? R.drawable.ic_stop : R.drawable.ic_start);
		// Set the pretrigger size from the probe length and enable sample limiting
		if(measuring) {
			float arrival = settings.isVariableRef() ? reflectometry.speed : 58.0f;
			service.writeByte(68);
			// Example: not inverted with length 0.5 gives 58 * 0.5 = 29; the cast drops any
			// fraction.
			service.writeShort((int)(arrival * (1.0f - session.getProbeLength())));
			service.writeByte(185);
		}
		// Sent last, after the pretrigger setup, and also sent when stopping.
		service.writeByte(measuring ? (settings.isExpert() ? 187 : 32) : 186);
	}

	/**
	 * Measures length and reference offset for later use
	 */
	final void takeReference() {
		// Each value follows its own command; the referenced flag is set without waiting for a
		// device reply.
		service.writeByte(85);
		service.writeShort(128);
		service.writeByte(102);
		service.writeShort(32640);
		service.writeByte(51);
		session.setVerified(true);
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
		session.setActive(measuring);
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
				session.setActive(measuring);
				if(measuring) {
					toggleMeasure();
				}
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
									sampleBuffer, session, settings.isVariableRef(), settings.isDspCorr());
						}
						// Suspend measuring if needed
						if(settings.isSingleEvent()) {
							// With auto stop on, measuring is switched off after each received
							// trace.
							session.setActive(!measuring);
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
					    mergeFaults(!settings.isAggregateEvents());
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
						if(resumePending) {
							resumePending = false;
							resumeSession();
						}
						reloadUnits();
						if(!isLandscape()) {
							if(session.messages.size() > 0) {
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
					reflectometry.setProbeLength(session.getProbeLength());
					if(isLandscape()) {
						requestRedraw();
					}
					// Resume measuring if needed
					if(session.isActive()) {
						toggleMeasure();
					}
				}
			}
			break;
			case 11: {
				if(resultCode == 5) {
					session.setVerified(false);
					session.setActive(measuring);
					if(measuring) {
						toggleMeasure();
						SystemClock.sleep(225);
					}
					loadSignal((SignalItem) data.getSerializableExtra("probeSig"));
					// Resume measuring if needed
					if(session.isActive()) {
						toggleMeasure();
					}
				}
			}
			break;
			case 6: {
				if(resultCode == RESULT_OK) {
					// The list is replaced by the returned one, so events must be relinked before
					// the chart is rebuilt.
					session.resultsList = data.getParcelableArrayListExtra("updatedMem");
					showUnitsDialog();
					rebuildChart();
				}
			}
			break; 
		}
	}

	@Override
	protected void onResume() {
		// A null chart view means the chart is not built yet; the overlay colour must be set
		// before rebuildChart adds its renderer.
		if(isLandscape() && chartView == null) {
			requireReset = true;
			colorRenderer.setColor(Color.BLUE);
			rebuildChart();
		}
		super.onResume();
		// The overlay restore and the resume run only on a ready reflectometry: until the worker
		// has loaded the cable, they wait for its result (request 4, code 2).
		if(reflectometry.isReady()) {
			resumeSession();
		} else {
			resumePending = true;
		}
	}

	private void resumeSession() {
		// Restore overlay for the latest event
		if(requireReset && session.messages.size() > 0) {
		    ((PulseReflectometry)reflectometry).startMeasurement(session.messages.get(0), session, settings.isVariableRef(), settings.isDspCorr());
		}
		requireReset = false;
		// Resume measuring if needed
		if(!measuring && session.isActive()) {
			SystemClock.sleep(225);
			toggleMeasure();
		}
	}
}
