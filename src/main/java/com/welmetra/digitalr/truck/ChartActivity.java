package com.welmetra.digitalr.truck;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welmetra.digitalr.truck.algos.Reflectometry;
import com.welmetra.digitalr.truck.classes.Measurement;
import com.welmetra.digitalr.truck.classes.MeasurementState;
import com.welmetra.digitalr.truck.classes.SignalItem;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;
import com.welmetra.digitalr.truck.utils.SpeechAnnouncer;

import java.util.ArrayList;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * This is the common class for all graphical activities
 */

public abstract class ChartActivity extends ConnectionActivity {

    /*
     * This function brings up the dialog to select a signal from a list
     * When chosen, sends a Pending Intent with the corresponding signal
     *
     * @param context	Activity context from which to show the dialog
     * @param signalIntent	Parameters to be used to send the pending intent when selected
     * @param session	Set the selected signal on this session object
     */
    public static void chooseProbeSignal(Context context, PendingIntent signalIntent,
                                  MeasurementState session) {
        ArrayList<SignalItem> signals = SignalItem
                .readSignals(context);
        // With no stored signals no dialog appears and the pending intent is never sent; only the
        // toast is shown.
        if (signals.size() > 0) {
            // Titles are built in list order, so choice index i always refers to signals.get(i),
            // which SignalChoiceListener relies on.
            String[] signalChoices = new String[signals.size()];
            for (int i = 0; i < signalChoices.length; i++) {
                signalChoices[i] = (signals.get(i)).getTitle();
            }
            // Without a session, -1 preselects nothing; otherwise the last chosen index is
            // checked.
            int currentSignal = (session == null) ? -1 : session
                    .getSelectedIndex();
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.sigstudio_SignalChoice))
                    .setSingleChoiceItems(signalChoices, currentSignal,
                            new SignalChoiceListener(session,
                                    signalIntent, context, signals))
                    .setOnCancelListener(
                            new SignalCancelListener(signalIntent, context)).show();
        } else {
            Toast.makeText(context,
                    context.getString(R.string.dialog_Nothing),
                    Toast.LENGTH_SHORT).show();
        }
    }

    // Shows the dialog to choose the units in use
    private void showUnitsDialog() {
        // The item order must match the Settings$Units order. The current ordinal picks the
        // checked item, and UnitsChoiceListener maps the clicked index back through values().
        new AlertDialog.Builder(this).setTitle(getString(R.string.units_Title))
                .setSingleChoiceItems(
                        new String[]{getString(R.string.units_Distance_m),
                                getString(R.string.units_Distance_ft),
                                getString(R.string.units_Time),
                                getString(R.string.units_Samples)
                        }, session.getUnits().ordinal(),
                        new UnitsChoiceListener(this)).show();
    }
    /* Colors:
     * Axis: Black
     * Cursors: Green, Dashed
     * Template: Magenta, Dashed
     * Extra: Orange, Solid
     */

    protected abstract void handleTouch(MotionEvent touchEvent);

    // Sends a stored signal and its kernel to the device when it matches the current configuration
    protected void loadSignal(SignalItem probeSignal) {
        // The buffer is 1 + 6·N bytes, with N = sampleCount·sampleDepth: index 0, then 2N bytes of
        // inverted signal, then 4N bytes of real/imag kernel pairs. For example, sampleCount 4 and
        // sampleDepth 2 give N 8 and 49 bytes, with the signal at 1..16 and the kernel at 17..48.
        if (probeSignal.isValid(sampleCount, sampleDepth)) {
            byte[] bigBuffer = new byte[1 + sampleCount * 6 * sampleDepth];
            float[] pduGap = probeSignal.getSignal();
            float[] pduKernelReal = new float[sampleCount * sampleDepth];
            float[] pduKernelImag = new float[sampleCount * sampleDepth];
            probeSignal.fillKernel(pduKernelReal, pduKernelImag);
            // The conversion has to run before the kernel is scaled into the buffer below.
            if (!settings.isKernelReady()) {
                // Convert the kernel before it is sent
                reflectometry.convertKernel(pduKernelReal, pduKernelImag);
            }
            // Index 0 holds this constant, so every sample offset below starts at 1.
            bigBuffer[0] = 98;
            // Both kernel arrays are filled for N entries, and the loop reads one entry from each
            // array per step.
            for (int i = 0; i < sampleCount * sampleDepth; i++) {
                // Inverted signal
                int rawValue = (int) (8191.0F * (1.0F + pduGap[i]));
                rawValue = ((1 << 14) - 1) - rawValue;
                // Each sample takes two bytes, high byte first.
                bigBuffer[1 + i * 2] = ReflectometryUtils.highByte(rawValue);
                bigBuffer[2 + i * 2] = ReflectometryUtils
                        .lowByte(rawValue);

                // Signal kernel real
                int scaledValue = ReflectometryUtils
                        .scale(pduKernelReal[i], (1 << 15) - 1);
                // The kernel area starts at 1 + 2N. Each step takes 4 bytes: real high and low,
                // then imaginary high and low.
                bigBuffer[1 + sampleCount * 2 * sampleDepth + i * 4] = ReflectometryUtils
                        .highByte(scaledValue);
                bigBuffer[2 + sampleCount * 2 * sampleDepth + i * 4] = ReflectometryUtils
                        .lowByte(scaledValue);

                // Signal kernel imag
                scaledValue = ReflectometryUtils.scale(pduKernelImag[i],
                        (1 << 15) - 1);
                bigBuffer[3 + sampleCount * 2 * sampleDepth + i * 4] = ReflectometryUtils
                        .highByte(scaledValue);
                bigBuffer[4 + sampleCount * 2 * sampleDepth + i * 4] = ReflectometryUtils
                        .lowByte(scaledValue);
            }
            service.writeBytes(bigBuffer, false);
            Toast.makeText(this,
                    getString(R.string.sigstudio_SignalSelected)
                            + probeSignal.getTitle(), Toast.LENGTH_SHORT)
                    .show();

        } else {
            // If the signal does not fit sampleCount and sampleDepth, nothing is sent to the
            // device.
            Toast.makeText(this, getString(R.string.sigstudio_SignalNoMatch),
                    Toast.LENGTH_SHORT).show();
        }
    }

    // Redraws the chart without resetting the zoom
    protected void redrawChart(boolean allowPan) {
        // restart=false keeps the current zoom and pan.
        updateChart(false, allowPan);
    }

    // Shows the sensitivity dialog and sets up the listener to send the request
    protected void showSensitivityDialog(boolean canCancel, final PendingIntent resubmitIntent) {
        // The bar and label start at the session percent. When canCancel is false, Ok is the only
        // way out, and it always fires resubmitIntent.
        View sensitivity = getLayoutInflater().inflate(R.layout.slider, null);
        final TextView sensitivityLabel = (TextView) sensitivity
                .findViewById(R.id.txtSensitivity);
        final SeekBar settingBar = (SeekBar) sensitivity
                .findViewById(R.id.sldSensitivity);
        sensitivityLabel.setText(String.valueOf(session.getPercent()) + "%");
        settingBar.setProgress(session.getPercent());
        settingBar
                .setOnSeekBarChangeListener(new SensitivityListener(this, sensitivityLabel));
        new AlertDialog.Builder(this).setTitle(getString(R.string.mnu_Sensitivity)).setView(sensitivity)
                .setPositiveButton(getString(R.string.dialog_Ok), new SensitivityConfirmListener(this, settingBar, resubmitIntent))
                .setCancelable(canCancel).show();
    }

    /**
     * These are copied from the session in onCreate: polyN, polyK, polyKK and fadc.
     */
    protected int sampleCount;
    protected int resolution;
    protected int sampleDepth;

    protected float velocityFactor;

    // Instance to the graph view class
    protected GraphicalView chartView;

    // To draw several series of data on the plot
    protected XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

    // To configure the look and feel of the chart
    protected XYMultipleSeriesRenderer chartRenderer = new XYMultipleSeriesRenderer();

    /**
     * Each cursor series holds two points that form a vertical line; both are added to the dataset
     * by addSeriesToChart.
     */
    protected XYSeries cursor1Series = new XYSeries("");// Green dashed
    protected XYSeries cursor2Series = new XYSeries("");// Green dashed
    protected XYSeriesRenderer axisRenderer = new XYSeriesRenderer(); // Black
    protected XYSeriesRenderer templateRenderer = new XYSeriesRenderer();// Magenta
    /**
     * extraRenderers and extraSeries are parallel lists, one entry per session marker.
     * updateExtraSeries always rebuilds them together.
     */
    protected ArrayList extraRenderers = new ArrayList(); // Orange, solid

    protected ArrayList extraSeries = new ArrayList();
    // Green, dashed
    protected XYSeriesRenderer cursorRenderer = new XYSeriesRenderer();

    protected XYChart chart; // Graphic chart elements

    // Variables that control the execution flow
    protected boolean busy = false; // True while fetching data
    /**
     * menuZoom toggles this flag, and the zoom buttons are visible only while it is true.
     */
    protected boolean zoomMode = true; // zooming with cursors is enabled or not
    protected boolean fixedYAxis = false; // Avoid changing the Y axis

    /**
     * 3.0 means no zoom override. updateChart resets the range only at this value, and
     * getZoomLevel measures zoom relative to it.
     */
    protected double zoomFactor = 3.0;
    protected float scaleFactor = 0.66F;

    protected Reflectometry reflectometry; // The reflectometry engine
    protected ProgressDialog waitDialog; // The general use waitDialog window

    protected SpeechAnnouncer speechAnnouncer;

    /**
     * This is set only when adaptive zoom is allowed; otherwise getZoomLevel ignores it and
     * returns 1.
     */
    private int zoomSteps;
    private boolean zoomAllowed;


    // Computes the position value for a screen marker and sets it on the graph
    private double placeCursor(XYSeries cursor, int index, double bottom,
                               double top) {
        // The index is converted with the session's polyK and fadc plus the reflectometry offset,
        // so a cursor sits on the same x scale as the plotted signal.
        double result = ReflectometryUtils.sampleToUnitValue(index, session.getUnits(),
                session.getPolyK(), session.getFadc(), scaleFactor, reflectometry.offset);
        cursor.clear();
        cursor.add(result, bottom);
        // The two points differ in x by 1e-8 (10e-9), so the series holds two distinct x values
        // while drawing as a vertical line.
        cursor.add(result + 10e-9, top);
        return result;
    }

    /**
     * Subclasses return the chart dimensions (x min, x max, y min, y max)
     */
    protected abstract double[] connectBluetooth();

    /**
     * Subclasses react to a change of units while not in landscape
     */
    protected abstract void connectUsb();

    /**
     * Subclasses override this function to implement their specific functionality
     */
    protected abstract void resetData();

    /**
     * Subclasses override this function to implement their specific functionality
     */
    protected abstract void reloadUnits();

    /**
     * Subclasses override this function to confirm if the data can be replaced or not
     *
     */
    protected abstract boolean isLocked();

    // Draws everything again. Manages the zooming and scrolling conditions
    protected void updateChart(final boolean restart, boolean allowPan) {
        // This does nothing until onResume has created the chart view, which happens only in
        // landscape.
        if (chartView != null) {
            if (!tablet) {
                reflectometry.updateSeries(getZoomLevel(), session.getUnits(),
                        session.isCancelled());
            } else {
                reflectometry.updateOfflineSeries(getZoomLevel(), session.getUnits(),
                        session.isCancelled());
            }
            // Imported measurements are redrawn with the same units and zoom level as the live
            // series.
            for (Measurement imported : session.resultsList) {
                if (imported.isImported()) {
                    imported.redraw(session.getUnits(), resolution, velocityFactor,
                            scaleFactor, reflectometry.offset, getZoomLevel(), allowPan);
                }
            }

            chartRenderer.setXTitle(ReflectometryUtils.getUnitsLabel(this,
                    session.getUnits(), false));
            // The array is read as {x min, x max, y min, y max}; indexes 2 and 3 become the Y axis
            // limits below.
            double[] dimensions = connectBluetooth();
            // Comparing exactly against 3.0 works because that is the initial value; any zoom
            // change keeps the user's viewport.
            if (zoomFactor == 3.0) {
                // No specific zoom overrides, target the viewport to the whole
                // measurement range
                chartRenderer.setRange(dimensions);
            }

            // Initial range, zoom limits and pan limits share the same bounds, so the view can
            // never leave the measurement.
            chartRenderer.setInitialRange(dimensions);
            chartRenderer.setZoomLimits(dimensions);
            chartRenderer.setPanLimits(dimensions);

            // If not fixed, adjust Y axis to the chart dimensions
            if (!fixedYAxis) {
                chartRenderer.setYAxisMin(dimensions[2]);
                chartRenderer.setYAxisMax(dimensions[3]);
            }
            // Adjust the cursors to the new Y axis and build the selection message
            updateCursorLabels(false);
            chartView.repaint();
            // On restart the range is reset to the full dimensions, whatever the zoom factor.
            if (restart) {
                chartView.zoomReset();
                chartRenderer.setRange(dimensions);
            }
        }
    }

    // Updates the cursors on the screen and the message on the bottom bar
    protected void updateCursorLabels(boolean update) {
        String message = "";
        String units = ReflectometryUtils.getUnitsLabel(this,
                session.getUnits(), false);
        double bottom = chartRenderer.getYAxisMin();
        double top = chartRenderer.getYAxisMax();
        // m1 stays 0 when only cursor 2 is set, so Δ then equals |m2|. For example, m2 = 12.5
        // shows Δ = 12.50.
        double m1 = 0;

        if (session.getFirstIndex() != -1) {
            m1 = placeCursor(cursor1Series, session.getFirstIndex(),
                    bottom, top);
            // The format uses the device locale, so the decimal separator follows it.
            message = "1 @ " + String.format(Locale.getDefault(), "%1.2f", m1)
                    + units;
        }
        if (session.getLastIndex() != -1) {
            double m2 = placeCursor(cursor2Series,
                    session.getLastIndex(), bottom, top);
            message += "  |  2 @ " + String.format(Locale.getDefault(), "%1.2f", m2)
                    + units;
            message += "  |  \u0394 = "
                    + String.format(Locale.getDefault(), "%1.2f", Math.abs(m2 - m1))
                    + units;
        }

        if (settings.isPlaceMarkers()) {
            // markers[0] == -1 means there are no markers. extraSeries must not be longer than the
            // markers array, which updateExtraSeries guarantees.
            if (session.getMarkers() != null
                    && session.getMarkers()[0] != -1) {
                // Place the extra markers from the session
                for (int i = 0; i < extraSeries.size(); i++) {
                    placeCursor((XYSeries) extraSeries.get(i),
                            session.getMarkers()[i], bottom, top);
                }
            }
        }
        // updateChart passes false because it redraws afterwards itself.
        if (update) {
            chartView.repaint();
        }

        // Shows the user additional information if present
        message += "  |  " + session.getNote();

        // Show the message on the dedicated label
        TextView label = (TextView) findViewById(R.id.lblStatus);
        label.setText(message);
    }

    // Shows the internal memory viewer
    // Receives a flag that disables deletion in the viewer.
    protected void openMemoryManager(boolean disableMultiselect) {
        // The parameter travels as "disableDelete", while "disableMulti" comes from
        // session.isDone(). memSize is blocks × block size. Request code 6 falls to the default
        // branch of onActivityResult.
        startActivityForResult(new Intent(this, MemoryManager.class)
                        .putExtra("ownerOffline", tablet)
                        .putExtra("disableDelete", disableMultiselect)
                        .putParcelableArrayListExtra("bigMem", session.resultsList)
                        .putExtra(
                                "memSize",
                                settings.getN()
                                        * settings.getK())
                .putExtra("unitStep", getUnitStep())
                .putExtra("disableMulti", session.isDone()),
                6);
    }

    // Returns the current zoom level according to the zoom factor
    protected int getZoomLevel() {
        // The level is zoomSteps − round(log(zoomFactor/3)/log(zoomRate)), never below 1, and is 1
        // without adaptive zoom or when resolution ≤ 1. With zoomSteps 2 and rate 1.5, zoomFactor
        // 3 gives 2, 4.5 gives 1 and 2 gives 3.
        return zoomAllowed && resolution > 1 ? Math.max(
                zoomSteps
                        - (int) Math.round(Math.log(zoomFactor / 3.0D)
                        / Math.log(chartRenderer.getZoomRate())),
                1) : 1;
    }

    // Gets how much distance per sample using the current units
    protected float getUnitStep() {
        // This is the size of one sample in the current units, with zero offset, using the values
        // copied in onCreate.
        return ReflectometryUtils.sampleToUnitValue(1, session.getUnits(),
                resolution, velocityFactor, scaleFactor, 0);
    }

    // Shows the wait dialog when needed and starts the background worker
    protected void startLoading() {
        // The worker starts even without a connection; only the wait dialog depends on it.
        if ((service != null && service.isEnabled()) || tablet) {
            waitDialog.show();
        }
        new ReflectometryWorker(this).start();
        session.setLoading(true);
    }

    protected void requestRedraw() {
        redrawChart(false);
    }

    /**
     * The dataset and renderer lists must stay index-aligned: each addSeries is followed by its
     * renderer. Both templates share one renderer, and so do both cursors.
     */
    protected void addSeriesToChart() {
        dataset.addSeries(reflectometry.getTemplateUpper());
        chartRenderer.addSeriesRenderer(templateRenderer);
        dataset.addSeries(reflectometry.getTemplateLower());
        chartRenderer.addSeriesRenderer(templateRenderer);
        // After the series are added to the dataset,
        // add the two cursors to the view
        dataset.addSeries(cursor1Series);
        chartRenderer.addSeriesRenderer(cursorRenderer);
        dataset.addSeries(cursor2Series);
        chartRenderer.addSeriesRenderer(cursorRenderer);
    }

    /**
     * Rebuilds entire chart.
     */
    protected void rebuildChart() {
        // Both are cleared together to keep series and renderers paired; only visible measurements
        // get a series.
        dataset.clear();
        chartRenderer.clear();
        addSeriesToChart();
        for(Measurement measurement : session.resultsList) {
            if(measurement.isImported()) {
                dataset.addSeries(measurement.getSeries());
                chartRenderer.addSeriesRenderer(measurement.getRenderer());
            }
        }
        redrawChart(true);
    }

    // Returns the distance between the two user-placed cursors
    protected float getCursorDistance() {
        // Both cursors must be set, otherwise 0. Using the index difference with offset 0 makes
        // the offset cancel out.
        if (session.getFirstIndex() != -1 && session.getLastIndex() != -1) {
            return ReflectometryUtils.sampleToUnitValue(
                    Math.abs(session.getLastIndex()
                            - session.getFirstIndex()),
                    session.getUnits(), session.getPolyK(), session.getFadc(),
                    scaleFactor, 0);
        } else {
            return 0;
        }
    }

    // Initializes everything to view a basic chart
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        waitDialog = ReflectometryUtils.createProgressDialog(this, getString(R.string.cable_DialogTemplateWait));
        speechAnnouncer = new SpeechAnnouncer(this);
        sampleCount = session.getPolyN();
        resolution = session.getPolyK();
        sampleDepth = session.getPolyKK();
        velocityFactor = session.getFadc();

        // When adaptive zoom is off, zoomSteps stays 0 and is never read.
        zoomAllowed = settings.isPtsAdjust();
        // Number of zoom steps for the current resolution
        if (zoomAllowed) {
            switch (resolution) {
                case 20:
                    // Rounding up gives 2 steps for resolutions 10 and 20 and by default; only 40
                    // gets 3.
                    zoomSteps = (int) Math.ceil(2.0D);
                    break;
                case 10:
                    zoomSteps = (int) Math.ceil(1.3333333333333333D);
                    break;
                case 40:
                    zoomSteps = (int) Math.ceil(2.6666666666666665D);
                    break;
                default:
                    zoomSteps = 2;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 3 to 6 match the cases in onOptionsItemSelected. Studio (4) is only offered
        // when not on a tablet.
        menu.add(0, 3, 0, getString(R.string.mnu_Library))
                .setIcon(R.drawable.ic_library);
        if (!tablet) {
            menu.add(0, 4, 0,
                    getString(R.string.mnu_Studio))
                    .setIcon(R.drawable.ic_studio);
        }
        menu.add(0, 5, 0, getString(R.string.mnu_Units))
                .setIcon(R.drawable.ic_units);
        menu.add(0, 6, 0,
                getString(R.string.mnu_Screenshot))
                .setIcon(R.drawable.ic_shot);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // While the wait dialog is showing, the samples and peaks are not copied into the session.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        } else {
            // Keeps the current data in the session
            session.setReferenceSamples(reflectometry.getSamples());
            session.setPeakIndices(reflectometry.getPeaks());
        }
        // Zoom and range are saved only in landscape, where the chart exists.
        if (isLandscape()) {
            session.setZoomFactor(zoomFactor);
            session.setRange(chartRenderer.getRange());
        }
        if (speechAnnouncer != null) {
            speechAnnouncer.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is intercepted only with exit confirmation on and in landscape; the activity stays
        // until Yes is pressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && settings.isExitConfirm() && isLandscape()) {
            handled = true;
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_Confirm))
                    .setIcon(R.drawable.ic_question)
                    .setMessage(
                            (session.isVerified() ? getString(R.string.campaign_Confirm) : "")
                                    + getString(R.string.campaign_Exit))
                    .setPositiveButton(getString(R.string.dialog_Yes),
                            new ExitClickListener(this))
                    .setNegativeButton(getString(R.string.dialog_No), null).show();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case 5:
                showUnitsDialog();
                break;
            case 4:
                if (isLocked()) {
                    // Changing the signal is not allowed for this data
                    Toast.makeText(this, getString(R.string.sigstudio_SignalLocked), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The pending result uses request code 11. A choice returns result code 5 and a
                // cancel returns 55.
                chooseProbeSignal(this, createPendingResult(
                        11, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT),
                        session);
                break;
            case 3:
                // Cable state is cleared before opening the library. Request code 8 then starts
                // loading unless the reflectometer is being switched.
                session.setLabel("");
                session.setLoading(false);
                session.setReferenceSamples((float[]) null);
                session.setPeakIndices((int[]) null);
                session.setCableIndex(-1);
                session.setDistance(0.0F);
                session.setConfigured(false);
                startActivityForResult(
                        new Intent(this, CableManager.class),
                        8);
                break;
            case 6:
                menuScreenshot(null);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onResume() {
        super.onResume();
        if (isLandscape()) {
            // The chart is built once per activity instance; later resumes only refresh the
            // template button.
            if (chartView == null) {
                LinearLayout chartLayout = (LinearLayout) findViewById(R.id.chartAdvanced);
                if (!settings.isBackground()) {
                    chartLayout.setBackgroundDrawable(null);
                }
                axisRenderer.setColor(Color.BLACK);
                cursorRenderer.setColor(Color.GREEN);
                cursorRenderer.setStroke(BasicStroke.DASHED);

                templateRenderer.setColor(Color.MAGENTA);
                templateRenderer.setStroke(new BasicStroke(Paint.Cap.ROUND,
                        Paint.Join.BEVEL, 10, new float[]{5, 5}, 1));

                chartRenderer.setZoomEnabled(true, true);
                chartRenderer.setPanEnabled(true, true);
                chartRenderer.setZoomButtonsVisible(true);
                chartRenderer.setApplyBackgroundColor(true);
                chartRenderer.setBackgroundColor(Color.TRANSPARENT);
                // Alpha 0 makes the margins fully transparent whatever the RGB values are.
                chartRenderer.setMarginsColor(Color.argb(0x00, 0x01, 0x01, 0x01));// transparent margins
                chartRenderer.setShowGrid(true);

                chartRenderer.setShowLegend(false);
                chartRenderer.setXLabels(20);
                chartRenderer.setYLabels(10);
                chartRenderer.setAxisTitleTextSize(getResources().getInteger(
                        R.integer.chart_axis_title_size));
                chartRenderer.setAxesColor(Color.GRAY);
                chartRenderer.setLabelsTextSize(getResources().getInteger(
                        R.integer.chart_labels_size));

                chart = new LineChart(dataset, chartRenderer);
                chartView = new GraphicalView(this, chart);
                chartView.setOnTouchListener(new ChartTouchListener(this));

                // Listens for zoom changes
                chartView.addZoomListener(new ChartRangeListener(this), true, true);

                chartLayout.addView(chartView);
                // On a tablet the chart is drawn at once; otherwise it waits for data.
                if (tablet) {
                    requestRedraw();
                }
            }
            ((ImageButton) findViewById(R.id.btTemplate))
                    .setSelected(session.isCancelled());
        }
    }

    /**
     * Clears both cursors
     *
     * @param ignored    Not used
     */
    public void menuClearCursors(View ignored) {
        // -1 marks a cursor as unset throughout this class.
        session.setFirstIndex(-1);
        session.setLastIndex(-1);
        cursor1Series.clear();
        cursor2Series.clear();
        session.setDistance(0.0F);
        updateCursorDisplay();
    }

    /**
     * Moves the cursors closer to where the current signal peaks
     *
     * @param ignored    Not used
     */
    public void menuMagnet(View ignored) {
        // At least one cursor must be set. Only set cursors are moved, and the live signal is left
        // out on a tablet.
        if (session.getFirstIndex() != -1
                || session.getLastIndex() != -1) {
            ArrayList<XYSeries> seriesGroup = new ArrayList<XYSeries>();
            if (!tablet) {
                seriesGroup.add(reflectometry.getSignalSeries());
            }
            for (Measurement imported : session.resultsList) {
                if (imported.isImported()) {
                    seriesGroup.add(imported.getSeries());
                }
            }

            if (session.getFirstIndex() != -1) {
                session.setFirstIndex(ReflectometryUtils.findStrongestPeak(seriesGroup,
                        session.getFirstIndex()));
            }
            if (session.getLastIndex() != -1) {
                session.setLastIndex(ReflectometryUtils
                        .findStrongestPeak(seriesGroup,
                                session.getLastIndex()));
            }
            updateCursorDisplay();
        } else {
            Toast.makeText(this, getString(R.string.mnu_Magnet_Empty),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /* Takes a Screenshot of the current activity and saves it.                   *
     * Notifies via Toast if it has been saved                                    *
     * @param ignored    Not used. View that activated the event (e.g. menu_item) */
    public void menuScreenshot(View ignored) {
        View savedView = findViewById(android.R.id.content)
                .getRootView();
        // Only success is reported; a failed save shows nothing.
        if (ReflectometryUtils.saveScreenshot(savedView)) {
            Toast.makeText(this, getString(R.string.mem_ExportDone),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches the template visibility and requests a Redraw
     *
     * @param ignored    Not used. View that activated the event (e.g. menu_item)
     */
    public void menuTemplate(View ignored) {
        // The cancelled flag doubles as the template toggle. The button state mirrors it here and
        // in onResume.
        session.setCancelled(!session.isCancelled());
        ImageButton toggle = (ImageButton) findViewById(R.id.btTemplate);
        toggle.setSelected(session.isCancelled());
        requestRedraw();
    }

    /**
     * Flips the controls to allow zooming
     *
     * @param ignored    Not used. View that activated the event
     */
    public void menuZoom(View ignored) {
        zoomMode = !zoomMode;
        ImageButton toggle = (ImageButton) findViewById(R.id.btZoom);
        // ic_cursor shows while zoomMode is true, and ic_zoom otherwise.
        toggle.setImageResource(zoomMode ? R.drawable.ic_cursor
                : R.drawable.ic_zoom);
        chartRenderer.setZoomButtonsVisible(zoomMode);
        chartView.repaint();
    }

    // Update the cursors to reflect the current selected range
    protected void updateCursorDisplay() {
        if (chartView != null) {
            updateCursorLabels(true);
        }
    }

    // Rebuilds the secondary marker series with the current settings
    protected void updateExtraSeries() {
        // resetData runs even when extra markers are off.
        this.resetData();
        if (settings.isPlaceMarkers()) {
            // Old series and renderers are removed from the chart before the lists are cleared, or
            // they would stay on it.
            dataset.removeAllSeries(extraSeries);
            chartRenderer.removeAllRenderers(extraRenderers);
            extraSeries.clear();
            extraRenderers.clear();
            // getMarkers() must not be null here, since its length is read directly.
            for (int i = 0; i < session.getMarkers().length; i++) {
                XYSeries extraLine = new XYSeries("");
                extraSeries.add(extraLine);
                XYSeriesRenderer extraRenderer = new XYSeriesRenderer();
                extraRenderer.setColor(Color.rgb(255, 128, 0));
                extraRenderer.setLineWidth(2);
                extraRenderers.add(extraRenderer);
            }
            dataset.addAllSeries(extraSeries);
            chartRenderer.addAllRenderers(extraRenderers);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 8:
                if (!session.isSwitchingReflectometer()) {
                    startLoading();
                }
                break;
            case 3:
                // Sends the configuration commands if the window was cancelled
                if (resultCode == RESULT_CANCELED) {
                    reflectometry.setDevice(deviceName);
                    if (session.isForceReconfig()) {
                        service.writeByte(16);
                        service.writeShort(sampleCount);
                        service.writeShort(resolution);
                        // The zero buffer is 6·N bytes, the same size as loadSignal's payload
                        // without its leading byte.
                        service.writeBytes(
                                new byte[sampleCount * 6 * sampleDepth],
                                false);
                    }
                    // A polyA of 32 sends no command.
                    if (session.getPolyA() != 32) {
                        service.writeByte(1);
                        service.writeShort(7817);
                        service.writeByte(128);
                        service.writeByte(session.getPolyA());
                    }
                    // A nonzero mode goes out as one byte. Zero sends four groups of 1, a word and
                    // 0xFFFF, for 7818 to 7821.
                    if (session.getOrthogonalMode() != 0) {
                        service.writeByte(session.getOrthogonalMode());
                    } else {
                        service.writeByte(1);
                        service.writeShort(7818);
                        service.writeShort(0xFFFF);
                        service.writeByte(1);
                        service.writeShort(7819);
                        service.writeShort(0xFFFF);
                        service.writeByte(1);
                        service.writeShort(7820);
                        service.writeShort(0xFFFF);
                        service.writeByte(1);
                        service.writeShort(7821);
                        service.writeShort(0xFFFF);
                    }
                }
                break;
            case 4:
                // Only result code 2 dismisses the wait dialog and redraws with the full range.
                if (resultCode == 2) {
                    waitDialog.dismiss();
                    // The cable is loaded: its velocity gives the stored probe length in samples.
                    session.setReady(true);
                    reflectometry.setProbeLength(session.getProbeLength());
                    updateChart(true, false);
                    // Ask for the probe length when the device requires it
                    if (!tablet && reflectometry.needsProbeLength() && !session.hasProbeLength()) {
                        final EditText lengthInput = new EditText(this);
                        lengthInput.setSingleLine();
                        lengthInput
                                .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        lengthInput.setText("0");
                        AlertDialog cableDialog = new AlertDialog.Builder(this)
                                .setTitle(
                                        getString(R.string.cable_DialogProbeLengthTitle))
                                .setMessage(
                                        getString(R.string.cable_DialogProbeLengthInstruction))
                                .setView(lengthInput)
                                .setPositiveButton(getString(R.string.dialog_Ok),
                                        new ProbeLengthListener(this, lengthInput))
                                .setNegativeButton(getString(R.string.dialog_Auto),
                                        new AutoProbeListener(this)).setCancelable(false)
                                .create();
                        // getButton is called after show(), since AlertDialog buttons do not exist
                        // before then.
                        cableDialog.show();
                        // Intermittent campaigns cannot use the auto mode
                        if (getClass().isAssignableFrom(CampaignIntermittent.class)) {
                            cableDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                    .setEnabled(false);
                        }
                    }
                }
                break;
            default:
                break;

        }
    }

    // Shows the internal memory viewer with deletion enabled
    protected void showMemoryManager() {
        // false allows deletion in the viewer.
        openMemoryManager(false);
    }
}
